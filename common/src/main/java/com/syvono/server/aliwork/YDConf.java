/*
 * Set of operations the Yida form client accepts; update is the only constant.
 */
package com.syvono.server.aliwork;

public class YDConf {

    public enum FORM_OPERATION {
        update
    }
}
