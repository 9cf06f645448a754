/*
 * QueryDSL query type for BasePo, whose paths let typed queries over any subclass refer to the
 * shared id and timestamp columns.
 */
package com.syvono.base;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.core.types.dsl.NumberPath;

import java.util.Date;

public class QBasePo extends EntityPathBase<BasePo> {

    private static final long serialVersionUID = 1L;

    /**
     * Each path name must match the BasePo field name exactly, or queries refer to an attribute
     * that does not exist.
     */
    public final DateTimePath<Date> createTime = createDateTime("createTime", Date.class);

    public final NumberPath<Long> id = createNumber("id", Long.class);

    public final DateTimePath<Date> updateTime = createDateTime("updateTime", Date.class);

    /**
     * Takes the type and metadata of another path, so these property paths resolve against that
     * path's entity and alias.
     */
    public QBasePo(Path<? extends BasePo> path) {
        super(path.getType(), path.getMetadata());
    }

}
