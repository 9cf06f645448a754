/*
 * Contract for fetching system access tokens and uploading qualifying attendance records.
 */
package com.syvono.rongzhi.service;

import com.syvono.rongzhi.server.RZConf;

public interface RZService {

    String getAccessToken(RZConf.TYPE type);

    void uploadTravelData();
}
