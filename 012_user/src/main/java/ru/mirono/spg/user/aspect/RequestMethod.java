package ru.mirono.spg.user.aspect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация для отметки методов в контроллерах, в которых необходимо сохранить в хранилище GUID текущего
 * пользователя и код текущей операции, а также выполнить обработчик исключений.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMethod {
    /**
     * @return текущий код операции. Не является обязательным параметром
     */
    String actionCode() default "";

    /**
     * @return метка, является ли метод действием пользователя на сайте
     */
    boolean siteAction() default false;
}
