/*
 * An empty class whose instances carry no state or arguments.
 */
package com.zalratec.hailiangxs.bean

class UpdateBookFlagEvent
