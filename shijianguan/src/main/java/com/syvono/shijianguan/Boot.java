/*
 * Starts the Spring Boot application with component scanning across the whole com.syvono package
 * tree and JPA auditing enabled, and provides a Querydsl query factory built on the container's
 * EntityManager.
 */
package com.syvono.shijianguan;

import com.querydsl.jpa.impl.JPAQueryFactory;

import javax.persistence.EntityManager;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@EnableJpaAuditing
@SpringBootApplication(scanBasePackages = {"com.syvono"})
public class Boot {

    public static void main(String... args) {
        SpringApplication.run(Boot.class, args);
    }


    @Bean
    public JPAQueryFactory jpaQueryFactory(EntityManager entityManager) {
        return new JPAQueryFactory(entityManager);
    }

}
