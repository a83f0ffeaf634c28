/*
 * Drives the alarm user controller through MockMvc. Users are created by posting the save form,
 * and their PKID is then read from DC_ALARM_USER by name. The tests cover the filtered page, the
 * add and edit forms, update, delete, the department tree JSON, mail address lookup through the
 * service, and a lookup of organisation users by id.
 */
package ths.project.datacenter.commutils.web.alarm;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.jayway.jsonpath.JsonPath;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.commutils.WebTestBase;
import ths.project.datacenter.commutils.web.alarm.service.AlarmUserService;

public class AlarmUserTest extends WebTestBase {
	@Autowired
	private AlarmUserService service;

	/**
	 * Every save puts the user in department code D9 and expects the plain body "success". The
	 * PKID lookup by name throws if the name matches zero rows or more than one.
	 */
	private String save(String name, String email) throws Exception {
		mvc.perform(post("/alarm/user/sendUserManageSave").param("USER_NAME", name).param("EMAIL", email)
				.param("DEPT_CODE", "D9").param("DEPT_NAME", "告警组")).andExpect(content().string("success"));
		return jdbc.queryForObject("SELECT PKID FROM DC_ALARM_USER WHERE USER_NAME = ?", String.class, name);
	}

	@Test
	public void addListEditUpdateDelete() throws Exception {
		String pkid = save("王五", "wangwu@example.com");
		save("赵六", "zhaoliu@example.com");
		// The filter is one character of the first user's name. A total of 1 shows the match is by
		// part of the name, and the second user, who lacks that character, is left out.
		Paging<?> page = (Paging<?>) mvc.perform(get("/alarm/user/sendUserManageList").param("USER_NAME", "王"))
				.andReturn().getRequest().getAttribute("pageInfo");
		assertEquals(1, page.getTotal());
		assertEquals("王五", ((Map<?, ?>) page.getList().get(0)).get("USER_NAME"));

		// Without PKID the form carries the add title. With a PKID it loads that row into the user
		// attribute under the edit title.
		mvc.perform(get("/alarm/user/sendUserManageAddOrUpate")).andExpect(request().attribute("title", "添加用户"));
		Map<?, ?> user = (Map<?, ?>) mvc.perform(get("/alarm/user/sendUserManageAddOrUpate").param("PKID", pkid))
				.andExpect(request().attribute("title", "编辑用户")).andReturn().getRequest().getAttribute("user");
		assertEquals("wangwu@example.com", user.get("EMAIL"));

		// A post that carries a PKID updates that row rather than inserting, and the department
		// fields are left out here.
		mvc.perform(post("/alarm/user/sendUserManageSave").param("PKID", pkid).param("USER_NAME", "王五")
				.param("EMAIL", "w5@example.com")).andExpect(content().string("success"));
		assertEquals("w5@example.com", jdbc.queryForObject("SELECT EMAIL FROM DC_ALARM_USER WHERE PKID = ?", String.class, pkid));

		mvc.perform(post("/alarm/user/sendUserManageDel").param("PKID", pkid)).andExpect(content().string("success"));
		// Deletion is checked by counting rows for the PKID, which must be zero.
		assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM DC_ALARM_USER WHERE PKID = ?", Integer.class, pkid));
	}

	@Test
	public void treeAndMailAddresses() throws Exception {
		// The third user is saved with an empty email so the address lookup can be checked against
		// it.
		String a = save("钱七", "qianqi@example.com"), b = save("孙八", "sunba@example.com"), c = save("周九", "");
		String tree = (String) mvc.perform(get("/alarm/user/alarmUserTree")).andReturn().getRequest().getAttribute("treeData");
		// In the tree each department is a node whose id is its code, and each user node points to
		// it through pId. JsonPath filters return lists, hence asList.
		assertEquals(Arrays.asList("告警组"), JsonPath.read(tree, "$[?(@.id == 'D9')].name"));
		assertEquals(Arrays.asList("D9"), JsonPath.read(tree, "$[?(@.id == '" + a + "')].pId"));
		// The ids are joined by commas. The test expects the empty email to yield no address, and
		// compares sets because the order is not fixed.
		Address[] ads = service.getUserAddressByUserIds(a + "," + b + "," + c);
		assertEquals(new HashSet<Address>(Arrays.asList(new InternetAddress("qianqi@example.com"), new InternetAddress("sunba@example.com"))),
				new HashSet<Address>(Arrays.asList(ads)));
	}

	@Test
	public void ouUserByIdAndEmptyId() throws Exception {
		// No row is saved for u1 in this test, yet its name and department come back as JSON. An
		// empty id must give an empty body rather than an error.
		mvc.perform(get("/alarm/user/searchOuUserInfo").param("id", "u1"))
				.andExpect(jsonPath("$.USER_NAME").value("张三")).andExpect(jsonPath("$.DEPT_CODE").value("D01"));
		mvc.perform(get("/alarm/user/searchOuUserInfo").param("id", "")).andExpect(content().string(""));
	}
}
