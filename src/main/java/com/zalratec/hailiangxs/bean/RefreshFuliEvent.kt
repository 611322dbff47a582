/*
 * Declares an empty class with no properties or behaviour.
 */
package com.zalratec.hailiangxs.bean

class RefreshFuliEvent
