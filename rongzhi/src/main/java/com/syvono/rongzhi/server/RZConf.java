/*
 * Constants for the RZ integration: TYPE picks the token endpoint suffix for each target system,
 * and the rest feed the token signature and expense form creation.
 */
package com.syvono.rongzhi.server;

public class RZConf {

    public enum TYPE {
        dingtalk("/dingding"),
        ekuaibao("/ekuaibao");

        private String path;

        public String getPath() {return path;}

        TYPE(String path) {
            this.path = path;
        }
    }

    public static final String NONCE = "YOUR_NONCE";

    public static final String REQUEST_TEMPLATE_ID = "ID01jaBqslI9LV:PRESET_REQUISITION_TEAM_BUILDING";
    public static final String SUBMITTED_ID = "ID01jaBqslI9LV:29356832401212740";
}
