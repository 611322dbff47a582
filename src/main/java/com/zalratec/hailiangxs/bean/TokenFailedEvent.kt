/*
 * Declares an empty class with no fields, only a type.
 */
package com.zalratec.hailiangxs.bean

class TokenFailedEvent
