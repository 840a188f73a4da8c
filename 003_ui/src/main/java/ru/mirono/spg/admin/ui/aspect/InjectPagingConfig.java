/*
 * Runtime method annotation read by InjectPagingConfigAspect to add a paging options list to the
 * returned ModelAndView.
 */
package ru.mirono.spg.admin.ui.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectPagingConfig {

    /**
     * A blank ID disables the injection.
     */
    String pagingConfigId() default "";

    String customModelAttributeName() default "";
}
