/*
 * Contract for turning a thrown error into the view to render for the current request.
 */
package ru.mirono.spg.user.exception;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

public interface ExceptionHandler {

    ModelAndView handle(Throwable t, HttpServletRequest request);

}
