/*
 * One module's open flag from the init answer; both fields start at 0.
 */
package com.zalratec.hailiangxs.bean

/** module_id 1 mall, 3 gift code, 4 cache chapter, 7 welfare, 8 cash; is_open 1 shown. */
class OpenStatusBean {
    var module_id: Int = 0
    var is_open: Int = 0
}
