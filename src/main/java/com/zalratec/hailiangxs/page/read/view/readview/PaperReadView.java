/*
 * Adds nothing to BaseReadView beyond passing on its constructor arguments, so this mode keeps
 * every default hook of the base class.
 */
package com.zalratec.hailiangxs.page.read.view.readview;

import android.content.Context;

import com.zalratec.hailiangxs.bean.BookBean;
import com.zalratec.hailiangxs.page.read.view.ReadViewListener;

/** Read mode 1: the next page slides in from the right, side by side with the one leaving. */
public class PaperReadView extends BaseReadView {
    public PaperReadView(Context context, BookBean book, ReadViewListener listener) {
        super(context, book, listener);
    }
}
