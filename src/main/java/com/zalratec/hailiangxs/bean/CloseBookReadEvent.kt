/*
 * An empty class whose instances carry no data, only their type.
 */
package com.zalratec.hailiangxs.bean

class CloseBookReadEvent
