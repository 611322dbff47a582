/*
 * Shows a ranking screen as swipeable tabs, one page per category entry fetched from the book API.
 * configViews creates the pager adapter and binds the tab strip to the pager, and initDatas starts
 * the request. Request callbacks hand the result list to the adapter, which swaps the activity's
 * mDataList, refreshes pages and rebuilds the tab headers. A successful response is saved through
 * PrefsManager, and an error falls back to that saved copy for the same gender and type.
 */
package com.zalratec.hailiangxs.page.rank

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.Books.Book
import com.zalratec.hailiangxs.bean.CateRankResp
import com.zalratec.hailiangxs.bean.CateRankResp.CateRankBean
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import kotlinx.android.synthetic.main.activity_rank.*

@SuppressLint("Registered")
class RankActivity : BaseActivity() {

    companion object Factory {
        /**
         * The operator lets callers write RankActivity(context); the slide-in transition is
         * applied only when the context is an Activity, since overridePendingTransition exists
         * only there.
         */
        operator fun invoke(context: Context) {
            val intent = Intent(context, RankActivity::class.java)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rank
    }

    override fun configViews() {
        title_bar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        // The request callbacks reach the adapter through a safe call, so a result that arrives
        // while pagerAdapter is still null is dropped.
        pagerAdapter = MyAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun initDatas() {
        getRank()
    }

    private var pagerAdapter: MyAdapter? = null
    // Read once when the activity is built; the same value keys the request, the save and the
    // fallback read, so restored data matches what was fetched.
    var gender = PrefsManager.getSex()
    private var fragmentMap: HashMap<Int, RankFragment> = HashMap()
    var mDataList: List<CateRankBean> = ArrayList()
    var loaderMap = HashMap<Int, List<Book>>()


    // getItem builds a new RankFragment on every call and overwrites the fragmentMap entry for
    // that position, so the map holds the latest fragment created per position.
    inner class MyAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val fragment = RankFragment(this@RankActivity)
            val bundle = Bundle()
            bundle.putInt("position", position)
            fragment.arguments = bundle
            fragmentMap[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return mDataList.size
        }

        private fun getTabView(position: Int): View {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var viewItem = inflater.inflate(R.layout.fg_top_style, null)
            val textView = viewItem.findViewById(R.id.tab_title) as TextView
            textView.text = mDataList.get(position).type_name
            return viewItem
        }

        // notifyDataSetChanged runs first so the linked tab strip is rebuilt to the new count
        // before custom headers are attached; a missing tab gives null and is skipped. For a list
        // of 3, tabs 0 to 2 get headers and the offscreen limit of 3 keeps every page alive.
        fun updateData(list: MutableList<CateRankBean>) {
            this@RankActivity.mDataList = list
            this.notifyDataSetChanged()
            for (i in 0 until list.size) {
                val tab = tabLayout.getTabAt(i)
                val view = getTabView(i)
                tab?.customView = view
            }
            viewPager.offscreenPageLimit = list.size
        }
    }

    private fun getRank() {
        showLoading()
        BookApi.getInstance().getCateRank(2, gender)
                .subscribe(object : ResponseSubscriber<CateRankResp>() {
                    override fun onSuccess(resp: CateRankResp?) {
                        super.onSuccess(resp)

                        var data = resp?.result
                        if (data != null) {
                            pagerAdapter?.updateData(data)
                        }
                        // The response is saved even when result was null.
                        PrefsManager.saveCateRank(resp, gender, 2)
                    }

                    override fun onFinish(isSuccess: Boolean, data: CateRankResp?, error: Throwable?) {
                        super.onFinish(isSuccess, data, error)

                        // Clears the indicator shown at the start of getRank; onFinish receives
                        // both successful and failed outcomes through isSuccess.
                        hideLoading()
                    }

                    override fun onError(error: Throwable?) {
                        super.onError(error)
                        // The cache lookup uses the same gender and type value as the save in
                        // onSuccess.
                        var data = PrefsManager.getCateRank(gender, 2)
                        if (data != null) {
                            data?.result?.let { pagerAdapter?.updateData(it) }
                        }
                    }
                })
    }

    override fun getPageName(): String {
        return "排行页面"
    }
}
