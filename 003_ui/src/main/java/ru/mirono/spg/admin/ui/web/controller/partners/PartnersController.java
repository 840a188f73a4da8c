/*
 * Handles the partner pages: create, edit, view, and a paged, sortable search list. The create and
 * edit POSTs validate a UiPartner, call PartnersService, and on success redirect to the view page
 * with the partner id and a success message; on failure they render "editPartner" again with an
 * error. The search POST stores criteria in the session under
 * "PartnersController_partnerSearchCriteria" and redirects to listPartners.html. That page reads
 * the session copy, applies the sort, page and page-size parameters, runs the search, and passes
 * its own InjectPagingConfig annotation to the paging aspect.
 */
package ru.mirono.spg.admin.ui.web.controller.partners;

import java.lang.annotation.Annotation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

import ru.mirono.spg.admin.ui.aspect.InjectPagingConfig;
import ru.mirono.spg.admin.ui.aspect.InjectPagingConfigAspect;
import ru.mirono.spg.admin.ui.service.PartnersService;
import ru.mirono.spg.admin.ui.service.exception.PartnerAlreadyExistException;
import ru.mirono.spg.user.service.exception.PartnerNotFoundException;
import ru.mirono.spg.admin.ui.util.CommonPagingOptions;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartner;
import ru.mirono.spg.admin.ui.web.controller.partners.model.UiPartnerSearchCriteria;
import ru.mirono.spg.admin.ui.web.controller.partners.validator.UiPartnerValidator;

/**
 * Контроллер для работы с партнерами из веб интерфейса
 *
 */
@Controller
public class PartnersController {

    private static final Logger log = LoggerFactory.getLogger(PartnersController.class);

    /**
     * Used for messages on failure paths that render a view directly instead of redirecting.
     */
    @Autowired
    private MessageInfo messageInfo;

    /**
     * Used for success messages, which must survive the redirect to viewPartner.html.
     */
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;

    @Autowired
    private PartnersService partnersService;

    /**
     * Supplies the allowed page sizes for the partner list: element 0 is the default size, and the
     * whole list acts as the whitelist for the pageSize parameter.
     */
    @Autowired
    private CommonPagingOptions commonPagingOptions;

    /**
     * Template for new search criteria; it is always copied, so changes made within one session do
     * not alter this shared bean.
     */
    @Autowired
    private UiPartnerSearchCriteria defaultPartnersSearchCriteria;

    /**
     * The sort property and direction applied whenever criteria are reset, on a new search and
     * when the session holds none.
     */
    @Value("${partnersList.defaultSort}")
    private String defaultSort;

    @Value("${partnersList.defaultSort.dir}")
    private String defaultSortDir;

    @Autowired
    private UiPartnerValidator partnerValidator;


    /**
     * Выводит на страницу редактирования форму нового партнера
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "createPartner.html", method = RequestMethod.GET)
    public ModelAndView createPartner(HttpServletRequest request) {
        ModelAndView result = new ModelAndView("editPartner");
        result.addObject("partner", new UiPartner());
        // The "create" flag puts the shared editPartner view in create mode; each return to that
        // view from the create POST sets the flag again.
        result.addObject("create", true);
        return result;
    }

    /**
     * Сохраняет нового партнера. При успешном сохранении переходит на страницу просмотра развернутой информации
     * по партнеру
     *
     * @param partner
     * @param request
     * @return
     */
    @RequestMapping(value = "createPartner.html", method = RequestMethod.POST)
    public ModelAndView createPartner(@ModelAttribute("partner") UiPartner partner,
                                      BindingResult bindingResult,
                                      RedirectAttributes redirectAttributes,
                                      HttpServletRequest request) {
        partnerValidator.validate(partner, bindingResult);
        if (bindingResult.hasErrors()) {
            // The @ModelAttribute partner and its binding errors stay in the model, so the form
            // shows the user's input and field messages.
            return new ModelAndView("editPartner", "create", true);
        }

        try {
            UiPartner resultPartner = partnersService.create(partner, request);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.createPartner.generic", MessageInfo.TYPE_INFO);
            // "id" is a simple model value, so Spring appends it to the redirect URL and the view
            // page receives it as its id request parameter.
            return new ModelAndView("redirect:/viewPartner.html", "id", resultPartner.getId());
        } catch (PartnerAlreadyExistException exception) {
            log.warn("Partner already exist", exception);
            messageInfo.addMessage(request, "error.createPartner.partnerExist", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editPartner", "create", true);
        } catch (Exception exception) {
            log.error("Error while creating partner.", exception);
            messageInfo.addMessage(request, "error.editPartner.generic", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editPartner", "create", true);
        }
    }

    /**
     * Выводит форму редактирования партнера
     *
     * @param id
     * @param request
     * @return
     */
    @RequestMapping(value = "editPartner.html", method = RequestMethod.GET)
    public ModelAndView editPartner(
            @RequestParam(value = "id", required = true) String id,
            HttpServletRequest request) {

        // Only PartnerNotFoundException is caught here; the user lands on the index view with an
        // error, and any other exception propagates.
        try {
            ModelAndView result = new ModelAndView("editPartner");
            result.addObject("partner", partnersService.getPartnerById(id));
            return result;
        } catch (PartnerNotFoundException exception) {
            log.warn("Partner was not found in DB.", exception);
            messageInfo.addMessage(request, "error.editPartner.partnerNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }
    }

    /**
     * Сохраняет изменения, сделанные по партнеру и перенаправляет на страницу разверутой информации
     *
     * @param partner
     * @param request
     * @return
     */
    @RequestMapping(value = "editPartner.html", method = RequestMethod.POST)
    public ModelAndView editPartner(@ModelAttribute("partner") UiPartner partner,
                                    BindingResult bindingResult,
                                    RedirectAttributes redirectAttributes,
                                    HttpServletRequest request) {
        partnerValidator.validate(partner, bindingResult);
        if (bindingResult.hasErrors()) {
            return new ModelAndView("editPartner");
        }

        try {
            UiPartner resultPartner = partnersService.save(partner, request);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.editPartner.generic", MessageInfo.TYPE_INFO);
            return new ModelAndView("redirect:/viewPartner.html", "id", resultPartner.getId());
        } catch (PartnerNotFoundException exception) {
            log.warn("Partner not found in DB for update.", exception);
            messageInfo.addMessage(request, "error.editPartner.partnerNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editPartner");
        } catch (Exception exception) {
            log.error("Error while saving partner.", exception);
            messageInfo.addMessage(request, "error.editPartner.generic", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editPartner");
        }
    }

    /**
     * Выводит информацию о партнере
     *
     * @param id
     * @param request
     * @return
     */
    @RequestMapping(value = "viewPartner.html", method = RequestMethod.GET)
    public ModelAndView viewPartner(
            @RequestParam(value = "id", required = true) String id,
            HttpServletRequest request) {

        // Same lookup as the edit GET, but it renders the read-only view and uses its own
        // not-found message key.
        try {
            ModelAndView result = new ModelAndView("viewPartner");
            result.addObject("partner", partnersService.getPartnerById(id));
            return result;
        } catch (PartnerNotFoundException exception) {
            log.warn("Partner was not found in DB.", exception);
            messageInfo.addMessage(request, "error.viewPartner.partnerNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }
    }


    /**
     * Ищет партнера по поисковому критерию с постраничным выводом данных
     *
     * @param session
     * @param request
     * @return
     */
    @RequestMapping(value = "searchPartners.html", method = RequestMethod.GET)
    public ModelAndView searchPartners(HttpSession session, HttpServletRequest request) {
        // A GET starts a fresh search from a copy of the defaults and delegates to the POST
        // handler, so both paths reset paging and sort and store the criteria the same way.
        UiPartnerSearchCriteria partnerSearchCriteria = newDefaultSearchCriteria();
        return searchPartners(partnerSearchCriteria, session, request);
    }

    /**
     * BeanUtils.copyProperties copies the bean properties of the default criteria into the new
     * object, leaving the default bean untouched.
     */
    private UiPartnerSearchCriteria newDefaultSearchCriteria() {
        UiPartnerSearchCriteria criteria = new UiPartnerSearchCriteria();
        BeanUtils.copyProperties(defaultPartnersSearchCriteria, criteria);
        return criteria;
    }

    @RequestMapping(value = "searchPartners.html", method = RequestMethod.POST)
    public ModelAndView searchPartners(@ModelAttribute("partnerSearchCriteria") UiPartnerSearchCriteria partnerSearchCriteria,
                                       HttpSession session, HttpServletRequest request) {
        // Redirecting means a browser refresh reloads the list instead of submitting the search
        // again.
        ModelAndView result = new ModelAndView("redirect:/listPartners.html");

        // A new search always restarts at page 1 with the default sort and the first configured
        // page size, dropping any paging left from the previous search.
        partnerSearchCriteria.setPage(1);
        partnerSearchCriteria.setSort(defaultSort);
        partnerSearchCriteria.setSortOrder(defaultSortDir);
        // setting pageSize
        partnerSearchCriteria.setPageSize(commonPagingOptions.getPartnersListPageOptions().get(0));

        // The session attribute is the only hand-off to listPartners.html; later sort and page
        // requests modify this same object.
        session.setAttribute("PartnersController_partnerSearchCriteria", partnerSearchCriteria);


        return result;
    }

    /**
     * No method is specified, so the list is served for GET and POST alike.
     */
    @RequestMapping(value = {"listPartners.html"})
    @InjectPagingConfig(pagingConfigId = "partnersPageOptions")
	public ModelAndView listUsersSort(@RequestParam(value = "sort", required = false) String sortProperty,
			@RequestParam(value = "dir", defaultValue = "ASC") String dir,
			@RequestParam(value = "page", required = false) Integer page,
			@RequestParam(value = "pageSize", required = false) Integer pageSize, HttpSession session) {

		ModelAndView result = new ModelAndView("listPartners");

		// This object holds the criteria of the last search; it is changed in place below, so the
		// sort, page and page-size choices carry over to later list requests on the same session
		// object.
		UiPartnerSearchCriteria partnerSearchCriteria = (UiPartnerSearchCriteria) session
                .getAttribute("PartnersController_partnerSearchCriteria");

		// No search has been made in this session yet, e.g. after a direct link. Defaults are
		// built as in the search POST, but they are not put into the session.
		if (partnerSearchCriteria == null) {
			partnerSearchCriteria = newDefaultSearchCriteria();

			partnerSearchCriteria.setPage(1);
			partnerSearchCriteria.setSort(defaultSort);
			partnerSearchCriteria.setSortOrder(defaultSortDir);
			// setting pageSize
			partnerSearchCriteria.setPageSize(commonPagingOptions.getPartnersListPageOptions().get(0));
		}

		// setting sort
		if (StringUtils.hasText(sortProperty)) {
			// The sort changes only when the parameter has text; dir defaults to "ASC", so
			// ?sort=name sorts ascending.
			partnerSearchCriteria.setSort(sortProperty);
			partnerSearchCriteria.setSortOrder(dir);
        }

		// setting page
		if (page != null) {
			// The page number is used as given and overrides the stored one.
			partnerSearchCriteria.setPage(page);
		}

		// setting pageSize
		if (pageSize != null && commonPagingOptions.getPartnersListPageOptions().contains(pageSize)) {
			// A page size outside the configured options is ignored; for example, with options 10,
			// 20 and 50, pageSize=15 keeps the current size.
			partnerSearchCriteria.setPageSize(pageSize);
		}

		// The service returns a PagedListHolder built from the criteria as they stand after the
		// overrides above.
		PagedListHolder partnersList = partnersService.searchPartners(partnerSearchCriteria);

		result.addObject("partnersList", partnersList);
		result.addObject("partnerSearchCriteria", partnerSearchCriteria);
		// inject paging config from annotation
		InjectPagingConfigAspect aspect = InjectPagingConfigAspect.aspectOf();
		// The aspect is called directly, passing the annotation cached at class load and this
		// ModelAndView, so the "partnersPageOptions" paging config is handed over together with
		// the result.
		aspect.afterRMethod((InjectPagingConfig) listUsersSortAnnotation, result);

		return result;
	}

	/**
	 * Holds the InjectPagingConfig annotation of listUsersSort, read once by reflection in the
	 * static block below.
	 */
	private static Annotation listUsersSortAnnotation;

	static {
		try {
			// The Class array must match the parameter list of listUsersSort exactly; if the
			// lookup throws, the exception is swallowed and the field stays null.
			listUsersSortAnnotation = PartnersController.class.getDeclaredMethod("listUsersSort",
					new Class[] { String.class, String.class, Integer.class, Integer.class, HttpSession.class })
					.getAnnotation(InjectPagingConfig.class);
		} catch (Exception e) {
			// NoSuchMethodException
		}
	}

}
