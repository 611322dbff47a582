/*
 * Answer of book/catalog: the book's chapter entries. It does not extend BaseBean, so it has no
 * code field.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class BookCatalogs {
    public List<BookCatalog> result;

    public static class BookCatalog {
        public int _id;
        public String chapter_name;
        /** 2: a chapter (not a volume title). */
        public int chapter_level;
        public int from_volume_id;
        public int from_chapter_id;
        /** 4: limited free. */
        public int isvip;
    }
}
