/*
 * Gson target for the report config response: a list of rows whose getters never return null,
 * giving an empty list for missing rows and "" for missing string fields.
 */
package com.bg.sdk.report;

import java.util.ArrayList;
import java.util.List;

public class BGReportConfig {

    private List<ReportConfig> rows ;

    public List<ReportConfig> getRows() {
        if(rows==null){
            // A new empty list is made on each call and is not stored, so adding to it changes
            // nothing.
            return new ArrayList<>();
        }

        return rows;
    }

    public class ReportConfig {
        private int ad_position_id;

        public int getAd_position_id() {
            return ad_position_id;
        }

        public String getCallback_index() {
            return callback_index ==null?"":callback_index;
        }

        public String getTrigger_value() {
            return trigger_value==null?"":trigger_value;
        }

        public String getRate() {
            return rate==null?"":rate;
        }

        public String getUse_index() {
            return use_index==null?"":use_index;
        }

        private String use_index;
        private String callback_index;
        private String trigger_value;
        private String rate;


    }
}
