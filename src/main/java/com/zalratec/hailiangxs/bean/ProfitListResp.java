/*
 * Answer of read/profit: one page of point records, with page_index and total_page for paging,
 * plus today_coin.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class ProfitListResp extends BaseBean {
    public ResultBean result;

    public static class ResultBean {
        public int page_index;
        public int total_page;
        public List<ListBean> list;
        public int today_coin;

        public static class ListBean {
            /** Seconds since the epoch. */
            public long created_at;
            public int k_coin;
        }
    }
}
