/*
 * Decides what the CAS-signed-in user may see. Admins are the login names listed in the
 * dc.authority.admins setting; every other user is limited to the region codes that a MyBatis
 * statement returns for their login.
 */
package ths.project.datacenter.authority;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jasig.cas.client.util.AssertionHolder;
import org.springframework.stereotype.Component;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.service.base.BaseService;

/**
 * 当前 CAS 登录用户的权限：管理员为配置 dc.authority.admins 中的登录名
 */
@Component
public class AuthorityHandle extends BaseService {

	private String getLoginName() {
		return AssertionHolder.getAssertion().getPrincipal().getName();
	}

	private boolean isAdmin() {
		String admins = String.valueOf(PropertyConfigure.getProperty("dc.authority.admins"));
		// Splits on runs of commas, so "a,,b" gives a and b, but spaces are kept, so "a, b" gives
		// " b". An absent setting becomes the text "null".
		return Arrays.asList(admins.split("[,]{1,}")).contains(getLoginName());
	}

	/**
	 * 数据源查询的权限条件：登录名与是否管理员
	 */
	public Map<String, Object> getValidAdmin() {
		Map<String, Object> rmap = new HashMap<String, Object>();
		rmap.put("valid_login_name", getLoginName());
		rmap.put("valid_admin", isAdmin());
		return rmap;
	}

	/**
	 * 地区树权限条件：管理员为空，其他用户限定在授权的地区编码内
	 */
	public String dataFilterByTree(String column) {
		if (isAdmin()) {
			return "";
		}
		List<String> codes = dao.list(getLoginName(), "ths.project.datacenter.authority.AuthorityMapper.getRegionCodes");
		// A user with no granted regions gets "1=0", a condition that matches no row, instead of
		// an empty IN list.
		if (codes.isEmpty()) {
			return "1=0";
		}
		// Example: codes 110000 and 120000 with column R give R IN ('110000','120000'). Any single
		// quote inside a code is doubled, and the trailing comma is cut before the closing
		// bracket.
		StringBuilder sql = new StringBuilder(column).append(" IN (");
		for (String code : codes) {
			sql.append('\'').append(code.replace("'", "''")).append("',");
		}
		return sql.deleteCharAt(sql.length() - 1).append(')').toString();
	}
}
