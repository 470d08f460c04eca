/*
 * Lays out a word's pinyin entries in a staggered grid and passes taps to the host, which plays
 * the sounds. initView reads data once and flattens spellModelList into two lists kept in the same
 * order. mDataList holds the grid rows: type 0 is a full-width group header and type 1 is a spell.
 * audioList holds only the spells, so a tapped row can be matched to its audio index. Taps and the
 * continuous-play toggle report through audioCallback and inlineCallback, and refreshData only
 * redraws the rows that already exist.
 */
package com.solnevia.readperson.main.home.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.main.home.model.YBPinYinM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class YBPinyinFragment : YBBaseFragment() {

    /**
     * Assigned only in initView, so calling refreshData before the view is built throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Receives an index into audioList and the same list object, so isSelected flags the receiver
     * changes appear on the next refreshData.
     */
    var audioCallback: ((position: Int, list: MutableList<YBPinYinM.ChineseSpell>) -> Unit)? = null
    var inlineCallback: ((isInline: Boolean) -> Unit)? = null

    var data: YBPinYinM.WordsSpell? = null
    // 列表数据源
    private var mDataList: MutableList<YBHomeAdapterEntity> = mutableListOf()
    private var isInline: Boolean = false
    private var audioList: MutableList<YBPinYinM.ChineseSpell> = mutableListOf()

    /**
     * Swaps the two buttons so exactly one is visible: btn_selected while inline, btn_normal
     * otherwise.
     */
    private fun setInline(isInline: Boolean) {
        this.isInline = isInline
        requireView().findViewById<QMUIRoundButton>(R.id.btn_normal).visibility = if (isInline) View.GONE else View.VISIBLE
        requireView().findViewById<QMUIRoundButton>(R.id.btn_selected).visibility = if (isInline) View.VISIBLE else View.GONE
    }

    override fun initView() {
        super.initView()

        // Both buttons get the same label; with a null data or wordsType it is just "连续".
        requireView().findViewById<QMUIRoundButton>(R.id.btn_normal).text = "连续${data?.wordsType ?: ""}"
        requireView().findViewById<QMUIRoundButton>(R.id.btn_selected).text = "连续${data?.wordsType ?: ""}"

        requireView().findViewById<QMUIRoundButton>(R.id.btn_selected).setOnClickListener {
            setInline(false)
            inlineCallback?.invoke(isInline)
        }

        requireView().findViewById<QMUIRoundButton>(R.id.btn_normal).setOnClickListener {
            setInline(true)
            inlineCallback?.invoke(isInline)
            // Continuous play resumes from the first selected spell, or selects index 0 when none
            // is selected. With an empty audioList, getOrNull returns null and the callback still
            // gets position 0.
            var position = audioList.indexOfFirst { it.isSelected }
            if (position == -1) {
                position = 0
                audioList.getOrNull(position)?.isSelected = true
            }
            audioCallback?.invoke(position, audioList)
        }

        setInline(false)

        // Clearing first keeps a repeated initView from duplicating rows and sounds.
        mDataList.clear()
        audioList.clear()
        data?.spellModelList?.forEach {
            // A header is added only when wordsGroup is not an integer. For example, "2" adds
            // none, while "韵母" or null adds one.
            if (it.wordsGroup?.toIntOrNull() == null) {
                mDataList.add(YBHomeAdapterEntity(0, it.wordsGroup))
            }
            mDataList.addAll(it.chineseSpellModel?.chineseSpells?.map { item -> YBHomeAdapterEntity(1, item) } ?: listOf())
            audioList.addAll(it.chineseSpellModel?.chineseSpells ?: listOf())
        }

        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {
            init {
                addItemType(0, R.layout.item_pinyin_head)
                addItemType(1, R.layout.item_pinyin)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        // Without a full span, a header would fill only one column of the
                        // staggered grid.
                        setFullSpan(helper)
                        helper.setText(R.id.tv_main_title, item.data as? String)
                    }
                    1 -> {
                        val spell = item.data as? YBPinYinM.ChineseSpell
                        // isSelected decides which of the two cover layouts is shown.
                        helper.setText(R.id.tv_main_title, spell?.spellWords)
                            .setText(R.id.tv_sub_title, spell?.chinese)
                            .setGone(R.id.rl_cover_selected, spell?.isSelected == true)
                            .setGone(R.id.rl_cover_normal, spell?.isSelected != true)
                    }
                }
            }
        }
        // "声母表" gets 4 columns; every other wordsType gets 3.
        requireView().findViewById<RecyclerView>(R.id.rcv_list).layoutManager = StaggeredGridLayoutManager(if (data?.wordsType == "声母表") 4 else 3, StaggeredGridLayoutManager.VERTICAL)
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rcv_list))
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            // A group header row holds no sound.
            if (mDataList[position].type != 1) return@OnItemClickListener
            inlineCallback?.invoke(isInline)
            // Matching is by identity because each row holds the same object that sits in
            // audioList. For rows [header, a, b], tapping position 2 gives index 1.
            audioCallback?.invoke(audioList.indexOfFirst { it === mDataList[position].data }, audioList)
        }
    }

    override fun getLayoutId() : Int {
        return R.layout.fragment_pinyin
    }

    /**
     * Does not rebuild the lists, so a new data value set after initView is not shown.
     */
    fun refreshData() {
        mAdapter.notifyDataSetChanged()
    }

}
