/*
 * Holds the charset used to encode parameters and decode responses.
 */
package com.quasator.cclib.httplib.strategy;

/**
 * 发起http请求的方式
 */
public class HttpRequestStrategy {
    /** 参数编码和返回内容解码所用的字符集 */
    private String charset;

    /**
     * With no argument UTF-8 is used.
     */
    public HttpRequestStrategy() {
        this("UTF-8");
    }

    public HttpRequestStrategy(String charset) {
        this.charset = charset;
    }

    public String getCharset() {
        return charset;
    }
}
