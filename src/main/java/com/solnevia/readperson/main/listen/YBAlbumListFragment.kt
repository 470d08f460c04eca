/*
 * Shows a paged list of albums for a category, or the results of a text search, in a
 * pull-to-refresh list. Opening an album starts the player activity. The list is filled by the
 * CommonRequest album-list or album-search calls. Which call is made depends on whether searchText
 * is empty. The page number sent with each request comes from how many albums dataList already
 * holds. So refresh and search must clear dataList before requesting, and load-more must leave it
 * intact. Each callback appends results, stops the refresh or load-more indicator and redraws the
 * adapter.
 */
package com.solnevia.readperson.main.listen

import android.graphics.Color
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBasePageFragment
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.album.AlbumList
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_album_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBAlbumListFragment : YBBasePageFragment() {
    override fun getLayoutId(): Int {
       return R.layout.fragment_album_list
    }

    /**
     * The adapter uses this same list as its data, so any change shows up after
     * notifyDataSetChanged.
     */
    private val dataList: MutableList<Album> = mutableListOf()
    private lateinit var mAdapter: BaseQuickAdapter<Album, BaseViewHolder>
    /**
     * Sent as category_id with both the category request and the search request.
     */
    var categoryId: String? = null
    /**
     * An empty value picks the category listing, and any other value picks the search API.
     */
    private var searchText = ""
    /**
     * Page size, also used by the load-more checks below.
     */
    private val pageSize = 20

    override fun initView() {
        super.initView()

        // Clearing first makes the computed page 0, so page 1 is requested. No loading dialog is
        // shown because the pull indicator is already visible.
        refresh_layout.setOnRefreshListener {
            dataList.clear()
            requestForAlbumList(false)
        }

        // The list is kept, so the next page follows on. For example, with 40 albums loaded, page
        // 3 is requested.
        refresh_layout.setOnLoadMoreListener{
            requestForAlbumList(false)
        }

        mAdapter = object : BaseQuickAdapter<Album, BaseViewHolder>(R.layout.item_album_list, dataList){
            override fun convert(helper: BaseViewHolder, item: Album?) {
                helper.setText(R.id.tv_title, item?.albumTitle)
                    .setText(R.id.tv_content, item?.albumIntro)
                    .getView<ImageView>(R.id.iv_pic)
                    .loadImageUrl(item?.coverUrlMiddle)
            }
        }

        rcv_album.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_album)
        // The empty view appears whenever dataList holds no albums, including after a refresh that
        // failed.
        mAdapter.setEmptyView(R.layout.item_no_data, rcv_album)

        // The chosen album is passed to YBAlbumPlayActivity as a JSON string under the key
        // "ALBUM", so that activity has to parse it back.
        mAdapter.setOnItemClickListener { adapter, view,position ->
            requireActivity().startActivity<YBAlbumPlayActivity>(Pair("ALBUM", GsonUtils.toJson(dataList[position])))
        }

        rcv_album.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .margin(requireActivity().dip(1))
                .color(Color.parseColor("#dcdcdc"))
                .build()
        )
    }

    /**
     * Clearing resets paging to page 1. A loading dialog is shown because no pull gesture is in
     * progress.
     */
    fun searchAction(value: String) {
        dataList.clear()
        searchText = value
        requestForAlbumList(true)
    }

    override fun initData() {
        super.initData()
        requestForAlbumList(true)
    }

    /**
     * Request pages are 1-based: page = dataList.size / 20, then page + 1 is sent. For example, 20
     * albums gives page 1, which sends "2".
     */
    private fun requestForAlbumList(withLoading: Boolean) {
        if (withLoading) showLoading()
        val params = mutableMapOf<String, String?>()
        // the next page follows from how many albums are already loaded
        val page = dataList.size/pageSize
        params["category_id"] = categoryId
        params["calc_dimension"] = "3"
        params["page"] = "${page + 1}"
        params["count"] = "$pageSize"

        // A search request also carries category_id. The early return keeps the category request
        // from being sent as well.
        if (searchText.isNotEmpty()) {
            params["q"] = searchText
            CommonRequest.getSearchedAlbums(params, object : IDataCallBack<SearchAlbumList> {
                override fun onError(code: Int, message: String?) {
                    if (withLoading) dismissLoading()
                    showError(message)
                    refresh_layout.finishRefresh()
                    // finishLoadMore(false) ends the load-more as failed, without marking the list
                    // as finished, so a later pull can try again.
                    refresh_layout.finishLoadMore(false)
                    // A refresh cleared dataList before this request, so the redraw shows the now
                    // empty list.
                    mAdapter.notifyDataSetChanged()
                }

                override fun onSuccess(albumList: SearchAlbumList?) {
                    if (withLoading) dismissLoading()
                    val albums = albumList?.albums ?: listOf()
                    dataList.addAll(albums)
                    refresh_layout.finishRefresh()
                    // A total that is a multiple of 20 counts as a full page, so more may remain.
                    // For example, 45 albums stops load-more. An empty page also stops it.
                    if (dataList.size % pageSize == 0 && albums.isNotEmpty()) {
                        refresh_layout.finishLoadMore()
                    }else {
                        refresh_layout.finishLoadMoreWithNoMoreData()
                    }
                    mAdapter.notifyDataSetChanged()
                }
            })
            return
        }

        CommonRequest.getAlbumList(params, object : IDataCallBack<AlbumList> {
            override fun onError(code: Int, message: String?) {
                if (withLoading) dismissLoading()
                showError(message)
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore(false)
                mAdapter.notifyDataSetChanged()
            }

            override fun onSuccess(albumList: AlbumList?) {
                if (withLoading) dismissLoading()
                val albums = albumList?.albums ?: listOf()
                dataList.addAll(albums)
                refresh_layout.finishRefresh()
                // The same full-page rule as the search branch decides whether more pages may
                // follow.
                if (dataList.size % pageSize == 0 && albums.isNotEmpty()) {
                    refresh_layout.finishLoadMore()
                }else {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
                mAdapter.notifyDataSetChanged()
            }
        })
    }

}
