/*
 * Answer of book/chapter; it has its own code instead of extending BaseBean.
 */
package com.zalratec.hailiangxs.bean;

/** A chapter's text: code 200 with rows.content. */
public class ChapterWrapper {
    public int code;
    public Rows rows;

    public static class Rows {
        public String content;
    }
}
