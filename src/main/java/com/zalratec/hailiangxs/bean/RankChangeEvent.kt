package com.zalratec.hailiangxs.bean

/**
 * 类描述：切换榜单分类
 */
class RankChangeEvent
