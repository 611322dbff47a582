/*
 * Immutable message with one flag, fixed at construction and read through getStartOrEnd.
 */
package com.zalratec.hailiangxs.bean;

public class RewardVideoEvent {
    private final boolean startOrEnd;

    public RewardVideoEvent(boolean startOrEnd) { this.startOrEnd = startOrEnd; }

    public boolean getStartOrEnd() { return startOrEnd; }
}
