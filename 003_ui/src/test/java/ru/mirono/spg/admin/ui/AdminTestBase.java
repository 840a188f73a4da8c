/*
 * Base for integration tests that drive the program's web layer through MockMvc as a logged-in
 * admin. A static block sets the database URL and a free local report-service URL as system
 * properties; it runs when the class initialises, before the Spring context reads them. Before
 * each test, setUpProgram reloads the SQL test data, builds MockMvc with an async-context filter
 * ahead of the security filter chain, and logs in. Subclasses then send requests with the admin
 * session and check page texts through message and msg.
 */
package ru.mirono.spg.admin.ui;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.IOException;
import java.net.ServerSocket;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.mock.web.MockAsyncContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.OncePerRequestFilter;

import ru.mirono.spg.ui.util.MessageInfo;

/**
 * The program's own contexts (root with security, then the DispatcherServlet's) on an in-memory H2,
 * with the security filter in front of MockMvc, as web.xml joins them.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration({"file:src/main/webapp/WEB-INF/spring/admin-context.xml",
                "file:src/main/webapp/WEB-INF/spring/security.xml"}),
        @ContextConfiguration("file:src/main/webapp/WEB-INF/spring/admin-servlet.xml")})
public abstract class AdminTestBase {

    protected static final String ADMIN_GUID = "00000000-0000-0000-0000-000000000001";

    /** Where the report service stand-in of the tests listens (read by the context as report.service.url). */
    protected static final String REPORT_SERVICE_URL;

    static {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open, so
        // its data lasts for the whole JVM run.
        System.setProperty("spg.db.url", "jdbc:h2:mem:admin-ui;DB_CLOSE_DELAY=-1");
        // Port 0 asks the OS for any free port. The socket closes at once when the try block ends,
        // and only the port number is kept for the URL.
        try (ServerSocket socket = new ServerSocket(0)) {
            REPORT_SERVICE_URL = "http://127.0.0.1:" + socket.getLocalPort() + "/services/ReportService";
        } catch (Exception e) {
            // Any failure here fails class initialisation, so every test in the subclass errors
            // out.
            throw new IllegalStateException(e);
        }
        // This property is set only after the URL has been built, still inside the static block.
        System.setProperty("report.service.url", REPORT_SERVICE_URL);
    }

    @Autowired
    protected WebApplicationContext wac;

    @Autowired
    protected DataSource dataSource;

    protected JdbcTemplate jdbc;

    protected MockMvc mvc;

    /** Session of the logged-in admin */
    protected MockHttpSession admin;

    @Before
    public void setUpProgram() throws Exception {
        // The script runs before every test against the kept database, so it must be rerunnable on
        // a database that already holds its own rows.
        new ResourceDatabasePopulator(new ClassPathResource("admin-test-data.sql")).execute(dataSource);
        jdbc = new JdbcTemplate(dataSource);
        // Filter order matters: the async filter comes first, so the request already has an
        // AsyncContext when the security chain wraps it.
        mvc = MockMvcBuilders.webAppContextSetup(wac)
                .addFilters(new OncePerRequestFilter() {
                    // Spring Security 3.2 wraps the request with a non-null AsyncContext, which MockMvc
                    // accepts only when the mock request has one too
                    @Override
                    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
                                                    FilterChain chain) throws ServletException, IOException {
                        ((MockHttpServletRequest) request).setAsyncContext(new MockAsyncContext(request, response));
                        chain.doFilter(request, response);
                    }
                }, wac.getBean("springSecurityFilterChain", Filter.class)).build();
        // login needs mvc to be built already, and it needs the test data to hold the admin/admin
        // account.
        admin = login("admin", "admin");
    }

    /** Text of the page message (MessageInfo of the request, or the flash one before a redirect) */
    protected static String message(MvcResult result) {
        // The request attribute is checked first. After a redirect the message lives in the flash
        // map instead, and null is returned when neither holds one.
        Object info = result.getRequest().getAttribute(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME);
        if (info == null) {
            info = result.getFlashMap().get(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME);
        }
        return info == null ? null : ((MessageInfo) info).getText();
    }

    protected String msg(String code, Object... args) {
        // With no default message given, an unknown code throws NoSuchMessageException, so a
        // mistyped code fails the test.
        return wac.getMessage(code, args, null);
    }

    protected MockHttpSession login(String login, String password) throws Exception {
        // This posts the form-login fields to Spring Security's login URL and returns the
        // request's session. MockHttpServletRequest creates the session if needed, so the result
        // is never null, even when the login fails and the session is not authenticated.
        return (MockHttpSession) mvc.perform(post("/j_spring_security_check")
                .param("j_username", login).param("j_password", password))
                .andReturn().getRequest().getSession();
    }
}
