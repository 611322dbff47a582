/*
 * An empty class; its instances store nothing.
 */
package com.zalratec.hailiangxs.bean

class SnatchJoinEvent
