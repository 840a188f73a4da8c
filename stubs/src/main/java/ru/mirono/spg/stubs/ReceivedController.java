// Заглушки (stand-ins) портала и ИС рассылки уведомлений: страница.
package ru.mirono.spg.stubs;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Заглушки (stand-ins) портала и ИС рассылки уведомлений: страница того, что они приняли от ЕПШ.
 */
@Controller
public class ReceivedController {

    @Autowired
    private ServiceProviderServiceStub serviceProviderService;

    @Autowired
    private NotificationServiceStub notificationService;

    @RequestMapping("/received.html")
    public String received(Model model) {
        model.addAttribute("confirmations", serviceProviderService.getReceived());
        model.addAttribute("notifications", notificationService.getReceived());
        return "received";
    }
}
