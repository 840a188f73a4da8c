package ru.mirono.spg.merchant.util;

import org.springframework.stereotype.Component;

import ru.mirono.schemas.spg.merchant.service.v1.FaultResponse;
import ru.mirono.schemas.spg.service.common.v1.FaultType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.spg.dbaccess.model.Messages;
import ru.mirono.spg.merchant.service.exception.MerchantServiceException;

/**
 * Формирование ответов, исключений и ошибок сервиса из записей таблицы MESSAGES.
 */
@Component
public class MessagesUtil {

	/**
	 * Формирование ошибки
	 * @return объект ошибки
	 */
	public FaultResponse createFault(Messages message) {
		FaultType error = new FaultType();
		error.setErrorCode(String.valueOf(message.getCode()));
		error.setErrorName(message.getText());
		return new FaultResponse(message.getText(), error);
	}

	/**
	 * Формирование результата ответа
	 * @return объект результата с кодом и текстом сообщения
	 */
	public ResultResponseType createResponseType(Messages message) {
		ResultResponseType result = new ResultResponseType();
		result.setResultCode(String.valueOf(message.getCode()));
		result.setResultText(message.getText());
		return result;
	}

	public MerchantServiceException createException(Messages message) {
		return new MerchantServiceException(createResponseType(message), message.getText());
	}

}
