/*
 * Stand-in for Realm's @Required: marks a field that may not be null. The in-memory store of
 * stubs/app/io/realm keeps no schema, so the annotation only documents the field.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
