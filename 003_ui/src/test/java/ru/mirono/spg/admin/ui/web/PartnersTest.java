/*
 * Exercises the partner pages: create with an uploaded logo and certificate, view, edit, and a
 * list with sorting, paging and search. Each step is a MockMvc request in the admin session.
 * Results are checked in the returned models and by reading the PARTNERS and SYSTEM_PROPERTIES
 * tables through JDBC. The logo directory property is pointed at a temporary folder, so the
 * written file can be found and is removed after the test.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockMultipartHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;

import ru.mirono.spg.admin.ui.AdminTestBase;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartner;

public class PartnersTest extends AdminTestBase {

    /**
     * JUnit creates a fresh folder before each test and deletes it with its contents afterwards.
     */
    @Rule
    public TemporaryFolder logos = new TemporaryFolder();

    @Test
    public void createWithLogoAndCertificateThenEditAndView() throws Exception {
        // The trailing slash lets the file name be appended directly, which gives <root>/BANK1.png
        // as checked below. This must happen before the create request.
        jdbc.update("UPDATE SYSTEM_PROPERTIES SET VALUE = ? WHERE CODE = ?",
                logos.getRoot().getPath() + "/", "spg.ui.acquirer.logos.directory.prefix");
        mvc.perform(get("/createPartner.html").session(admin)).andExpect(view().name("editPartner"))
                .andExpect(model().attributeExists("partnerTypeOptions", "paymentMethodsOptions", "statusOptions"));
        // A blank 100x50 PNG and the certificate are posted, and the reply redirects to the view
        // page of the fixed id BANK1.
        mvc.perform(partnerForm("/createPartner.html", "Bank", png(100, 50), certificate()))
                .andExpect(redirectedUrl("/viewPartner.html?id=BANK1"));
        // The logo is stored under the partner id with the .png extension.
        assertTrue(new File(logos.getRoot(), "BANK1.png").isFile());
        String urlPrefix = jdbc.queryForObject("SELECT VALUE FROM SYSTEM_PROPERTIES WHERE CODE = 'spg.ui.acquirer.logos.url.prefix'", String.class);
        // The column holds the URL prefix property plus the file name, not the disk path.
        assertEquals(urlPrefix + "BANK1.png", column("LOGO_PATH"));

        UiPartner partner = (UiPartner) mvc.perform(get("/viewPartner.html").param("id", "BANK1").session(admin))
                .andExpect(view().name("viewPartner")).andReturn().getModelAndView().getModel().get("partner");
        assertEquals("ACQR", partner.getType());
        assertEquals("pm-card", partner.getPaymentMethod());
        // The flag is set because a certificate part was uploaded.
        assertTrue(partner.isIsCert());

        mvc.perform(get("/editPartner.html").param("id", "BANK1").session(admin)).andExpect(view().name("editPartner"));
        // The file parts are empty, so the existing logo path is kept, as the check on LOGO_PATH
        // below shows.
        mvc.perform(partnerForm("/editPartner.html", "Bank 2", empty("logo"), empty("cert"))
                .param("insertDateString", "01.02.2020"))
                .andExpect(redirectedUrl("/viewPartner.html?id=BANK1"));
        assertEquals("Bank 2", column("SHORT_NAME"));
        assertEquals(urlPrefix + "BANK1.png", column("LOGO_PATH"));
        // The date string 01.02.2020 is read as day.month.year, so the cast column gives
        // 2020-02-01.
        assertEquals("2020-02-01", column("CAST(INSERT_DATE AS DATE)"));
    }

    @Test
    public void listPagesSortsAndSearches() throws Exception {
        // A GET on the search URL just sends the browser back to the list.
        mvc.perform(get("/searchPartners.html").session(admin)).andExpect(redirectedUrl("/listPartners.html"));
        // Sorted by shortName in descending order, so each name must compare greater than or equal
        // to the next one.
        List<UiPartner> page = list("sort", "shortName", "dir", "DESC", "pageSize", "10").getPageList();
        assertTrue(page.size() >= 2);
        for (int i = 1; i < page.size(); i++) {
            assertTrue(page.get(i - 1).getShortName().compareTo(page.get(i).getShortName()) >= 0);
        }
        // a page size that is not among the options is ignored
        PagedListHolder<UiPartner> second = list("page", "2", "pageSize", "1");
        // The size falls back to 10. Page 2 of that size lies past the test data, so the page list
        // is empty.
        assertEquals(10, second.getPageSize());
        assertEquals(2, second.getPage());
        assertTrue(second.getPageList().isEmpty());

        // The criteria posted here are applied by the next list request in the same session, even
        // though it sends no parameters, and only PORTAL1 matches.
        mvc.perform(post("/searchPartners.html").param("name", "portal").param("active", "").param("type", "")
                .session(admin)).andExpect(redirectedUrl("/listPartners.html"));
        page = list().getPageList();
        assertEquals(1, page.size());
        assertEquals("PORTAL1", page.get(0).getId());
    }

    @SuppressWarnings("unchecked")
    private PagedListHolder<UiPartner> list(String... params) throws Exception {
        MockMultipartHttpServletRequestBuilder request = fileUpload("/listPartners.html");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return (PagedListHolder<UiPartner>) mvc.perform(request.session(admin)).andExpect(view().name("listPartners"))
                .andExpect(model().attribute("partnersPageOptions", Arrays.asList(10, 20, 50)))
                .andReturn().getModelAndView().getModel().get("partnersList");
    }

    /**
     * Builds the form used for both create and edit, with a fixed id, type and payment method;
     * only the short name and the two file parts vary.
     */
    private MockMultipartHttpServletRequestBuilder partnerForm(String url, String shortName, MockMultipartFile logo,
                                                               MockMultipartFile cert) {
        return (MockMultipartHttpServletRequestBuilder) fileUpload(url).file(logo).file(cert)
                .param("id", "BANK1").param("shortName", shortName).param("type", "ACQR").param("urn", "0a1b2c")
                .param("paymentMethod", "pm-card").param("active", "true").session(admin);
    }

    /**
     * The column text is spliced into the SQL, so an expression such as CAST(...) can be passed.
     */
    private String column(String column) {
        return jdbc.queryForObject("SELECT " + column + " FROM PARTNERS WHERE ID = 'BANK1'", String.class);
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG bytes in a part named logo.
     */
    static MockMultipartFile png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return new MockMultipartFile("logo", "logo.png", "image/png", out.toByteArray());
    }

    /**
     * Reads the bytes from the classpath resource /partner.crt into a part named cert.
     */
    static MockMultipartFile certificate() throws Exception {
        return new MockMultipartFile("cert", "bank.crt", "application/x-x509-ca-cert",
                StreamUtils.copyToByteArray(PartnersTest.class.getResourceAsStream("/partner.crt")));
    }

    /**
     * Zero bytes and an empty file name, as a file input left blank sends.
     */
    static MockMultipartFile empty(String name) {
        return new MockMultipartFile(name, "", "application/octet-stream", new byte[0]);
    }
}
