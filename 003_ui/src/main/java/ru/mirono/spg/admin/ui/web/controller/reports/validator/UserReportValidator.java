/*
 * Checks a submitted UiReport parameter by parameter, using each parameter's type string to pick a
 * check; a blank or unknown type gets no check. Error field paths are built like
 * "reportParams[2].value.dateFrom" so that errors attach to the bound form inputs. A required
 * parameter must have a value, while an optional one is checked only where text is given. Numbers
 * must be plain digits, strings must fully match the parameter's regex pattern, and dates must be
 * strict dd.MM.yyyy. The array checks remove null entries from the bound list in place before
 * indexing, so error indexes refer to the compacted list.
 */
package ru.mirono.spg.admin.ui.web.controller.reports.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import ru.mirono.spg.user.validators.ValidatorBase;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReport;
import ru.mirono.spg.admin.ui.web.controller.reports.model.UiReportParam;

@Component
public class UserReportValidator extends ValidatorBase implements Validator {

	/**
	 * The prefix must equal the bound property name, or errors will not attach to any form field.
	 */
	public static final String REPORT_PARAMS = "reportParams[";
	public static final String DD_MM_YYYY = "dd.MM.yyyy";

	@Override
	public boolean supports(Class<?> clazz) {
		// Exact class comparison, so subclasses of UiReport are not supported.
		return UiReport.class.equals(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		UiReport report = (UiReport) target;
		List<UiReportParam> reportParams = report.getReportParams();
		for (int i = 0; i < reportParams.size(); i++) {
			UiReportParam reportParam = reportParams.get(i);
			String reportParamType = reportParam.getReportParamType();
			// Type strings are compared case-sensitively against the fixed names below.
			if (StringUtils.hasText(reportParamType)) {
				if ("String".equals(reportParamType)) {
					validateStringValue(i, reportParam, errors);
				} else if ("ArrayNumber".equals(reportParamType)) {
					validateNumberArray(i, reportParam, errors);
				} else if ("ArrayString".equals(reportParamType)) {
					validateStringArray(i, reportParam, errors);
				} else if ("Date".equals(reportParamType)) {
					validateDateValue(i, reportParam, errors);
				} else if ("IntervalDate".equals(reportParamType)) {
					validateDateInterval(i, reportParam, errors);
				} else if ("IntervalNumber".equals(reportParamType)) {
					validateNumberInterval(i, reportParam, errors);
				} else if ("Number".equals(reportParamType)) {
					validateNumberValue(i, reportParam, errors);
				}
			}

		}
	}

	private void validateNumberArray(int paramIndex, UiReportParam reportParam,
			Errors errors) {
		List<String> numbersArray = reportParam.getValue().getNumbersArray();
		// Every null element is removed from the bound list itself. For example, ["1", null, "x"]
		// becomes ["1", "x"], and "x" is then reported at numbersArray[1].
		numbersArray.removeAll(Collections.singletonList(null));
		String field = REPORT_PARAMS + paramIndex + "].value.numbersArray[";
		// A required array with no entries gets a single required error on element 0, and no
		// further check runs.
		if (reportParam.isIsRequired() && numbersArray.isEmpty()) {
			rejectRequiredFieldNoMessageResolve(errors, field + "0]",
					reportParam.getLabel());
			return;
		} else if (reportParam.isIsRequired()) {
			for (int i = 0; i < numbersArray.size(); ++i) {
				String numberValue = numbersArray.get(i);
				if (!StringUtils.hasText(numberValue)) {
					rejectRequiredFieldNoMessageResolve(errors, field + i + "]",
							reportParam.getLabel());
					continue;
				}
				// isDigits accepts only ASCII-style digit strings such as "42"; "-3", "1.5" and "1
				// 000" are rejected with the pattern key.
				if (!NumberUtils.isDigits(numberValue)) {
					errors.rejectValue(field + i + "]",
							reportParam.getValuePatternMessageKey());
				}
			}
		}
		// In optional arrays, every remaining entry that is not blank gets the digit check.
		if (!reportParam.isIsRequired() && !numbersArray.isEmpty()) {
			for (int i = 0; i < numbersArray.size(); ++i) {
				String numberValue = numbersArray.get(i);
				if (StringUtils.hasText(numberValue) && !NumberUtils.isDigits(numberValue)) {
					errors.rejectValue(field + i + "]",
							reportParam.getValuePatternMessageKey());
				}
			}
		}
	}

	private void validateNumberInterval(int i, UiReportParam reportParam,
			Errors errors) {
		String numberFrom = reportParam.getValue().getNumberFrom();
		String numberTo = reportParam.getValue().getNumberTo();
		String numberFromField = REPORT_PARAMS + i + "].value.numberFrom";
		String numberToField = REPORT_PARAMS + i + "].value.numberTo";
		// For a required interval, only the first missing end is reported before returning, so a
		// missing To is reported only after From is filled.
		if (reportParam.isIsRequired()) {
			if (!StringUtils.hasText(numberFrom)) {
				rejectRequiredFieldNoMessageResolve(errors, numberFromField,
						reportParam.getLabel());
				return;
			} else if (!StringUtils.hasText(numberTo)) {
				rejectRequiredFieldNoMessageResolve(errors, numberToField,
						reportParam.getLabel());
				return;
			}
		}
		// When exactly one end is filled, the interval error goes on the filled end. For example,
		// From "5" with an empty To marks numberFrom.
		if (StringUtils.hasText(numberFrom) && !StringUtils.hasText(numberTo)) {
			errors.rejectValue(numberFromField,
					"configureReport.validation.wrong.interval");
			return;
		} else if (!StringUtils.hasText(numberFrom)
				&& StringUtils.hasText(numberTo)) {
			errors.rejectValue(numberToField,
					"configureReport.validation.wrong.interval");
			return;
		}

		// Because && binds tighter than ||, this holds for required params or for optional ones
		// with both ends filled. The digit checks then run on each end.
		if (reportParam.isIsRequired()
				|| !reportParam.isIsRequired()
				&& (StringUtils.hasText(numberFrom) && StringUtils
						.hasText(numberTo))) {
			validateNumberSingleValue(reportParam.getValuePatternMessageKey(),
					errors, numberFromField, numberFrom);
			validateNumberSingleValue(reportParam.getValuePatternMessageKey(),
					errors, numberToField, numberTo);
		}

	}

	private void validateDateInterval(int i, UiReportParam reportParam,
			Errors errors) {
		String dateFrom = reportParam.getValue().getDateFrom();
		String dateTo = reportParam.getValue().getDateTo();
		String dateFromField = REPORT_PARAMS + i + "].value.dateFrom";
		String dateToField = REPORT_PARAMS + i + "].value.dateTo";
		if (reportParam.isIsRequired()) {
			if (!StringUtils.hasText(dateFrom)) {
				rejectRequiredFieldNoMessageResolve(errors, dateFromField,
						reportParam.getLabel());
				return;
			} else if (!StringUtils.hasText(dateTo)) {
				rejectRequiredFieldNoMessageResolve(errors, dateToField,
						reportParam.getLabel());
				return;
			}
		}
		// Unlike the number interval, the interval error here goes on the missing end. For
		// example, a filled From with an empty To marks dateTo.
		if (StringUtils.hasText(dateFrom) && !StringUtils.hasText(dateTo)) {
			errors.rejectValue(dateToField,
					"configureReport.validation.wrong.interval");
			return;
		} else if (!StringUtils.hasText(dateFrom)
				&& StringUtils.hasText(dateTo)) {
			errors.rejectValue(dateFromField,
					"configureReport.validation.wrong.interval");
			return;
		}

		if (reportParam.isIsRequired()
				|| !reportParam.isIsRequired()
				&& (StringUtils.hasText(dateFrom) && StringUtils
						.hasText(dateTo))) {
			validateDateSingleValue(reportParam.getValuePatternMessageKey(),
					errors, dateFrom, dateFromField);
			validateDateSingleValue(reportParam.getValuePatternMessageKey(),
					errors, dateTo, dateToField);
		}

		// Only errors on this interval's own fields skip the range check.
		if (errors.getFieldErrorCount(dateFromField) == 0
				&& errors.getFieldErrorCount(dateToField) == 0) {
			validateDateIntervalRange(dateFrom, dateTo, errors, dateFromField);
		}
	}

	/**
	 * The range check runs only after both ends have passed the strict format check, so a parse
	 * failure here just skips the comparison.
	 */
	private void validateDateIntervalRange(String dateFrom, String dateTo,
			Errors errors, String fieldName) {
		try {
			Date from = new SimpleDateFormat(DD_MM_YYYY).parse(dateFrom);
			Date to = new SimpleDateFormat(DD_MM_YYYY).parse(dateTo);
			// Equal days pass; only a To strictly before From is rejected, and the error is placed
			// on the From field.
			if (to.before(from)) {
				errors.rejectValue(fieldName,
						"configureReport.validation.wrong.dateRange");
			}
		} catch (ParseException e) {
			// unparseable dates leave the range unchecked
		}
	}

	private void validateDateValue(int i, UiReportParam reportParam,
			Errors errors) {
		String dateValue = reportParam.getValue().getDateValue();
		String field = REPORT_PARAMS + i + "].value.dateValue";
		if (reportParam.isIsRequired() && !StringUtils.hasText(dateValue)) {
			rejectRequiredFieldNoMessageResolve(errors, field,
					reportParam.getLabel());
			return;
		}
		// Required values always reach the format check here, since a blank one already returned;
		// optional ones reach it only when they have text.
		if (reportParam.isIsRequired()
				|| !reportParam.isIsRequired()
				&& StringUtils.hasText(dateValue)) {
			validateDateSingleValue(reportParam.getValuePatternMessageKey(),
					errors, dateValue, field);
		}

	}

	private void validateStringArray(int paramIndex, UiReportParam reportParam,
			Errors errors) {
		List<String> stringsArray = reportParam.getValue().getStringsArray();
		// Nulls are removed in place, so later indexes refer to the compacted list.
		stringsArray.removeAll(Collections.singletonList(null));
		String field = REPORT_PARAMS + paramIndex + "].value.stringsArray[";

		if (reportParam.isIsRequired() && stringsArray.isEmpty()) {
			rejectRequiredFieldNoMessageResolve(errors, field + "0]",
					reportParam.getLabel());
			return;
		} else if (reportParam.isIsRequired()) {
			for (int i = 0; i < stringsArray.size(); ++i) {
				String stringValue = stringsArray.get(i);
				if (!StringUtils.hasText(stringValue)) {
					rejectRequiredFieldNoMessageResolve(errors, field + i + "]",
							reportParam.getLabel());
					continue;
				}

				// String.matches needs the whole value to match. For example, pattern "\d{3}"
				// accepts "123" but rejects "1234".
				if (StringUtils.hasText(reportParam.getPattern())
						&& !stringValue.matches(reportParam.getPattern())) {
					errors.rejectValue(field + i + "]",
							reportParam.getValuePatternMessageKey());
				}
			}
		}
		// In optional arrays, blank entries are not skipped, so an empty entry passes only if the
		// pattern matches the empty string.
		if (!reportParam.isIsRequired() && !stringsArray.isEmpty()
				&& StringUtils.hasText(reportParam.getPattern())) {
			for (int i = 0; i < stringsArray.size(); ++i) {
				String stringValue = stringsArray.get(i);
				if (!stringValue.matches(reportParam.getPattern())) {
					errors.rejectValue(field + i + "]",
							reportParam.getValuePatternMessageKey());
				}
			}
		}
	}

	private void validateNumberValue(int i, UiReportParam reportParam,
			Errors errors) {
		String numberValue = reportParam.getValue().getNumberValue();
		String field = REPORT_PARAMS + i + "].value.numberValue";
		// A required blank value gets only the required error; the digit check below never sees
		// it.
		if (reportParam.isIsRequired() && !StringUtils.hasText(numberValue)) {
			rejectRequiredFieldNoMessageResolve(errors, field,
					reportParam.getLabel());
			return;
		}
		if (reportParam.isIsRequired()
				|| !reportParam.isIsRequired()
				&& StringUtils.hasText(numberValue)) {
			validateNumberSingleValue(reportParam.getValuePatternMessageKey(),
					errors, field, numberValue);
		}
	}

	private void validateStringValue(int i, UiReportParam reportParam,
			Errors errors) {
		String stringValue = reportParam.getValue().getStringValue();
		String pattern = reportParam.getPattern();
		String field = REPORT_PARAMS + i + "].value.stringValue";

		// Required strings get either the required error or the pattern error, never both. A blank
		// pattern turns off the pattern check in both branches.
		if (reportParam.isIsRequired()) {
			if (!StringUtils.hasText(stringValue)) {
				rejectRequiredFieldNoMessageResolve(errors, field,
						reportParam.getLabel());
			} else if (StringUtils.hasText(pattern)
					&& !stringValue.matches(pattern)) {
				errors.rejectValue(field, reportParam.getValuePatternMessageKey());
			}
		} else {
			if (StringUtils.hasText(pattern) && StringUtils.hasText(stringValue) && !stringValue.matches(pattern)) {
				errors.rejectValue(field, reportParam.getValuePatternMessageKey());
			}
		}
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat is not thread-safe and this
	 * component is shared. parse(String) reads from the start of the text and ignores anything
	 * after a parsed date. The formatter is strict, so an impossible day or month is rejected.
	 */
	private void validateDateSingleValue(String messageKey, Errors errors,
			String value, String field) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(DD_MM_YYYY);
			format.setLenient(false);
			format.parse(value);
		} catch (ParseException e) {
			errors.rejectValue(field, messageKey);
		}
	}

	private void validateNumberSingleValue(String messageKey, Errors errors,
			String field, String value) {
		// A blank value passes here, so callers must check required presence first.
		if (StringUtils.hasText(value) && (!NumberUtils.isDigits(value))) {
			errors.rejectValue(field, messageKey);
		}
	}
}
