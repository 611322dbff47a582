/*
 * A name and its mode number, both set in the constructor, for listing the modes.
 */
package com.zalratec.hailiangxs.bean;

/** A page-turning mode as FlipModeActivity lists it (mode 1-5). */
public class FIlpModeBean {
    public String name;
    public int mode;

    public FIlpModeBean(String name, int mode) {
        this.name = name;
        this.mode = mode;
    }
}
