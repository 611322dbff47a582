/*
 * Progress message for one book's download: a text and a finished flag, all set by the
 * constructor.
 */
package com.zalratec.hailiangxs.bean.support;

/** Progress of a chapter download. */
public class DownloadMessage {
    public int bookId;
    public String message;
    public boolean isFinished;

    public DownloadMessage(int bookId, String message, boolean isFinished) {
        this.bookId = bookId;
        this.message = message;
        this.isFinished = isFinished;
    }
}
