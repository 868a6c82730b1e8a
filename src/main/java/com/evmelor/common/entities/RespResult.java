/*
 * Holds an immutable response code and message. The static fail factory only forwards to the
 * constructor, and the type parameter T is declared but no field holds a T.
 */
package com.evmelor.common.entities;

/**
 * 统一响应结果
 */
public class RespResult<T> {

    private final String code;

    private final String msg;

    public RespResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static <T> RespResult<T> fail(String code, String msg) {
        return new RespResult<>(code, msg);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
