/*
 * Answer of book/type and book/zone: a list of books with a statistics_id.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class BookTypeResp extends BaseBean {
    public Result result;

    public static class Result {
        public List<Books.Book> book_list;
        public String statistics_id;
    }
}
