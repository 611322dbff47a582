// Stand-in for JShare's ShareParams: not the real SDK; the stand-in share ignores what is shared.
package cn.jiguang.share.android.api;

public class ShareParams {
    public void setShareType(int shareType) {
    }

    public void setImageUrl(String imageUrl) {
    }
}
