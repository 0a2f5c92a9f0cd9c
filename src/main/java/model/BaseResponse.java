package model;

/**
 * The staff login server's answer as JsonResponseWrapper rewrites it: code 0 is success, data holds
 * the server's whole answer.
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
