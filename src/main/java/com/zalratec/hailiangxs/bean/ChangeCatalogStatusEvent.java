/*
 * Carries a book id, a chapter id and a vip value, all final and set once; isVip returns the
 * stored int, not a boolean.
 */
package com.zalratec.hailiangxs.bean;

/** A chapter's vip state changed (chapterId is 1-based). */
public class ChangeCatalogStatusEvent {
    private final int bookId;
    private final int chapterId;
    private final int vip;

    public ChangeCatalogStatusEvent(int bookId, int chapterId, int vip) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.vip = vip;
    }

    public int getBookId() { return bookId; }

    public int getChapterId() { return chapterId; }

    public int isVip() { return vip; }
}
