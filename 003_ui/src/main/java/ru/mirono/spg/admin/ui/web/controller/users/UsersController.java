/*
 * Serves the admin screens for creating, editing, viewing, re-passwording, searching and listing
 * users, and for switching a user's status, by passing form data through validators to
 * UsersService and choosing a view or redirect from the outcome. Edit, edit-save and view refuse
 * the account of the logged-in principal by comparing guids. Search criteria live in the HTTP
 * session under one key: searchUsers stores them, listUsersSort reads, adjusts and writes them
 * back, and triggerUserStatus needs them present. Messages go onto the request when a view is
 * rendered directly, and through RedirectAttributes when the answer is a redirect.
 */
package ru.mirono.spg.admin.ui.web.controller.users;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.security.core.context.SecurityContextHolder;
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
import ru.mirono.spg.admin.ui.security.SecurityUser;
import ru.mirono.spg.admin.ui.security.Statuses;
import ru.mirono.spg.admin.ui.service.UsersService;
import ru.mirono.spg.admin.ui.service.exception.LoginAlreadyExistException;
import ru.mirono.spg.user.service.exception.UserNotFoundException;
import ru.mirono.spg.ui.util.MessageInfo;
import ru.mirono.spg.admin.ui.util.PagedListHolder;
import ru.mirono.spg.ui.util.RedirectAwareMessageInfo;
import ru.mirono.spg.user.model.ui.UiPasswordChange;
import ru.mirono.spg.user.validators.PasswordValidator;
import ru.mirono.spg.user.validators.UiPasswordChangeValidator;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUser;
import ru.mirono.spg.admin.ui.web.controller.users.model.UiUserSearchCriteria;
import ru.mirono.spg.admin.ui.web.controller.users.validator.UiUserValidator;

/**
 * Controller for user management operations
 *
 */
@Controller
public class UsersController {
    private static final Logger log = LoggerFactory.getLogger(UsersController.class);
    /**
     * Session key for the current UiUserSearchCriteria, shared by searchUsers, listUsersSort and
     * triggerUserStatus; renaming it in one place breaks the hand-off between them.
     */
    public static final String USERS_CONTROLLER_USER_SEARCH_CRITERIA = "UsersController_userSearchCriteria";
    @Autowired
    private MessageInfo messageInfo;
    @Autowired
    private RedirectAwareMessageInfo redirectAwareMessageInfo;
    @Autowired
    private UsersService usersService;

    /**
     * Holds default paging and sort values; this controller only reads it, and listUsersSort works
     * on a mapped copy so the injected instance is never changed by a request.
     */
    @Autowired
    @Qualifier("defaultUserSearchCriteria")
    private UiUserSearchCriteria defaultUserSearchCriteria;

    /**
     * Validator used on edit when no new password is typed; the bean below is the
     * password-checking one, used for every create and for edits that carry a password.
     */
    @Autowired
    @Qualifier("userValidator")
    private UiUserValidator userValidator;

    @Autowired
    @Qualifier("userValidatorCheckPassword")
    private UiUserValidator userValidatorCheckPassword;

    @Autowired
    private PasswordValidator passwordValidator;

    @Autowired
    private UiPasswordChangeValidator passwordChangeValidator;

    /**
     * Used here only to copy defaultUserSearchCriteria into a fresh object.
     */
    @Autowired
    private Mapper mapper;

    /**
     * Initialization of data for new user form
     */
    @RequestMapping(value="createUser.html", method=RequestMethod.GET)
    public ModelAndView createUser(HttpServletRequest request){

        ModelAndView result = new ModelAndView("editUser");

        UiUser user = new UiUser();
        // A new user form starts with the status set to the name of Statuses.ACTV.
        user.setStatus(Statuses.ACTV.name());

        result.addObject("user", user);
        // The "create" flag tells the shared editUser view to render creation mode; every failing
        // path of the POST handler passes it again so the form stays in that mode.
        result.addObject("create", true);

        return result;

    }

    /**
     * Creation of new user with provided details
     */
    @RequestMapping(value="createUser.html", method=RequestMethod.POST)
    public ModelAndView createUser(@ModelAttribute("user") UiUser user, BindingResult bindingResult, RedirectAttributes redirectAttributes, HttpServletRequest request){

        // On create the password is always checked, unlike edit where it depends on whether one
        // was entered.
        userValidatorCheckPassword.validate(user, bindingResult);
        if(bindingResult.hasErrors())
            return new ModelAndView("editUser", "create", true);

        try {
            UiUser resultUser = usersService.create(user);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.createUser.generic", MessageInfo.TYPE_INFO);
            // Success message goes through RedirectAttributes because a redirect follows; the new
            // user's guid is passed with it.
            return new ModelAndView("redirect:/listUsers.html", "guid", resultUser.getGuid());
        } catch (LoginAlreadyExistException e){
            // A duplicate login becomes a field error on "login" so the re-rendered form shows it
            // beside that field.
            bindingResult.rejectValue("login", "error.createUser.loginExist");
            return new ModelAndView("editUser", "create", true);
        } catch (Exception exception){
            // Any other failure is logged and reported as a generic error on the request, since
            // the form is rendered directly rather than redirected.
            log.error("Error while creating user.", exception);
            messageInfo.addMessage(request, "error.editUser.generic", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editUser", "create", true);
        }

    }

    /**
     * Edit user form population with initial user data
     */
    @RequestMapping(value="editUser.html", method=RequestMethod.GET)
    public ModelAndView editUser(@RequestParam(value="guid", required=true) String guid, HttpServletRequest request){

        // The principal is cast to SecurityUser; if its guid equals the requested one, the own
        // profile is refused and the index view is shown.
        if (guid.equals(((SecurityUser)SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getGuid())){
            log.warn("Attempt to edit self profile for guid = " + guid);
            messageInfo.addMessage(request, "error.editUser.self", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }

        try {
            ModelAndView result = new ModelAndView("editUser");

            // An unknown guid throws UserNotFoundException, caught below, which sends the user to
            // the index view with an error.
            result.addObject("user", usersService.getUserByGuid(guid));

            return result;
        } catch (UserNotFoundException exception){
            log.warn("User was not found in DB.", exception);
            messageInfo.addMessage(request, "error.editUser.userNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }
    }

    /**
     * User changes saving
     */
    @RequestMapping(value="editUser.html", method=RequestMethod.POST)
    public ModelAndView editUser(@ModelAttribute("user") UiUser user, BindingResult bindingResult, RedirectAttributes redirectAttributes, HttpServletRequest request){

        // Own profile is refused here too, as on the edit form.
        if (((SecurityUser)SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getGuid().equals(user.getGuid())){
            log.warn("Attempt to edit self profile for guid = " + user.getGuid());
            messageInfo.addMessage(request, "error.editUser.self", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }

        // Picks the validator by whether a password was typed: for example, an empty or
        // whitespace-only password gives false and uses the plain validator, while "secret1" gives
        // true and runs the password checks.
        boolean checkPassword = StringUtils.hasText(user.getPassword());
        if (checkPassword){
            userValidatorCheckPassword.validate(user, bindingResult);
        } else {
            userValidator.validate(user, bindingResult);
        }
        if(bindingResult.hasErrors())
            return new ModelAndView("editUser");

        try {
            UiUser resultUser = usersService.save(user);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.editUser.generic", MessageInfo.TYPE_INFO);
            // After a successful save the browser is redirected to the view page of the saved
            // user.
            return new ModelAndView("redirect:/viewUser.html", "guid", resultUser.getGuid());
        } catch (UserNotFoundException exception){
            log.warn("User not found in DB for update.", exception);
            messageInfo.addMessage(request, "error.editUser.userNotFound", MessageInfo.TYPE_ERROR);
            // Not-found and generic failures both re-render the form directly, so their messages
            // are added to the request, not the redirect attributes.
            return new ModelAndView("editUser");
        } catch (Exception exception){
            log.error("Error while saving user.", exception);
            messageInfo.addMessage(request, "error.editUser.generic", MessageInfo.TYPE_ERROR);
            return new ModelAndView("editUser");
        }
    }

    /**
     * Views selected user details
     */
    @RequestMapping(value="viewUser.html", method=RequestMethod.GET)
    public ModelAndView viewUser(@RequestParam(value="guid", required=true) String guid, HttpServletRequest request){

        // Same self-check as editing: viewing one's own profile through this screen is refused.
        if (guid.equals(((SecurityUser)SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getGuid())){
            log.warn("Attempt to view self profile for guid = " + guid);
            messageInfo.addMessage(request, "error.viewUser.self", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }

        try {
            ModelAndView result = new ModelAndView("viewUser");

            result.addObject("user", usersService.getUserByGuid(guid));

            return result;
        } catch (UserNotFoundException exception){
            log.warn("User was not found in DB.", exception);
            messageInfo.addMessage(request, "error.viewUser.userNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }

    }

    /**
     * Loads initial data to password change form
     */
    @RequestMapping(value="changeUserPassword.html", method=RequestMethod.GET)
    public ModelAndView changeUserPassword(@RequestParam("guid") String guid, HttpServletRequest request){

        try {
            // The user is looked up before the view is built, so a bad guid goes to the catch
            // block and shows the viewUser view with the guid instead.
            UiUser user = usersService.getUserByGuid(guid);

            ModelAndView result = new ModelAndView("changeUserPassword");

            // An empty UiPasswordChange backs the form; the user is added so the page can show
            // whose password changes.
            result.addObject("passwordChange", new UiPasswordChange());
            result.addObject("user", user);

            return result;
        } catch (UserNotFoundException exception){
            log.warn("User not found in DB for password change.", exception);
            messageInfo.addMessage(request, "error.changeUserPassword.userNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("viewUser","guid",guid);
        }

    }

    /**
     * Process the new password and save
     */
    @RequestMapping(value="changeUserPassword.html", method=RequestMethod.POST)
    public ModelAndView changeUserPassword(@ModelAttribute("passwordChange") UiPasswordChange passwordChange, BindingResult bindingResult, @RequestParam("guid") String guid, RedirectAttributes redirectAttributes, HttpServletRequest request){

        // The new password is checked first and its errors are bound to the "newPassword" field.
        passwordValidator.validate(passwordChange.getNewPassword(), bindingResult, "newPassword");

        try {

            // Validation failures re-render the form, which needs the user again because the
            // posted data carries only the guid and password fields.
            if (bindingResult.hasErrors()){
                UiUser user = usersService.getUserByGuid(guid);
                ModelAndView result = new ModelAndView("changeUserPassword");
                result.addObject("user", user);
                return result;
            }

            // старый пароль подставляется заглушкой, чтобы валидатор его не требовал
            passwordChange.setOldPassword("NOT_EMPTY");
            // Runs only when the new password passed the first check, so the two validators'
            // errors are never shown together.
            passwordChangeValidator.validate(passwordChange, bindingResult);

            if(bindingResult.hasErrors()){
                UiUser user = usersService.getUserByGuid(guid);
                return new ModelAndView("changeUserPassword", "user", user);
            }

            // changePassword may also throw UserNotFoundException, which sends the user to the
            // index view; on success a redirect goes to that user's view page.
            usersService.changePassword(guid, passwordChange);
            redirectAwareMessageInfo.addMessage(redirectAttributes, "success.changeUserPassword.generic", MessageInfo.TYPE_INFO);
            return new ModelAndView("redirect:/viewUser.html","guid",guid);
        } catch (UserNotFoundException exception){
            log.warn("User not found in DB for password change.", exception);
            messageInfo.addMessage(request, "error.changeUserPassword.userNotFound", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        } catch (Exception e){
            // Any other failure is logged and reported on the request with the index view.
            log.error("Exception during changing password.", e);
            messageInfo.addMessage(request, "error.changeUserPassword.generic", MessageInfo.TYPE_ERROR);
            return new ModelAndView("index");
        }

    }

    /**
     * User search criteria saving
     */
    @RequestMapping(value="searchUsers.html", method=RequestMethod.POST)
    public ModelAndView searchUsers(@ModelAttribute("userSearchCriteria") UiUserSearchCriteria userSearchCriteria, HttpSession session, HttpServletRequest request){
        // Post-redirect-get: criteria are only stored here and the listing is produced by
        // listUsers.html.
        ModelAndView result = new ModelAndView("redirect:/listUsers.html");

        //Устанавливаем параметры пейджинга по умолчанию
        userSearchCriteria.setPage(defaultUserSearchCriteria.getPage());
        userSearchCriteria.setPageSize(defaultUserSearchCriteria.getPageSize());
        userSearchCriteria.setSort(defaultUserSearchCriteria.getSort());
        userSearchCriteria.setSortOrder(defaultUserSearchCriteria.getSortOrder());

        // Replaces any earlier criteria; a new search always restarts from the default page, size
        // and sort, e.g. someone on page 5 sorted by login who submits a new filter lands on the
        // default page.
        session.setAttribute(USERS_CONTROLLER_USER_SEARCH_CRITERIA, userSearchCriteria);

        return result;
    }

    /**
     * Lists users by previously provided criteria and enables sorting by columns
     */
    @RequestMapping("listUsers.html")
    @InjectPagingConfig(pagingConfigId = "usersPageOptions")
    public ModelAndView listUsersSort(
            @RequestParam(value="sort", required=false) String sortProperty,
            @RequestParam(value="dir", defaultValue = "ASC") String dir,
            @RequestParam(value="page", required=false) Integer page,
            @RequestParam(value="pageSize", required=false) Integer pageSize,
            HttpSession session,
            HttpServletRequest request){
        ModelAndView result = new ModelAndView("listUsers");

        UiUserSearchCriteria userSearchCriteria = (UiUserSearchCriteria) session.getAttribute(USERS_CONTROLLER_USER_SEARCH_CRITERIA);

        // Without stored criteria the defaults are copied, so the setters below never change the
        // shared default bean.
        if (userSearchCriteria == null){
            //Выполняем маппинг, чтобы создать копию объекта defaultUserSearchCriteria.
            userSearchCriteria = mapper.map(defaultUserSearchCriteria, UiUserSearchCriteria.class);
        }

        // Sort and direction change only together and only when "sort" has text; "dir" defaults to
        // "ASC", so ?sort=login gives login ascending, while ?dir=DESC alone keeps the stored
        // order.
        if (StringUtils.hasText(sortProperty)){
            userSearchCriteria.setSort(sortProperty);
            userSearchCriteria.setSortOrder(dir);
        }

        // Page and page size apply independently; a missing parameter keeps the stored value, e.g.
        // ?page=3 keeps the earlier page size.
        if (page != null){
            userSearchCriteria.setPage(page);
        }

        if (pageSize != null){
            userSearchCriteria.setPageSize(pageSize);
        }

        // The adjusted criteria are both searched and shown so the view can mark the current sort
        // and page.
        PagedListHolder usersList = usersService.searchUsers(userSearchCriteria);
        result.addObject("usersList", usersList);
        result.addObject("userSearchCriteria", userSearchCriteria);

        // Written back so later requests without parameters, including redirects from other
        // handlers, show the same page and order.
        session.setAttribute(USERS_CONTROLLER_USER_SEARCH_CRITERIA, userSearchCriteria);
        return result;
    }

    /**
     * User status trigger processing
     */
    @RequestMapping(value="triggerStatus.html", method=RequestMethod.POST)
    public ModelAndView triggerUserStatus(@RequestParam("guid") String guid, HttpSession session, RedirectAttributes redirectAttributes, HttpServletRequest request){

        UiUserSearchCriteria userSearchCriteria = (UiUserSearchCriteria) session.getAttribute(USERS_CONTROLLER_USER_SEARCH_CRITERIA);
        // With no criteria in the session no search runs and usersList stays null.
        PagedListHolder usersList = userSearchCriteria == null ? null : usersService.searchUsers(userSearchCriteria);

        if (usersList == null){
            // Without stored criteria the handler redirects to the list without changing any
            // status and without a message.
            return new ModelAndView("redirect:/listUsers.html");
        }

        // The status switch happens only after the current page has been fetched.
        UiUser updated = usersService.triggerUserStatus(guid);

        //Синхронизация статуса пользователя в текущей странице списка
        if (updated != null){
            // Walks the fetched page, casting each item to UiUser, copies the active flag onto the
            // first entry with a matching guid and stops; when triggerUserStatus returns null
            // nothing is copied.
            for(Object item : usersList.getPageList()){
                UiUser user = (UiUser) item;
                if (user.getGuid().equals(guid)){
                    user.setActive(updated.isActive());
                    break;
                }
            }
        }

        // The success message is added whether or not an updated user came back, and the redirect
        // rebuilds the list from the session criteria.
        redirectAwareMessageInfo.addMessage(redirectAttributes, "success.triggerUserStatus.generic", MessageInfo.TYPE_INFO);
        return new ModelAndView("redirect:/listUsers.html");
    }

}
