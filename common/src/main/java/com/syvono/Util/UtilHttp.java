/*
 * Sends GET, POST or PUT requests through Hutool and turns each successful reply body into the
 * requested type with fastjson. Every public method hands its built request to one private
 * executor, so header handling, the status check and parsing live in a single place.
 */
package com.syvono.Util;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class UtilHttp {

    public static <T> T doGet(String url, Map header, Map params, Class<T> type) {
        // For a GET, Hutool sends the form params in the query string; a null header map adds no
        // headers.
        return execute(HttpRequest.get(url).form(params), header, type);
    }

    /** body 以 JSON 提交 */
    public static <T> T doPost(String url, Map header, Object body, Class<T> type) {
        return execute(HttpRequest.post(url).body(JSON.toJSONString(body)), header, type);
    }

    public static <T> T doPut(String url, Map header, Object body, Class<T> type) {
        return execute(HttpRequest.put(url).body(JSON.toJSONString(body)), header, type);
    }

    /** 应答按 JSON 解析为 type, 非 2xx 抛出异常 */
    private static <T> T execute(HttpRequest request, Map header, Class<T> type) {
        if (header != null) {
            // The true flag makes each value replace any existing header of the same name instead
            // of adding a second one.
            request.headerMap(header, true);
        }
        // try-with-resources closes the response even when the status check below throws.
        try (HttpResponse rsp = request.execute()) {
            if (!rsp.isOk()) {
                throw new IllegalStateException("请求失败, " + request.getUrl() + ", " + rsp.getStatus() + ", " + rsp.body());
            }
            // fastjson returns null for an empty body, and throws when a 2xx body is not valid
            // JSON.
            return JSON.parseObject(rsp.body(), type);
        }
    }
}
