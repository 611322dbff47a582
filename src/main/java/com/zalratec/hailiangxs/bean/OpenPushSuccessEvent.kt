/*
 * An empty class with no fields; instances differ only by identity.
 */
package com.zalratec.hailiangxs.bean

class OpenPushSuccessEvent
