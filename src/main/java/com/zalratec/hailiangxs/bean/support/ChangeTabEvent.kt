package com.zalratec.hailiangxs.bean.support

/** tab: 1 shelf, 2 store, 3 welfare, 4 mine. */
class ChangeTabEvent(val tab: Int)
