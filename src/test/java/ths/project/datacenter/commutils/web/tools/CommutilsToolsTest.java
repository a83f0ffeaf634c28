/*
 * Tests the tree and dictionary rule tools. Before each test, fixed rows for regions, region
 * grants, trades, systems and dictionary rules are merged into H2. The tests then request showtree
 * for each tree type, check the rule strings and SQL that the service builds, and read tag trees
 * from the stub server.
 */
package ths.project.datacenter.commutils.web.tools;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

import ths.project.datacenter.commutils.web.tools.service.CommutilsToolsService;
import ths.project.datacenter.commutils.WebTestBase;

public class CommutilsToolsTest extends WebTestBase {
	private static final String URL = "/tools/commutils-tools/";
	@Autowired
	private CommutilsToolsService service;

	@Before
	public void rows() {
		// MERGE updates a row whose key already exists, so running this before every test leaves
		// one copy of each row.
		jdbc.update("MERGE INTO DC_REGION VALUES ('110000', NULL, '北京市'), ('110100', '110000', '市辖区'), ('120000', NULL, '天津市')");
		// Grants only region 120000 to a login that is not an admin.
		jdbc.update("MERGE INTO DC_AUTHORITY_REGION VALUES ('lisi', '120000')");
		jdbc.update("MERGE INTO DC_TRADE VALUES ('C', NULL, '制造业')");
		jdbc.update("MERGE INTO DC_WSYSTEM VALUES ('S1', NULL, '监测系统')");
		// The last column is the active flag: R3 is inactive, and the tests expect it to be left
		// out of both the tree and the rules.
		jdbc.update("MERGE INTO DC_DICTIONARY VALUES ('R1', NULL, '有限公司', 'DeleteRule', '1'), ('R2', NULL, '集团', 'DeleteRule', '1'),"
				+ " ('R3', NULL, '停用', 'DeleteRule', '0'), ('M1', NULL, '%', 'MatchRule', '1')");
	}

	private ResultActions tree(String type, String dvalue) throws Exception {
		return mvc.perform(get(URL + "showtree").param("treetype", type).param("dvalue", dvalue));
	}

	@Test
	public void regionTreeFollowsAuthorityAndMarksDvalue() throws Exception {
		// Even with authority_sql set to 1=0, the admin still gets all three regions, so the test
		// expects that condition not to be applied as sent.
		mvc.perform(get(URL + "showtree").param("treetype", "region").param("authority_flag", "1").param("authority_sql", "1=0"))
				.andExpect(jsonPath("$[*].id").value(is(Arrays.asList("110000", "110100", "120000"))));
		// dvalue marks the matching node as checked, and other nodes carry no checked key. A
		// region with children gets isParent, and a child points to its parent's code through pId.
		tree("region", "110100").andExpect(jsonPath("$[*].id").value(is(Arrays.asList("110000", "110100", "120000"))))
				.andExpect(jsonPath("$[0].isParent").value(true)).andExpect(jsonPath("$[1].pId").value("110000"))
				.andExpect(jsonPath("$[1].checked").value(true)).andExpect(jsonPath("$[0].checked").doesNotExist());
		signIn("lisi");
		// The granted login sees only its granted region, matching
		// AuthorityHandle.dataFilterByTree. A login with no grants gets the 1=0 condition and an
		// empty tree.
		tree("region", "").andExpect(jsonPath("$[*].name").value(is(Collections.singletonList("天津市"))));
		signIn("nobody");
		tree("region", "").andExpect(jsonPath("$").isEmpty());
	}

	@Test
	public void tradeDictionaryAndSystemTrees() throws Exception {
		tree("trade", "").andExpect(jsonPath("$[0].name").value("制造业"));
		// dvalue C26,B does not check node C, so the match is on whole codes and not on prefixes.
		tree("trade", "C26,B").andExpect(jsonPath("$[0].checked").doesNotExist());
		// Only active dictionary rows appear, in id order.
		tree("dictionary", "").andExpect(jsonPath("$[*].id").value(is(Arrays.asList("M1", "R1", "R2"))));
		// A wsystem node named in dvalue comes back with expandFlag set.
		tree("wsystem", "S1").andExpect(jsonPath("$[0].name").value("监测系统")).andExpect(jsonPath("$[0].expandFlag").value(true));
		// An unknown tree type gives an empty array rather than an error.
		tree("other", "").andExpect(jsonPath("$").isEmpty());
	}

	@Test
	public void dictionaryRules() {
		// Trims the text and removes every occurrence of each active DeleteRule word: both copies
		// of the company suffix and the group word go, leaving the core name.
		assertEquals("某某科技", service.getKeyWordSift("  集团某某科技有限公司有限公司 "));
		// Builds one condition per prefix of the active rules in id order: plain equality, then
		// both sides wrapped in replace for R1, then wrapped again for R2. An empty first column
		// gives no conditions.
		assertEquals(Arrays.asList("a=b", "replace(a,'有限公司','')=replace(b,'有限公司','')",
				"replace(replace(a,'有限公司',''),'集团','')=replace(replace(b,'有限公司',''),'集团','')"),
				service.getSqlReplaceSplit("a", "b"));
		assertEquals(Collections.emptyList(), service.getSqlReplaceSplit("", "b"));
		// Returns the values of active rows of the given type; a null type gives an empty list.
		assertEquals(Collections.singletonList("%"), service.getSqlMatchQuery("MatchRule"));
		assertEquals(Collections.emptyList(), service.getSqlMatchQuery(null));
	}

	@Test
	public void tagTreeAsListOrDataObject() throws Exception {
		String stub = "http://127.0.0.1:" + System.getProperty("stub.port");
		// Inside serverUrl, $ stands between the tag service's own parameters, and the pid after
		// it comes back as each node's pId.
		mvc.perform(get(URL + "showtagtree").param("serverUrl", stub + "/ws/tag/tree?topic=t1$pid=g1"))
				.andExpect(jsonPath("$[*].name").value(is(Collections.singletonList("化工"))))
				.andExpect(jsonPath("$[0].pId").value("g1"));
		// The tags endpoint answers in the data-object form named by the test and gives two nodes.
		mvc.perform(get(URL + "showtagtree").param("serverUrl", stub + "/ws/tag/tags?topic=t2"))
				.andExpect(jsonPath("$[*].id").value(is(Arrays.asList("g3", "g4"))));
		// With no serverUrl the reply is an empty array.
		mvc.perform(get(URL + "showtagtree")).andExpect(jsonPath("$").isEmpty());
		// The same stub reached as localhost and without topic is expected to give a 500.
		mvc.perform(get(URL + "showtagtree").param("serverUrl", "http://localhost:" + System.getProperty("stub.port") + "/ws/tag/tree"))
				.andExpect(status().isInternalServerError());
	}

	@Test
	public void tagThemes() throws Exception {
		// Each theme carries a data array of tags, and the test expects the named tag among them.
		mvc.perform(get(URL + "getTagThemes")).andExpect(jsonPath("$[0].data[*].name", hasItem("环境信用")));
	}
}
