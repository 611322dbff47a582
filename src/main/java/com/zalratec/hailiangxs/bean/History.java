/*
 * Plain holder built field by field: its fields are public and each has a setter, and no
 * constructor takes values. Until they are set, the ints and read_time read 0 and the texts read
 * null. There are no getters, so readers use the fields directly.
 */
package com.zalratec.hailiangxs.bean;

/** One book of the reading history. */
public class History {
    public int book_id;
    public int source_id;
    public String book_name;
    public String author;
    public int state;
    public String cate_name;
    public int cate_id;
    public String cover;
    public String intro;
    public long read_time;
    public int state_local;

    /**
     * Setters only assign; none checks or converts its value.
     */
    public void setBook_id(int book_id) { this.book_id = book_id; }

    public void setSource_id(int source_id) { this.source_id = source_id; }

    public void setBook_name(String book_name) { this.book_name = book_name; }

    public void setAuthor(String author) { this.author = author; }

    public void setState(int state) { this.state = state; }

    public void setCate_name(String cate_name) { this.cate_name = cate_name; }

    public void setCate_id(int cate_id) { this.cate_id = cate_id; }

    public void setCover(String cover) { this.cover = cover; }

    public void setIntro(String intro) { this.intro = intro; }

    public void setRead_time(long read_time) { this.read_time = read_time; }

    public void setState_local(int state_local) { this.state_local = state_local; }
}
