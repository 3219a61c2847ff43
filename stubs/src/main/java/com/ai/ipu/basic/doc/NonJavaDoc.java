/* Stand-in for an outside library (the maker's basic toolkit), written for this project: only the members it calls. */
package com.ai.ipu.basic.doc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type or method that is left out of the Javadoc.
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface NonJavaDoc {
}
