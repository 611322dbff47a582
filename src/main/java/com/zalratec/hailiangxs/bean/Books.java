/*
 * Answer of shelf/list and book/search, and the Book type held in the app's shelf.
 */
package com.zalratec.hailiangxs.bean;

import java.io.Serializable;
import java.util.List;

/** A list of books, as the shelf answers it. */
public class Books extends BaseBean {
    public List<Book> result;

    /** Equal when the book_id is the same, so shelf and history lists find a book again. */
    public static class Book implements Serializable {
        public int book_id;
        /**
         * Starts as empty text, which stays when the answer leaves the key out.
         */
        public String book_name = "";
        public String author_name;
        public String book_brief;
        public String book_cover;
        public boolean book_is_action;
        public String category_name;
        public int category_id;
        public int source_id;
        public int source_status;
        public int book_from_id;
        public String chapter_list;
        public int has_new;
        public int is_recommend;
        public int last_chapter;
        public int book_shelf_type;

        @Override
        public boolean equals(Object o) {
            // Only book_id counts, and hashCode returns it too, so equal books share a hash; for
            // example, Book 7 from search equals the shelf's Book 7 even if has_new differs.
            return o instanceof Book && ((Book) o).book_id == book_id;
        }

        @Override
        public int hashCode() {
            return book_id;
        }
    }
}
