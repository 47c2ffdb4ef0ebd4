/*
 * Contract for a queued HTTP job: it names the URL, parameters and charset strategy, checks itself
 * before the request and receives the response text afterwards, with each hook reporting success
 * as a boolean.
 */
package com.quasator.cclib.httplib.pool;

import com.quasator.cclib.httplib.strategy.HttpRequestStrategy;

import java.util.Map;

public interface HttpTask {
    /**
     * 返回URL地址
     */
    public String getURLAddress();

    /**
     * 返回请求参数，作为查询字符串发送
     */
    public Map<String, String> getRequestParamMap();

    /**
     * 在发起http请求前的处理，如检查传入的参数
     * 
     * @return 成功为true，失败为false
     */
    public boolean hookBeforeHttpAction();

    /**
     * 返回发起http请求的方式，如编码
     */
    public HttpRequestStrategy getStrategy();

    /**
     * 在http请求后的处理，比如，可能对返回结果进行处理
     * 
     * @return 成功为true，失败为false
     */
    public boolean hookAfterHttpAction(String response, HttpRequestStrategy strategy, String url);
}
