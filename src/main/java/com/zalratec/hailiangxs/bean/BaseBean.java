/*
 * Common part of the answers; response classes extend it to get code and message.
 */
package com.zalratec.hailiangxs.bean;

/** Every server answer: code 10000 is success (FunUtils.SUCCESS_CODE). */
public class BaseBean {
    public int code;
    public String message;
}
