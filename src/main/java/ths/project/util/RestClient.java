/*
 * Calls REST endpoints through one RestTemplate and picks values out of the JSON replies with
 * JsonPath. Every fetch except getRestString goes through read, which sends the parameters as form
 * fields and applies the path to the response text. getRestPage adds the paging fields before read
 * and copies total and list from the reply into the caller's Paging.
 */
package ths.project.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import com.jayway.jsonpath.JsonPath;

import ths.jdp.core.dao.base.Paging;

/**
 * 基于 RestTemplate 调用 REST 接口，响应按 JsonPath 读取
 */
@Component
public class RestClient {
	private final RestTemplate restTemplate = new RestTemplate();

	/**
	 * 把参数拼到以 ? 结尾的地址上
	 */
	public String getMethodGetUrl(String url, Map<String, ?> param) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, ?> entry : param.entrySet()) {
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
		}
		return sb.toString();
	}

	public String getRestString(String url) {
		// Passing a URI skips RestTemplate's {} variable expansion and its re-encoding, and
		// URI.create throws IllegalArgumentException on text that is not already a legal URI.
		return restTemplate.getForObject(URI.create(url), String.class);
	}

	public List<Map<String, Object>> getRest(String url) {
		return read(url, null, HttpMethod.GET, "$");
	}

	public Map<String, Object> getRestMap(String url, Map<String, ?> params, HttpMethod method) {
		return read(url, params, method, "$");
	}

	public List<Map<String, Object>> getRestList(String url, Map<String, ?> params, HttpMethod method, String jsonPath) {
		return read(url, params, method, jsonPath);
	}

	/**
	 * 分页查询：提交 pageNum、pageSize，响应为 {total, list}
	 */
	public Paging<Map<String, Object>> getRestPage(Paging<Map<String, Object>> page, String url,
			Map<String, String> param, HttpMethod method) {
		Map<String, Object> form = new HashMap<String, Object>(param);
		form.put("pageNum", page.getPageNum());
		form.put("pageSize", page.getPageSize());
		Map<String, Object> rmap = read(url, form, method, "$");
		// The reply must carry a numeric total; a missing total throws NullPointerException.
		page.setTotal(((Number) rmap.get("total")).longValue());
		page.setList(JsonPath.<List<Map<String, Object>>>read(rmap, "$.list"));
		return page;
	}

	private <T> T read(String url, Map<String, ?> params, HttpMethod method, String jsonPath) {
		MultiValueMap<String, String> form = new LinkedMultiValueMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				form.add(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		// With no parameters the request has no body. Otherwise the values are sent as
		// String.valueOf form fields, for any HTTP method.
		HttpEntity<?> entity = form.isEmpty() ? null : new HttpEntity<Object>(form, null);
		String body = restTemplate.exchange(URI.create(url), method, entity, String.class).getBody();
		// The JsonPath result is cast unchecked to the caller's type, so a path that yields
		// another shape fails with ClassCastException at the caller.
		return JsonPath.read(body, jsonPath);
	}
}
