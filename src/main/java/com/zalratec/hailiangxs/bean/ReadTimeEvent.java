/*
 * Immutable message carrying one int, set at construction and read through getTodayTime.
 */
package com.zalratec.hailiangxs.bean;

/** Today's reading minutes. */
public class ReadTimeEvent {
    private final int todayTime;

    public ReadTimeEvent(int todayTime) { this.todayTime = todayTime; }

    public int getTodayTime() { return todayTime; }
}
