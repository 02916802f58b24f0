// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the @Finder annotation of its DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field that is not stored: loading fills it with the row(s) of the field's table whose
 * {@link #targetColumn()} equals this entity's {@link #valueColumn()}.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Finder {
    String valueColumn();

    String targetColumn();
}
