/*
 * Shows an HTML string from the intent extra in a WebView under a fixed title, with a back button
 * that finishes the activity. Loading is skipped when the extra is missing, null or empty.
 */
package com.solnevia.readperson.main

import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity

class YBHtmlWebActivity : YBBaseActivity() {

    companion object {
        const val HTML = "YBHtmlWebActivity.html"
    }

    /**
     * Remains "" when the extra is absent, which the isNullOrEmpty check treats as nothing to
     * show.
     */
    private var html: String? = ""

    override fun getLayoutId() = R.layout.activity_html_web

    override fun initView() {
        super.initView()
        if (intent.hasExtra(HTML)) {
            html = intent?.getStringExtra(HTML)
        }
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_nav_title).let {
            it.text = "朗读君"
        }
        if (html.isNullOrEmpty()) {
            return
        }
        LogUtils.e(html)
        // A null base URL means relative links in the HTML have no base to resolve against.
        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html ?: "", "text/html", "utf-8", null)
    }
}
