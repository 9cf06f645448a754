/*
 * Uniform response envelope of code, message and payload; both factory methods fill in code 200
 * and message success.
 */
package com.syvono.server.common;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 接口统一应答
 */
@Data
@AllArgsConstructor
public class McR {

    private int code;
    private String msg;
    private Object data;

    public static McR success() {
        return success(null);
    }

    public static McR success(Object data) {
        return new McR(200, "success", data);
    }
}
