/*
 * Declares an empty event type; instances carry no data, only their class.
 */
package com.zalratec.hailiangxs.bean

class UpdateShuJiaEvent
