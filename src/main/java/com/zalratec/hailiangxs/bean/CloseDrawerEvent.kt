/*
 * Declares an empty class with nothing to construct or read.
 */
package com.zalratec.hailiangxs.bean

class CloseDrawerEvent
