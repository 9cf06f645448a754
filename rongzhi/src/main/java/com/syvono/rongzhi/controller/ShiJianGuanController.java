/*
 * Handles HTTP requests that create DingTalk users and departments, and for departments writes the
 * new department id back into a Yida form instance. The user and department handlers read request
 * parameters through UtilServlet and reject missing required keys through McException. They fetch
 * a DingTalk access token from DDClient for each call and answer with McR.success().
 * DDClient_Contacts performs the directory changes and YDClient updates the form data.
 */
package com.syvono.rongzhi.controller;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.syvono.Util.UtilMap;
import com.syvono.Util.UtilServlet;
import com.syvono.server.aliwork.YDConf;
import com.syvono.server.aliwork.YDParam;
import com.syvono.server.common.McException;
import com.syvono.server.common.McR;
import com.syvono.service.aliwork.YDClient;
import com.syvono.service.dingtalk.DDClient;
import com.syvono.service.dingtalk.DDClient_Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/shijianguan")
public class ShiJianGuanController {

    private static final Logger log = LoggerFactory.getLogger(ShiJianGuanController.class);

    @Autowired
    private DDClient_Contacts ddClient_contacts;
    @Autowired
    private DDClient ddClient;
    @Autowired
    private YDClient ydClient;

    @PostMapping("user")
    McR createUser(HttpServletRequest request) {
        Map<String, Object> param = UtilServlet.getParamMap(request);
        log.info("创建用户, {}", param);

        McException.assertParamException_Null(param, new String[]{"name", "mobile", "deptId"});

        // The new member's department list is the optional proDeptIds JSON array followed by
        // deptId, e.g. proDeptIds ["3","4"] and deptId 7 give ["3","4","7"].
        List<String> deptIds = new ArrayList<>();
        if (ObjectUtil.isNotNull(param.get("proDeptIds"))) {
            // JSON.parse on an array string yields a list, hence the raw cast; a non-array value
            // fails the cast.
            deptIds.addAll((List) JSON.parse(String.valueOf(param.get("proDeptIds"))));
        }
        deptIds.add(String.valueOf(param.get("deptId")));

        ddClient_contacts.createUser(ddClient.getAccessToken(),
                String.valueOf(param.get("name")), String.valueOf(param.get("mobile")), deptIds, null);

        return McR.success();
    }

    @PostMapping("department")
    McR createDepartment(HttpServletRequest request) {
        Map<String, Object> param = UtilServlet.getParamMap(request);
        log.info("创建部门, {}", param);

        McException.assertParamException_Null(param, new String[]{"name", "parentId", "formInstId", "compId_dept"});

        Map extInfo = UtilMap.map("hide_dept, create_dept_group, auto_approve_apply", new Object[]{true, true, true});
        // parentId must be a decimal long string, or Long.valueOf throws before anything is
        // created; the response map's dept_id is used in the form update below.
        Map rsp = ddClient_contacts.createDepartment(ddClient.getAccessToken(),
                String.valueOf(param.get("name")),
                Long.valueOf(String.valueOf(param.get("parentId"))),
                extInfo);
        // Writes the new department id into the form field whose component id arrives as
        // compId_dept, e.g. compId_dept textField_a yields the update JSON {"textField_a":
        // <dept_id>}; if this update fails, the DingTalk department already exists.
        ydClient.operateData(YDParam.builder()
                        .formInstanceId(String.valueOf(param.get("formInstId")))
                        .updateFormDataJson(JSON.toJSONString(UtilMap.map(String.valueOf(param.get("compId_dept")), new Object[]{rsp.get("dept_id")})))
                        .build(),
                YDConf.FORM_OPERATION.update);
        return McR.success();
    }

    @GetMapping("test")
    McR test() {
        // Sends a fixed title value to one fixed form instance through the same update call that
        // createDepartment uses.
        ydClient.operateData(YDParam.builder()
                .formInstanceId("FINST-96766PB1LPS9DBVSBKN988PIAFGM3HJBBACGLJO8")
                        .updateFormDataJson(JSON.toJSONString(UtilMap.map("title", "{\"en_US\":\"zhang^wei（张伟）发起的UnNamed Process Form\",\"pureEn_US\":\"zhang^wei（张伟）发起的UnNamed Process Form\",\"type\":\"i18n\",\"zh_CN\":\"张伟发起的付款申请单\"}")))
                .build(),
                YDConf.FORM_OPERATION.update);
        return McR.success();
    }
}
