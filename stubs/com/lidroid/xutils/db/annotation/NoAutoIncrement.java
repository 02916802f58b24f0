// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: the @NoAutoIncrement annotation of its DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An int or long id marked with this keeps the value the entity carries instead of an
 * AUTOINCREMENT key.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NoAutoIncrement {
}
