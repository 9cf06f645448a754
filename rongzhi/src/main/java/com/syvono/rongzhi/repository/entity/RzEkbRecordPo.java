/*
 * JPA entity that records one user's attendance date once it has been handled, so that a repeat
 * run can skip it; id and timestamps come from BasePo.
 */
package com.syvono.rongzhi.repository.entity;

import com.syvono.base.BasePo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Entity;

/**
 * 已推送易快报的考勤记录, 每人每天一条
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Entity
public class RzEkbRecordPo extends BasePo {

    private String userId;
    /**
     * Stored as text; the tests compare it with LocalDate.toString, i.e. yyyy-MM-dd.
     */
    private String checkDate;
}
