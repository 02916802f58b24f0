// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the @Foreign annotation of its DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An entity field stored as {@link #column()}, holding the referenced entity's {@link #foreign()}
 * column value; loading reads the first row of the referenced table with that value.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    String column();

    String foreign();
}
