/*
 * Covers the payment method pages (list, reorder by weight, edit and activate) and the editing of
 * system properties. Each action is a MockMvc request in the admin session, followed by a JDBC
 * read of the affected row. In the first test, each weight check depends on the moves made before
 * it.
 */
package ru.mirono.spg.admin.ui.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import org.junit.Test;

import ru.mirono.spg.admin.ui.AdminTestBase;
import ru.mirono.spg.dbaccess.model.PaymentMethods;

public class PaymentMethodsAndPropertiesTest extends AdminTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void paymentMethodsAreListedMovedEditedAndSwitched() throws Exception {
        List<PaymentMethods> methods = (List<PaymentMethods>) mvc.perform(get("/paymentMethods.html").session(admin))
                .andExpect(view().name("paymentMethods")).andReturn().getModelAndView().getModel().get("paymentMethods");
        // The test data has three payment methods.
        assertEquals(3, methods.size());

        // The weights read 2 and 1 after the move up and 1 and 2 after the move down, so each move
        // exchanges weight with the neighbour.
        mvc.perform(get("/upPaymentMethod.html").param("guid", "pm-card").session(admin))
                .andExpect(redirectedUrl("paymentMethods.html"));
        assertEquals("2 1", weight("pm-card") + " " + weight("pm-wallet"));
        mvc.perform(get("/downPaymentMethod.html").param("guid", "pm-card").session(admin));
        assertEquals("1 2", weight("pm-card") + " " + weight("pm-wallet"));
        // the lowest one cannot go further down
        mvc.perform(get("/downPaymentMethod.html").param("guid", "pm-card").session(admin));
        // pm-card keeps weight 1.
        assertEquals(1, weight("pm-card"));

        mvc.perform(get("/editPaymentMethod.html").param("guid", "pm-wallet").session(admin))
                .andExpect(view().name("editPaymentMethod")).andExpect(model().attributeExists("paymentMethod"));
        // an unticked checkbox sends only _active
        mvc.perform(post("/editPaymentMethod.html").param("guid", "pm-wallet").param("name", "E-wallet")
                .param("_active", "on").session(admin)).andExpect(redirectedUrl("paymentMethods.html"));
        // With _active alone, ACTIVE is stored as N and the new name is saved, which gives
        // "E-wallet N".
        assertEquals("E-wallet N", jdbc.queryForObject(
                "SELECT NAME || ' ' || ACTIVE FROM PAYMENT_METHODS WHERE GUID = 'pm-wallet'", String.class));

        // active=true stores the flag as Y.
        mvc.perform(get("/activatePaymentMethod.html").param("guid", "pm-cash").param("active", "true").session(admin));
        assertEquals("Y", jdbc.queryForObject("SELECT ACTIVE FROM PAYMENT_METHODS WHERE GUID = 'pm-cash'", String.class));
    }

    @Test
    public void systemPropertiesAreListedAndEdited() throws Exception {
        mvc.perform(get("/systemProperties.html").session(admin)).andExpect(view().name("configProperties"))
                .andExpect(model().attributeExists("systemProperties"));
        mvc.perform(get("/editSystemProperty.html").param("code", "spg.test.phases.on").session(admin))
                .andExpect(view().name("editConfigProperty")).andExpect(model().attributeExists("systemProperty"));
        // The new name and value are both saved, and the reply redirects to the property list.
        mvc.perform(post("/editSystemProperty.html").param("code", "spg.test.phases.on").param("name", "Test mode")
                .param("value", "false").session(admin)).andExpect(redirectedUrl("/systemProperties.html"));
        assertEquals("Test mode false", jdbc.queryForObject(
                "SELECT NAME || ' ' || VALUE FROM SYSTEM_PROPERTIES WHERE CODE = 'spg.test.phases.on'", String.class));
    }

    /**
     * Parameterized by guid; unboxing into int would throw if WEIGHT were NULL.
     */
    private int weight(String guid) {
        return jdbc.queryForObject("SELECT WEIGHT FROM PAYMENT_METHODS WHERE GUID = ?", Integer.class, guid);
    }
}
