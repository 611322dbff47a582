/*
 * All four fields start as empty text, and their Kotlin type is non-null.
 */
package com.zalratec.hailiangxs.bean

/** The last login, shown as a tip on the login page. */
class LastLoginInfo {
    var platName: String = ""
    var tel: String = ""
    var userName: String = ""
    var userAvater: String = ""
}
