/*
 * Each subclass gets MockMvc to drive controllers and JdbcTemplate to check rows, with both
 * rebuilt before every test. The stub server is launched by reflection on its main method with the
 * port in the stub.port system property. signIn swaps the CAS login for the rest of a test, and
 * each test starts again as admin.
 */
package ths.project.datacenter.commutils;

import javax.sql.DataSource;

import org.jasig.cas.client.util.AssertionHolder;
import org.jasig.cas.client.validation.AssertionImpl;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The real Spring configuration on H2 in memory, the stub server (stubs/) in-process, signed in as "admin".
 */
@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:spring-context.xml")
public abstract class WebTestBase {
	private static boolean stubStarted;

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	private DataSource dataSource;
	protected MockMvc mvc;
	protected JdbcTemplate jdbc;

	@BeforeClass
	public static void startStub() throws Exception {
		if (!stubStarted) {
			// The cast to Object passes the array as the single argument of main instead of
			// spreading it as varargs.
			Class.forName("StubServer").getMethod("main", String[].class).invoke(null, (Object) new String[] { System.getProperty("stub.port") });
			stubStarted = true;
		}
	}

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		jdbc = new JdbcTemplate(dataSource);
		signIn("admin");
	}

	protected void signIn(String loginName) {
		// AssertionHolder keeps the assertion per thread, and MockMvc runs requests on the test's
		// thread, so AuthorityHandle sees this login.
		AssertionHolder.setAssertion(new AssertionImpl(loginName));
	}
}
