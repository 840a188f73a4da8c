/*
 * Drives the portal's web flows through MockMvc on the shared Spring context. Each test checks the
 * HTTP outcome (view name, redirect, model field errors, message) and the rows the flow leaves in
 * the database. Every test creates its own bank row with a random id through newBank, so tests do
 * not depend on each other's users. Most tests then register through the page to get a logged-in
 * session. Expected messages come from the message source rather than literal text, so they follow
 * the bundle's wording.
 */
package ru.mirono.spg.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.security.authentication.encoding.Md5PasswordEncoder;
import org.springframework.test.web.servlet.MvcResult;

import ru.mirono.spg.user.model.ui.UiPartner;
import ru.mirono.spg.user.model.ui.UiSupportDocument;

/**
 * The portal's jobs apart from the test phases: registration, login, the start pages, the personal
 * room, the password and the documents.
 */
public class PortalJobsTest extends PortalTestBase {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void registrationCreatesTheUserAndItsTestResultsAndLogsIn() throws Exception {
        // newBank inserts only the partner. The user row appears only after the registration post
        // below.
        String login = newBank();
        MockHttpSession session = new MockHttpSession();
        String sessionId = session.getId();
        MvcResult result = mvc.perform(post("/register.html").session(session).param("login", login)
                .param("bik", BIK).param("password", PASSWORD).param("rePassword", PASSWORD))
                .andExpect(redirectedUrl("/userStart.html")).andReturn();
        // the logged-in session no longer answers to the id it had before the login
        assertNotEquals(sessionId, session.getId());

        // The success message is read from the flash map because the handler redirects.
        assertEquals(text("registration.success"), message(result));
        assertEquals("ACQUIRER", jdbc.queryForObject("SELECT ROLE_CODE FROM USERS WHERE LOGIN = ?", String.class, login));
        // Registration creates one NOT_STARTED result row per test phase: 12 rows, matching the
        // twelve phase codes the results page lists in TestPhasesTest.
        assertEquals(12, (int) jdbc.queryForObject("SELECT COUNT(*) FROM PARTNER_TEST_RESULTS WHERE PARTNER_ID = ? "
                + "AND STATUS_CODE = 'NOT_STARTED'", Integer.class, login));
        // The same session object now reaches the user's start page without being sent to login.
        mvc.perform(get("/userStart.html").session(session)).andExpect(view().name("userStart"));
    }

    @Test
    public void registrationRefusesWrongForms() throws Exception {
        String login = newBank();
        // A rePassword that differs from password redisplays the register view with a field error
        // on password.
        mvc.perform(post("/register.html").param("login", login).param("bik", BIK).param("password", PASSWORD)
                .param("rePassword", PASSWORD + "2"))
                .andExpect(view().name("register"))
                .andExpect(model().attributeHasFieldErrorCode("regForm", "password", "error.registration.password.diff"));
        // With a BIK other than the one newBank stored for this partner, the login field gets
        // error.19000.
        mvc.perform(post("/register.html").param("login", login).param("bik", "044525000").param("password", PASSWORD)
                .param("rePassword", PASSWORD))
                .andExpect(model().attributeHasFieldErrorCode("regForm", "login", "error.19000"));
        // Once the login is registered, posting the same form again gives error.19004 on login.
        register(login);
        mvc.perform(post("/register.html").param("login", login).param("bik", BIK).param("password", PASSWORD)
                .param("rePassword", PASSWORD))
                .andExpect(model().attributeHasFieldErrorCode("regForm", "login", "error.19004"));
    }

    @Test
    public void loginAndLogout() throws Exception {
        String login = newBank();
        MockHttpSession session = register(login);
        // Logging out sends the user to the public start page.
        mvc.perform(get("/j_spring_security_logout").session(session)).andExpect(redirectedUrl("/start.html"));
        // After logout the session is no longer authenticated, so a protected page redirects to an
        // absolute login URL.
        mvc.perform(get("/userStart.html").session(session)).andExpect(redirectedUrlPattern("http://*/login.html"));
        assertEquals(1, userLogs(login, "LOGOUT"));

        // A fresh session logs in through Spring Security's processing URL with its j_username and
        // j_password parameters.
        session = new MockHttpSession();
        mvc.perform(post("/j_spring_security_check").session(session).param("j_username", login)
                .param("j_password", PASSWORD)).andExpect(redirectedUrl("/userStart.html"));
        mvc.perform(get("/personalRoom.html").session(session)).andExpect(view().name("personalRoom"));
        assertEquals(1, userLogs(login, "LOGIN"));
    }

    @Test
    public void failedLoginsCountDownAndBlockTheUser() throws Exception {
        String login = newBank();
        register(login);
        MockHttpSession session = new MockHttpSession();
        // Each wrong password redirects to the failure page, which shows how many attempts remain:
        // 4 after the first failure, down to 1 after the fourth. The fifth failure shows the
        // max-retries message instead.
        for (int attempt = 1; attempt <= 5; attempt++) {
            mvc.perform(post("/j_spring_security_check").session(session).param("j_username", login)
                    .param("j_password", "wrong")).andExpect(redirectedUrl("/login.html?login_fail"));
            MvcResult page = mvc.perform(get("/login.html").param("login_fail", "").session(session))
                    .andExpect(view().name("login")).andReturn();
            assertEquals(attempt < 5 ? text("error.login.fail.badCredencials", 5 - attempt)
                    : text("error.login.fail.maxRetiestExceed"), message(page));
        }
        // After five failures the user row is deactivated.
        assertFalse(jdbc.queryForObject("SELECT ACTIVE FROM USERS WHERE LOGIN = ?", Boolean.class, login));

        // Even the correct password now fails, and the page reports that the user is disabled.
        mvc.perform(post("/j_spring_security_check").session(session).param("j_username", login)
                .param("j_password", PASSWORD)).andExpect(redirectedUrl("/login.html?login_fail"));
        assertEquals(text("error.login.fail.userDisabled"),
                message(mvc.perform(get("/login.html").param("login_fail", "").session(session)).andReturn()));
    }

    @Test
    public void reloadedFailurePageCountsNoNewFailedLogin() throws Exception {
        String login = newBank();
        register(login);
        MockHttpSession session = new MockHttpSession();
        mvc.perform(post("/j_spring_security_check").session(session).param("j_username", login)
                .param("j_password", "wrong")).andExpect(redirectedUrl("/login.html?login_fail"));
        mvc.perform(get("/login.html").param("login_fail", "").session(session));
        MvcResult reload = mvc.perform(get("/login.html").param("login_fail", "").session(session)).andReturn();
        assertEquals(text("error.login.fail.generic"), message(reload));
        assertEquals(1, (int) jdbc.queryForObject("SELECT LOGIN_ATTEMPTS FROM USERS WHERE LOGIN = ?", Integer.class, login));
    }

    @Test
    public void startPagesShowTheDocuments() throws Exception {
        // These pages need no session. docUrlPrefix comes from the portal's configuration.
        mvc.perform(get("/start.html")).andExpect(view().name("mainStart"))
                .andExpect(model().attribute("docUrlPrefix", "http://localhost:8084/documents/"));
        List<?> phases = (List<?>) mvc.perform(get("/testDocs.html")).andExpect(view().name("phases"))
                .andReturn().getModelAndView().getModel().get("documentsList");
        // The phases page lists six documents.
        assertEquals(6, phases.size());
        // Without a session the user's start page redirects to login.
        mvc.perform(get("/userStart.html")).andExpect(redirectedUrlPattern("http://*/login.html"));
    }

    @Test
    public void personalRoomUpdatesTheServiceEndpoint() throws Exception {
        String login = newBank();
        MockHttpSession session = register(login);
        // SPG's address is read from the database, so the check does not hard-code it.
        String spgAddress = jdbc.queryForObject("SELECT SERVICE_ENDPOINT_URL FROM PARTNERS WHERE ID = 'SPG'", String.class);
        mvc.perform(get("/personalRoom.html").session(session)).andExpect(model().attribute("spgAddress", spgAddress));

        // Posting the URL stores it on the logged-in user's partner row and redirects back to the
        // personal room with a message.
        MvcResult result = mvc.perform(post("/updateServiceEndpoint.html").session(session)
                .param("serviceUrl", "http://127.0.0.1:9/acquirer")).andExpect(redirectedUrl("/personalRoom.html")).andReturn();
        assertEquals(text("room.address.updated"), message(result));
        assertEquals("http://127.0.0.1:9/acquirer", jdbc.queryForObject(
                "SELECT SERVICE_ENDPOINT_URL FROM PARTNERS WHERE ID = ?", String.class, login));
        // The page's partner model shows the new URL too, not just the database row.
        UiPartner partner = (UiPartner) mvc.perform(get("/personalRoom.html").session(session)).andReturn()
                .getModelAndView().getModel().get("partner");
        assertEquals(login, partner.getId());
        assertEquals("http://127.0.0.1:9/acquirer", partner.getServiceEndpointUrl());
    }

    @Test
    public void changePassword() throws Exception {
        String login = newBank();
        MockHttpSession session = register(login);
        // Merely opening the change-password page writes one CHANGE_PASS log entry.
        mvc.perform(get("/changePassword.html").session(session)).andExpect(view().name("changePassword"));
        assertEquals(1, userLogs(login, "CHANGE_PASS"));

        // A wrong old password is rejected with a field error, and the stored password is left
        // unchanged.
        mvc.perform(post("/changePassword.html").session(session).param("oldPassword", "Wrong1")
                .param("newPassword", "NewPass1").param("newPasswordCheck", "NewPass1"))
                .andExpect(model().attributeHasFieldErrorCode("passwordChange", "oldPassword",
                        "passwordChange.validation.oldPassword.incorrect"));
        // With the correct old password the handler renders the index view directly, so the
        // message is a request attribute, not a flash attribute.
        MvcResult result = mvc.perform(post("/changePassword.html").session(session).param("oldPassword", PASSWORD)
                .param("newPassword", "NewPass1").param("newPasswordCheck", "NewPass1"))
                .andExpect(view().name("index")).andReturn();
        assertEquals(text("success.changePassword.generic"), message(result));
        // The stored password is Md5PasswordEncoder's hash of the new password with a null salt.
        assertEquals(new Md5PasswordEncoder().encodePassword("NewPass1", null),
                jdbc.queryForObject("SELECT PASSWORD FROM USERS WHERE LOGIN = ?", String.class, login));
    }

    @Test
    public void documentsAreAddedEditedAndDeleted() throws Exception {
        File directory = folder.getRoot();
        // The trailing "/" lets the prefix be joined directly with a document's relative path.
        jdbc.update("UPDATE SYSTEM_PROPERTIES SET VALUE = ? WHERE CODE = 'spg.test.phases.documents.directory.prefix'",
                directory.getPath() + "/");
        String login = newBank();
        MockHttpSession session = register(login);

        // An empty upload fails validation with a required-field error on documentFile.
        mvc.perform(fileUpload("/addDocument.html").file(new MockMultipartFile("documentFile", new byte[0]))
                .param("name", "Guide").session(session))
                .andExpect(model().attributeHasFieldErrorCode("document", "documentFile", "validation.field.required"));
        mvc.perform(fileUpload("/addDocument.html").file(new MockMultipartFile("documentFile", "guide.pdf", null,
                "guide".getBytes())).param("name", "Guide").session(session)).andExpect(redirectedUrl("/documents.html"));
        List<?> documents = (List<?>) mvc.perform(get("/documents.html").session(session)).andReturn()
                .getModelAndView().getModel().get("documentsList");
        // The newly added document is expected to be the last one in the list.
        UiSupportDocument document = (UiSupportDocument) documents.get(documents.size() - 1);
        assertEquals("Guide", document.getName());
        // The uploaded bytes are written under the temporary directory at the document's docPath.
        assertArrayEquals("guide".getBytes(), Files.readAllBytes(new File(directory, document.getDocPath()).toPath()));

        // Editing the document with code 02 writes the upload to phase-02.pdf in the directory,
        // whatever the uploaded file was called (here p.pdf).
        mvc.perform(fileUpload("/editDocument.html").file(new MockMultipartFile("documentFile", "p.pdf", null,
                "phase two".getBytes())).param("code", "02").param("name", "Уточнение комиссии").session(session))
                .andExpect(redirectedUrl("/documents.html"));
        assertArrayEquals("phase two".getBytes(), Files.readAllBytes(new File(directory, "phase-02.pdf").toPath()));

        // Deletion is a GET carrying the document's guid. It removes the row and writes one
        // DELETE_DOCUMENT log entry.
        mvc.perform(get("/deleteDocument.html").param("guid", document.getGuid()).session(session))
                .andExpect(redirectedUrl("/documents.html"));
        assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM SUPPORT_DOCUMENTS WHERE GUID = ?",
                Integer.class, document.getGuid()));
        assertEquals(1, userLogs(login, "DELETE_DOCUMENT"));
    }
}
