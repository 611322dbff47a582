/*
 * Declares an empty class, meaningful only through its type.
 */
package com.zalratec.hailiangxs.bean

class RefreshCoinEvent
