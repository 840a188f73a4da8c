/*
 * Serves the documents list page and the forms for adding support documents and editing test
 * documents. Every handler ends either by rendering a view or by redirecting to documents.html.
 * Messages are added either through messageInfo on the request or through redirectAwareMessageInfo
 * on the RedirectAttributes. The two POST handlers validate the bound form first and call a
 * service only when the BindingResult has no errors; they run in a transaction that also rolls
 * back on checked exceptions. Only deleteDocuments is annotated for RequestMethodAspect, so it
 * alone gets the current user stored and its action logged.
 */
package ru.mirono.spg.user.control.documents;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.dbaccess.model.SystemProperties;
import ru.mirono.spg.dbaccess.model.UserActions;
import ru.mirono.spg.user.model.ui.UiSupportDocument;
import ru.mirono.spg.user.model.ui.UiTestPhaseDocument;
import ru.mirono.spg.user.service.SupportDocumentsService;
import ru.mirono.spg.user.service.SystemPropertiesService;
import ru.mirono.spg.user.service.TestDocumentsService;
import ru.mirono.spg.user.service.exception.LoadDocException;
import ru.mirono.spg.user.service.exception.TestPhasesNotFoundException;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.user.validators.UiSupportDocumentValidator;
import ru.mirono.spg.user.validators.UiTestPhaseDocumentValidator;

/**
 * Контроллер страницы статей документации
 */
@Controller
public class DocumentController {
    private static final Logger log = LoggerFactory.getLogger(DocumentController.class);

    @Autowired
    private MessageInfo messageInfo;
    @Autowired
    private SupportDocumentsService supportDocumentsService;
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;
    @Autowired
    SystemPropertiesService systemPropertiesService;
    @Autowired
    private UiSupportDocumentValidator uiSupportDocumentValidator;
    @Autowired
    private UiTestPhaseDocumentValidator uiTestPhaseDocumentValidator;
    @Autowired
    private TestDocumentsService testDocumentsService;

    /**
     * Обработчик отображения страницы документов
     */
    @Transactional(readOnly = true)
    @RequestMapping(value = "documents.html", method = RequestMethod.GET)
    public ModelAndView documents(HttpServletRequest request) {
        ModelAndView result = new ModelAndView("documents");
        // Support documents are listed through getAll, while test documents are taken through
        // getAllRoot rather than a full listing.
        result.addObject("documentsList", supportDocumentsService.getAll());
        result.addObject("testDocumentsList", testDocumentsService.getAllRoot());
        // docUrlPrefix is the stored value of the TEST_PHASES_URL_PREFIX system property, looked
        // up again on every page load.
        result.addObject("docUrlPrefix", systemPropertiesService.getByCode(SystemProperties.TEST_PHASES_URL_PREFIX).getValue());
        return result;
    }

    /**
     * Обработчик удаления вспомогательного документа
     */
    @RequestMapping(value = "deleteDocument.html", method = RequestMethod.GET)
    @ru.mirono.spg.user.aspect.RequestMethod(actionCode = UserActions.DELETE_DOCUMENT, siteAction = true)
    public ModelAndView deleteDocuments(@RequestParam("guid") String guid, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // For an authenticated user, the aspect annotation above logs DELETE_DOCUMENT before this
        // body runs, so the entry is written even when the guid is null, empty or only whitespace
        // such as "  " and nothing is deleted.
        if (!StringUtils.hasText(guid)) {
            redirectAwareMessageInfo.addMessage(redirectAttributes, "spg.page.documents.action.delete.guid.required", MessageInfo.TYPE_ERROR);
            return new ModelAndView("redirect:/documents.html");
        }
        // Exceptions from the delete are not caught here; when the aspect's exception handler is
        // present, it turns them into the response.
        supportDocumentsService.delete(guid);
        redirectAwareMessageInfo.addMessage(redirectAttributes, "success.document.delete", MessageInfo.TYPE_INFO);
        return new ModelAndView("redirect:/documents.html");
    }

    /**
     * Добавление вспомогательного документа
     *
     * @param request запрос
     * @return ModelAndView
     */
    @RequestMapping(value = "addDocument.html", method = RequestMethod.GET)
    public ModelAndView addDocument(HttpServletRequest request) {
        // An empty UiSupportDocument is bound under the name document, the same model name the
        // POST handler reads with @ModelAttribute.
        return new ModelAndView("document", "document", new UiSupportDocument());
    }

    /**
     * Редактирование тестового документа
     *
     * @param code               - код тестового документа
     * @return ModelAndView
     */
    @RequestMapping(value = "editDocument.html", method = RequestMethod.GET)
    public ModelAndView editDocument(@RequestParam(required = true, value = "code") String code, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        try {
            // The GET and POST editors share the document view, and docType test marks the model
            // for test documents, while addDocument leaves docType unset.
            ModelAndView modelAndView = new ModelAndView("document", "document", testDocumentsService.getByCode(code));
            modelAndView.addObject("docType", "test");
            return modelAndView;
        } catch (TestPhasesNotFoundException e) {
            messageInfo.addMessage(request, "spg.page.documents.not.found", MessageInfo.TYPE_ERROR);
            return new ModelAndView("redirect:/documents.html");
        }
    }

    /**
     * Обработчик сохранения отредактированного пользователем тестового документа.
     *
     * @param uiDoc              - Модель для отображения и редактирования сведения о тестовом документе в UI.
     * @param bindingResult      - результат валидации
     * @return ModelAndView
     */
    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "editDocument.html", method = RequestMethod.POST)
    public ModelAndView editDocument(@ModelAttribute("document") UiTestPhaseDocument uiDoc, BindingResult bindingResult, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // Validation runs by hand on the bound object. On errors the form view is returned without
        // a redirect, so the submitted document and its BindingResult errors stay in the model for
        // redisplay.
        uiTestPhaseDocumentValidator.validate(uiDoc, bindingResult);
        if (bindingResult.hasErrors()) {
            return new ModelAndView("document", "docType", "test");
        }
        try {
            testDocumentsService.update(uiDoc, request);
            // The success message is attached only after update returns, so it never shows for an
            // update that threw.
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.document.edit", MessageInfo.TYPE_INFO);
        } catch (LoadDocException e) {
            // A failed file load keeps the user on the edit form with the error on the request,
            // whereas a missing test document sends them back to the list.
            messageInfo.addMessage(request, "spg.page.documents.failed.to.load.file", MessageInfo.TYPE_ERROR);
            return new ModelAndView("document", "docType", "test");
        } catch (TestPhasesNotFoundException e) {
            messageInfo.addMessage(request, "spg.page.documents.not.found", MessageInfo.TYPE_ERROR);
            return new ModelAndView("redirect:/documents.html");
        }
        return new ModelAndView("redirect:/documents.html");
    }

    /**
     * Обработчик сохранения вновь загруженного пользователем вспомогательного документа.
     *
     * @param bindingResult      - результат валидации
     * @return ModelAndView
     */
    @Transactional(rollbackFor = Exception.class)
    @RequestMapping(value = "addDocument.html", method = RequestMethod.POST)
    public ModelAndView addDocument(@ModelAttribute("document") UiSupportDocument uiSupportDocument, BindingResult bindingResult, RedirectAttributes redirectAttributes, HttpServletRequest request) {
        // Follows the same validate-then-save flow as the test-document editor, but the form is
        // returned without docType.
        uiSupportDocumentValidator.validate(uiSupportDocument, bindingResult);
        if (bindingResult.hasErrors()) {
            return new ModelAndView("document");
        }
        try {
            supportDocumentsService.save(uiSupportDocument, request);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.document.add", MessageInfo.TYPE_INFO);
        } catch (LoadDocException e) {
            messageInfo.addMessage(request, "spg.page.documents.failed.to.load.file", MessageInfo.TYPE_ERROR);
            return new ModelAndView("document");
        }
        // The redirect after a successful POST means reloading the list page does not submit the
        // form again.
        return new ModelAndView("redirect:/documents.html");
    }
}
