/*
 * Gathers app-wide helpers in one singleton: display formatting for counts and times, shelf add,
 * remove and sync calls to BookApi, ad lookup by position id, and routing of banner and script
 * jump codes to screens, app stores and system settings. The shelf helpers change XsApp's
 * in-memory shelf list only after isSuccess accepts the server code, then call
 * ConfigManager.notifyShelfChanged. PushAlias and AppID are read from app resources when the
 * object is first used, so XsApp's instance must already exist by then. Notification state is
 * shared through the SPUtils flag "appPushOpen" and the OPEN_PUSH_SET field.
 */
package com.zalratec.hailiangxs.utils

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.zalratec.hailiangxs.AppConstants
import com.zalratec.hailiangxs.BaseActivity
import com.zalratec.hailiangxs.R
import com.zalratec.hailiangxs.XsApp
import com.zalratec.hailiangxs.api.BookApi
import com.zalratec.hailiangxs.bean.AdInfoResp
import com.zalratec.hailiangxs.bean.BannerResp
import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.bean.Books
import com.zalratec.hailiangxs.bean.support.ChangeTabEvent
import com.zalratec.hailiangxs.manager.ConfigManager
import com.zalratec.hailiangxs.manager.PrefsManager
import com.zalratec.hailiangxs.manager.UserManager
import com.zalratec.hailiangxs.page.detail.BookDetailActivity
import com.zalratec.hailiangxs.page.fenlei.FenLeiActivity
import com.zalratec.hailiangxs.page.login.LoginActivity
import com.zalratec.hailiangxs.page.main.MainActivity
import com.zalratec.hailiangxs.page.rank.RankActivity
import com.zalratec.hailiangxs.page.userinfo.UserInfoActivity
import com.zalratec.hailiangxs.page.website.WebsiteActivity
import com.zalratec.hailiangxs.page.zone.ZoneActivity
import com.zalratec.hailiangxs.service.UpgradeService
import com.zalratec.hailiangxs.subscriber.ResponseSubscriber
import org.greenrobot.eventbus.EventBus
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Random

object FunUtils {
    /**
     * Server code that isSuccess compares against; every shelf callback here tests the reply with
     * it before changing local state.
     */
    val SUCCESS_CODE: Int = 10000

    /**
     * Only ever set to true, by gotoSet after it launches the settings screen; nothing in this
     * object resets it.
     */
    var OPEN_PUSH_SET: Boolean = false//是否打开过推送设置
    //用于小数规格化
    internal var df = DecimalFormat("#.0")
    /**
     * Both values are resolved once, during object initialization, through getResourceString,
     * which reads XsApp's resources.
     */
    val PushAlias = getResourceString(R.string.push_alias)
    val AppID = getResourceString(R.string.mine_app_id)

    fun isSuccess(code: Int?): Boolean {
        // A null code never equals the Int constant, so a missing code counts as failure.
        return code == SUCCESS_CODE
    }

    /**
     * 旋转一圈的动画
     */
    fun changeDataAnim(img: View?) {
        // A null view is a no-op; otherwise a new animator is built on each call, so every call
        // spins from 0 to 360 degrees.
        img?.let {
            ObjectAnimator.ofFloat(img, "rotation", 0f, 360f).apply {
                duration = 800
            }.start()
        }
    }

    /**
     * 显示数字单位转换,超过一万使用xx万表示，超过一亿使用xx亿表示，精确到小数点后一位
     */
    fun numberToString(num: String?): String {
        val result: String
        if (num != null) {
            when {
                // Checks run from the largest unit down, so the first match wins. Example:
                // "123456789" gives 1.23456789, which df formats as "1.2", so the result is
                // "1.2亿".
                num.toFloat()/100000000 >= 1 -> result = df.format(num.toFloat()/100000000) + "亿"
                // At 100000 and above (10 or more 万), integer division drops the decimal. Example:
                // "150000" / 10000 = 15 gives "15万". toLong throws on a value with a fraction,
                // such as "150000.5".
                num.toFloat()/10000 >= 10 -> result = (num.toLong()/10000).toString() + "万"
                // Example: "12345" gives 1.2345, formatted to one decimal as "1.2万"; values below
                // 10000 fall through and are returned unchanged, so "999" stays "999".
                num.toFloat()/10000 >= 1 -> result = df.format(num.toFloat()/10000) + "万"
                else -> result = "" + num
            }
        }else{
            result = ""
        }
        return result
    }
    /**
     * 时间戳转成 中文时间格式
     */
    fun timeStampToString(originTime: Int?): String {
        var time = ""
        // Null, zero and negative timestamps yield an empty string before any arithmetic.
        if ((originTime?:0)<=0){
            return ""
        }
        try {
            // 当前时间的秒数
            val timestamp = System.currentTimeMillis()/1000
            // Example: a time 90000 seconds old is above 86400 but not above 604800, so 90000 /
            // 86400 = 1 gives "1天前".
            val differ = timestamp - (originTime?:0)
            when {
                differ > 24 * 60 * 60*7 -> time = "1周前"
                differ > 24 * 60 * 60 -> time ="${differ / (24 * 60 * 60)}天前"
                differ > 60 * 60 -> time ="${differ / (60 * 60)}小时前"
                differ > 60 -> time ="${differ / 60}分钟前"
                // A difference of exactly 60 seconds or less reads as "刚刚"; a timestamp in the
                // future leaves time empty.
                differ > 0 -> time ="刚刚"
            }
            return time
        } catch (e: Exception) {
            return ""
        }


    }




    fun getDestMarget(): String {
        // A null channel and every unlisted channel name both fall back to the same default store
        // package, used by jsJumpTo case 5.
        val marketName: String = XsApp.getInstance().getChannel() ?: return "com.qihoo.appstore"
        return when (marketName) {
            "yyb" -> "com.yingyonghui.market"
            "xiaomi" -> "com.xiaomi.market"
            "huawei" -> "com.huawei.appmarket"
            "oppo" -> "com.oppo.market"
            "meizu" -> "com.meizu.mstore"
            "lenovo" -> "com.lenovo.leos.appstore"
            "bd" -> "com.baidu.appsearch"
            "anzhi" -> "com.hiapk.marketpho"
            "vivo" -> "com.bbk.appstore"
            "sg", "sg1_", "sg2_", "sg3_", "sg4_", "sg5_", "sg6_", "sg7_", "sg8_", "sg9_", "sg10_" -> "com.sogou.androidtool"
            "s360" -> "com.qihoo.appstore"
            "sx" -> "com.sec.android.app.samsungapps"
            else -> "com.qihoo.appstore"
        }
    }

    /**
     * joinShuJia calls this only with 1, and only when a book was newly added to the shelf.
     */
    interface SJCallBack {
        fun callBack(code: Int)
    }

    /**
     * 同步书架
     */
    fun syncShuJia(subscriber: ResponseSubscriber<BaseBean> = ResponseSubscriber<BaseBean>()) {
        // The shelf is persisted through PrefsManager first, so local storage is updated even if
        // the network call that follows fails.
        val app = XsApp.getInstance()
        PrefsManager.saveShelf(app.getShelfBooks())
        if (app.getShelfBooks().size > 0) {
            // Builds a bracketed, comma-separated id list. Example: ids 3 and 7 produce "[3,7,"
            // and the replace turns the trailing comma into "]", giving "[3,7]".
            val ids = StringBuilder("[")
            for (it in 0 until app.getShelfBooks().size) {
                ids.append(app.getShelfBooks()[it].book_id)
                ids.append(",")
            }
            ids.replace(ids.lastIndexOf(","), ids.length, "]")
            BookApi.getInstance().syncShelf(ids.toString()).subscribe(subscriber)
        } else {
            // An empty shelf still syncs, sending "[]".
            BookApi.getInstance().syncShelf("[]").subscribe(subscriber)
        }
    }


    /**
     * 从书架中删除一本书
     */
    fun removeShuJia(act: BaseActivity, mBook: Books.Book?, from_source: String) {
        // The event is recorded before the null check, so it fires even when mBook is null; a null
        // book then shows no loading and makes no call.
        XsApp.getInstance().recordEvent(AppConstants.EVENT_REMOVE_SHELF, mBook?.book_name)
        mBook?.let {
            act.showLoading()
            // A single id is sent in the same bracketed list form that syncShuJia uses.
            BookApi.getInstance().removeShelf("[${it.book_id}]")
                .subscribe(object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(base: BaseBean) {
                        super.onSuccess(base)
                        if (isSuccess(base.code)) {
                            val app = XsApp.getInstance()
                            // remove relies on equality of the book captured at call time with the
                            // one in the shelf list.
                            app.getShelfBooks().remove(it)
                            ConfigManager.notifyShelfChanged()
                            ToastUtils.show("已移出书架")
                            StatsReporter.reportBook(6, from_source, it.category_name?:"", "${it.book_id}")
                        } else {
                            ToastUtils.show(base.message)
                        }
                    }

                    override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        // Placed in onFinish so the loading view is hidden on both success and
                        // failure.
                        act.hideLoading()
                    }
                })
        }
    }


    /**
     * 加入到书架
     */
    fun joinShuJia(act: BaseActivity, mBook: Books.Book?, from_source: String, callBack: FunUtils.SJCallBack? = null) {
        // With no connection the method returns before recording the event or showing loading.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show("请检查你的网络")
            return
        }
        XsApp.getInstance().recordEvent(AppConstants.EVENT_JOIN_SHELF, "${mBook?.book_name}-${mBook?.book_id}")
        mBook?.let {
            act.showLoading()
            BookApi.getInstance().addShelf(it.book_id)
                .subscribe(object : ResponseSubscriber<BaseBean>() {
                    override fun onSuccess(bean: BaseBean?) {
                        super.onSuccess(bean)
                        if (isSuccess(bean?.code)) {
                            val app = XsApp.getInstance()
                            // A book already on the shelf is not added again; then there is no
                            // toast, no change notice, no stats report and no callback.
                            if (!app.getShelfBooks().contains(it)) {
                                // Inserting at index 0 keeps the newest addition first in the
                                // shelf list.
                                app.getShelfBooks().add(0, it)
                                ConfigManager.notifyShelfChanged()
                                ToastUtils.show("已加入书架")
                                StatsReporter.reportBook(5, from_source, it.category_name?:"", "${it.book_id}")
                                callBack?.callBack(1)
                            }
                        } else {
                            ToastUtils.show(bean?.message)
                        }
                    }

                    override fun onFail(reason: String?) {
                        super.onFail(reason)
                        // Shown for transport failures; a reply with a non-success code takes the
                        // branch above instead and shows the server's message.
                        ToastUtils.show("加入书架失败")
                    }

                    override fun onFinish(suc: Boolean, result: BaseBean?, throwable: Throwable?) {
                        super.onFinish(suc, result, throwable)
                        act.hideLoading()
                    }
                })
        }
    }


    /**
     * 获取广告模型，以pos_id为key区分
     */
    public fun getAdBean(pos_id: String): AdInfoResp.AdBean? {
        // Returns null when the map is absent, when pos_id isn't in it, or, for most positions,
        // while ad-free time is running.
        if (XsApp.getInstance().adInfoMap == null) {
            return null
        } else {
            if (XsApp.getInstance().adInfoMap.containsKey(pos_id)) {
                when(pos_id) {
                    "pos_13","pos_15","pos_16","pos_17","pos_21" -> return XsApp.getInstance().adInfoMap.get(pos_id)
                    else -> {
                        // Every other position is returned only when getAdFreeTime() is exactly
                        // 0L.
                        if(XsApp.getInstance().getAdFreeTime()==0L){
                            return XsApp.getInstance().adInfoMap.get(pos_id)
                        }else{
                            return null
                        }
                    }
                }

            }
            return null
        }
    }

    /**
     * 根据跳转类型打开对应页面
     */
    public fun bannerIntent(activity: Activity ,jump_id:Int,data_id: Int = 0,from_source: String=""){
        // jump_id picks the target; an unlisted id does nothing. For 4, 5 and 6, from_source holds
        // the URL or address itself, and each of them is skipped when it is empty.
        when(jump_id){
            1->{
                // The points mall needs a logged-in user; otherwise the login screen opens instead
                // and nothing is reported.
                if (UserManager.UserStatus.isLogin()) {
                    WebsiteActivity.start(activity,getResourceString(R.string.SHOP_URL), "积分商城")
                    if (!TextUtils.isEmpty(from_source)) {
                        StatsReporter.report(10, from_source, extra = from_source)
                    }
                } else {
                    LoginActivity.invoke(activity)
                }
            }
            2->{
                // Type 2 only reports the click and opens no screen.
                if (!TextUtils.isEmpty(from_source)) {
                    StatsReporter.report(10, from_source, extra = from_source)
                }
            }
            3->{
                BookDetailActivity.start(activity,data_id,from_source)
            }
            4->{
                if (!TextUtils.isEmpty(from_source)) {
                    StatsReporter.report(10, from_source, extra = from_source)
                    // from_source is used both as the page address and as the page title.
                    WebsiteActivity.start(activity,from_source, from_source)
                }
            }
            5->{
                if (!TextUtils.isEmpty(from_source)) {
                    UpgradeService.download(activity, from_source)
                }
            }
            6->{
                if (!TextUtils.isEmpty(from_source)) {
                    // Opens from_source with whatever app handles the URI; no
                    // ActivityNotFoundException handling here.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(from_source)))
                }
            }
            7->{
                FenLeiActivity(activity)
            }
            8->{
                RankActivity(activity)
            }
            9->{
                // data_id is passed both as an Int and as its string form.
                ZoneActivity.start(activity,data_id,from_source,"${data_id}")
            }
        }
    }

    /** A banner tap: its jump_id, data_id and from_source go to bannerIntent. */
    fun onBannerClick(context: Context, item: BannerResp.BannerItem) {
        // context must be an Activity or the cast throws. A missing or non-numeric data_id becomes
        // 0, and a missing from_source becomes "".
        bannerIntent(context as Activity, item.jump_id, item.data_id?.toIntOrNull() ?: 0, item.from_source ?: "")
    }

    /** The welfare reward video's ad position (enter_id 7 in the init config), logged when MineView starts. */
    fun initAdRewardTick(indexId: String) = Logger.e("reward video position: $indexId")

    /**
     * 设置完结状态
     */
    fun setBookType(textView: TextView, book_is_action: Boolean) {
        // true shows the finished label in red; false shows the serializing label in orange.
        if (book_is_action) {
            textView.text = "完结"
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FE5D5D))
            textView.setBackgroundResource(R.drawable.shap_red_line3)
        } else {
            textView.text = "连载"
            textView.setTextColor(XsApp.getInstance().resources.getColor(R.color._FC9647))
            textView.setBackgroundResource(R.drawable.shap_orange_line3)
        }
    }

    /**
     * 在0到size之间取随机下标
     */
    fun randomIndex(size: Int): Int {
        // Returns a value from 0 up to size - 1; size must be positive, or nextInt throws
        // IllegalArgumentException. A new Random is created on each call.
        return Random().nextInt(size)
    }

    /**
     * 获取广告代码，根据广告id,和渠道来区分
     */
    fun channelMainisCodeAd(pos_id: String): String {

        // The first table is used only when both the channel and the app id match these exact
        // strings; a null channel fails the equals check and takes the resource-based table.
        if (XsApp.getInstance().getChannel().equals("meitu") && getResourceString(R.string.mine_app_id) == "aikanxiaoshuo") {
            return when (pos_id) {
                "pos_1" -> "AD_CODE_POS_1"
                "pos_2" -> "AD_CODE_POS_2"
                "pos_3" -> "AD_CODE_POS_3"
                "pos_4" -> "AD_CODE_POS_4"
                "pos_5" -> "AD_CODE_POS_5"
                "pos_6" -> "AD_CODE_POS_6"
                "pos_7" -> "AD_CODE_POS_7"
                "pos_8" -> "AD_CODE_POS_8"
                "pos_9" -> "AD_CODE_POS_9"
                "pos_10" -> "AD_CODE_POS_10"
                "pos_11" -> "AD_CODE_POS_11"
                "pos_12" -> "AD_CODE_POS_12"
                "pos_13" -> "AD_CODE_POS_13"
                "pos_14" -> "AD_CODE_POS_14"
                "pos_15" -> "AD_CODE_POS_15"
                "pos_16" -> "AD_CODE_POS_16"
                "pos_17" -> "AD_CODE_POS_17"
                "pos_18" -> "AD_CODE_POS_18"
                "pos_19" -> "AD_CODE_POS_19"
                "pos_20" -> "AD_CODE_POS_19"
                "pos_21" -> "AD_CODE_POS_21"
                else -> ""
            }
        }else{
            return when (pos_id) {
                "pos_1" -> getResourceString(R.string.mianis_pos_1)
                "pos_2" -> getResourceString(R.string.mianis_pos_2)
                "pos_3" -> getResourceString(R.string.mianis_pos_3)
                "pos_4" -> getResourceString(R.string.mianis_pos_4)
                "pos_5" -> getResourceString(R.string.mianis_pos_5)
                "pos_6" -> getResourceString(R.string.mianis_pos_6)
                "pos_7" -> getResourceString(R.string.mianis_pos_7)
                "pos_8" -> getResourceString(R.string.mianis_pos_8)
                "pos_9" -> getResourceString(R.string.mianis_pos_9)
                "pos_10" -> getResourceString(R.string.mianis_pos_10)
                "pos_11" -> getResourceString(R.string.mianis_pos_11)
                "pos_12" -> getResourceString(R.string.mianis_pos_12)
                "pos_13" -> getResourceString(R.string.mianis_pos_13)
                "pos_14" -> getResourceString(R.string.mianis_pos_14)
                "pos_15" -> getResourceString(R.string.mianis_pos_15)
                "pos_16" -> getResourceString(R.string.mianis_pos_16)
                "pos_17" -> getResourceString(R.string.mianis_pos_17)
                "pos_18" -> getResourceString(R.string.mianis_pos_18)
                "pos_19" -> getResourceString(R.string.mianis_pos_19)
                "pos_20" -> getResourceString(R.string.mianis_pos_19)//20和19值一样
                "pos_21" -> getResourceString(R.string.mianis_pos_21)
                else -> {
                    ""
                }
            }
        }
    }


    fun getResourceString(resourceId: Int): String {
        // Reads through the application's resources, so no Activity is needed; this is what lets
        // the field initializers above run at object creation.
        return XsApp.getInstance().resources.getString(resourceId)
    }

    /**
     * 华为悬浮手机桌面气泡需要添加此调用
     */
    fun hwbadge(context: Context, badgeNum: Int) {
        // Runs only on that one manufacturer's devices; on all others the call does nothing.
        if (DeviceUtils.getManufacturer() == "HUAWEI") {
            val bundle = Bundle()
            bundle.putString("class", "com.zalratec.hailiangxs.page.splash.SplashActivity")
            bundle.putInt("badgenumber", badgeNum)
            bundle.putString("package", "com.zalratec.jiuwei")

            try {
                // Any exception from the provider call is swallowed, so a launcher without this
                // provider leaves the badge unchanged and raises no error.
                context.contentResolver.call(
                    Uri
                        .parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle
                );
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 判断是否打开了推送前置条件
     */
    fun isNotificationEnabled(context: Context): Boolean {
        // The cached flag is only ever written as true, so after one positive check this returns
        // true without asking the system again.
        if (SPUtils.getInstance().getBoolean("appPushOpen", false)) {
            return true
        } else {
            // The system is queried only while the flag is unset; a positive answer is stored for
            // later calls.
            val isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            if (isEnabled) {
                SPUtils.getInstance().put("appPushOpen", true)
            }
            return isEnabled
        }

    }


    /**
     * 跳转到这个手机app得通知设置界面
     */
    fun gotoSet(context: Context) {
        var mIntent = Intent()
        // Each API range uses its own extra keys for the package; below 21 it falls back to the
        // app's details page, built from a package URI.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            mIntent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        } else if (Build.VERSION.SDK_INT >= 21) {
            // android 5.0-7.0
            mIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            mIntent.putExtra("app_package", context.packageName)
            mIntent.putExtra("app_uid", context.getApplicationInfo().uid)
        } else {
            // 其他
            mIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            mIntent.data = Uri.fromParts("package", context.packageName, null)
        }
        // NEW_TASK lets a non-Activity context such as the application start the settings screen.
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(mIntent)
        // Set only after startActivity returns; if the launch throws, the flag stays unchanged.
        OPEN_PUSH_SET = true
    }

    /**
     * 获取完成得任务
     */
    fun getTaskCompleteStatus(context: Activity): String{
        // Produces one JSON object with three booleans for the caller; the isOpenPush check may
        // also store the "appPushOpen" flag as a side effect.
        val maps = HashMap<String, Any>()
        maps["isListenBook"] = SPUtils.getInstance().getBoolean("isListenBook")//是否听过书
        maps["isOpenPush"] = FunUtils.isNotificationEnabled(context)//是否打开推送
        // The key is "dailyShareBook" plus today's yyyy-MM-dd date in the default time zone, so
        // this flag reads false again each new day.
        val dailyShareBook = "dailyShareBook" + SimpleDateFormat("yyyy-MM-dd").format(Date())
        maps["isTodayShareBook"] = SPUtils.getInstance().getBoolean(dailyShareBook, false)//是否今天分享过
        return GsonUtils.toJson(maps)
    }


    /**
     * 跳转到首页、分类、书架、我的、商城
     */
    fun jsJumpTo(where:Int,context: Context){
        Logger.e("========>>> jumpTo = ${where}")
        // Codes 1, 2, 3 and 10 return to MainActivity and post a tab change; note that 3 selects
        // tab 4 and 10 selects tab 3. Unlisted codes do nothing.
        when(where){
            1->{
                // finishToActivity with false closes the activities above MainActivity but keeps
                // it, so the posted ChangeTabEvent reaches the existing main screen.
                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                EventBus.getDefault().post(ChangeTabEvent(1))
            }
            2->{
                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                EventBus.getDefault().post(ChangeTabEvent(2))
            }
            3->{
                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                EventBus.getDefault().post(ChangeTabEvent(4))
            }
            4->{
                // Cases 4, 6, 7, 8 and 9 cast context to Activity, so they need an Activity
                // context.
                UserInfoActivity.start(context as Activity)
            }
            5->{//跳转商店评分
                val uri = Uri.parse("market://details?id=" + context.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // Limits the rating link to the store package that getDestMarget picks for the
                // current channel; if it isn't installed, a toast is shown.
                intent.setPackage(FunUtils.getDestMarget())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try { context.startActivity(intent) } catch (e: ActivityNotFoundException) { ToastUtils.show("未安装应用市场") }
            }
            6->{
                val intent = Intent(Intent.ACTION_MAIN)
                // This targets one fixed external launcher component. If that app is missing, a
                // toast says so.
                val cn = ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = cn
                try { (context as Activity).startActivity(intent) } catch (e: ActivityNotFoundException) { ToastUtils.show("微信未安装") }
            }
            7->{
                WebsiteActivity.start(context as Activity, getResourceString(R.string.USER_SIGN_URL),"签到")
            }
            8->{//我要赚
                WebsiteActivity.start(context as Activity, getResourceString(R.string.SHOP_URL),"积分商城")
            }
            9 ->{//我要提现
               WebsiteActivity.start(context as Activity, getResourceString(R.string.WANT_WITHDRAW),"我要提现")
            }
            10 ->{
                ActivityUtils.finishToActivity(MainActivity::class.java,false)
                EventBus.getDefault().post(ChangeTabEvent(3))
            }
        }
    }


}
