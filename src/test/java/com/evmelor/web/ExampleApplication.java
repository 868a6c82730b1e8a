/*
 * Spring Boot test application whose endpoints each trigger one kind of failure. The failures are
 * a thrown business exception, bean validation on a JSON body or on a request parameter, type
 * errors when binding query parameters, and Jackson parsing inside the controller.
 */
package com.evmelor.web;

import com.evmelor.common.exception.TadianException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例应用: 在 Spring MVC 中承载 GlobalExceptionHandler, 每个接口抛出它处理的一类异常
 */
@Validated
@RestController
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Throws with whatever query values arrive; either value is null when its parameter is absent.
     */
    @GetMapping("/biz")
    public String biz(String code, String msg) {
        throw new TadianException(code, msg);
    }

    @PostMapping("/user")
    public User createUser(@Valid @RequestBody User user) {
        return user;
    }

    @GetMapping("/user")
    public User queryUser(User user) {
        return user;
    }

    @GetMapping("/page")
    public int page(@RequestParam @Min(value = 1, message = "页码不能小于1") int page) {
        return page;
    }

    /**
     * A fresh ObjectMapper parses the body here, so Jackson errors are thrown from the controller
     * rather than while Spring reads the request body.
     */
    @PostMapping("/parse")
    public User parse(@RequestBody String body) throws IOException {
        return new ObjectMapper().readValue(body, User.class);
    }

    public static class User {

        @NotBlank(message = "姓名不能为空")
        @ApiModelProperty("姓名")
        private String name;

        /**
         * Integer rather than int, so an absent age binds as null.
         */
        @ApiModelProperty("年龄")
        private Integer age;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }
}
