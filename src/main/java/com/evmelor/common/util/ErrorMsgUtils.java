/*
 * Maps error codes to message text that is loaded once, when the class initializes, from
 * error-msg.properties at the classpath root.
 */
package com.evmelor.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 错误码对应的提示信息, 读自 error-msg.properties
 */
public final class ErrorMsgUtils {

    private static final Properties MESSAGES = new Properties();

    static {
        try (InputStream in = ErrorMsgUtils.class.getResourceAsStream("/error-msg.properties")) {
            // Reading through a UTF-8 reader keeps non-ASCII messages intact; loading from the raw
            // stream would decode the file as ISO-8859-1.
            MESSAGES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // Because this runs in a static initializer, the unchecked exception makes class
            // initialization fail.
            throw new UncheckedIOException(e);
        }
    }

    private ErrorMsgUtils() {
    }

    /**
     * 错误码为空或未知时返回 null
     */
    public static String getErrorMsg(String code) {
        // The null check is needed because Properties.getProperty throws on a null key.
        return code == null ? null : MESSAGES.getProperty(code);
    }
}
