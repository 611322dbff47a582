/*
 * Declares a class with no fields or methods; only its type identifies it.
 */
package com.zalratec.hailiangxs.bean

class AdBeanRefreshEvent
