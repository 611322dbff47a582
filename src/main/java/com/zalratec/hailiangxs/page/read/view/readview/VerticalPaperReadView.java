/*
 * Overrides only vertical() to return true and leaves flow() and the other hooks at BaseReadView's
 * defaults, unlike the flow mode, which sets both.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.content.Context;

import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;

/** Read mode 4: pages slide up and down. */
public class VerticalPaperReadView extends BaseReadView {
    public VerticalPaperReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context, book, listener);
    }

    @Override
    protected boolean vertical() {
        return true;
    }
}
