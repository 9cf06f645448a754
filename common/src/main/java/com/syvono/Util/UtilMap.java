/*
 * Builds a mutable map from one comma-separated key list and values given in the same order.
 */
package com.syvono.Util;

import java.util.HashMap;
import java.util.Map;

public class UtilMap {

    /**
     * 按逗号分隔的键依次放入对应的值, 返回可修改的 Map
     */
    public static Map map(String keys, Object... values) {
        Map map = new HashMap();
        String[] names = keys.split(",");
        for (int i = 0; i < names.length; i++) {
            // Keys are trimmed, so "a, b" gives a and b; fewer values than keys throws
            // ArrayIndexOutOfBoundsException, and extra values are ignored.
            map.put(names[i].trim(), values[i]);
        }
        return map;
    }
}
