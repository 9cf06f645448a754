/*
 * Reads DingTalk punch records for a set of users over a time window through the shared DDClient
 * and hands them back as a raw list of maps.
 */
package com.syvono.service.dingtalk;

import com.syvono.Util.UtilMap;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 钉钉考勤
 */
@Component
public class DDClient_Attendance {

    @Autowired
    private DDClient ddClient;

    /**
     * 用户在时段内的打卡记录, 时间 yyyy-MM-dd HH:mm:ss
     */
    public List<Map> listAttendanceRecord(String token, List<String> userIds, String from, String to, boolean isI18n) {
        // The raw cast exposes fastjson's JSONArray as List<Map>, since its parsed elements are
        // JSONObjects, which are Maps; when recordresult is missing the method returns null.
        return (List) ddClient.post(token, "/attendance/listRecord",
                UtilMap.map("userIds, checkDateFrom, checkDateTo, isI18n", userIds, from, to, isI18n))
                .getJSONArray("recordresult");
    }
}
