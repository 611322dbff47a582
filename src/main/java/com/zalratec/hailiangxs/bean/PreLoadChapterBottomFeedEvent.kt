/*
 * Declares an empty class, so its instances carry no payload.
 */
package com.zalratec.hailiangxs.bean

class PreLoadChapterBottomFeedEvent
