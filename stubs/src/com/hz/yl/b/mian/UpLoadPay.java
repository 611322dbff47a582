// Stand-in for the Lomi ad SDK's (com.hz.yl.b) UpLoadPay (show/click reporting): not the real SDK;
// it reports nothing.
package com.hz.yl.b.mian;

import android.content.Context;

import com.hz.yl.b.HhInfo;

public class UpLoadPay {
    private static final UpLoadPay INSTANCE = new UpLoadPay();

    public static UpLoadPay getInstance() {
        return INSTANCE;
    }

    public void upLoadNativeShow(Context context, HhInfo info) {
    }

    public void upLoadNativeClick(Context context, HhInfo info) {
    }
}
