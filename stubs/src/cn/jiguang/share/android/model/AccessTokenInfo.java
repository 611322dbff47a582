// Stand-in for JShare's AccessTokenInfo: not the real SDK; the answer to an authorize.
package cn.jiguang.share.android.model;

public class AccessTokenInfo extends BaseResponseInfo {
    private final String token, openid;

    public AccessTokenInfo(String token, String openid, String originData) {
        super(originData);
        this.token = token;
        this.openid = openid;
    }

    public String getToken() {
        return token;
    }

    public String getOpenid() {
        return openid;
    }
}
