/*
 * Drives the admin web layer through MockMvc as the admin session and checks that bad form input
 * is refused: each post must return its edit view with a specific field error code, and some tests
 * then read the database to show nothing was written.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import ru.mirono.spg.admin.ui.AdminTestBase;

public class ValidatorsTest extends AdminTestBase {

    @Test
    public void emptyRequiredFieldIsRefused() throws Exception {
        // A single space counts as empty for a required field, so the form comes back with
        // validation.field.required on value.
        mvc.perform(post("/editSystemProperty.html").param("code", "report.url.prefix").param("name", "URL")
                .param("value", " ").session(admin))
                .andExpect(view().name("editConfigProperty"))
                .andExpect(model().attributeHasFieldErrorCode("systemProperty", "value", "validation.field.required"));
        // Reading the row back shows the refused post left the stored value untouched.
        assertEquals("http://localhost:8082/reports/", jdbc.queryForObject(
                "SELECT VALUE FROM SYSTEM_PROPERTIES WHERE CODE = 'report.url.prefix'", String.class));
    }

    @Test
    public void existingLoginAndWeakPasswordsAreRefused() throws Exception {
        // The login admin already exists, so creation is refused on the login field.
        mvc.perform(post("/createUser.html").param("login", "admin").param("password", "Passw0rd")
                .param("role", "ADMIN").param("lastName", "A").param("firstName", "B").session(admin))
                .andExpect(view().name("editUser"))
                .andExpect(model().attributeHasFieldErrorCode("user", "login", "error.createUser.loginExist"));
        // The two new entries differ only in their last character, which yields the notEqual code
        // on the repeat field.
        mvc.perform(post("/changeUserPassword.html").param("guid", "test-user-locker").param("newPassword", "Passw0rd")
                .param("newPasswordCheck", "Passw0rX").session(admin))
                .andExpect(view().name("changeUserPassword"))
                .andExpect(model().attributeHasFieldErrorCode("passwordChange", "newPasswordCheck",
                        "passwordChange.validation.newPasswordCheck.notEqual"));
        // Matching entries still fail when the password breaks the pattern rule; only the error
        // code is checked here, not the view.
        mvc.perform(post("/changeUserPassword.html").param("guid", "test-user-locker").param("newPassword", "password")
                .param("newPasswordCheck", "password").session(admin))
                .andExpect(model().attributeHasFieldErrorCode("passwordChange", "newPassword", "error.password.pattern"));
    }

    @Test
    public void badLogosAreRefused() throws Exception {
        badLogo("ACQR", new MockMultipartFile("logo", "logo.txt", "text/plain", "text".getBytes()),
                "partner.validation.field.logo.incorrectMime");
        badLogo("ACQR", PartnersTest.png(1000, 50), "partner.validation.field.logo.size");
        // Type SRPR may not have a logo at all, so even a small image is refused.
        badLogo("SRPR", PartnersTest.png(10, 10), "partner.validation.field.logo.cannotHave");
        // None of the three attempts may have created partner LOGO1.
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM PARTNERS WHERE ID = 'LOGO1'", Integer.class));
    }

    /**
     * Posts a multipart partner creation with fixed fields and an empty cert file, varying only
     * the type and logo, and expects the given code on the logo field.
     */
    private void badLogo(String type, MockMultipartFile logo, String code) throws Exception {
        mvc.perform(fileUpload("/createPartner.html").file(logo).file(PartnersTest.empty("cert"))
                .param("id", "LOGO1").param("shortName", "Logo").param("type", type).param("urn", "abcdef")
                .param("active", "true").session(admin))
                .andExpect(view().name("editPartner"))
                .andExpect(model().attributeHasFieldErrorCode("partner", "logo", code));
    }
}
