/*
 * Generic answer holder. The type parameter fixes what data holds, for example
 * BaseResponse<String>, and the public fields and their getters and setters expose the same three
 * values.
 */
package com.torsavex.awesome.network.fastjson;

/**
 * The servers' answer wrapper: code 200 is success, data holds the payload.
 */
public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
