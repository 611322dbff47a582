/*
 * Declares an empty class whose only content is its type name.
 */
package com.zalratec.hailiangxs.bean

class ListenBookEvent
