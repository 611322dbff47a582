/*
 * Reuses BaseReadView as it is, except that animated() returns false, so drawing, touch handling
 * and paging all come from the base class.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.content.Context;

import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;

/** Read mode 5: pages change at once, without animation. */
public class OriginReadView extends BaseReadView {
    public OriginReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context, book, listener);
    }

    @Override
    protected boolean animated() {
        return false;
    }
}
