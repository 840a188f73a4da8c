/*
 * Wraps controller methods in this module that carry the RequestMethod annotation and take an
 * HttpServletRequest as their last argument. Before the call it stores the authenticated user's
 * GUID and the annotation's action code through UserUtils, and it can also write a site-action log
 * entry. It then proceeds with the method. Any throwable is turned into a result by the injected
 * handler, and the stored values are cleared in every case.
 */
package ru.mirono.spg.user.aspect;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.context.SecurityContextHolder;

import ru.mirono.spg.common.util.UserUtils;
import ru.mirono.spg.dbaccess.hibernate.LogActionWriter;
import ru.mirono.spg.user.exception.ExceptionHandler;
import ru.mirono.spg.user.security.User;

/**
 * Order 10 ranks this around-advice among other ordered aspects; those with lower values wrap
 * further outside it.
 */
@Aspect
@Order(10)
public class RequestMethodAspect {
    private static final Logger LOGGER = LoggerFactory.getLogger(RequestMethodAspect.class);

    /**
     * When this is null, throwables from the call are rethrown unchanged instead of being handled.
     */
    @Resource(name = "exceptionHandler")
    ExceptionHandler exceptionHandler;

    @Resource
    LogActionWriter logActionWriter;

    /**
     * Любой метод корневого модуля
     */
    @Pointcut("execution(* ru.mirono.spg.user..*.*(..))")
    public void anyMethod() {
    }

    /**
     * Любой метод корневого модуля, аннотированный {@link RequestMethod}
     */
    @Pointcut("anyMethod() && @annotation(requestMethod) && args(.., request)")
    public void annotatedRequestMethod(RequestMethod requestMethod, HttpServletRequest request) {
    }

    /**
     * Аспект, выполняющий заданные действия для методов, аннотированных {@link RequestMethod}
     * @param joinPoint точка выполнения метода
     * @param requestMethod объект аннотации метода
     * @param request сервлет-запрос
     * @return результат вызова
     * @throws Throwable если метод выбросил исключение
     */
    @Around("annotatedRequestMethod(requestMethod, request)")
    public Object transactionModalMethod(ProceedingJoinPoint joinPoint, RequestMethod requestMethod,
                                         HttpServletRequest request) throws Throwable {
        LOGGER.debug("Invoking controller method '{}'", joinPoint.getSignature().getName());
        Object executionResult = null;
        try {
            // With no authentication nothing is stored or logged, but the method still runs.
            if (SecurityContextHolder.getContext().getAuthentication() != null) {
                // The principal is cast to User, so any other principal type throws
                // ClassCastException, which the catch below treats like a failure of the method
                // itself.
                User currentUser = (User) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
                UserUtils.setCurrentUser(currentUser.getGuid());
                UserUtils.setCurrentOperation(requestMethod.actionCode());

                // Only annotations with siteAction set write a log entry, using the same action
                // code, which may be the empty default.
                if (requestMethod.siteAction()) {
                    logActionWriter.logSimpleOperation(currentUser.getGuid(), requestMethod.actionCode());
                }
            }

            executionResult = joinPoint.proceed();
        } catch (Throwable t) {
            if (exceptionHandler != null) {
                LOGGER.debug("Exception handler start.");
                // The handler's return value replaces the method result, so the caller gets a
                // normal return instead of the exception.
                executionResult = exceptionHandler.handle(t, request);
            } else {
                throw t;
            }
        } finally {
            // Runs after success, a handled failure and a rethrow alike, so the values stored
            // above never outlast this call.
            UserUtils.resetCurrentOperation();
            UserUtils.resetCurrentUser();
        }
        return executionResult;
    }
}
