package com.zalratec.hailiangxs.bean;

/** The share reward answer: code and message only. */
public class ShareResp extends BaseBean {
}
