// Stand-in for JShare's WeChat Moments platform: not the real SDK; only its name.
package cn.jiguang.share.wechat;

public class WechatMoments {
    public static final String Name = "WechatMoments";
}
