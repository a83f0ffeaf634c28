/*
 * Sends a GET through httpclientutil after adding each map entry as a query parameter, and returns
 * the response text. Any failure is logged with the address and turns into null.
 */
package ths.project.util;

import java.util.Map;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;

/**
 * 调用外部接口
 */
public class ApiHandler {
	private final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * GET 请求，参数拼到地址上，返回响应文本；失败返回 null
	 */
	public String httpGet(String url, Map<String, Object> params) {
		try {
			URIBuilder builder = new URIBuilder(url);
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					// Values go through String.valueOf, so a null value is sent as the text
					// "null"; URIBuilder encodes each pair.
					builder.addParameter(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			return HttpClientUtil.get(HttpConfig.custom().url(builder.build().toString()));
		} catch (Exception e) {
			log.error("接口调用失败：" + url, e);
			return null;
		}
	}
}
