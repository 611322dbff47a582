/*
 * Answer of book/cate_rank: category or rank entries, each with an id and a name.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class CateRankResp extends BaseBean {
    public List<CateRankBean> result;

    public static class CateRankBean {
        public int type_id;
        public String type_name;
        public String statistics_id = "";
    }
}
