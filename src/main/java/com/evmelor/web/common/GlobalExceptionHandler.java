/*
 * Turns any exception that escapes a controller into a RespResult body, so clients get a code plus
 * a text message instead of an error page. The single handler tests the exception's type in a
 * fixed order and builds the response from ErrorMsgUtils texts keyed by codes. For validation and
 * binding failures it tries to prefix the text with the ApiModelProperty value of the offending
 * field, found by reflection. If that lookup fails for any reason, it returns the plain text for
 * the same code.
 */
package com.evmelor.web.common;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.evmelor.common.entities.RespResult;
import com.evmelor.common.exception.TadianException;
import com.evmelor.common.util.ErrorMsgUtils;

import io.swagger.annotations.ApiModelProperty;

import java.lang.reflect.Field;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 全局异常处理
 */
@ResponseBody
@ControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Registered for Exception, so this one method receives every type; each branch returns, and
     * anything unmatched ends in the 999999 branch.
     */
    @ExceptionHandler(value = Exception.class)
    public RespResult<String> errorHandler(Exception e) {
        if (e instanceof TadianException) {
            TadianException exception = (TadianException) e;
            // The exception's msg serves as a lookup key: when ErrorMsgUtils knows it, msg becomes
            // the response code and the looked-up text the message; otherwise the exception's own
            // code and msg are passed through unchanged.
            String errorMsg = ErrorMsgUtils.getErrorMsg(exception.getMsg());
            if (StringUtils.isNotBlank(errorMsg)) {
                return new RespResult<>(exception.getMsg(), errorMsg);
            }
            return new RespResult<>(exception.getCode(), exception.getMsg());
        } else if (e instanceof MethodArgumentNotValidException) {
            log.error("参数校验异常:{}", e.getMessage());
            MethodArgumentNotValidException validException = (MethodArgumentNotValidException) e;
            return validateParamErrHandler(validException);
        } else if (e instanceof HttpRequestMethodNotSupportedException) {
            log.error("请求方式错误: ", e);
            return new RespResult<>("501010", ErrorMsgUtils.getErrorMsg("501010"));
        } else if (e instanceof InvalidFormatException) {
            log.error("数据类型有误:{}", e.getMessage());
            return new RespResult<>("501013", ErrorMsgUtils.getErrorMsg("501013"));
        } else if (e instanceof ConstraintViolationException) {
            log.error("参数校验异常:{}", e.getMessage());
            ConstraintViolationException validException = (ConstraintViolationException) e;
            // Only one violation is reported, the first the set's iterator yields, so with several
            // violations which one appears depends on the set's order.
            ConstraintViolation<?> violation = validException.getConstraintViolations().iterator().next();
            return RespResult.fail("501007",violation.getMessage());
        } else if (e instanceof BindException) {
            log.error("参数绑定异常:{}", e.getMessage());
            BindException bindException = (BindException) e;
            BindingResult bindingResult = bindException.getBindingResult();
            Object target = bindingResult.getTarget();
            // Any exception inside this block is caught and printed, leaving the generic 501013
            // response below. Examples are a global error that is not a FieldError, a null target,
            // or a field without ApiModelProperty.
            try {
                FieldError fieldError = (FieldError) bindException.getAllErrors().get(0);
                Class<?> aClass = target.getClass();
                // getDeclaredField searches only the target's own class, so a field inherited from
                // a superclass is not found and the generic text is used.
                Field declaredField = aClass.getDeclaredField(fieldError.getField());
                ApiModelProperty annotation = declaredField.getAnnotation(ApiModelProperty.class);
                return new RespResult<>("501013", annotation.value() + ErrorMsgUtils.getErrorMsg("501013"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new RespResult<>("501013", ErrorMsgUtils.getErrorMsg("501013"));
        } else if (e instanceof HttpMessageNotReadableException) {
            log.error("参数数据异常:{}", e.getMessage());
            HttpMessageNotReadableException exception = (HttpMessageNotReadableException) e;
            try {
                // the cause is not always an InvalidFormatException (e.g. malformed JSON)
                InvalidFormatException cause = (InvalidFormatException) exception.getCause();
                List<JsonMappingException.Reference> path = cause.getPath();
                // The first path element is the outermost property, so for a bad value inside a
                // nested object the enclosing field's label is reported.
                JsonMappingException.Reference reference = path.get(0);
                Class<?> aClass = reference.getFrom().getClass();
                Field declaredField = aClass.getDeclaredField(reference.getFieldName());
                ApiModelProperty annotation = declaredField.getAnnotation(ApiModelProperty.class);
                return new RespResult<>("501038", annotation.value() + ErrorMsgUtils.getErrorMsg("501038"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new RespResult<>("501038", ErrorMsgUtils.getErrorMsg("501038"));
        } else {
            // The full stack trace is logged here, while the client only gets the generic 999999
            // text.
            log.error("系统异常: ", e);
            return new RespResult<>("999999", ErrorMsgUtils.getErrorMsg("999999"));
        }
    }

    /**
     * Returns the default message of the first binding error as a 501007 response, falling back to
     * the generic 501007 text when the result holds no errors.
     */
    private RespResult<String> validateParamErrHandler(MethodArgumentNotValidException e) {
        BindingResult bindingResult = e.getBindingResult();
        if (bindingResult.hasErrors()) {
            List<ObjectError> errors = bindingResult.getAllErrors();
            if (!errors.isEmpty()) {
                ObjectError error = errors.get(0);
                return new RespResult<>("501007",error.getDefaultMessage());
            }
        }
        return new RespResult<>("501007",ErrorMsgUtils.getErrorMsg("501007"));
    }
}
