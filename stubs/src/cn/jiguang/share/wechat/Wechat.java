// Stand-in for JShare's WeChat platform: not the real SDK; only its name.
package cn.jiguang.share.wechat;

public class Wechat {
    public static final String Name = "Wechat";
}
