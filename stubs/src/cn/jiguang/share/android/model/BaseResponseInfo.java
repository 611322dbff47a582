// Stand-in for JShare's BaseResponseInfo: not the real SDK.
package cn.jiguang.share.android.model;

public class BaseResponseInfo {
    private final String originData;

    BaseResponseInfo(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }
}
