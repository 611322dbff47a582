package com.zalratec.hailiangxs.bean.support

/** Asks the reader to build itself again (night mode changed). */
class RecreateReadActivity
