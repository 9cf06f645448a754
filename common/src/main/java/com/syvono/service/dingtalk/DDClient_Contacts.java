/*
 * Creates DingTalk users and departments, and lists the user ids and sub-department ids of a
 * department. Each method builds a body with UtilMap, posts it through DDClient, which throws on a
 * non-zero errcode, and unwraps the result object of the reply.
 */
package com.syvono.service.dingtalk;

import cn.hutool.core.collection.CollUtil;

import com.syvono.Util.UtilMap;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 钉钉通讯录
 */
@Component
public class DDClient_Contacts {

    @Autowired
    private DDClient ddClient;

    /**
     * 创建用户, deptIds 为数字或字符串, extra 的字段一并提交
     */
    public Map createUser(String token, String name, String mobile, List deptIds, Map extra) {
        // The ids are joined into one comma-separated string, keeping list order, so [2, 3, 1] is
        // sent as "2,3,1" whether its elements are numbers or strings.
        Map body = UtilMap.map("name, mobile, dept_id_list", name, mobile, CollUtil.join(deptIds, ","));
        if (extra != null) {
            // extra is merged after the fixed fields, so a name, mobile or dept_id_list key in it
            // overrides them.
            body.putAll(extra);
        }
        return ddClient.post(token, "/topapi/v2/user/create", body).getJSONObject("result");
    }

    /**
     * 创建部门, 返回 result(含 dept_id)
     */
    public Map createDepartment(String token, String name, Long parentId, Map extInfo) {
        Map body = UtilMap.map("name, parent_id", name, parentId);
        // extInfo must be non-null, since putAll(null) throws NullPointerException; its keys
        // override name and parent_id.
        body.putAll(extInfo);
        return ddClient.post(token, "/topapi/v2/department/create", body).getJSONObject("result");
    }

    public List<String> listDepartmentUserId(String token, Number deptId) {
        // Returns null when result has no userid_list.
        return (List) ddClient.post(token, "/topapi/user/listid", UtilMap.map("dept_id", deptId))
                .getJSONObject("result").getJSONArray("userid_list");
    }

    public List<Number> listSubDepartmentId(String token, Number deptId) {
        // fastjson parses each id as Integer or Long depending on its size, which is why the list
        // is typed by Number.
        return (List) ddClient.post(token, "/topapi/v2/department/listsubid", UtilMap.map("dept_id", deptId))
                .getJSONObject("result").getJSONArray("dept_id_list");
    }
}
