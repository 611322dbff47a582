// Stand-in for the Lomi ad SDK's (com.hz.yl.b) NativeListener: not the real SDK.
package com.hz.yl.b.mian;

import com.hz.yl.b.HhInfo;

import java.util.List;

public interface NativeListener {
    void LoadSuccess(List<HhInfo> list);

    void LoadError(String message);
}
