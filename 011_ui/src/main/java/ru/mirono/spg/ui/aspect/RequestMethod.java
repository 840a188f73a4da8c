package ru.mirono.spg.ui.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация для отметки методов в контроллерах, для которых выполняется обработчик исключений
 * {@link RequestMethodAspect}. Последний параметр такого метода - {@code HttpServletRequest}.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMethod {
}
