/*
 * Declares a class holding one read-only Boolean, isLogin, fixed at construction.
 */
package com.zalratec.hailiangxs.bean

class LoginInOrOutEvent(val isLogin :Boolean)
