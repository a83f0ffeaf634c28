package ths.project.util;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.arronlong.httpclientutil.HttpClientUtil;
import com.arronlong.httpclientutil.common.HttpConfig;
import com.arronlong.httpclientutil.exception.HttpProcessException;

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
			return HttpClientUtil.get(HttpConfig.custom().url(url).map(params));
		} catch (HttpProcessException e) {
			log.error("接口调用失败：" + url, e);
			return null;
		}
	}
}
