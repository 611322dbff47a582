/*
 * Declares an empty class carrying no data besides its type.
 */
package com.zalratec.hailiangxs.bean

class ShareSuccessEvent
