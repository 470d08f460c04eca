/*
 * Shows one web page in a full-size AgentWeb view inside fl_content, taking the address from the
 * URL intent extra, with a back button that closes the screen.
 */
package com.solnevia.readperson.main

import android.widget.FrameLayout
import com.just.agentweb.AgentWeb
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import kotlinx.android.synthetic.main.activity_normal_web.*

class YBNormalWebActivity : YBBaseActivity() {

    private var url: String? = ""

    companion object {
        const val URL = "YBNormalWebActivity.URL"
    }

    override fun initView() {
        super.initView()
        if (intent.hasExtra(URL)) {
            url = intent?.getStringExtra(URL)
        }

        iv_nav_back.setOnClickListener {
            finish()
        }

        tv_nav_title.text = "朗读君"

        // This is true when url is null (isEmpty() then yields null) or empty, so no AgentWeb is
        // created and the content area stays blank.
        if (url?.isEmpty() != false) {
            return
        }

        AgentWeb.with(this)
                .setAgentWebParent(fl_content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb的父控件
                .useDefaultIndicator()// 使用默认进度条
                .createAgentWeb()
                .go(url)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_normal_web
    }
}
