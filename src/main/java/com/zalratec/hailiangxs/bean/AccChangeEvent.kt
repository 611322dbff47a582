/*
 * Declares an empty class, so an instance carries nothing but its type.
 */
package com.zalratec.hailiangxs.bean

class AccChangeEvent
