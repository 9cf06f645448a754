/*
 * Low-level DingTalk client that fetches an app access token with the configured key and secret,
 * and posts JSON bodies to API paths with a token. Both go through one check that turns a non-zero
 * errcode into an exception, so callers only receive replies whose errcode is 0.
 */
package com.syvono.service.dingtalk;

import com.alibaba.fastjson.JSONObject;
import com.syvono.Util.UtilHttp;
import com.syvono.Util.UtilMap;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DDClient {

    @Value("${dingtalk.url:https://oapi.dingtalk.com}")
    private String url;
    @Value("${dingtalk.app-key:}")
    private String appKey;
    @Value("${dingtalk.app-secret:}")
    private String appSecret;

    /**
     * 企业内部应用的 access_token
     */
    public String getAccessToken() {
        // Nothing is cached: every call requests a new token, with appkey and appsecret sent as
        // query parameters.
        return check(UtilHttp.doGet(url + "/gettoken", null,
                UtilMap.map("appkey, appsecret", appKey, appSecret), JSONObject.class)).getString("access_token");
    }

    /**
     * 调用钉钉接口, errcode 非 0 时抛出异常
     */
    JSONObject post(String token, String path, Map body) {
        // The token travels in the query string as access_token, and UtilHttp serializes the body
        // to JSON.
        return check(UtilHttp.doPost(url + path + "?access_token=" + token, null, body, JSONObject.class));
    }

    private static JSONObject check(JSONObject rsp) {
        // getIntValue gives 0 when errcode is absent, so a reply without errcode counts as
        // success.
        if (rsp.getIntValue("errcode") != 0) {
            throw new IllegalStateException("钉钉接口调用失败, " + rsp.getString("errmsg"));
        }
        return rsp;
    }
}
