/*
 * Flattens a servlet request's parameters into a plain map of single values.
 */
package com.syvono.Util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UtilServlet {

    /**
     * 请求参数(查询串与表单), 每个参数取第一个值
     */
    public static Map<String, Object> getParamMap(HttpServletRequest request) {
        Map<String, Object> param = new HashMap<>();
        // Only values[0] is kept, so ?a=1&a=2 yields a=1.
        request.getParameterMap().forEach((key, values) -> param.put(key, values[0]));
        return param;
    }
}
