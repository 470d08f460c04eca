/*
 * Shows the pinyin alphabet as tabbed pages, one page per entry of the fetched wordsSpellList, and
 * plays each letter's audio through a single shared MediaPlayer. A fragment reports a tapped item
 * and its list through audioCallback. The activity then copies that list into audioList, marks the
 * chosen item and refreshes the visible page's fragment. It also loads the audio asynchronously
 * and starts playback once the player is prepared. In inline mode each finished clip advances to
 * the next one, while swiping or tapping a tab stops or pauses playback.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.fragment.YBPinyinFragment
import com.solnevia.readperson.main.home.model.YBPinYinM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer

class YBPinyinActivity : YBBaseActivity() {

    /**
     * requestForInfo runs after initPages so that mAdapter is assigned before the response handler
     * calls notifyDataSetChanged.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_nav_title).text = "汉语拼音字母表"
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        initTabs()
        initPages()
        requestForInfo()
        setupPlayer()
    }


    private var pinyinM: YBPinYinM? = null

    private fun requestForInfo() {
        showLoading()
        Network.get(Api.getPinyin, null, YBPinYinM::class.java).bindToLifecycle(this).subscribe(Consumer {
            dismissLoading()
            // If checkResult or resultObject is null, pinyinM stays null and the pager keeps zero
            // pages.
            pinyinM = it.checkResult?.resultObject
            mAdapter.notifyDataSetChanged()
        }, Consumer { dismissLoading();showError(it.localizedMessage) })
    }

    /**
     * Caches fragments by page position so getItem reuses them and startToPlay can refresh the
     * page at currentPage.
     */
    var fragmentMap: MutableMap<Int, YBPinyinFragment> = mutableMapOf()
    private var currentPage: Int = 0

    private lateinit var mAdapter: FragmentPagerAdapter


    private val mMediaPlayer: MediaPlayer by lazy {
        MediaPlayer()
    }

    private fun setupPlayer() {
        mMediaPlayer.setOnCompletionListener {
            // isInline is set by a fragment's inlineCallback; when it is true, each finished clip
            // moves on to the next item, wrapping to the first after the last.
            if (isInline) {
                startToPlay(1)
            } else {
                mMediaPlayer.stop()
            }
        }
        // prepareAsync in startToPlay leads here, so playback begins only once loading completes.
        mMediaPlayer.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.start()
        }

        // Returning false lets MediaPlayer go on to call the completion listener after this
        // handler.
        mMediaPlayer.setOnErrorListener { _, _, _ ->
            stopToPlay()
            false
        }
    }

    private fun stopToPlay() {
        mMediaPlayer.stop()
        mMediaPlayer.reset()
    }

    var audioList = mutableListOf<YBPinYinM.ChineseSpell>()
    var currentIndex = -1
    var isInline = false

    /**
     * delta is the step from currentIndex and wraps only by one position: with 5 items, index 4
     * plus 1 gives 5, which becomes 0, and index 0 minus 1 gives -1, which becomes 4. A delta of 0
     * replays the current item.
     */
    fun startToPlay(delta: Int) {
        if (audioList.size == 0) return
        currentIndex += delta;
        if (currentIndex == audioList.size) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = audioList.size - 1
        }
        val url = Api.imageUrl(audioList[currentIndex].video)
        // Only the playing item is left selected, and the visible fragment is redrawn to show the
        // selection.
        audioList.forEach {
            it.isSelected = false
        }
        audioList[currentIndex].isSelected = true
        fragmentMap[currentPage]?.refreshData()
        // reset returns the player to its idle state whatever state it was in, which setDataSource
        // requires.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(url)
        mMediaPlayer.prepareAsync()
    }


    private fun initPages() {
        mAdapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                var fragment: YBPinyinFragment? = fragmentMap[position]
                if (fragment == null) {
                    fragment = YBPinyinFragment()
                    // The audio list is replaced with the list from the tapped fragment, and a
                    // delta of 0 plays exactly the tapped index.
                    fragment.audioCallback = { index, list ->
                        currentIndex = index
                        audioList.clear()
                        audioList.addAll(list)
                        startToPlay(0)
                    }
                    fragment.inlineCallback = { isInline = it }
                    // The page data is read from pinyinM once, when the fragment is first created
                    // for this position.
                    fragment.data = pinyinM?.wordsSpellList?.get(position)
                    fragmentMap[position] = fragment
                }
                return fragment
            }

            override fun getCount(): Int {
                // This stays zero until the response arrives, so no fragments are created before
                // then.
                return pinyinM?.wordsSpellList?.size ?: 0
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return pinyinM?.wordsSpellList?.get(position)?.wordsType ?: ""
            }
        }
        findViewById<QMUIViewPager>(R.id.vp_content).adapter = mAdapter
        // Tab titles come from getPageTitle, which is the wordsType of each entry.
        findViewById<QMUITabSegment>(R.id.ts_title).setupWithViewPager(findViewById<QMUIViewPager>(R.id.vp_content))
        findViewById<QMUIViewPager>(R.id.vp_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Any scroll movement stops the current clip, even a drag that returns to the same
                // page.
                mMediaPlayer.stop()
            }

            override fun onPageSelected(position: Int) {
                mMediaPlayer.stop()
                // currentPage decides which cached fragment startToPlay refreshes.
                currentPage = position
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is stopped and reset before release frees it.
        stopToPlay()
        mMediaPlayer.release()
    }

    override fun onStop() {
        super.onStop()
        mMediaPlayer.pause()
    }

    private fun initTabs() {
        findViewById<QMUITabSegment>(R.id.ts_title).setDefaultNormalColor(ColorUtils.getColor(R.color.text_333))
        findViewById<QMUITabSegment>(R.id.ts_title).setDefaultSelectedColor(Color.parseColor("#19a2b7"))
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorDrawable(getDrawable(R.drawable.shape_indicator_green))
        findViewById<QMUITabSegment>(R.id.ts_title).setHasIndicator(true);
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorPosition(false);
        findViewById<QMUITabSegment>(R.id.ts_title).setIndicatorWidthAdjustContent(true);
        findViewById<QMUITabSegment>(R.id.ts_title).mode = QMUITabSegment.MODE_FIXED;
        // A tab click pauses the player, while a page change stops it.
        findViewById<QMUITabSegment>(R.id.ts_title).setOnTabClickListener { index -> mMediaPlayer.pause() }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pinyin
    }
}
