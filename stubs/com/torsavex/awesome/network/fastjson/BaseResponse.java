package com.torsavex.awesome.network.fastjson;

/**
 * Stand-in until issue 3 (Base services) brings the real one: the server's envelope, code 0 for
 * success.
 */
public class BaseResponse<T> {
    public int code;
    public T data;
}
