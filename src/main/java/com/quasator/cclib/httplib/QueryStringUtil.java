/*
 * Builds URL-encoded query strings from a map, joining key=value pairs with &.
 */
package com.quasator.cclib.httplib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class QueryStringUtil {
    /**
     * 生成查询字符串，如 k=v&k2=v2，以UTF-8编码
     */
    public static String createQueryString(Map<String, String> params) {
        try {
            return createQueryString(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String createQueryString(Map<String, String> params, String charset)
            throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Pair order follows the map's iteration order; an empty map yields an empty string.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            // URLEncoder turns a space into +, so value 中 a in UTF-8 becomes %E4%B8%AD+a.
            sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                    .append(URLEncoder.encode(e.getValue(), charset));
        }
        return sb.toString();
    }
}
