/*
 * Marks a class for which a Q-prefixed class of field path constants is generated.
 */
package com.ixvirex.openplatform.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DroiQueryAnnotation {
}
