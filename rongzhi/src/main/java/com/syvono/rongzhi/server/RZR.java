/*
 * Reply body of the token gateway, where data holds the issued token as a string.
 */
package com.syvono.rongzhi.server;

import lombok.Data;

/**
 * 令牌网关的应答
 */
@Data
public class RZR {

    private String data;
}
