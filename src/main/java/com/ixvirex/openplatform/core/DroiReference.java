/*
 * Field-level marker without members, kept at runtime so reflection can read it.
 */
package com.ixvirex.openplatform.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface DroiReference {
}
