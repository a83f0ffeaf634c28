/*
 * Tests the data source controller, whose paths are the prefix URL followed by an action name.
 * Saving follows the page's handshake: opening the form stores a token in the session and exposes
 * the public key's hex modulus and exponent, and the password is then posted as hex ciphertext for
 * the controller to decrypt with the key it kept. Further tests cover uniqueness of codes,
 * connection probing, per-user grants that limit the list, settings passed to the list view, and
 * the import from the metadata service.
 */
package ths.project.datacenter.commutils.web.datasource;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import ths.jdp.core.context.PropertyConfigure;
import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.commutils.WebTestBase;

public class DataSourceConfigTest extends WebTestBase {
	/**
	 * Ends in "!" so each request adds only the action name, as in URL + "showlist".
	 */
	private static final String URL = "/datasource/data-source-config!";
	/**
	 * These four are reset by every openForm call. Later posts must send this same session so the
	 * controller finds the token and private key it stored.
	 */
	private MockHttpSession session;
	private String token;
	private String modulus;
	private String exponent;

	/** opens the add/edit form as the page does: a key pair and a token in the session */
	private MvcResult openForm(String pkid) throws Exception {
		MvcResult result = mvc.perform(get(URL + "showaddoredit").param("pkid", pkid)).andReturn();
		MockHttpServletRequest req = result.getRequest();
		session = (MockHttpSession) req.getSession();
		token = (String) session.getAttribute("data_source_param_token");
		modulus = (String) req.getAttribute("modulus_16");
		exponent = (String) req.getAttribute("exponent");
		return result;
	}

	/** textbook RSA over the password's UTF-8 bytes, as hex: what the page sends */
	private String encrypt(String password) {
		// Signum 1 keeps the number positive even when the first byte is 0x80 or above.
		// toString(16) gives hex without leading zeros, matching what RSAUtil.decrypttoStr parses.
		return new BigInteger(1, password.getBytes(StandardCharsets.UTF_8))
				.modPow(new BigInteger(exponent, 16), new BigInteger(modulus, 16)).toString(16);
	}

	private String save(String code) throws Exception {
		// An empty pkid opens the add form and gives a fresh token and key pair.
		openForm("");
		mvc.perform(post(URL + "savedatasource").session(session).param("data_source_param_token", token)
				.param("datasourcecode", code).param("datasourcename", "库" + code).param("dirverclass", "org.h2.Driver")
				.param("jdbcurl", "jdbc:h2:mem:" + code).param("username", "sa").param("password", encrypt("密码1")))
				.andExpect(jsonPath("$.code").value(1));
		return jdbc.queryForObject("SELECT PKID FROM DC_DATASOURCE WHERE DATASOURCECODE = ?", String.class, code);
	}

	private long listTotal() throws Exception {
		return ((Paging<?>) mvc.perform(get(URL + "showlist")).andReturn().getModelAndView().getModel().get("pageInfo")).getTotal();
	}

	@Test
	public void saveDecryptsPasswordAndEditUpdates() throws Exception {
		String pkid = save("ds_save");
		// Finding the plain password in the table shows that the controller decrypts it before
		// storing.
		assertEquals("密码1", jdbc.queryForObject("SELECT PASSWORD FROM DC_DATASOURCE WHERE PKID = ?", String.class, pkid));
		Map<?, ?> rdata = (Map<?, ?>) openForm(pkid).getModelAndView().getModel().get("rdata");
		assertEquals("库ds_save", rdata.get("DATASOURCENAME"));
		// The edit post leaves out the driver, URL and username; only the name change is checked.
		mvc.perform(post(URL + "savedatasource").session(session).param("data_source_param_token", token).param("pkid", pkid)
				.param("datasourcecode", "ds_save").param("datasourcename", "改名").param("password", encrypt("p2")))
				.andExpect(jsonPath("$.code").value(1));
		assertEquals("改名", jdbc.queryForObject("SELECT DATASOURCENAME FROM DC_DATASOURCE WHERE PKID = ?", String.class, pkid));
	}

	@Test
	public void saveRefusesWrongTokenAndBadCipher() throws Exception {
		openForm("");
		// A token that differs from the session's gives code 0. The two later posts reuse the
		// session's token, so their messages come from the cipher checks: text that is not hex,
		// then no password at all.
		mvc.perform(post(URL + "savedatasource").session(session).param("data_source_param_token", "token_x")
				.param("password", encrypt("p"))).andExpect(jsonPath("$.code").value(0));
		mvc.perform(post(URL + "savedatasource").session(session).param("data_source_param_token", token)
				.param("password", "not-hex")).andExpect(jsonPath("$.msg").value("密文转换失败"));
		mvc.perform(post(URL + "savedatasource").session(session).param("data_source_param_token", token))
				.andExpect(jsonPath("$.msg").value("密文参数不全!"));
	}

	@Test
	public void checkCode() throws Exception {
		String pkid = save("ds_check");
		// An existing code is "error" unless the pkid sent is the row that owns it, as when
		// editing; an unused code is "success".
		mvc.perform(post(URL + "checkcode").param("datasourcecode", "ds_check")).andExpect(content().string("error"));
		mvc.perform(post(URL + "checkcode").param("datasourcecode", "ds_check").param("pkid", pkid)).andExpect(content().string("success"));
		mvc.perform(post(URL + "checkcode").param("datasourcecode", "ds_new")).andExpect(content().string("success"));
	}

	@Test
	public void testConnection() throws Exception {
		openForm("");
		// The parameter names differ from the save form. An H2 mem URL connects because H2 creates
		// in-memory databases on demand, while IFEXISTS=TRUE on a missing file path refuses,
		// giving code 0.
		mvc.perform(post(URL + "testconnection").session(session).param("driverClass", "org.h2.Driver")
				.param("jdbcUrl", "jdbc:h2:mem:probe").param("user", "sa").param("password", encrypt("pw")))
				.andExpect(jsonPath("$.code").value(1)).andExpect(jsonPath("$.msg").value("恭喜，连接成功!"));
		mvc.perform(post(URL + "testconnection").session(session).param("driverClass", "org.h2.Driver")
				.param("jdbcUrl", "jdbc:h2:./no/such/dir;IFEXISTS=TRUE").param("user", "sa").param("password", encrypt("pw")))
				.andExpect(jsonPath("$.code").value(0));
	}

	@Test
	public void grantsLimitWhatAUserSeesAndGoWithTheDatasource() throws Exception {
		String pkid = save("ds_grant");
		// The admin's total before any grant, which the test expects to stay the same after
		// granting.
		long all = listTotal();
		signIn("lisi");
		// A non-admin with no grants sees no data sources.
		assertEquals(0, listTotal());
		signIn("admin");
		// loginNames and userNames are parallel comma lists. Granting again to a login that
		// already holds this data source gives code 0.
		mvc.perform(post(URL + "saveDataSourceUser").param("datasource_id", pkid).param("loginNames", "lisi,wangwu")
				.param("userNames", "李四,王五")).andExpect(jsonPath("$.code").value(1));
		mvc.perform(post(URL + "saveDataSourceUser").param("datasource_id", pkid).param("loginNames", "lisi"))
				.andExpect(jsonPath("$.code").value(0));
		Paging<?> users = (Paging<?>) mvc.perform(get(URL + "showAuthorize").param("pkid", pkid))
				.andExpect(model().attributeExists("datasource")).andReturn().getModelAndView().getModel().get("pageInfo");
		assertEquals(2, users.getTotal());
		signIn("lisi");
		// After the grant the non-admin sees exactly this one data source.
		assertEquals(1, listTotal());
		signIn("admin");
		assertEquals(all, listTotal());

		String grant = jdbc.queryForObject("SELECT DATASOURCEUSER_ID FROM DC_DATASOURCE_USER WHERE LOGIN_NAME = 'wangwu'", String.class);
		mvc.perform(post(URL + "deleteDataSourceUser").param("id", grant)).andExpect(content().string("success"));
		// Deleting the data source also removes its remaining grants. Deleting the same id again,
		// or an empty id, answers "error".
		mvc.perform(post(URL + "deletedatasource").param("id", pkid)).andExpect(content().string("success"));
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM DC_DATASOURCE_USER WHERE DATASOURCE_ID = ?", Integer.class, pkid));
		mvc.perform(post(URL + "deletedatasource").param("id", pkid)).andExpect(content().string("error"));
		mvc.perform(post(URL + "deletedatasource").param("id", "")).andExpect(content().string("error"));
	}

	@Test
	public void showListPassesMetaAndDeleteSettings() throws Exception {
		// Writes into the static settings map shared with PropertyConfigure, so the controller
		// sees the value during the request. The finally sets it to the empty string, which the
		// last request shows is treated as unset.
		Map<String, Object> settings = PropertyConfigure.getCtxPropertiesMap();
		settings.put("dcp.public.api.datasource.delete", "http://example.invalid/delete");
		try {
			mvc.perform(get(URL + "showlist")).andExpect(model().attribute("show_meta", "1"))
					.andExpect(model().attribute("dc_datasource_delete", "http://example.invalid/delete"));
		} finally {
			settings.put("dcp.public.api.datasource.delete", "");
		}
		mvc.perform(get(URL + "showlist")).andExpect(model().attributeDoesNotExist("dc_datasource_delete"));
	}

	@Test
	public void importMetaDataSourcesNamesDuplicates() throws Exception {
		// The import reads data sources from the metadata service set in jdp.meta.api.clienturl. A
		// second import reports the names already present inside 【】, joined by 、.
		mvc.perform(post(URL + "saveMetaDataSource")).andExpect(jsonPath("$.code").value(1))
				.andExpect(jsonPath("$.msg").value("【元数据】数据源同步成功！"));
		assertEquals("jdbc:h2:mem:monitor", jdbc.queryForObject("SELECT JDBCURL FROM DC_DATASOURCE WHERE DATASOURCENAME = '监测库'", String.class));
		mvc.perform(post(URL + "saveMetaDataSource")).andExpect(jsonPath("$.msg").value("【元数据】数据源同步成功！其中【元数据库、监测库】重复."));

		Map<String, Object> settings = PropertyConfigure.getCtxPropertiesMap();
		// Map.put returns the prior value, which is kept so the finally can restore it. The new
		// address is one where the test expects the connection to fail, giving code 0.
		Object metaUrl = settings.put("jdp.meta.api.clienturl", "http://127.0.0.1:1");
		try {
			mvc.perform(post(URL + "saveMetaDataSource")).andExpect(jsonPath("$.code").value(0))
					.andExpect(jsonPath("$.msg").value("导入失败！原因：【元数据】接口连失败"));
		} finally {
			settings.put("jdp.meta.api.clienturl", metaUrl);
		}
	}
}
