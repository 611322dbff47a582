/*
 * Declares an empty event type with no fields, so only its class matters.
 */
package com.zalratec.hailiangxs.bean

class UpgradeFailEvent
