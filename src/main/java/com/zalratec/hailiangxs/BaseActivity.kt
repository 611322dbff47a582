/*
 * Gives every page one start-up order: layout, then EventBus registration if needed, then
 * configViews and initDatas. It also owns one reusable loading dialog, which onDestroy closes.
 */
package com.zalratec.hailiangxs

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ProgressBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Sets the layout, then configViews() and initDatas(). Registers with EventBus when the page has a
 * @Subscribe method.
 */
abstract class BaseActivity : AppCompatActivity() {
    private var loading: Dialog? = null
    private val subscribes by lazy { javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) } }

    abstract fun getLayoutId(): Int

    abstract fun getPageName(): String

    abstract fun configViews()

    abstract fun initDatas()

    open fun initImmersionBar() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Registered before initDatas, so events posted while the data loads still arrive.
        if (subscribes) EventBus.getDefault().register(this)
        configViews()
        initDatas()
    }

    override fun onDestroy() {
        if (subscribes) EventBus.getDefault().unregister(this)
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        hideLoading()
        super.onDestroy()
    }

    fun showLoading() {
        if (loading == null) {
            loading = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        if (!isFinishing) loading?.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    /** Records the page's latest action, for error records. */
    fun setInfoAction(page: String, action: String) {
        XsApp.getInstance().setInfo(page, action)
    }
}
