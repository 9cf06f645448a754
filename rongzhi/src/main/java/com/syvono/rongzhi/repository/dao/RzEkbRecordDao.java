/*
 * Spring Data repository for pushed-record rows; the derived exists query tells whether a user's
 * check date was already submitted.
 */
package com.syvono.rongzhi.repository.dao;

import com.syvono.rongzhi.repository.entity.RzEkbRecordPo;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;

@Transactional
public interface RzEkbRecordDao extends JpaRepository<RzEkbRecordPo, Long> {

    boolean existsByUserIdAndCheckDate(String userId, String checkDate);
}
