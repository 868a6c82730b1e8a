/*
 * Unchecked exception that carries a string code beside its message; getMsg returns the same text
 * as getMessage.
 */
package com.evmelor.common.exception;

/**
 * 业务异常
 */
public class TadianException extends RuntimeException {

    private final String code;

    public TadianException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return getMessage();
    }
}
