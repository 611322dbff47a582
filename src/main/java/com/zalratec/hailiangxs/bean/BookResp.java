/*
 * Answer of book/info: one book's details, also readable through getResult.
 */
package com.zalratec.hailiangxs.bean;

public class BookResp extends BaseBean {
    public Books.Book result;

    public Books.Book getResult() { return result; }
}
