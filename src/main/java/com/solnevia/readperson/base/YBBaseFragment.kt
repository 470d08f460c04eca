/*
 * Base fragment that inflates the subclass layout and calls initView and then initData once its
 * view exists. It has the same lazy loading dialog helpers as YBBaseActivity and dismisses the
 * dialog in onDestroy.
 */
package com.solnevia.readperson.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.solnevia.readperson.utils.createLoading
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class YBBaseFragment : Fragment(){

    private val loadingDialog: QMUITipDialog by lazy {
        createLoading()
    }

    protected open fun showLoading() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    protected open fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the FragmentManager adds the returned view itself; passing
        // the container still applies its layout params.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called in onViewCreated, so this runs again whenever the view is recreated, for example
        // on return from the back stack, while the fragment instance stays the same.
        initView()
        initData()
    }

    protected open fun initData() {}

    protected open fun initView() {}

    /**@return 布局文件Id
     */
    protected abstract fun getLayoutId(): Int
}
