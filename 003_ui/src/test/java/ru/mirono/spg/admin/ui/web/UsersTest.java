/*
 * Exercises the user pages through MockMvc in the admin session. It covers the list with sorting
 * and paging, a search kept in the session, create, view and edit, password change, the status
 * toggle, and the refusal to edit one's own record. Results are checked by reading the USERS table
 * through JDBC. Stored passwords are compared with an unsalted MD5 from Spring Security's
 * Md5PasswordEncoder.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ru.mirono.spg.admin.ui.AdminTestBase;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.admin.ui.web.controller.users.UsersController;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;

public class UsersTest extends AdminTestBase {

    @Test
    public void listPagesAndSorts() throws Exception {
        // Descending by login, page 1 of size 1, so this gives the greatest login.
        List<UiUser> page = list(get("/listUsers.html").param("sort", "login").param("dir", "DESC")
                .param("page", "1").param("pageSize", "1")).getPageList();
        assertEquals(1, page.size());
        // the default page size (10) would show every test user at once
        PagedListHolder<UiUser> all = list(get("/listUsers.html").param("pageSize", "10"));
        assertTrue(all.getTotalElements() >= 2);
        // The first row of the full list must be the row of the one-row page.
        assertEquals(all.getPageList().get(0).getLogin(), page.get(0).getLogin());
        for (int i = 1; i < all.getPageList().size(); i++) {
            // A strict comparison, so two equal logins would fail the test.
            assertTrue(all.getPageList().get(i - 1).getLogin().compareTo(all.getPageList().get(i).getLogin()) > 0);
        }
    }

    @Test
    public void searchIsKeptForTheListOnly() throws Exception {
        // The criteria are posted once, and the plain list request that follows applies them,
        // returning only locker.
        mvc.perform(post("/searchUsers.html").param("login", "lock").param("active", "").session(admin))
                .andExpect(redirectedUrl("/listUsers.html"));
        List<UiUser> found = list(get("/listUsers.html")).getPageList();
        assertEquals(1, found.size());
        assertEquals("locker", found.get(0).getLogin());
        // Opening another page removes the criteria from the session.
        mvc.perform(get("/index.html").session(admin));
        assertNull(admin.getAttribute(UsersController.USERS_CONTROLLER_USER_SEARCH_CRITERIA));
    }

    @Test
    public void createViewEditAndChangePassword() throws Exception {
        // andExpect is called after perform returns, so guid("newbie") runs when the user already
        // exists.
        mvc.perform(userForm(post("/createUser.html"), "newbie", "Passw0rd", "Sidorov"))
                .andExpect(redirectedUrl("/listUsers.html?guid=" + guid("newbie")));
        // The column holds the MD5 hex of the typed password.
        assertEquals(md5("Passw0rd"), password("newbie"));
        String guid = guid("newbie");
        mvc.perform(get("/viewUser.html").param("guid", guid).session(admin))
                .andExpect(view().name("viewUser")).andExpect(model().attributeExists("user", "roleOptions", "statusOptions"));
        mvc.perform(get("/editUser.html").param("guid", guid).session(admin)).andExpect(view().name("editUser"));

        // no password typed: the stored one stays
        mvc.perform(userForm(post("/editUser.html").param("guid", guid), "newbie", "", "Sidorova"))
                .andExpect(redirectedUrl("/viewUser.html?guid=" + guid));
        assertEquals("Sidorova", jdbc.queryForObject("SELECT LAST_NAME FROM USERS WHERE GUID = ?", String.class, guid));
        assertEquals(md5("Passw0rd"), password("newbie"));
        // A non-empty password replaces the stored hash.
        mvc.perform(userForm(post("/editUser.html").param("guid", guid), "newbie", "Edit3dPass", "Sidorova"));
        assertEquals(md5("Edit3dPass"), password("newbie"));

        mvc.perform(get("/changeUserPassword.html").param("guid", guid).session(admin))
                .andExpect(view().name("changeUserPassword"));
        // The new password and its check are the same.
        mvc.perform(post("/changeUserPassword.html").param("guid", guid).param("newPassword", "Chang3d")
                .param("newPasswordCheck", "Chang3d").session(admin))
                .andExpect(redirectedUrl("/viewUser.html?guid=" + guid));
        assertEquals(md5("Chang3d"), password("newbie"));

        // the admin may not open his own record here
        mvc.perform(get("/editUser.html").param("guid", ADMIN_GUID).session(admin)).andExpect(view().name("index"));
    }

    @Test
    public void ownRecordIsNotSavedThroughTheEditForm() throws Exception {
        // Posting the form for the admin's own GUID answers with index, and the seeded last name
        // stays.
        mvc.perform(post("/editUser.html").param("guid", ADMIN_GUID).param("login", "admin").param("password", "")
                .param("role", "ADMIN").param("lastName", "Changed").param("firstName", "Admin")
                .param("active", "true").session(admin)).andExpect(view().name("index"));
        assertEquals("СПГ", jdbc.queryForObject("SELECT LAST_NAME FROM USERS WHERE GUID = ?", String.class, ADMIN_GUID));
    }

    @Test
    public void triggerStatusBlocksAndUnblocks() throws Exception {
        list(get("/listUsers.html"));
        // Each post flips ACTIVE: true to false, then false back to true.
        mvc.perform(post("/triggerStatus.html").param("guid", "test-user-locker").session(admin))
                .andExpect(redirectedUrl("/listUsers.html"));
        assertEquals(Boolean.FALSE, active());
        mvc.perform(post("/triggerStatus.html").param("guid", "test-user-locker").session(admin));
        assertEquals(Boolean.TRUE, active());
    }

    @SuppressWarnings("unchecked")
    private PagedListHolder<UiUser> list(MockHttpServletRequestBuilder request) throws Exception {
        // Returns the usersList model after checking that the page options are 10, 20 and 50.
        return (PagedListHolder<UiUser>) mvc.perform(request.session(admin))
                .andExpect(view().name("listUsers"))
                .andExpect(model().attribute("usersPageOptions", Arrays.asList(10, 20, 50)))
                .andReturn().getModelAndView().getModel().get("usersList");
    }

    private MockHttpServletRequestBuilder userForm(MockHttpServletRequestBuilder request, String login,
                                                   String password, String lastName) {
        // Fixes role, first name, mail and status; only login, password and last name vary.
        return request.param("login", login).param("password", password).param("role", "OPERATOR")
                .param("lastName", lastName).param("firstName", "Petr").param("mail", "petr@example.com")
                .param("active", "true").session(admin);
    }

    private String guid(String login) {
        return jdbc.queryForObject("SELECT GUID FROM USERS WHERE LOGIN = ?", String.class, login);
    }

    private String password(String login) {
        return jdbc.queryForObject("SELECT PASSWORD FROM USERS WHERE LOGIN = ?", String.class, login);
    }

    private Boolean active() {
        return jdbc.queryForObject("SELECT ACTIVE FROM USERS WHERE GUID = 'test-user-locker'", Boolean.class);
    }

    private static String md5(String password) {
        // The salt is null, so this is the plain MD5 hex that the stored column is compared with.
        return new Md5PasswordEncoder().encodePassword(password, null);
    }
}
