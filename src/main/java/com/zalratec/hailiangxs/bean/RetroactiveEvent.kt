/*
 * An empty class, so creating one needs no arguments.
 */
package com.zalratec.hailiangxs.bean

class RetroactiveEvent
