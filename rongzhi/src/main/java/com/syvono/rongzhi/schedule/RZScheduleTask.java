/*
 * Runs the attendance upload on three cron schedules, registered only when the spel.scheduling
 * property is set and not false. Every trigger calls the same wrapper, which logs around
 * RZService.uploadTravelData and logs and swallows any exception.
 */
package com.syvono.rongzhi.schedule;

import com.syvono.rongzhi.service.RZService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

@Configuration
@EnableScheduling
@ConditionalOnProperty(name = "spel.scheduling")
public class RZScheduleTask {

    private static final Logger log = LoggerFactory.getLogger(RZScheduleTask.class);

    @Autowired
    private RZService rzService;

    /**
     * 同步考勤数据至易快报
     */
    private void syncAttendance2EKB() {
        try {
            log.info("###### [RZ]同步考勤数据至易快报 ######");
            rzService.uploadTravelData();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.info("###### [RZ]同步考勤数据至易快报 ######");
    }

    /**
     * Fires every five minutes from 22:00 through 23:55.
     */
    @Scheduled(cron = "0 0/5 22-23 * * ?")
    public void eveningPeriod() {
        syncAttendance2EKB();
    }

    /**
     * Fires every five minutes from 00:00 through 06:55.
     */
    @Scheduled(cron = "0 0/5 0-6 * * ?")
    public void nightPeriod() {
        syncAttendance2EKB();
    }

    /**
     * Fires at 07:00 through 07:30 in five-minute steps; at 07:30 the upload window moves on to
     * the new day.
     */
    @Scheduled(cron = "0 0,5,10,15,20,25,30 7 * * ? ")
    public void morningPeriod() {
        syncAttendance2EKB();
    }

}
