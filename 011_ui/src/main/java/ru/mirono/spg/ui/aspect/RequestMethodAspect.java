package ru.mirono.spg.ui.aspect;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.mirono.spg.user.exception.ExceptionHandler;

/**
 * Аспект методов, аннотированных {@link RequestMethod}: исключение метода передается обработчику
 * исключений. Вплетается ajc при сборке, бин объявлен с factory-method="aspectOf".
 * Плательщики не аутентифицируются, поэтому пользователь и операция не сохраняются.
 */
@Aspect
public class RequestMethodAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestMethodAspect.class);

    @Resource(name = "exceptionHandler")
    ExceptionHandler exceptionHandler;

    /**
     * Любой метод модуля
     */
    @Pointcut("execution(* ru.mirono.spg.ui..*.*(..))")
    public void anyMethod() {
    }

    /**
     * Любой метод модуля, аннотированный {@link RequestMethod}
     */
    @Pointcut("anyMethod() && @annotation(requestMethod) && args(.., request)")
    public void annotatedRequestMethod(RequestMethod requestMethod, HttpServletRequest request) {
    }

    /**
     * Передает исключение метода обработчику исключений и возвращает его результат.
     * @param joinPoint точка выполнения метода
     * @param requestMethod объект аннотации метода
     * @param request сервлет-запрос
     * @return результат вызова
     * @throws Throwable если метод выбросил исключение, а обработчика нет
     */
    @Around("annotatedRequestMethod(requestMethod, request)")
    public Object transactionModalMethod(ProceedingJoinPoint joinPoint, RequestMethod requestMethod,
                                         HttpServletRequest request) throws Throwable {
        LOGGER.debug("Invoking controller method '{}'", joinPoint.getSignature().getName());
        try {
            return joinPoint.proceed();
        } catch (Throwable t) {
            if (exceptionHandler != null) {
                return exceptionHandler.handle(t, request);
            }
            throw t;
        }
    }
}
