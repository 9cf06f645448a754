/*
 * Calls the Ekuaibao open API with a token supplied by the caller, always passed in the query
 * string. Staff and template lookups return the items array of the reply, and document creation
 * maps the reply to EKBR; a non-2xx status throws from UtilHttp.
 */
package com.syvono.service.ekuaibao;

import cn.hutool.core.collection.CollUtil;

import com.alibaba.fastjson.JSONObject;
import com.syvono.Util.UtilHttp;
import com.syvono.Util.UtilMap;
import com.syvono.server.ekuaibao.EKBR;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 易快报开放接口
 */
@Component
public class EKBClient {

    @Value("${ekuaibao.url:https://app.ekuaibao.com}")
    private String url;

    /**
     * 按 type(如 USERID)查询员工
     */
    public List getStaffInfo(String token, String type, List ids) {
        // The ids are sent as conditionIds in the JSON body; the result is null if the reply has
        // no items.
        return UtilHttp.doPost(url + "/api/openapi/v1/staffs/getStaffIds?accessToken=" + token, null,
                UtilMap.map("type, conditionIds", type, ids), JSONObject.class).getJSONArray("items");
    }

    /**
     * 按模板 id 查询模板, 应答的 id 带版本号
     */
    public List getTemplateIdById(String token, List ids) {
        // %5B and %5D are the URL-encoded [ and ], so ids [a, b] form the path segment [a,b]; the
        // ids themselves are inserted unencoded, so they must not contain characters that need
        // escaping.
        return UtilHttp.doGet(url + "/api/openapi/v2/specifications/byIds/%5B" + CollUtil.join(ids, ",") + "%5D?accessToken=" + token,
                null, null, JSONObject.class).getJSONArray("items");
    }

    /**
     * 创建单据
     */
    public EKBR createFormInstance(String token, boolean isCommit, boolean isUpdate, Map form, Map params) {
        // Both flags go in the query string as true or false, while form and params make up the
        // JSON body.
        return UtilHttp.doPost(url + "/api/openapi/v2.1/flow/data?accessToken=" + token + "&isCommit=" + isCommit + "&isUpdate=" + isUpdate,
                null, UtilMap.map("form, params", form, params), EKBR.class);
    }
}
