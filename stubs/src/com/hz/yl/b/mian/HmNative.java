// Stand-in for the Lomi ad SDK's (com.hz.yl.b) HmNative: not the real SDK. Constructing it
// requests `count` native ads; the request is filled, on the main thread, with placeholders.
package com.hz.yl.b.mian;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hz.yl.b.HhInfo;

import java.util.ArrayList;
import java.util.List;

public class HmNative {
    public HmNative(Context context, String posId, final NativeListener listener, final int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<HhInfo> list = new ArrayList<>();
            for (int i = 0; i < count; i++) list.add(new HhInfo());
            listener.LoadSuccess(list);
        });
    }
}
