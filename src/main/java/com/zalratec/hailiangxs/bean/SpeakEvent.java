/*
 * Immutable message: a command type and a number, both fixed at construction and read through
 * getters.
 */
package com.zalratec.hailiangxs.bean;

/** A command for the reader's speech (types 0-5, 100, 101). */
public class SpeakEvent {
    private final int type;
    private final int num;

    public SpeakEvent(int type, int num) {
        this.type = type;
        this.num = num;
    }

    public int getType() { return type; }

    public int getNum() { return num; }
}
