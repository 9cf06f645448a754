/*
 * Boots the whole rongzhi application against the in-process Stubs server and drives its HTTP
 * endpoints with MockMvc, then inspects the static maps of Stubs. Dynamic properties point the
 * DingTalk, Yida, Ekuaibao and token-gateway settings at that server before the context starts.
 * The helpers create a user through the application, record punches for the current attendance
 * day, and find the Ekuaibao documents filed for a user. The Stubs state is static and shared by
 * all tests, so each test uses its own mobile numbers and form ids.
 */
package com.syvono.rongzhi;

import com.jayway.jsonpath.JsonPath;
import com.syvono.rongzhi.repository.dao.RzEkbRecordDao;
import com.syvono.rongzhi.schedule.RZScheduleTask;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import stubs.Stubs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Non-empty key and secret are required, because Stubs answers a blank pair with errcode 40089,
 * which DDClient turns into an exception.
 */
@SpringBootTest(properties = {"spring.datasource.url=", "dingtalk.app-key=key", "dingtalk.app-secret=secret"})
@AutoConfigureMockMvc
class RongZhiTest {

    @Autowired
    MockMvc mvc;
    // The attendance day is now minus 7.5 hours: run at 05:00, it gives 21:30 of the previous
    // evening, so DAY is the previous date. The assertions compare against this date, so it must
    // agree with the check date the application records.
    static final LocalDate DAY = LocalDateTime.now().minusMinutes(450).toLocalDate();
    @Autowired
    RzEkbRecordDao rzEkbRecordDao;

    @DynamicPropertySource
    static void hosts(DynamicPropertyRegistry registry) {
        // start launches the server only once per JVM, so every test class shares one port and one
        // state.
        String url = Stubs.start();
        // One base url serves all three services, because Stubs maps all their API paths on the
        // same server.
        Stream.of("dingtalk.url", "yida.url", "ekuaibao.url").forEach(key -> registry.add(key, () -> url));
        // The gateway url carries the /v1/token prefix, which Stubs serves as /v1/token/{type}.
        registry.add("rongzhi.token-url", () -> url + "/v1/token");
    }

    /** 经程序在部门 1 建用户, 再给替身记下本考勤日的打卡(时, 分, 时, 分..., 时可过 24), 返回 userid */
    String user(String mobile, int... times) throws Exception {
        mvc.perform(post("/shijianguan/user").param("name", "张伟").param("mobile", mobile).param("deptId", "1"))
                .andExpect(status().isOk());
        // The application's reply is not read; the new id is found by scanning the users map for
        // this mobile, so the mobile must be unique across tests, and get throws if no user has
        // it.
        String userid = Stubs.users.keySet().stream().filter(id -> mobile.equals(Stubs.users.get(id).get("mobile"))).findAny().get();
        for (int i = 0; i < times.length; i += 2) {
            // The times are read as hour, minute pairs, so an odd count throws; 25, 30 gives
            // 25*60+30 = 1530 minutes after midnight of DAY, i.e. 01:30 on the next date.
            long time = DAY.atStartOfDay(ZoneId.systemDefault()).plusMinutes(times[i] * 60 + times[i + 1]).toInstant().toEpochMilli();
            Stubs.punches.add(Map.of("userId", userid, "userCheckTime", time));
        }
        return userid;
    }

    // Keeps the forms whose travelers list is exactly [corp:<userid>], in the order they were
    // created.
    static List<Map> flowsOf(String userid) {
        return Stubs.flows.stream().map(flow -> (Map) flow.get("form"))
                .filter(form -> form.get("travelers").equals(List.of("corp:" + userid))).toList();
    }

    @Test
    void attendancePushesLongDaysOnce() throws Exception {
        // The punch pairs span 15 h 10 min, 10 h, a single punch and 17 h 30 min that end after
        // midnight.
        String longDay = user("13800000001", 8, 0, 23, 10);
        String shortDay = user("13800000002", 8, 0, 18, 0);
        String singlePunch = user("13800000003", 8, 0);
        String afterMidnight = user("13800000004", 8, 0, 25, 30);
        // The push runs twice to prove that the stored record stops a second document for the same
        // user and day.
        for (int i = 0; i < 2; i++) {
            mvc.perform(post("/shijianguan/attendance").contentType(MediaType.APPLICATION_JSON).content("{}"))
                    .andExpect(status().isOk());
        }
        List<Map> forms = flowsOf(longDay);
        assertEquals(1, forms.size());
        // Stubs makes the first entry of dept_id_list the default department, so a user created in
        // department 1 yields corp:1.
        assertEquals("corp:1", forms.get(0).get("expenseDepartment"));
        assertTrue(rzEkbRecordDao.existsByUserIdAndCheckDate(longDay, DAY.toString()));
        assertEquals(1, flowsOf(afterMidnight).size());
        assertEquals(0, flowsOf(shortDay).size() + flowsOf(singlePunch).size());
    }

    @Test
    void formPushRepliesGatewayToken() throws Exception {
        String body = mvc.perform(post("/shijianguan/form-push").contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        // The reply's data must be a token that Stubs issued, and the tokens map shows which
        // system it was issued for.
        assertEquals("ekuaibao", Stubs.tokens.get(JsonPath.read(body, "$.data")));
    }

    @Test
    void createUserInAllDepartments() throws Exception {
        mvc.perform(post("/shijianguan/user").param("name", "李四").param("mobile", "13900000001")
                .param("deptId", "1").param("proDeptIds", "[2,3]")).andExpect(status().isOk());
        // The expected "2,3,1" shows that the extra departments come first and deptId is appended
        // last.
        assertTrue(Stubs.users.values().stream()
                .anyMatch(user -> user.get("mobile").equals("13900000001") && user.get("dept_id_list").equals("2,3,1")));
    }

    @Test
    void createDepartmentWritesIdToForm() throws Exception {
        mvc.perform(post("/shijianguan/department").param("name", "研发部").param("parentId", "1")
                .param("formInstId", "FINST-1").param("compId_dept", "textField_dept")).andExpect(status().isOk());
        // The application writes the new department id into the form field named by compId_dept;
        // it is read back and looked up in departments.
        Number deptId = (Number) Stubs.forms.get("FINST-1").get("textField_dept");
        assertEquals("研发部", Stubs.departments.get(deptId.longValue()).get("name"));
        // The expected 1 boxes to Integer, so this also requires parent_id to arrive as a JSON
        // number, not a string.
        assertEquals(1, Stubs.departments.get(deptId.longValue()).get("parent_id"));
    }

    @Test
    void testUpdatesFixedFormTitle() throws Exception {
        mvc.perform(get("/shijianguan/test")).andExpect(status().isOk());
        // String.valueOf turns a missing title into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(Stubs.forms.get("FINST-96766PB1LPS9DBVSBKN988PIAFGM3HJBBACGLJO8").get("title")).contains("张伟发起的付款申请单"));
    }

    // The extra property gives this nested class its own Spring context, but Stubs.start returns
    // the running server, so both contexts share one Stubs state.
    @Nested
    @TestPropertySource(properties = "spel.scheduling=on")
    class Scheduled {

        @Autowired
        RZScheduleTask rzScheduleTask;

        @Test
        void taskPushesLongDay() throws Exception {
            // 7:40 to 23:05 spans 15 h 25 min on the attendance day.
            String userid = user("13800000009", 7, 40, 23, 5);
            // Calls the scheduled method directly rather than waiting for its trigger, so the test
            // does not depend on the clock.
            rzScheduleTask.eveningPeriod();
            assertEquals(1, flowsOf(userid).size());
        }
    }
}
