/*
 * Runtime exception that Spring MVC answers with a 400 response when it leaves a handler, plus a
 * helper that checks required parameters and throws for the first blank one.
 */
package com.syvono.server.common;

import cn.hutool.core.util.StrUtil;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class McException extends RuntimeException {

    public McException(String message) {
        super(message);
    }

    /**
     * 必填参数校验, 第一个为空的参数抛出异常
     */
    public static void assertParamException_Null(Map param, String... keys) {
        for (String key : keys) {
            // isBlankIfStr treats null and empty or whitespace-only strings as blank but accepts
            // any non-string value, so 0 or an empty list passes.
            if (StrUtil.isBlankIfStr(param.get(key))) {
                throw new McException("参数不能为空: " + key);
            }
        }
    }
}
