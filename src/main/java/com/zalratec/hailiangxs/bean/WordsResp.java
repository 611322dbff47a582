/*
 * Answer of book/words: each suggestion names a book with its id and author.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

/** Search suggestions. */
public class WordsResp extends BaseBean {
    public List<WordBean> result;

    public static class WordBean {
        public String name;
        public int book_id;
        public String author_name;
    }
}
