/*
 * Spring component that turns an RpRepErrors entry into the service's error forms: a
 * FaultResponse, a plain ResultType, or a ReportServiceException that wraps that ResultType. Each
 * form copies the numeric code as a decimal string, plus the error text.
 */
package ru.mirono.spg.report.service.util;

import org.springframework.stereotype.Component;

import ru.mirono.schemas.report.service.common.v1.FaultType;
import ru.mirono.schemas.report.service.types.v1.ResultType;
import ru.mirono.schemas.report.service.v1.FaultResponse;
import ru.mirono.spg.dbaccess.model.report.RpRepErrors;
import ru.mirono.spg.report.service.exception.ReportServiceException;

@Component
public class RpRepErrorsUtil {

	/**
	 * Формирование ошибки
	 * @return объект ошибки
	 */
	public FaultResponse createFault(RpRepErrors rpRepError){
		FaultType error = createError(rpRepError);
		// The fault's message is the error text, because createError puts the text into errorName.
		return new FaultResponse(error.getErrorName(), error);
	}
	
	/**
	 * Формирование кода ошибки
	 * @return объект кода ошибки
	 */
	private FaultType createError(RpRepErrors rpRepError){
		FaultType error = new FaultType();
		error.setErrorCode(String.valueOf(rpRepError.getCode()));
		error.setErrorName(rpRepError.getText());
		return error;
	}
	
	/**
	 * Формирование тела ошибки
	 * @return объект описания ошибки
	 */
	public ResultType createResponseType(RpRepErrors rpRepError){
		ResultType result = new ResultType();
		result.setCode(String.valueOf(rpRepError.getCode()));
		result.setText(rpRepError.getText());
		return result;
	}
	
	/**
	 * The exception carries both the structured result and the same text as its message.
	 */
	public ReportServiceException createException(RpRepErrors rpRepError){
		return new ReportServiceException(createResponseType(rpRepError), rpRepError.getText());
	}
	
}
