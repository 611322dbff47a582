/*
 * An empty class: no properties, so every instance is interchangeable.
 */
package com.zalratec.hailiangxs.bean

class FenLeiRefreshEvent
