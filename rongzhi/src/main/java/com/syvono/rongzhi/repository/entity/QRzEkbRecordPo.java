/*
 * Querydsl query type for RzEkbRecordPo, giving typed paths for its userId and checkDate columns
 * and, through the QBasePo superclass path, for its id, createTime and updateTime. Queries built
 * with the JPAQueryFactory bean use the static rzEkbRecordPo instance, or one of the constructors
 * for another alias or parent path.
 */
package com.syvono.rongzhi.repository.entity;

import com.syvono.base.QBasePo;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;

import java.util.Date;

public class QRzEkbRecordPo extends EntityPathBase<RzEkbRecordPo> {

    private static final long serialVersionUID = 14758822L;

    public static final QRzEkbRecordPo rzEkbRecordPo = new QRzEkbRecordPo("rzEkbRecordPo");

    /**
     * The inherited fields below reuse this superclass path object, so they share its metadata
     * instead of creating new paths.
     */
    public final QBasePo _super = new QBasePo(this);

    public final StringPath checkDate = createString("checkDate");

    //inherited
    public final DateTimePath<Date> createTime = _super.createTime;

    //inherited
    public final NumberPath<Long> id = _super.id;

    //inherited
    public final DateTimePath<Date> updateTime = _super.updateTime;

    public final StringPath userId = createString("userId");

    public QRzEkbRecordPo(String variable) {
        super(RzEkbRecordPo.class, PathMetadataFactory.forVariable(variable));
    }

    public QRzEkbRecordPo(Path<? extends RzEkbRecordPo> path) {
        super(path.getType(), path.getMetadata());
    }

    public QRzEkbRecordPo(PathMetadata metadata) {
        super(RzEkbRecordPo.class, metadata);
    }

}
