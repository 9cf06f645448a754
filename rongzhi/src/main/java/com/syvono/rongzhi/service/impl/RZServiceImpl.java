/*
 * Finds employees whose attendance ran long into the night and creates one expense-system travel
 * requisition per user and check date. uploadTravelData walks the DingTalk department tree for
 * user ids, queries attendance in batches and tests each user's span. pushTemplateByRecord builds
 * and submits the form and saves a record, and the existence check on that record stops repeated
 * scheduled runs from submitting twice. Every remote call first obtains a token from
 * getAccessToken.
 */
package com.syvono.rongzhi.service.impl;

import com.syvono.Util.UtilDateTime;
import com.syvono.Util.UtilHttp;
import com.syvono.Util.UtilMap;
import com.syvono.rongzhi.repository.dao.RzEkbRecordDao;
import com.syvono.rongzhi.repository.entity.RzEkbRecordPo;
import com.syvono.rongzhi.server.RZConf;
import com.syvono.rongzhi.server.RZR;
import com.syvono.rongzhi.service.RZService;
import com.syvono.server.ekuaibao.EKBR;
import com.syvono.service.dingtalk.DDClient_Attendance;
import com.syvono.service.dingtalk.DDClient_Contacts;
import com.syvono.service.ekuaibao.EKBClient;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RZServiceImpl implements RZService {

    private static final Logger log = LoggerFactory.getLogger(RZServiceImpl.class);

    @Autowired
    private DDClient_Contacts ddClient_contacts;
    @Autowired
    private DDClient_Attendance ddClient_attendance;
    @Autowired
    private EKBClient ekbClient;
    @Autowired
    private RzEkbRecordDao rzEkbRecordDao;
    @Value("${rongzhi.token-url:https://token-gateway.example/v1/token}")
    private String tokenUrl;

    @Override
    public String getAccessToken(RZConf.TYPE type) {
        // The signature is the hex MD5 of "Max", the millisecond timestamp and the nonce
        // concatenated; the same timestamp and nonce are also sent as headers.
        String timestamp = String.valueOf(new Date().getTime());
        // 签名: md5("Max" + 时间戳 + nonce)
        String signature = DigestUtils.md5Hex("Max" + timestamp + RZConf.NONCE);

        Map header = new HashMap();
        header.put("timestamp", timestamp);
        header.put("nonce", RZConf.NONCE);
        header.put("signature", signature);

        // The path suffix selects the system, e.g. TYPE.dingtalk requests tokenUrl + "/dingding";
        // the token is the response's data field.
        RZR rsp = UtilHttp.doGet(tokenUrl + type.getPath(), header, null, RZR.class);

        return rsp.getData();
    }

    @Override
    public void uploadTravelData() {
        log.info("###### [DD]开始同步组织架构 ######");
        // Starting at root department 1, this list collects every user id in the tree; a user in
        // several departments appears once per department.
        List<String> userIds = new ArrayList<>();
        syncOrganizationalStructure(1L, userIds);
        log.info("###### [DD]同步组织架构结束 ######");

        // 每批 50 人查询当日 07:30 至次日 07:30 的考勤记录, 07:30 前算前一日
        for (int i = 0; i < userIds.size(); i += 50) {
            // Batches never exceed 50 users, e.g. 120 ids give the ranges 0-50, 50-100 and
            // 100-120.
            int to = i + 50 > userIds.size() ? userIds.size() : i + 50;

            // Shifting now back by 27,000,000 ms (7.5 hours) picks the attendance day: at 07:25
            // the shifted time is 23:55 of the previous day, so the window runs from yesterday
            // 07:30 to today 07:30; from 07:30 on it runs from today 07:30 to tomorrow 07:30.
            long attendanceDay = System.currentTimeMillis() - 27000 * 1000;
            String from = UtilDateTime.formatDate(new Date(attendanceDay)) + " 07:30:00";
            String end = UtilDateTime.formatDate(new Date(attendanceDay + 24 * 3600 * 1000)) + " 07:30:00";
            List<String> users = userIds.subList(i, to);
            List<Map> list = ddClient_attendance.listAttendanceRecord(
                    getAccessToken(RZConf.TYPE.dingtalk),
                    users, from, end, false);
            users.forEach(user -> {
                List<Map> records = list.stream().filter(item -> user.equals(item.get("userId")))
                        .collect(Collectors.toList());
                // A user needs at least two records; the first and last are taken as check-in and
                // check-out.
                if (records.size() > 1) {
                    long checkIn = (Long) records.get(0).get("userCheckTime");
                    long checkOut = (Long) records.get(records.size() - 1).get("userCheckTime");
                    String userId = String.valueOf(records.get(0).get("userId"));
                    LocalDateTime begin = UtilDateTime.getLocalDateTimeFromTimestamp(checkIn);
                    LocalDateTime finish = UtilDateTime.getLocalDateTimeFromTimestamp(checkOut);
                    // A day qualifies when UtilDateTime.betweenHour reports more than 11 hours and
                    // check-out falls at 23:xx or on a later date than check-in; a 22:50 check-out
                    // on the same day does not qualify.
                    if (UtilDateTime.betweenHour(begin, finish) > 11 && (finish.getHour() > 22 || finish.toLocalDate().isAfter(begin.toLocalDate()))) {
                        // The check date is the check-in date, so a shift ending after midnight is
                        // still recorded under the day it began.
                        String checkDate = UtilDateTime.formatLocalDate(begin.toLocalDate());
                        if (!rzEkbRecordDao.existsByUserIdAndCheckDate(userId, checkDate)) {
                            log.info("匹配符合数据, {}, {}, {}", userId, UtilDateTime.formatLocalDateTime(begin), UtilDateTime.formatLocalDateTime(finish));
                            pushTemplateByRecord(userId, checkIn, checkOut, checkDate);
                        } else {
                            log.info("数据已经推送, {}, {}, {}", userId, UtilDateTime.formatLocalDateTime(begin), UtilDateTime.formatLocalDateTime(finish));
                        }
                    }
                }

            });
        }

    }

    /**
     * Depth-first walk: the root's own users are added only for department 1, and each child's
     * users are added before recursing into that child.
     */
    private void syncOrganizationalStructure(Number deptId, List<String> userIds) {
        if (deptId.equals(1L)) {
            userIds.addAll(ddClient_contacts.listDepartmentUserId(getAccessToken(RZConf.TYPE.dingtalk), 1L));
        }

        List<Number> childDeptIds = ddClient_contacts.listSubDepartmentId(getAccessToken(RZConf.TYPE.dingtalk), deptId);
        childDeptIds.forEach(dept -> {
            List<String> ids = ddClient_contacts.listDepartmentUserId(getAccessToken(RZConf.TYPE.dingtalk), dept);
            userIds.addAll(ids);

            syncOrganizationalStructure(dept, userIds);
        });
    }

    private void pushTemplateByRecord(String userId, long start, long end, String checkDate) {
        // With an empty result, get(0) throws, which ends the current upload run before any record
        // is saved.
        Map userInfo = ((List<Map>) ekbClient.getStaffInfo(getAccessToken(RZConf.TYPE.ekuaibao), "USERID",
                Arrays.asList(userId))).get(0);
        Map template = ((List<Map>) ekbClient.getTemplateIdById(getAccessToken(RZConf.TYPE.ekuaibao),
                Arrays.asList(RZConf.REQUEST_TEMPLATE_ID))).get(0);

        Map formData = UtilMap.map("submitterId, specificationId",
                new Object[]{RZConf.SUBMITTED_ID, template.get("id")});
        formData.put("travelers", Arrays.asList(userInfo.get("id")));
        formData.put("expenseDepartment", userInfo.get("defaultDepartment"));
        Map travel = UtilMap.map("E_e9101f64b75c7b57a3c0_name, E_e9101f64b75c7b57a3c0_住宿地",
                new Object[]{"上海市/上海市区", "[{\"key\":\"858\",\"label\":\"上海市/上海市区\"}]"});
        travel.put("E_e9101f64b75c7b57a3c0_入住日期", start);
        travel.put("E_e9101f64b75c7b57a3c0_离店日期", end);
        formData.put("u_行程规划", Arrays.asList(UtilMap.map("dataLinkForm, dataLinkTemplateId",
                new Object[]{travel, "ID01nORyvKjEPJ"})));

        EKBR ekbr = ekbClient.createFormInstance(getAccessToken(RZConf.TYPE.ekuaibao),
                true, false, formData, null);
        // The record is saved only after createFormInstance returns, so a thrown failure leaves
        // the date open for the next scheduled run.
        rzEkbRecordDao.save(RzEkbRecordPo.builder().userId(userId).checkDate(checkDate).build());

        log.info("易快报推送结果, {}", ekbr.getFlow());
    }
}
