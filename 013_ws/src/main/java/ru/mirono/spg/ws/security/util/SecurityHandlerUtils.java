package ru.mirono.spg.ws.security.util;

/**
 * Binds security data to the calling thread, so handlers can read it without it being passed
 * through the service call.
 */
public class SecurityHandlerUtils {
    /**
     * Поле, хранящее текущие данные в рамках потока
     */
    private static final ThreadLocal<SecurityHandlerHolder> currentHolder
                                                                    = new ThreadLocal<SecurityHandlerHolder>();

    private SecurityHandlerUtils() {
    }

    /**
     * Сброс в null данных в текущем потоке
     */
    public static void reset() {
        // Pooled threads keep their values between tasks, so resetting after each call stops the
        // next one from seeing stale credentials.
        currentHolder.set(null);
    }

    /**
     * Установка данных в рамках потока
     * @param holder данные для хранения
     */
    public static void setHolder(SecurityHandlerHolder holder) {
        currentHolder.set(holder);
    }

    /**
     * Получение хранящихся данных в текущем потоке
     * @return данные хранящиеся в текущем потоке, может быть null
     */
    public static SecurityHandlerHolder getCurrentHolder() {
        return currentHolder.get();
    }
}
