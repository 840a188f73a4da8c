/*
 * Serves the partner's personal room page and accepts a POST that changes the partner's service
 * URL. The GET handler builds the view from ControllerUtils.getPartner() and the address from
 * PartnerService in a read-only transaction. The POST handler updates the endpoint by partner id,
 * queues an info message through RedirectAwareMessageInfo and redirects to the GET page, so a
 * browser refresh repeats the GET and not the update.
 */
package ru.mirono.spg.user.control.personalroom;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.user.service.PartnerService;
import ru.mirono.spg.user.util.ControllerUtils;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;

@Controller
public class PersonalRoomController {

    @Autowired
    private PartnerService partnerService;

    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @Transactional(readOnly = true)
    @RequestMapping(value = "personalRoom.html", method = RequestMethod.GET)
    public ModelAndView personalRoom(HttpServletRequest request) {
        // "partner" and, on the next line, "spgAddress" are the model keys under which the
        // "personalRoom" view gets these values.
        ModelAndView modelAndView = new ModelAndView("personalRoom", "partner", ControllerUtils.getPartner());
        modelAndView.addObject("spgAddress", partnerService.getSpgAddress());
        return modelAndView;
    }

    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "updateServiceEndpoint.html", method = RequestMethod.POST)
    public ModelAndView updateServiceEndpoint(@ModelAttribute("serviceUrl") String serviceUrl, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // The id comes from the current partner and not from the request, so the form only carries
        // the URL and cannot name another partner.
        partnerService.updateServiceEndpoint(ControllerUtils.getPartner().getId(), serviceUrl);
        redirectAwareMessageInfo.addMessage(redirectAttributes, "room.address.updated", MessageInfo.TYPE_INFO);
        return new ModelAndView("redirect:/personalRoom.html");
    }
}
