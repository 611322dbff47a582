/*
 * Loads images into ImageViews with Glide, which ties each request to the view's lifecycle.
 */
package com.zalratec.hailiangxs.utils.image

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide

object ImageLoader {
    /** [src]: an image url or a drawable/mipmap id. A null [view] shows nothing. */
    fun display(view: ImageView?, src: Any?) {
        // A null src is passed to Glide as is.
        if (view != null) Glide.with(view).load(src).into(view)
    }

    /** A book cover: grey until it is loaded, and when there is none. */
    fun loadCover(view: ImageView?, url: String?) {
        // The grey ColorDrawable shows while loading and stays when url is null. centerCrop fills
        // the view and cuts off the overflow.
        if (view != null) Glide.with(view).load(url).placeholder(ColorDrawable(0xFFE0E0E0.toInt())).centerCrop().into(view)
    }

    fun loadGif(view: ImageView, res: Int) {
        // asGif loads the resource as an animated GIF instead of a still image.
        Glide.with(view).asGif().load(res).into(view)
    }
}
