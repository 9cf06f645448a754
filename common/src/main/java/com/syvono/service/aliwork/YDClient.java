/*
 * Updates Yida form instances by PUTting to the DingTalk API. Each call first fetches a fresh
 * access token from DDClient and sends it as a header, together with the configured app type,
 * system token and user id and the caller's instance id and field JSON.
 */
package com.syvono.service.aliwork;

import com.syvono.Util.UtilHttp;
import com.syvono.Util.UtilMap;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.service.dingtalk.DDClient;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 宜搭表单
 */
@Component
public class YDClient {

    @Autowired
    private DDClient ddClient;
    /**
     * Defaults to the public DingTalk API host; the empty defaults below let the bean start
     * without Yida settings, in which case blank credentials are sent.
     */
    @Value("${yida.url:https://api.dingtalk.com}")
    private String url;
    @Value("${yida.app-type:}")
    private String appType;
    @Value("${yida.system-token:}")
    private String systemToken;
    @Value("${yida.user-id:}")
    private String userId;

    /**
     * 操作表单实例, 目前只有 update: 把 updateFormDataJson 中的字段写入实例
     */
    public void operateData(YDParam param, YDConf.FORM_OPERATION operation) {
        // UtilMap pairs keys and values by position, so the values must follow the key order;
        // language and useLatestVersion are fixed to zh_CN and false.
        Map body = UtilMap.map("appType, systemToken, userId, formInstanceId, updateFormDataJson, language, useLatestVersion",
                appType, systemToken, userId, param.getFormInstanceId(), param.getUpdateFormDataJson(), "zh_CN", false);
        // The reply serves only as a check: a non-2xx status throws from UtilHttp, and the parsed
        // map is discarded. Each update costs two HTTP calls, one for the token and one for the
        // PUT.
        UtilHttp.doPut(url + "/v1.0/yida/forms/instances",
                UtilMap.map("x-acs-dingtalk-access-token", ddClient.getAccessToken()), body, Map.class);
    }
}
