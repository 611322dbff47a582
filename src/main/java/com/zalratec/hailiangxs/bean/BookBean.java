/*
 * Holds what the reader needs to open a book. The constructor takes the chapter-source numbers and
 * the catalog, while book and sourceFrom stay null until their setters run, so code reading them
 * must allow for null.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

/** What the read view gets: the book, where its chapters come from, and its catalog. */
public class BookBean {
    public int source_status;
    public int source_id;
    public int book_id;
    public int book_from_id;
    public List<BookCatalogs.BookCatalog> catalogs;
    public Books.Book book;
    public String sourceFrom;

    public BookBean(int source_status, int source_id, int book_id, int book_from_id, List<BookCatalogs.BookCatalog> catalogs) {
        this.source_status = source_status;
        this.source_id = source_id;
        this.book_id = book_id;
        this.book_from_id = book_from_id;
        this.catalogs = catalogs;
    }

    public void setBook(Books.Book book) { this.book = book; }

    public void setSourceFrom(String sourceFrom) { this.sourceFrom = sourceFrom; }
}
