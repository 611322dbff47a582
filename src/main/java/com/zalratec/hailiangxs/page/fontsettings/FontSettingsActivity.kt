/*
 * Shows a vertical list of fonts taken from AppSettings.getFontList() in a RecyclerView that a
 * FontAdapter fills. The page opens through the companion invoke with a slide-in from the right
 * and closes with a matching slide-out. configViews creates the adapter and initDatas fills it, so
 * configViews has to run first for the list to get data.
 */
package com.zalratec.hailiangxs.page.fontsettings

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.manager.AppSettings
import com.zalratec.hailiangxs.commonViews.TitleView

class FontSettingsActivity : BaseActivity() {

    private var mTitleView: TitleView? = null
    private var mFontRv: RecyclerView? = null

    private var mFontAdapter: FontAdapter? = null


    companion object S {
        /**
         * A null context is ignored and nothing opens; the in_from_right/stay_300 pair here
         * mirrors the stay_300/out_to_right pair in finish.
         */
        fun invoke(context: Activity?) {
            if (context != null) {
                val intent = Intent(context, FontSettingsActivity::class.java)
                context.startActivity(intent)
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300);
            }
        }
    }

    override fun getPageName(): String = "字体设置页面"

    override fun getLayoutId(): Int = R.layout.activity_font_settings

    override fun configViews() {
        mTitleView = findViewById(R.id.view_title)
        mFontRv = findViewById(R.id.rv_font)
        mFontAdapter = FontAdapter(this)
        // If rv_font is missing, the adapter is still created and still gets data but is never
        // shown.
        mFontRv?.let {
            val manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.VERTICAL
            it.layoutManager = manager
            it.adapter = mFontAdapter
        }
        mTitleView?.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
    }

    override fun initDatas() {
        // If mFontAdapter is still null, the safe call skips this and the list stays empty.
        mFontAdapter?.setData(AppSettings.getFontList())
    }

    override fun finish() {
        // Runs after super.finish, so the title-bar back action and every other finish call get
        // the slide-out.
        super.finish()
        overridePendingTransition(R.anim.stay_300, R.anim.out_to_right);
    }
}
