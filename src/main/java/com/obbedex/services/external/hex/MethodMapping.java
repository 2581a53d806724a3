/*
 * Method annotation kept at runtime that carries a required mapping value and an optional key,
 * which defaults to the "<undefine>" marker.
 */
package com.obbedex.services.external.hex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodMapping {
    String value();

    String key() default "<undefine>";
}
