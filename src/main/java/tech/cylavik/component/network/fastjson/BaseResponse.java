package tech.cylavik.component.network.fastjson;

public class BaseResponse<T> {
    public int code;
    public String message;
    public T data;
}
