/*
 * An empty class; nothing is passed in or stored.
 */
package com.zalratec.hailiangxs.bean

class PreLoadFeedEvent
