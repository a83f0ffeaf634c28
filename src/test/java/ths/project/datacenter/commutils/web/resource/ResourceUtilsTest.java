/*
 * Tests the resource catalog controller against fixture rows and the stub server at HOST. It
 * covers the catalog list and its child tree, dataset paging with the host in the model, lookup of
 * a single dataset, the signed-in user's URLs, and the report column tree built from each
 * dataset's report address.
 */
package ths.project.datacenter.commutils.web.resource;

import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

import ths.jdp.core.dao.base.Paging;
import ths.project.datacenter.commutils.WebTestBase;

public class ResourceUtilsTest extends WebTestBase {
	/**
	 * The stub's loopback address; the controller is expected to hand this value back as host and
	 * as the prefix of the manager URL.
	 */
	private static final String HOST = "http://127.0.0.1:" + System.getProperty("stub.port");

	@Test
	public void catalogPagesAndTree() throws Exception {
		List<?> lists = (List<?>) mvc.perform(get("/resourceutils/showlist")).andReturn().getModelAndView().getModel().get("lists");
		// The fixture holds three catalogs, and catalog c1 has two children.
		assertEquals(3, lists.size());
		mvc.perform(get("/resourceutils/catalogtree").param("id", "c1")).andExpect(jsonPath("$[*].name").value(is(Arrays.asList("空气", "水"))));
		mvc.perform(get("/resourceutils/data")).andExpect(view().name("/datacenter_commutils_core/resourceutils/resourceutils-data"));
		mvc.perform(get("/resourceutils/reportcolumntree").param("datasetid", "ds1")).andExpect(model().attribute("datasetid", "ds1"));
	}

	@Test
	public void datasetPage() throws Exception {
		// Page 2 of size 1 returns the second of the two datasets in c2, while total stays the
		// full count of 2.
		Paging<?> page = (Paging<?>) mvc.perform(get("/resourceutils/datasetlist").param("catalogid", "c2").param("pageNum", "2")
				.param("pageSize", "1")).andExpect(model().attribute("host", HOST)).andReturn().getModelAndView().getModel().get("pageInfo");
		assertEquals(2, page.getTotal());
		assertEquals("空气月报", ((java.util.Map<?, ?>) page.getList().get(0)).get("DATASETNAME"));
		mvc.perform(get("/resourceutils/getDataset").param("datasetid", "ds3")).andExpect(jsonPath("$.DATASETNAME").value("水质周报"));
	}

	@Test
	public void urlsOfTheSignedInUser() throws Exception {
		signIn("zhangsan");
		// The URL list is filtered by the signed-in login, so an unknown login gives an empty
		// array rather than an error.
		mvc.perform(get("/resourceutils/ishaveurl")).andExpect(jsonPath("$[0].USERID").value("zhangsan"));
		signIn("nobody");
		mvc.perform(get("/resourceutils/ishaveurl")).andExpect(content().string("[]"));
		mvc.perform(get("/resourceutils/ishaveurl_manager")).andExpect(content().string(HOST + "/dcp/manager"));
	}

	private ResultActions columns(String datasetid) throws Exception {
		return mvc.perform(get("/resourceutils/getDataSetReportColumns").param("datasetid", datasetid));
	}

	@Test
	public void reportColumnsForEachFormOfReportUrl() throws Exception {
		// relative with xmlname
		columns("ds1").andExpect(jsonPath("$[0].name").value("空气日报")).andExpect(jsonPath("$[0].pId").doesNotExist())
				.andExpect(jsonPath("$[1:].name").value(is(Arrays.asList("AQI【空气质量指数】", "PM25【细颗粒物】"))))
				.andExpect(jsonPath("$[1].pId").value("ds1"));
		// carried in funcurl
		columns("ds2").andExpect(jsonPath("$[1:].id").value(is(Collections.singletonList("AQI"))));
		// absolute: the report service at its own root
		columns("ds3").andExpect(jsonPath("$[1:].id").value(is(Collections.singletonList("COD"))));
		// no report_url
		columns("ds4").andExpect(content().string("[]"));
	}
}
