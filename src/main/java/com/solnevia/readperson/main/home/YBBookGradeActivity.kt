/*
 * Lists the grade and level variants of one textbook version, passed in as the VERSION extra, in a
 * two-column grid of covers, and opens YBBookPlayActivity for the tapped variant. requestForData
 * fetches the variants into dataList. The adapter built in initView reads that list directly, so a
 * response is shown by refilling it in place and notifying the adapter.
 */
package com.solnevia.readperson.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBBookGradeM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toGrade
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_book_grade.*
import org.jetbrains.anko.startActivity

class YBBookGradeActivity : YBBaseActivity() {

    /**
     * Empty when the VERSION extra is missing, in which case the request and the title both use
     * the empty string.
     */
    private var version = ""

    private lateinit var mAdapter: BaseQuickAdapter<YBBookGradeM.VersionInfo, BaseViewHolder>
    private val dataList = mutableListOf<YBBookGradeM.VersionInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_book_grade
    }

    override fun initView() {
        super.initView()

        version = intent.getStringExtra("VERSION") ?: ""

        // The request starts before mAdapter is assigned a few lines below, and its success
        // callback calls notifyDataSetChanged on it.
        requestForData()

        tv_nav_title.text = version

        iv_nav_back.setOnClickListener {
            finish()
        }

        mAdapter = object :BaseQuickAdapter<YBBookGradeM.VersionInfo,BaseViewHolder>(R.layout.item_book_grade, dataList){
            override fun convert(helper: BaseViewHolder, item: YBBookGradeM.VersionInfo?) {
                // The label is toGrade applied to the numeric grade as text, then a space, then
                // unitLevel.
                helper.setText(R.id.tv_name,item?.grade?.toString()?.toGrade()+" "+item?.unitLevel)
                // The cover URL is built from textbookCoverName through Api.imageUrl.
                helper.getView<ImageView>(R.id.iv_image).loadImageUrl(Api.imageUrl(item?.textbookCoverName))
            }
        }
        rcv_books.layoutManager = GridLayoutManager(this,2)
        mAdapter.bindToRecyclerView(rcv_books)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val versionInfo = dataList[position]
            // GRADE is sent as a String, the grade's toString or null if the grade is absent,
            // together with the tapped item's VERSION and LEVEL.
            startActivity<YBBookPlayActivity>(
                "GRADE" to versionInfo.grade?.toString(),
                "VERSION" to versionInfo.version,
                "LEVEL" to versionInfo.unitLevel
            )
        }
    }

    private fun requestForData(){

        showLoading()

        Network.get(
            Api.getEnBookSubVersion,
            mapOf("version" to version),
            YBBookGradeM::class.java
        )
            .bindToLifecycle(this)
            .subscribe(object : Consumer<NetResult<YBBookGradeM>>{
                override fun accept(result: NetResult<YBBookGradeM>) {

                    dismissLoading()

                    dataList.clear()

                    // A missing list gives an empty grid. The list is replaced in place so the
                    // adapter keeps its reference.
                    dataList.addAll(result.checkResult?.resultObject?.versionInfoList ?: listOf())

                    mAdapter.notifyDataSetChanged()
                }
            }, object : Consumer<Throwable>{
                override fun accept(t: Throwable) {

                    dismissLoading()

                    // On error dataList is left as it was, so earlier rows stay visible.
                    showError(t.localizedMessage)
                }
            })

    }
}
