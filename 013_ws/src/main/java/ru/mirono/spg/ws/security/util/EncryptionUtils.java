package ru.mirono.spg.ws.security.util;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptionUtils {

    /**
     * MD5-хеш строки в шестнадцатеричном виде; для null возвращает пустую строку
     */
    public static String encryptString( String str) {
        if (str == null) {
            return "";
        }
        // Always returns 32 lowercase hex characters, even for an empty string.
        return DigestUtils.md5Hex(str.getBytes());
    }

}
