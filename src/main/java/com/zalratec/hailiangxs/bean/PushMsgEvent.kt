/*
 * Declares an empty class with no constructor arguments or properties.
 */
package com.zalratec.hailiangxs.bean

class PushMsgEvent
