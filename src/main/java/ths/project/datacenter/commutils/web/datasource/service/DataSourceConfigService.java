/*
 * Backs data source management. Paged queries, single-row lookups, saves and deletes of data
 * source records and user assignments all run as named mapper statements through the inherited
 * dao, with SQLSPACE as the prefix. Write methods run in a transaction and throw when the row
 * count differs from what was submitted. testConnection opens and closes a JDBC connection built
 * from submitted settings. setResInfo stores an RSA key pair's parts in the session and request,
 * and decryptPwd later rebuilds the private key from the session, so setResInfo must run first in
 * the same session.
 */
package ths.project.datacenter.commutils.web.datasource.service;

import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

import ths.jdp.core.dao.base.Paging;
import ths.jdp.core.service.base.BaseService;
import ths.project.util.RSAUtil;

@Service
public class DataSourceConfigService extends BaseService {
	/**
	 * Namespace prefix for every mapper statement id used here; the statement name is appended
	 * directly, so the prefix must keep its trailing dot.
	 */
	private static final String SQLSPACE = "ths.project.datacenter.commutils.web.datasource.mapper.DataSourceConfigMapper.";

	/**
	 * 获取数据源列表
	 * 
	 * @param page
	 * @param param
	 * @return
	 */
	public Paging<Map<String, Object>> getDataSourceList(Paging<Map<String, Object>> page, Map<String, Object> param) {

		// Uses the same getDataSourceInfo statement as the single-row getDataSourceInfo method
		// below, but returns the result paged.
		return dao.list(page, param, SQLSPACE + "getDataSourceInfo");
	}
	/**
	 * 获取数据源分配用户列表
	 * 
	 * @param page
	 * @param param
	 * @return
	 */
	public Paging<Map<String, Object>> getDataSourceUserInfo(Paging<Map<String, Object>> page, Map<String, Object> param) {

		return dao.list(page, param, SQLSPACE + "getDataSourceUserInfo");
	}

	/**
	 * 获取数据源信息
	 * 
	 * @param param
	 * @return
	 */
	public Map<String, Object> getDataSourceInfo(Map<String, Object> param) {
		return dao.get(param, SQLSPACE + "getDataSourceInfo");
	}
	
	/**
	 * 判断传入数据源code是否已存在
	 * 
	 * @param param
	 * @return
	 */
	public Map<String,Object> getCheckByCode(Map<String, Object> param) {
		return dao.get(param, SQLSPACE + "getCheckByCode");
	}

	/**
	 * 保存或修改数据源信息
	 * 
	 * @param param
	 * @return
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public String saveOrModifyDataSource(Map<String, Object> param) throws Exception {
		String msg = "";
		// A missing key and an empty value both get a lowercase random UUID, so the statement
		// always receives a pkid; a pkid sent by the caller is passed through unchanged.
		if (!param.containsKey("pkid") || StringUtils.isEmpty(param.get("pkid"))) {
			param.put("pkid", UUID.randomUUID().toString().toLowerCase());
		}
		// Set on every call, overwriting any updatetime the caller sent.
		param.put("updatetime", new Date());
		// Only exactly one affected row counts as success; zero or several rows end in the
		// exception below.
		Integer rnum = dao.insert(param, SQLSPACE + "saveOrModifyDataSource");
		if (rnum == 1)
			msg = "success";
		else {
			msg = "error";
			throw new Exception("更新或插入失败！");
		}
		return msg;
	}

	/**
	 * 保存或修改数据源信息
	 * 
	 * @param paramList
	 * @return
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public String saveOrModifyDataSource(List<Map<String, Object>> paramList) throws Exception {
		String msg = "";
		// Unlike the single-map overload, pkid and updatetime are not filled in, so each map must
		// already carry them. Success needs the batch count to equal the list size; an empty list
		// succeeds only if the batch reports 0.
		Integer rnum = dao.batchInsert(SQLSPACE + "saveOrModifyDataSource", paramList);
		if (paramList.size() == rnum)
			msg = "success";
		else {
			msg = "error";
			throw new Exception("更新或插入失败！");
		}
		return msg;
	}

	/**
	 * 根据数据源PKID级联删除数据源与成员关系
	 * 
	 * @param param
	 * @return
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public Integer deleteDataSource(Map<String, Object> param) throws Exception {
		// The affected-row count is returned unchecked, so deleting nothing is not an error.
		Integer rnum = dao.delete(param, SQLSPACE + "deleteDatasouce");
		return rnum;
	}

	/**
	 * 测试链接
	 * 
	 * @param params
	 */
	public Map<String, Object> testConnection(Map<String, Object> params) throws Exception {
		Map<String, Object> result = new HashMap<String, Object>();
		Connection conn = null;
		try {
			// A missing key makes toString throw a NullPointerException, which the catch below
			// turns into a code 0 result carrying that exception's message.
			String driverClass = params.get("driverClass").toString();
			String url = params.get("jdbcUrl").toString();
			String user = params.get("user").toString();
			String password = params.get("password").toString();
			// The driver is created by reflection only to check that it accepts the URL; the
			// connection itself is obtained through DriverManager.
			Driver driver = (Driver) Class.forName(driverClass).newInstance();
			if (driver.acceptsURL(url)) {
				// The connection only proves the settings work; nothing is done with it before the
				// finally block closes it.
				conn = DriverManager.getConnection(url, user, password);
				result.put("code", 1);
				result.put("msg", "恭喜，连接成功!");
			} else {
				result.put("code", 0);
				result.put("msg", "对不起，连接失败!<br/> 数据库驱动与连接不匹配!");
			}
			driver = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			result.put("code", 0);
			result.put("msg", "对不起，连接失败:" + ex.getMessage());
		} finally {
			// Runs on success and failure alike; an SQLException from close reaches the caller,
			// since the method declares throws Exception.
			if (conn != null) {
				conn.close();
			}
		}
		return result;
	}
	/**
	 * 生成Session RSA密钥对
	 * @param request
	 */
	public void setResInfo(HttpServletRequest request) {
		HttpSession session = request.getSession();
		RSAUtil rsa = new RSAUtil();
		Map<String, Object> keyMap = rsa.createKey();
		RSAPublicKey publicKey = (RSAPublicKey) keyMap.get("publicKey");
		RSAPrivateKey privateKey = (RSAPrivateKey) keyMap.get("privateKey");
		// The value is token_ followed by a number from 0 to 9999, for example token_4821.
		session.setAttribute("data_source_param_token",
				"token_" + new SecureRandom().nextInt(10000));// 系统生成token
		// The session keeps the modulus in decimal for decryptPwd, while the request gets the
		// modulus and public exponent in hex for the page.
		session.setAttribute("modulus_10", publicKey.getModulus().toString());
		request.setAttribute("modulus_16",
				publicKey.getModulus().toString(16));
		request.setAttribute("exponent",
				publicKey.getPublicExponent().toString(16));
		// Stored in decimal next to modulus_10; decryptPwd needs both to rebuild the private key.
		session.setAttribute("private_exponent", privateKey
				.getPrivateExponent().toString());
	}
	/**
	 * 解密用户密码
	 * @param request
	 * @param param
	 * @return
	 */
	public Map<String, Object> decryptPwd(HttpServletRequest request, Map<String,Object> param) {
		HttpSession session = request.getSession();
		Map<String,Object> rdata = new HashMap<String,Object>();
		// All three values must be non-empty before decryption is tried; otherwise the result is
		// code 0 with a missing-parameter message.
		if (!StringUtils.isEmpty(session.getAttribute("modulus_10"))
				&& !StringUtils.isEmpty(session
						.getAttribute("private_exponent"))
				&& !StringUtils.isEmpty(param.get("password"))) {
			RSAUtil rsa = new RSAUtil();
			RSAPrivateKey prkey = RSAUtil.getPrivateKey(
					String.valueOf(session.getAttribute("modulus_10")),
					String.valueOf(session.getAttribute("private_exponent")));
			//解密密码
			try {
				// On success the map holds only code 1 and the plaintext password; any decryption
				// error becomes code 0 and is not rethrown.
				rdata.put("password", rsa.decrypttoStr(prkey,
						String.valueOf(param.get("password"))));
				rdata.put("code", 1);
			} catch (Exception e) {
				rdata.put("code", 0);
				rdata.put("msg", "密文转换失败");
			}
		} else {
			rdata.put("code", 0);
			rdata.put("msg", "密文参数不全!");
		}
		return rdata;
	}
	/**
	 * 保存用户与数据源关系
	 * 
	 * @param paramList
	 * @return
	 * @throws Exception
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public String saveDataSourceUser(List<Map<String, Object>> paramList) throws Exception {
		String msg = "";
		// Same all-or-nothing count check as the batch overload of saveOrModifyDataSource.
		Integer rnum = dao.batchInsert(SQLSPACE + "saveDataSourceUser", paramList);
		if (paramList.size() == rnum)
			msg = "success";
		else {
			msg = "error";
			throw new Exception("更新或插入失败！");
		}
		return msg;
	}
	/**
	 * 根据用户与数据源关系PKID删除数据
	 * 
	 * @param param
	 * @return
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public Integer deleteDataSourceUser(Map<String, Object> param) throws Exception {
		// As in deleteDataSource, the affected-row count is returned unchecked.
		Integer rnum = dao.delete(param, SQLSPACE + "deleteDataSourceUser");
		return rnum;
	}

}
