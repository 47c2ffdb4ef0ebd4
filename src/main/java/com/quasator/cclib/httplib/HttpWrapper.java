/*
 * Performs one HTTP request through HttpURLConnection and returns the body as text. The strategy's
 * charset both encodes the query parameters and decodes the response, so the two use the same
 * encoding. Any IOException, including an error status, is logged and turned into a null result,
 * and a connection that was opened is disconnected afterwards.
 */
package com.quasator.cclib.httplib;

import com.quasator.cclib.httplib.strategy.HttpRequestStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.log4j.Logger;

public class HttpWrapper {
    private static Logger logger = Logger.getLogger(HttpWrapper.class);
    private HttpRequestStrategy strategy;

    public enum HttpMethod {
        GET
    }

    public HttpWrapper(HttpRequestStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 发起请求，参数作为查询字符串
     * 
     * @param timeoutSeconds
     *            连接和读取的超时时间，单位为秒
     * @return 返回内容，失败时为null
     */
    public String retrieve(String url, HttpMethod method, Map<String, String> params, int timeoutSeconds) {
        HttpURLConnection conn = null;
        try {
            String charset = strategy.getCharset();
            String query = QueryStringUtil.createQueryString(params, charset);
            if (!query.isEmpty())
                url += (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method.name());
            // Seconds become milliseconds; HttpURLConnection treats 0 as no timeout.
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            // 状态码为4xx或5xx时抛出IOException
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
            in.close();
            // Bytes are gathered whole before decoding, so a multibyte character split across two
            // reads still decodes correctly.
            return out.toString(charset);
        } catch (IOException e) {
            logger.error("", e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
