/*
 * Holds the current operation name and user name in static per-thread slots. Code later on the
 * same thread reads back what an earlier step set there.
 */
package ru.mirono.spg.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserUtils {

    private static final Logger log = LoggerFactory.getLogger(UserUtils.class);

    static ThreadLocal<String> currentOperation = new ThreadLocal<String> ();
    static ThreadLocal<String> currentUser = new ThreadLocal<String> ();

    public static String getCurrentOperation() {
        return currentOperation.get ();
    }

    public static void setCurrentOperation(String operationName) {
        currentOperation.set (operationName);
    }

    public static void resetCurrentOperation() {
        log.trace ("Reset current operation");
        // Reset stores an empty string rather than removing the value. Afterwards the getter
        // returns "", while on a thread that never set a value it returns null.
        currentOperation.set ("");
    }

    public static String getCurrentUser() {
        return currentUser.get ();
    }

    public static void setCurrentUser(String currentUser) {
        UserUtils.currentUser.set (currentUser);
    }

    public static void resetCurrentUser() {
        log.trace ("Reset current user");
        currentUser.set ("");
    }

}
