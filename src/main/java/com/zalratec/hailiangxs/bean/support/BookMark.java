/*
 * A mark in a chapter: a start and end position, a title and a description.
 */
package com.zalratec.hailiangxs.bean.support;

public class BookMark {
    public int chapter;
    public int startPos;
    public int endPos;
    public String title;
    public String desc;
}
