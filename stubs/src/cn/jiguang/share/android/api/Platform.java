// Stand-in for JShare's Platform: not the real SDK; a platform is its name.
package cn.jiguang.share.android.api;

public class Platform {
    public static final int SHARE_IMAGE = 2;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
