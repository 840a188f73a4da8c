package ru.mirono.spg.user;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.util.UUID;

import javax.servlet.Filter;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockAsyncContext;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import ru.mirono.spg.ui.util.MessageInfo;

/**
 * The portal as the program joins it (portal-context.xml, portal-servlet.xml and the security filter
 * chain) on an in-memory H2 (spg.db.url is set by surefire), driven through MockMvc.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration({"classpath:portal-context.xml", "classpath:portal-servlet.xml"})
public abstract class PortalTestBase {

    protected static final String BIK = "044525999";
    protected static final String PASSWORD = "Passw0rd-1";

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private MessageSource messageSource;
    @Autowired
    private DataSource dataSource;

    protected MockMvc mvc;
    protected JdbcTemplate jdbc;

    @Before
    public void setUpMvc() {
        // Spring Security 3.2 wraps the request with an AsyncContext of its own, which MockMvc
        // accepts only around a mock one
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(context.getBean("springSecurityFilterChain", Filter.class))
                .defaultRequest(get("/").with(request -> {
                    request.setAsyncContext(new MockAsyncContext(request, null));
                    return request;
                })).build();
        jdbc = new JdbcTemplate(dataSource);
    }

    /**
     * A bank as the admin UI enters it (type ACQR, sender id = future login, BIK).
     *
     * @return its sender id, which is the login
     */
    protected String newBank() {
        String id = "BANK-" + UUID.randomUUID().toString().substring(0, 8);
        jdbc.update("INSERT INTO PARTNERS (ID, TYPE, SHORT_NAME, ACTIVE, IS_CLARIFY_COMMISSION, WEIGHT, INSERT_DATE, "
                + "SENDER_ID, BIK) VALUES (?, 'ACQR', ?, TRUE, FALSE, 0, CURRENT_TIMESTAMP, ?, ?)", id, id, id, BIK);
        return id;
    }

    /**
     * Registers the bank's user through the registration page.
     *
     * @return the session the new user is logged in with
     */
    protected MockHttpSession register(String login) throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/register.html").session(session).param("login", login).param("bik", BIK)
                .param("password", PASSWORD).param("rePassword", PASSWORD))
                .andExpect(redirectedUrl("/userStart.html"));
        return session;
    }

    protected String text(String key, Object... args) {
        return messageSource.getMessage(key, args, null);
    }

    /**
     * @return the message the handler left for the page: a flash attribute before a redirect, a
     * request attribute otherwise
     */
    protected static String message(MvcResult result) {
        Object message = result.getFlashMap().get(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME);
        if (message == null) {
            message = result.getRequest().getAttribute(MessageInfo.MESSAGE_REQUEST_ATTRIBUTE_NAME);
        }
        return message == null ? null : ((MessageInfo) message).getText();
    }

    protected String userGuid(String login) {
        return jdbc.queryForObject("SELECT GUID FROM USERS WHERE LOGIN = ?", String.class, login);
    }

    protected int userLogs(String login, String action) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM USER_LOGS WHERE USER_GUID = ? AND ACTION_GUID = ?",
                Integer.class, userGuid(login), action);
    }
}
