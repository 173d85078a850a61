/*
 * Marks a type with a runtime-readable text value; CustomFunctionManager scans for classes
 * carrying it to find calculation functions.
 */
package com.brinolix.util.compute_engine.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 计算函数描述
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AnnotationDescription {
	String value();
}
