/*
 * Parses query parameters out of address strings, and cuts an address down to its scheme,
 * authority and first path segment.
 */
package ths.project.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UrlUtil {

	/**
	 * 地址中的参数
	 */
	public static Map<String, String> URLRequest(String url) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start >= 0) {
			for (String pair : url.substring(start + 1).split("&")) {
				// The limit of 2 keeps any = that sits inside a value. Pairs without = are
				// dropped, only values are decoded, and a repeated key keeps its last value.
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
		}
		return map;
	}

	/**
	 * 参数 funcurl 所带地址中的参数
	 */
	public static Map<String, String> URLRequestTow(String url) throws UnsupportedEncodingException {
		// The decoded funcurl value is parsed a second time; when funcurl is absent the inner call
		// gets null and throws NullPointerException.
		return URLRequest(URLRequest(url).get("funcurl"));
	}

	/**
	 * 地址的工程根地址：协议、主机、端口与第一级路径
	 */
	public static String getProRootUrl(String url) {
		URI uri = URI.create(url);
		String path = uri.getRawPath();
		int end = path.indexOf('/', 1);
		return uri.getScheme() + "://" + uri.getRawAuthority() + (end > 0 ? path.substring(0, end) : "");
	}
}
