/*
 * Exposes two POST endpoints under /shijianguan that delegate to RZService: one runs the
 * attendance-to-expense upload on demand, and one returns the expense-system access token in the
 * response body.
 */
package com.syvono.rongzhi.controller;

import com.syvono.rongzhi.server.RZConf;
import com.syvono.rongzhi.service.RZService;
import com.syvono.server.common.McR;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/shijianguan")
public class RongZhiController {

    private static final Logger log = LoggerFactory.getLogger(RongZhiController.class);

    @Autowired
    private RZService rzService;

    /**
     * 同步考勤数据至易快报
     */
    @PostMapping("/attendance")
    McR attendance(@RequestBody Map<String, String> param) {
        // Runs synchronously in the request thread; unlike the scheduled path, any exception here
        // is not caught and reaches Spring's error handling.
        rzService.uploadTravelData();

        return McR.success();
    }

    @PostMapping("/form-push")
    McR formPush(@RequestBody Map<String, String> param) {
        return McR.success(rzService.getAccessToken(RZConf.TYPE.ekuaibao));
    }
}
