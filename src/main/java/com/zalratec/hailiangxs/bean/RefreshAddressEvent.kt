/*
 * An empty class whose instances hold no values at all.
 */
package com.zalratec.hailiangxs.bean

class RefreshAddressEvent
