/*
 * Starts the full application behind MockMvc and checks that each failure comes back as HTTP 200
 * with JSON code and msg fields. Each test builds requests with get, post or put, adds a JSON body
 * through json where needed, and passes them to expect along with the code and message it should
 * see.
 */
package com.evmelor.web.common;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evmelor.web.ExampleApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 每个测试对应 JOBS.md 中的一类异常
 */
@AutoConfigureMockMvc
@SpringBootTest(classes = ExampleApplication.class)
class GlobalExceptionHandlerTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * The status must be 200 even for errors, so failures are told apart only by the body fields.
     */
    private void expect(MockHttpServletRequestBuilder request, String code, String msg) throws Exception {
        mockMvc.perform(request).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(code))
                .andExpect(jsonPath("$.msg").value(msg));
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void businessErrorResolvesMsgAsCodeElseKeepsOwnCodeAndMsg() throws Exception {
        // When msg is itself a known code, the response is expected to take that code and its
        // message instead of the given pair.
        expect(get("/biz").param("code", "400").param("msg", "501010"), "501010", "请求方式错误");
        expect(get("/biz").param("code", "400").param("msg", "库存不足"), "400", "库存不足");
        // Without a msg parameter, the given code is kept and msg is expected to be null.
        expect(get("/biz").param("code", "400"), "400", null);
    }

    @Test
    void invalidBodyGivesFirstFieldErrorMessage() throws Exception {
        // Age 3 is valid, so the blank name is the only field error.
        expect(json(post("/user"), "{\"name\":\"\",\"age\":3}"), "501007", "姓名不能为空");
    }

    @Test
    void wrongMethodGives501010() throws Exception {
        // /user is mapped only for GET and POST, so PUT is rejected by method.
        expect(put("/user"), "501010", "请求方式错误");
    }

    @Test
    void invalidFormatFromControllerGives501013() throws Exception {
        // A wrong-typed age parsed inside the controller gives a different code than the same body
        // read by Spring for /user.
        expect(json(post("/parse"), "{\"name\":\"a\",\"age\":\"abc\"}"), "501013", "数据类型有误");
    }

    @Test
    void parameterConstraintGivesViolationMessage() throws Exception {
        expect(get("/page").param("page", "0"), "501007", "页码不能小于1");
    }

    @Test
    void bindingErrorIsPrefixedWithFieldLabel() throws Exception {
        // The message is the age field's ApiModelProperty label placed before the type error text.
        expect(get("/user").param("name", "a").param("age", "abc"), "501013", "年龄数据类型有误");
    }

    @Test
    void unreadableBodyIsPrefixedWithLabelOnlyForWrongType() throws Exception {
        expect(json(post("/user"), "{\"name\":\"a\",\"age\":\"abc\"}"), "501038", "年龄参数数据异常");
        // Truncated JSON is not a type mismatch, so no field label is added.
        expect(json(post("/user"), "{\"name\":\"a\","), "501038", "参数数据异常");
    }

    @Test
    void otherExceptionGives999999() throws Exception {
        // Truncated JSON parsed in the controller is not a format error, so it falls through to
        // the catch-all code.
        expect(json(post("/parse"), "{\"name\":\"a\","), "999999", "系统异常");
    }
}
