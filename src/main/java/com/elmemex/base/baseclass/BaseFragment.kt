/*
 * Subclasses give a layout and initView. The view is inflated in onCreateView, and initView runs
 * from onViewCreated, when getView already returns it.
 */
package com.elmemex.base.baseclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elmemex.base.widget.loaddialog.LoadingDialog

/** Inflates [getLayoutId] and calls [initView] once the view is created. */
abstract class BaseFragment : Fragment() {

    protected lateinit var mActivity: FragmentActivity
    protected lateinit var loadingDialog: LoadingDialog

    abstract fun getLayoutId(): Int

    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireActivity throws unless the fragment is attached; the activity and a new
        // LoadingDialog are set each time the view is built.
        mActivity = requireActivity()
        loadingDialog = LoadingDialog(mActivity)
        // attachToRoot is false because the fragment manager adds the view to its container.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun gone(vararg views: View?) = views.forEach { it?.visibility = View.GONE }

    fun visible(vararg views: View?) = views.forEach { it?.visibility = View.VISIBLE }

    fun showLoading() = loadingDialog.show()

    fun dismissLoading() = loadingDialog.dismiss()
}
