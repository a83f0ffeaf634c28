/*
 * Checks the generic redirect page controller. _redirect names the view, and _pty_pm lists setting
 * keys whose values reach the model under names with dots turned to underscores. Other request
 * parameters pass through as model attributes. A missing target or one with the redirect: prefix
 * gives the 500 error view with the exception in the model.
 */
package ths.project.datacenter.commutils.web.redirect;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;

import ths.project.datacenter.commutils.WebTestBase;

public class RedirectPageControllerTest extends WebTestBase {
	private static final String URL = "/common/redirect/redirect-page/showredirect";

	@Test
	public void rendersTheViewWithSettingsAndParameters() throws Exception {
		// jdbc.url is asked for, but the test expects no jdbc_url attribute. The
		// jdp.ou.api.context key comes back as the stub's loopback address.
		mvc.perform(get(URL).param("_redirect", "datacenter_commutils_core/resourceutils/resourceutils-data")
				.param("_pty_pm", "jdbc.url,jdp.ou.api.context").param("datasetid", "ds1"))
				.andExpect(view().name("datacenter_commutils_core/resourceutils/resourceutils-data"))
				.andExpect(model().attributeDoesNotExist("jdbc_url"))
				.andExpect(model().attribute("jdp_ou_api_context", "http://127.0.0.1:" + System.getProperty("stub.port")))
				.andExpect(model().attribute("datasetid", "ds1"));
	}

	@Test
	public void withoutOrWithForeignRedirectRendersTheErrorPage() throws Exception {
		mvc.perform(get(URL)).andExpect(status().isInternalServerError())
				.andExpect(view().name("/_common/error_500")).andExpect(model().attributeExists("exception"));
		// A redirect: target pointing to an outside address must not be followed; the test expects
		// a 500 instead.
		mvc.perform(get(URL).param("_redirect", "redirect:http://example.org/")).andExpect(status().isInternalServerError());
	}
}
