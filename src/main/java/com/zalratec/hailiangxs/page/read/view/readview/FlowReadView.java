/*
 * Makes BaseReadView a vertical, flowing reader by overriding two of its hooks to return true,
 * while drawing, touch handling and paging all stay in the base class.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.content.Context;

import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;

/** Read mode 3: one continuous vertical scroll; a drag stops where the finger leaves it. */
public class FlowReadView extends BaseReadView {
    public FlowReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context, book, listener);
    }

    @Override
    protected boolean vertical() {
        return true;
    }

    @Override
    protected boolean flow() {
        return true;
    }
}
