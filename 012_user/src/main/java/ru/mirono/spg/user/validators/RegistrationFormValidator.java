/*
 * Validates a registration form in two stages: field checks on login, bik and password come first,
 * then, only if none failed, lookups through UsersDao and PartnersDao reject a login already taken
 * or one with no partner for the given bik.
 */
package ru.mirono.spg.user.validators;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.dbaccess.dao.PartnersDao;
import ru.mirono.spg.dbaccess.dao.UsersDao;
import ru.mirono.spg.dbaccess.model.Partners;
import ru.mirono.spg.dbaccess.model.Users;
import ru.mirono.spg.user.model.ui.registration.RegistrationForm;

@Component
public class RegistrationFormValidator extends ValidatorBase implements Validator {
	
	private static final String BIK_REG_EXP = "\\d{9}";
	
	 @Autowired
	 private RegistrationFormPasswordValidator registrationFormPasswordValidator;
	 
	 @Autowired
	 private PartnersDao partnersDao;
	 
	 @Autowired
	 private UsersDao usersDao;
	 

	@Override
	public boolean supports(Class<?> clazz) {
		return RegistrationForm.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		RegistrationForm form = (RegistrationForm) target;
		
		String login = form.getLogin();
		if (StringUtils.isBlank(login)) {
			rejectRequiredField(errors, "login", "registration.field.login");
		}

	    if (StringUtils.isBlank(form.getBik())) {
			rejectRequiredField(errors, "bik", "registration.field.bik");
		} else {
			// matches() needs the whole value to be exactly nine digits, so an eight-digit value
			// or one with a trailing space fails.
			if (!form.getBik().matches(BIK_REG_EXP)) {
				rejectWrongFormat(errors, "bik", "registration.field.bik");
			}
		}
	    
	    if (StringUtils.isBlank(form.getPassword())) {
			rejectRequiredField(errors, "password", "registration.field.password");
		}else{
			registrationFormPasswordValidator.validate(form.getPassword(),errors);
			// Runs even when the complexity check failed, so "password" can carry two errors; a
			// null rePassword counts as a mismatch.
			if (!form.getPassword().equals(form.getRePassword())) {
	    		errors.rejectValue("password","error.registration.password.diff");
	    	}
		}
	    	    
	    
	    // Any earlier error on any field stops here, so the database is queried only for a fully
	    // valid form, and login is non-blank below.
	    if(errors.hasErrors()){
	    	return;
	    }
	    
	    //проверку на существование пользователя
	    Users users = usersDao.getByLogin(login);
	    if(users != null){
	    	errors.rejectValue("login", "error.19004");// there is other user with same login
	    	// One login error is enough, so the partner lookup is skipped.
	    	return;
	    }
	    
	    //логин должен совпадать с senderId партнёра с указанным БИК
	    Partners partners = partnersDao.getBySenderIdAndBik(login, form.getBik());
	    if(partners==null){
	    	errors.rejectValue("login", "error.19000");
	    }
	    
	}

}
