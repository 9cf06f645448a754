/*
 * Input for a Yida form operation, built through Lombok's builder, that carries the target
 * instance id and the new field values as one JSON string.
 */
package com.syvono.server.aliwork;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class YDParam {

    private String formInstanceId;
    private String updateFormDataJson;
}
