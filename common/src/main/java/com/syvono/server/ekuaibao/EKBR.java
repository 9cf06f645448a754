/*
 * fastjson target for the reply to document creation; only flow is kept, and other reply fields
 * are dropped.
 */
package com.syvono.server.ekuaibao;

import lombok.Data;

import java.util.Map;

/**
 * 易快报创建单据的应答
 */
@Data
public class EKBR {

    private Map flow;
}
