/*
 * Hosts two YBListenSubFragment pages, built once with tabBarType "1" and "2", inside fl_container
 * and switches between them from the two title tabs. The TYPE extra picks which page is shown
 * first. showFragment hides the previous page, adds or shows the chosen one, and restyles both
 * tabs so the chosen one stands out. lastFragment and currentIndex record the visible page, so a
 * repeat tap does nothing.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.main.home.fragment.YBListenSubFragment
import org.jetbrains.anko.setBackgroundColorResource
import org.jetbrains.anko.setTextColorResource

/**
 * 听写助手
 */
class YBListenActivity : YBBaseActivity() {

    private var tabBarType: String = "1"
    /**
     * Created lazily only once, so every switch reuses the same two instances and the state they
     * hold.
     */
    private val fragmentList: List<YBBaseFragment> by lazy {
        listOf(YBListenSubFragment().apply { this.tabBarType = "1" }, YBListenSubFragment().apply { this.tabBarType = "2" })
    }

    private val fm: FragmentManager by lazy {
        supportFragmentManager
    }

    private var lastFragment: Fragment? = null

    private var currentIndex = 0

    override fun getLayoutId(): Int = R.layout.activity_listen

    override fun initView() {
        super.initView()
        if (intent.hasExtra("TYPE")) {
            this.tabBarType = intent.getStringExtra("TYPE") ?: "1"
        }
        // Any value other than "1", including an unknown one, opens the second page.
        if (this.tabBarType == "1"){
            showFragment(0)
        }else {
            showFragment(1)
        }
        findViewById<TextView>(R.id.tv_title_chinese).setOnClickListener {
            // Ignores a tap on the tab that is already shown.
            if (currentIndex == 0) return@setOnClickListener
            showFragment(0)
        }
        findViewById<TextView>(R.id.tv_title_en).setOnClickListener {
            if (currentIndex == 1) return@setOnClickListener
            showFragment(1)
        }
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_nav_title).text = "听写助手"
    }

    private fun showFragment(index: Int) {
        val transaction = fm.beginTransaction()
        val fragment = fragmentList[index]
        // Returns before committing when the page is already visible, which leaves the tab styles
        // unchanged.
        if (lastFragment == fragment) return

        lastFragment?.let { transaction.hide(it) }

        // A page is added only the first time it is shown; later switches show it again, so its
        // view and state are kept while it is hidden.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_container, fragment)
        }
        transaction.commit()
        lastFragment = fragment
        currentIndex = index
        // Index 1 gives the second tab the accent text and a white background while the first tab
        // gets text_333 on #f0f0f0; any other index does the reverse.
        if (index == 1) {
            findViewById<TextView>(R.id.tv_title_chinese).apply {
                setTextColorResource(R.color.text_333)
                setBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            findViewById<TextView>(R.id.tv_title_en).apply {
                setTextColor(Color.parseColor("#449f4e"))
                setBackgroundColorResource(R.color.white)
            }
        } else {
            findViewById<TextView>(R.id.tv_title_en).apply {
                setTextColorResource(R.color.text_333)
                setBackgroundColor(Color.parseColor("#f0f0f0"))
            }
            findViewById<TextView>(R.id.tv_title_chinese).apply {
                setTextColor(Color.parseColor("#449f4e"))
                setBackgroundColorResource(R.color.white)
            }
        }
    }
}
