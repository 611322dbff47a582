/*
 * Answer of feedback/list: each entry pairs the user's text with its reply and creation time.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class FeedbackListResp extends BaseBean {
    public List<Feedback> result;

    public static class Feedback {
        public String content;
        public String reply;
        public String created_at;
    }
}
