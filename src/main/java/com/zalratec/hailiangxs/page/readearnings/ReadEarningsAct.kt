/*
 * Shows the signed-in user's reading earnings: the reading-reward rules with their numbers in red,
 * up to four extra-reward tiers, and a paged list of profit records. Each onResume checks login. A
 * signed-in user gets the rules and page 1 of the records. A signed-out user gets an empty list
 * and a login prompt in the empty view. The load-more gesture and loadPage's success callback
 * share pageIndex: the callback stores the page the server reports, and the next load-more asks
 * for that page plus one.
 */
package com.zalratec.hailiangxs.page.readearnings

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.ProfitListResp
import com.zalratec.hailiangxs.bean.ReadRuleResp
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.commonViews.TitleView
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.wallet.WalletActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.utils.DateUtils
import com.zalratec.hailiangxs.utils.FunUtils
import com.zalratec.hailiangxs.utils.ToastUtils
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.act_read_earnings.*

class ReadEarningsAct : BaseActivity() {
    companion object {
        /**
         * Starts this screen from the given Activity and slides it in from the right.
         */
        fun invoke(context: Activity) {
            context.startActivity(Intent(context, ReadEarningsAct::class.java))
            context.overridePendingTransition(R.anim.in_from_right, R.anim.stay_300)
        }
    }

    lateinit var earningsAdapter: EarningsAdapter
    // Stays 0 until a successful load stores the server's page_index. The failure branch of
    // loadPage reads 0 as "no page has loaded yet".
    var pageIndex = 0
    // An empty list passed to replaceData to clear the rows, which brings up the empty view.
    var dataNull: List<ProfitListResp.ResultBean.ListBean> = emptyList()

    override fun getLayoutId(): Int {
        return R.layout.act_read_earnings
    }

    override fun initDatas() {
    }

    override fun configViews() {
        titleBar.setTitle("阅读收益")
        titleBar.setOnClickLeftListener(object : TitleView.OnLeftClickListener {
            override fun onLeftClick() {
                finish()
            }
        })
        rvEarnings.layoutManager = LinearLayoutManager(this)
        earningsAdapter = EarningsAdapter()
        earningsAdapter.bindToRecyclerView(rvEarnings)
        // This empty layout holds tvProfitDes, whose message is set both for signed-out users and
        // when the first page fails.
        earningsAdapter.setEmptyView(R.layout.act_read_profit_emptydata)
        srlEarnings.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Left empty, so a pull to refresh only plays the refresh animation and fetches
            // nothing.
            override fun onRefresh(refreshLayout: RefreshLayout) {
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // 加载更多
                loadPage(pageIndex + 1)
            }
        })
        tvLogin.setOnClickListener {
            LoginActivity.invoke(this@ReadEarningsAct)
        }
        tvMineWallet.setOnClickListener {
            WalletActivity.start(this@ReadEarningsAct)
        }
        layoutMall.setOnClickListener {
            WebsiteActivity.start(this@ReadEarningsAct, FunUtils.getResourceString(R.string.SHOP_URL), "积分商城")
        }
        layoutCash.setOnClickListener {
            WebsiteActivity.start(this@ReadEarningsAct, FunUtils.getResourceString(R.string.WANT_WITHDRAW), "我要提现")
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from LoginActivity reloads the rules and page
        // 1 without any extra callback.
        if (UserManager.UserStatus.isLogin()) {
            readProfit()
            loadPage(1)
            // 显示已登录点界面
            tvLogin.visibility = View.GONE
            llLogined.visibility = View.VISIBLE
            // Resets the footer's no-more-data state that the signed-out branch sets.
            srlEarnings.setNoMoreData(false)
        } else {
            // 显示未登录点界面
            tvLogin.visibility = View.VISIBLE
            llLogined.visibility = View.GONE
            earningsAdapter.replaceData(dataNull)
            earningsAdapter.emptyView.findViewById<TextView>(R.id.tvProfitDes).text = "登录后即可拥有阅读收益，快去登录吧"
            srlEarnings.setNoMoreData(true)
        }
    }

    /**
     * 阅读收益规则
     */
    fun readProfit() {
        BookApi.getInstance().getReadRule().subscribe(object : ResponseSubscriber<ReadRuleResp>() {
            override fun onSuccess(t: ReadRuleResp) {
                if (t.result != null && FunUtils.isSuccess(t.code)) {
                    val result = t.result
                    // With read30_coin = 10 and max_read_num = 5, this yields
                    // "…最高10积分奖励。\n每天上限5次…". The indexOf calls below find "10积分" and "5次" in that
                    // text.
                    val s = String.format("阅读小说每30秒,即可获得最高%s积分奖励。\n每天上限%s次（次日0点刷新）", result?.read30_coin, result?.max_read_num)
                    val a = s.indexOf("${result?.read30_coin}积分")
                    val b = s.indexOf("${result?.max_read_num}次")
                    val style = SpannableString(s)
                    // The first span covers the coin value together with its "积分" unit. The second
                    // span covers only the number before "次".
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), a, a + "${result?.read30_coin}积分".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    style.setSpan(ForegroundColorSpan(Color.parseColor("#C62D35")), b, b + "${result?.max_read_num}".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvReadSkill.text = style

                    val extraCoin = t.result?.read_extra_coin

                    // The four fixed TextViews take at most the first four tiers, and any further
                    // tiers are not shown. A tier that is missing hides its view. If the list is
                    // null, the views keep their layout state.
                    if (extraCoin != null) {
                        if (extraCoin.size > 0) {
                            extraGot(tvExtraCoin1, extraCoin[0])
                        } else {
                            tvExtraCoin1.visibility = View.GONE
                        }
                        if (extraCoin.size > 1) {
                            extraGot(tvExtraCoin2, extraCoin[1])
                        } else {
                            tvExtraCoin2.visibility = View.GONE
                        }
                        if (extraCoin.size > 2) {
                            extraGot(tvExtraCoin3, extraCoin[2])
                        } else {
                            tvExtraCoin3.visibility = View.GONE
                        }
                        if (extraCoin.size > 3) {
                            extraGot(tvExtraCoin4, extraCoin[3])
                        } else {
                            tvExtraCoin4.visibility = View.GONE
                        }
                    }
                    ConfigManager.refresh()
                }
            }

        })
    }

    // Highlights only the numbers, not their units. With time = 30 and coin = 20, the text is
    // "当天阅读时长满30分钟，额外奖励20积分", and p1 = 7, so red covers indices 7 to 9 ("30").
    fun extraGot(tv: TextView, bean: ReadRuleResp.ResultBean.ListBean) {
        val s = String.format("当天阅读时长满%s分钟，额外奖励%s积分", bean.time.toString(), bean.coin.toString())
        val p1 = s.indexOf("${bean.time}分钟")
        val p2 = s.indexOf("${bean.coin}积分")
        val style = SpannableString(s)
        // Two separate span objects are needed, because setting the same span object again on a
        // Spannable moves it rather than adding a second one.
        val red = ForegroundColorSpan(Color.parseColor("#C62D35"))
        val red2 = ForegroundColorSpan(Color.parseColor("#C62D35"))
        style.setSpan(red, p1, p1 + bean.time.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        style.setSpan(red2, p2, p2 + bean.coin.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = style
    }

    /**
     * 收益记录
     */
    fun loadPage(page: Int) {
        // Every request shows the loading indicator, and onFinish hides it whatever the outcome.
        showLoading()
        BookApi.getInstance().getProfitList(page).subscribe(object : ResponseSubscriber<ProfitListResp>() {
            override fun onSuccess(t: ProfitListResp) {
                if (FunUtils.isSuccess(t.code)) {
                    val result = t.result
                    if (result != null) {
                        // pageIndex comes from the server's reply, not from the requested page.
                        // The next load-more follows what the server actually returned.
                        pageIndex = result.page_index
                        // For example, with total_page = 3 and page_index = 3, load-more is turned
                        // off. Nothing in this class turns it back on.
                        if (result.total_page <= result.page_index) {
                            srlEarnings.setEnableLoadMore(false)
                        }
                        // Page 1 replaces the rows, so each resume starts a fresh list. Later
                        // pages are appended below the existing rows.
                        if (pageIndex == 1) {
                            earningsAdapter.replaceData(result.list!!)
                        } else {
                            earningsAdapter.addData(result.list!!)
                        }
                    }
                    // The displayed total is today's coins from the response, not the sum of the
                    // loaded rows.
                    tvTotalCoin.text = "${t.result?.today_coin}积分"
                } else {
                    ToastUtils.show(t.message)
                    srlEarnings.setEnableLoadMore(false)
                    // The rows are cleared and the "no earnings today" message is shown only when
                    // no page has loaded yet. A later failed page keeps the rows already on
                    // screen.
                    if (pageIndex == 0) {
                        earningsAdapter.replaceData(dataNull)
                        earningsAdapter.emptyView.findViewById<TextView>(R.id.tvProfitDes).text = "今日还没有阅读收益，赶快去阅读小说吧！"
                    }
                }
            }

            // This runs after both success and failure. The requested page decides, so a failed
            // load-more is finished as well.
            override fun onFinish(isSuccess: Boolean, resp: ProfitListResp?, e: Throwable?) {
                super.onFinish(isSuccess, resp, e)
                hideLoading()
                // Page 1 is requested only from onResume, never from the load-more gesture, so
                // there is no load-more animation to end.
                if (page != 1) {
                    srlEarnings.finishLoadMore()
                }
            }

        })
    }

    override fun getPageName(): String {
        return "阅读收益"
    }

    // Each row shows the record's created_at as "yyyy-MM-dd HH:mm" and its k_coin prefixed with
    // "+" and followed by "积分".
    class EarningsAdapter : BaseQuickAdapter<ProfitListResp.ResultBean.ListBean, BaseViewHolder>(R.layout.lt_read_earnings) {
        override fun convert(helper: BaseViewHolder, item: ProfitListResp.ResultBean.ListBean) {
            helper.setText(R.id.tvTime, DateUtils.format(item.created_at, "yyyy-MM-dd HH:mm"))
            helper.setText(R.id.tvCoin, "+" + item.k_coin + "积分")
        }

    }

}
