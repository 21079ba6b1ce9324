/*
 * Marks a field to be listed in the generated query constants; unmarked fields are skipped.
 */
package com.ixvirex.openplatform.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DroiExpose {
}
