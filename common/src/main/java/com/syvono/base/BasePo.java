/*
 * Mapped superclass that gives each JPA entity extending it a database-generated id and creation
 * and update timestamps, which Spring Data's auditing listener fills in when the entity is
 * persisted or updated.
 */
package com.syvono.base;

import lombok.Getter;
import lombok.Setter;

import java.util.Date;

import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

@Getter
@Setter
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public class BasePo {

    /**
     * IDENTITY lets the database assign the id on insert, so it stays null until the entity is
     * saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * These are filled only when JPA auditing is enabled in the application; otherwise they stay
     * null.
     */
    @CreatedDate
    private Date createTime;

    @LastModifiedDate
    private Date updateTime;
}
