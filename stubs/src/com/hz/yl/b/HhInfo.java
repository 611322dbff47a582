// Stand-in for the Lomi ad SDK's (com.hz.yl.b) native ad info: not the real SDK; a placeholder ad
// with no image, whose link opens a blank page.
package com.hz.yl.b;

public class HhInfo {
    public String imgurl = "";
    public String gotourl = "about:blank";
    public String wenzi = "广告";
}
