/*
 * Runs the shijianguan application with MockMvc against the in-process Stubs server, which answers
 * for both the DingTalk and Yida urls. Each test calls an endpoint and then checks the static maps
 * of Stubs, which persist across tests, so the tests use distinct mobiles and form ids and compare
 * counts rather than absolute values.
 */
package com.syvono.shijianguan;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import stubs.Stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * The key and secret must be non-empty, since Stubs refuses a blank pair with errcode 40089, which
 * DDClient turns into an exception.
 */
@SpringBootTest(properties = {"dingtalk.app-key=key", "dingtalk.app-secret=secret"})
@AutoConfigureMockMvc
class ShiJianGuanTest {

    @Autowired
    MockMvc mvc;

    @DynamicPropertySource
    static void hosts(DynamicPropertyRegistry registry) {
        // Stubs.start is synchronized and starts the server only once, so both properties resolve
        // to the same url.
        registry.add("dingtalk.url", Stubs::start);
        registry.add("yida.url", Stubs::start);
    }

    @Test
    void createUserWithTitle() throws Exception {
        // proDeptIds is sent as a JSON array of strings; the expected "2,1" shows string ids are
        // joined like numbers, with deptId last.
        mvc.perform(post("/shijianguan/user").param("name", "王小雨").param("mobile", "13700000001")
                .param("deptId", "1").param("proDeptIds", "[\"2\"]").param("title", "经理")).andExpect(status().isOk());
        assertTrue(Stubs.users.values().stream().anyMatch(user -> user.get("mobile").equals("13700000001")
                && user.get("dept_id_list").equals("2,1") && user.get("title").equals("经理")));
    }

    @Test
    void createUserWithoutMobileIsRefused() throws Exception {
        // Users from other tests stay in the static map, so the count is compared before and after
        // rather than against zero.
        int users = Stubs.users.size();
        // getResolvedException returns the exception that produced the 400, and its message must
        // name the missing mobile parameter.
        String message = mvc.perform(post("/shijianguan/user").param("name", "王小雨").param("deptId", "1"))
                .andExpect(status().isBadRequest()).andReturn().getResolvedException().getMessage();
        assertTrue(message.contains("mobile"));
        assertEquals(users, Stubs.users.size());
    }

    @Test
    void createDepartmentWritesIdToForm() throws Exception {
        mvc.perform(post("/shijianguan/department").param("name", "市场部").param("parentId", "1")
                .param("formInstId", "FINST-2").param("compId_dept", "textField_dept")).andExpect(status().isOk());
        Map<String, Object> department = Stubs.departments.get(((Number) Stubs.forms.get("FINST-2").get("textField_dept")).longValue());
        assertEquals("市场部", department.get("name"));
        // Stubs stores the request body as it was given, so this checks that the application
        // itself sends hide_dept as true.
        assertEquals(true, department.get("hide_dept"));
    }

    @Test
    void testUpdatesFixedFormTitle() throws Exception {
        mvc.perform(get("/shijianguan/test")).andExpect(status().isOk());
        assertTrue(String.valueOf(Stubs.forms.get("FINST-96766PB1LPS9DBVSBKN988PIAFGM3HJBBACGLJO8").get("title")).contains("王小雨发起的付款申请单"));
    }
}
