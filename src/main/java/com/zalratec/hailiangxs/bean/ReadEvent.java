/*
 * A type and a value carried together; both are public and mutable.
 */
package com.zalratec.hailiangxs.bean;

public class ReadEvent {
    public int type;
    public int value;

    public ReadEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
