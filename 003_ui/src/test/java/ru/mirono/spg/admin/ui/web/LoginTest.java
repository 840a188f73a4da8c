/*
 * Drives the login flow through MockMvc. Anonymous requests are sent to the login page, an
 * authenticated session reaches protected pages, and logout ends that session. The counting tests
 * read the LOGIN_ATTEMPTS and ACTIVE columns of the user 'locker' through JDBC after each web
 * step, so every check depends on the requests made before it in the same test.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

import ru.mirono.spg.admin.ui.AdminTestBase;

public class LoginTest extends AdminTestBase {

    @Test
    public void adminLogsInAndOutAndOtherPagesNeedLogin() throws Exception {
        // With no session attached, a protected page answers with a redirect to the absolute login
        // URL.
        mvc.perform(get("/listUsers.html")).andExpect(redirectedUrl("http://localhost/login.html"));
        mvc.perform(get("/login.html")).andExpect(view().name("login"));
        mvc.perform(get("/listUsers.html").session(admin)).andExpect(view().name("listUsers"));
        // Logout answers with a relative redirect, while the login redirect on the next line is
        // absolute.
        mvc.perform(get("/j_spring_security_logout").session(admin)).andExpect(redirectedUrl("/login.html"));
        // The same session object no longer authenticates after logout, so index is refused.
        mvc.perform(get("/index.html").session(admin)).andExpect(redirectedUrl("http://localhost/login.html"));
    }

    @Test
    public void badPasswordsAreCountedUntilTheUserIsBlocked() throws Exception {
        // login.retries = 3: two failures leave 2 and 1 attempts, the third blocks
        for (int left = 2; left >= 1; left--) {
            // The expected text uses the same message key with the remaining count as its
            // argument: 2 on the first pass and 1 on the second.
            assertEquals(msg("error.login.fail.badCredencials", left), failedLogin("locker", "Wrong1"));
        }
        assertEquals(2, loginAttempts());
        assertEquals(msg("error.login.fail.maxRetiestExceed"), failedLogin("locker", "Wrong1"));
        assertEquals(Boolean.FALSE, jdbc.queryForObject("SELECT ACTIVE FROM USERS WHERE LOGIN = 'locker'", Boolean.class));
        // Blocking the user also clears the counter.
        assertEquals(0, loginAttempts());
        // now the right password is refused too
        assertEquals(msg("error.login.fail.userDisabled"), failedLogin("locker", "Locker1"));
    }

    @Test
    public void rightPasswordResetsTheCounter() throws Exception {
        failedLogin("locker", "Wrong1");
        assertEquals(1, loginAttempts());
        // A successful login renders index, and the counter drops from 1 to 0.
        mvc.perform(get("/index.html").session(login("locker", "Locker1"))).andExpect(view().name("index"));
        assertEquals(0, loginAttempts());
    }

    @Test
    public void reloadingTheFailurePageIsNotCountedAgain() throws Exception {
        MockHttpSession session = login("locker", "Wrong1");
        for (int i = 0; i < 3; i++) {
            // Every reload carries login_fail and the session of the single failed login, yet the
            // counter stays at 1. Only the login itself is counted, not showing the failure page.
            mvc.perform(get("/login.html").param("login_fail", "").session(session)).andExpect(view().name("login"));
        }
        assertEquals(1, loginAttempts());
        assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT ACTIVE FROM USERS WHERE LOGIN = 'locker'", Boolean.class));
    }

    /**
     * Logs in with the given credentials, then opens the failure page in that session as a browser
     * would after the redirect, and returns the message shown there.
     */
    private String failedLogin(String login, String password) throws Exception {
        MockHttpSession session = login(login, password);
        MvcResult result = mvc.perform(get("/login.html").param("login_fail", "").session(session))
                .andExpect(view().name("login")).andReturn();
        return message(result);
    }

    /**
     * Reads the counter of 'locker' only. Unboxing into int would throw if the column were NULL.
     */
    private int loginAttempts() {
        return jdbc.queryForObject("SELECT LOGIN_ATTEMPTS FROM USERS WHERE LOGIN = 'locker'", Integer.class);
    }
}
