/*
 * Answer of read/rule, the rule ReadProfitView keeps: the coins per round, the round cap and the
 * read_extra_coin list; coin starts at 0.
 */
package com.zalratec.hailiangxs.bean;

import java.util.List;

public class ReadRuleResp extends BaseBean {
    public ResultBean result;

    public static class ResultBean {
        public int read30_coin;
        public int max_read_num;
        public List<ListBean> read_extra_coin;

        public static class ListBean {
            public int time;
            public Integer coin = 0;
        }
    }
}
