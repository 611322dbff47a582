/*
 * Defines ad placement codes as string constants, one per screen slot, mostly pos_N values running
 * from pos_1 to pos_24 with pos_22 absent, plus three sj_N values.
 */
package com.zalratec.hailiangxs.bean

/**
 * 广告的代码位置
 */
class AdPostion{
    /**
     * Placing the constants in the companion lets callers read AdPostion.SPLASH without an
     * instance, and const makes each one a compile-time value.
     */
    companion object{
        //闪屏广告
        const val SPLASH = "pos_1"
        //书架第一个广告
        const val SJ_LIST = "pos_2"
        //书架第二个广告
        const val SJ_GRID = "pos_3"
        //我的fragment的banner广告
        const val MINE_BANNER = "pos_4"
        //收藏影响里面的feed广告
        const val SC_FEED = "pos_5"
        //排行影响里面的feed广告
        const val RANK_FEED = "pos_6"
        //分类信息里面的feed广告
        const val CATA_FEED = "pos_7"
        //阅读的时候的feed广告
        const val READ_FEED = "pos_8"
        //阅读底部的feed广告
        const val READ_BOTTOM_FEED = "pos_9"
        //详情的banner
        const val DETAIL_BANNER = "pos_10"
        const val READ_BANNER = "pos_11"
        //阅读的时候的结尾更多推荐的一个Feed广告
        const val READ_END_MORE = "pos_12"
        //签到模块中底部激励视频广告
        const val VIDEO_SIGN = "pos_13"
        //听书页面的测试广告
        const val LISTEN_BANNER = "pos_14"
        const val VIDEO_LISTEN_BOOK = "pos_15"
        //休息倒计时界面的视频广告
        const val VIDEO_READ_REST = "pos_16"
        //章节缓存时候的广告
        const val VIDEO_CHAPTER_CACHE = "pos_17"
        //书架下的banner广告
        const val SJ_BANNER = "pos_18"

        /**
         * These three do not follow the pos_N pattern, so any match on the pos_ prefix leaves them
         * out.
         */
        const val SJ_5 = "sj_5"
        const val SJ_6 = "sj_6"
        const val SJ_7 = "sj_7"

        //视频看章节的广告
        const val VIDEO_REWARD_CHAPTER_CENTER = "pos_19"
        const val VIDEO_REWARD_CHAPTER_END = "pos_20"
        const val VIDEO_FULI = "pos_21"
        //搜索界面的信息流广告
        const val SEARCH_RESULT = "pos_23"
        //退出app的时候的广告
        const val APP_EXIT = "pos_24"

    }
}
