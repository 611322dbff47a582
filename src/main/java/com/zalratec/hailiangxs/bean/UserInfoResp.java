/*
 * Answer of user/info, saved by BookApi.userInfo on success. platform_type is boxed, so an absent
 * value stays null.
 */
package com.zalratec.hailiangxs.bean;

public class UserInfoResp extends BaseBean {
    public UserInfo result;

    public static class UserInfo {
        public String nickname;
        public String avatar;
        /** 1: a device user (not logged in). */
        public int is_device;
        /** 1 wechat, 2 qq, 4 phone. */
        public Integer platform_type;
    }
}
