/*
 * Shows a screen listing the page-turning modes in a vertical list, with a title bar whose left
 * button closes the screen. configViews creates the adapter, and initDatas then fills it with five
 * fixed modes. If initDatas ran before configViews, the safe call on adapter would silently drop
 * the list. The screen slides in from the right on launch and slides out to the right on finish.
 */
package com.zalratec.hailiangxs.page.readflipmodeselect

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.bean.FIlpModeBean
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.page.fontsettings.FilpModeAdapter
import com.zalratec.hailiangxs.R

class FlipModeActivity : BaseActivity() {


    companion object S {
        /**
         * Does nothing when context is null. Otherwise it starts this activity and replaces the
         * default transition with a slide-in from the right while the caller stays in place.
         */
        fun invoke(context: Activity?) {
            context?.let {
                val intent = Intent(context, FlipModeActivity::class.java)
                it.startActivity(intent)
                it.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    private var titleView: TitleView? = null
    private var flipList: RecyclerView? = null
    private var adapter: FilpModeAdapter? = null

    override fun getPageName(): String {
        return "翻页方式页面"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_flip_settings;
    }

    /**
     * Because finish is overridden here, every exit plays the matching slide-out, including the
     * title bar's left button.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right)
    }

    override fun configViews() {
        titleView = findViewById(R.id.view_title)
        flipList = findViewById(R.id.rv_flip)
        adapter = FilpModeAdapter(this)
        flipList?.let {
            it.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }

        titleView?.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    override fun initDatas() {
        // Each mode pairs a label with a distinct code from 1 to 5. The list is a fixed literal,
        // rebuilt on every call.
        adapter?.setData(
            listOf(
                FIlpModeBean("报纸翻页", 1),
                FIlpModeBean("仿真翻页", 2),
                FIlpModeBean("上下滚动", 3),
                FIlpModeBean("上下翻页", 4),
                FIlpModeBean("无动画", 5)
            )
        )


    }

}
