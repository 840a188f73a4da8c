// Заглушки (stand-ins) внешних систем: заголовки SOAP-сообщений.
package ru.mirono.spg.stubs;

import java.util.Date;
import java.util.UUID;

import ru.mirono.schemas.spg.service.common.v1.HeaderRequestType;
import ru.mirono.schemas.spg.service.common.v1.HeaderResponseType;
import ru.mirono.schemas.spg.service.common.v1.ResultResponseType;
import ru.mirono.schemas.spg.service.common.v1.SystemType;
import ru.mirono.schemas.spg.service.common.v1.VersionPOCode;
import ru.mirono.spg.common.util.DateUtils;

/**
 * Заглушки (stand-ins) внешних систем: заголовки и результаты их SOAP-сообщений.
 */
public final class StubHeaders {

    /**
     * Идентификатор ЕПШ - получателя запросов внешних систем.
     */
    public static final String SPG = "SPG";

    private StubHeaders() {
    }

    /**
     * Заголовок запроса в ЕПШ от имени партнера.
     */
    public static HeaderRequestType requestHeader(String senderId) {
        HeaderRequestType header = new HeaderRequestType();
        header.setRequestUUID(UUID.randomUUID().toString());
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        header.setSender(system(senderId));
        header.setRecipient(system(SPG));
        header.setVersion(VersionPOCode.V_1_16_2);
        return header;
    }

    /**
     * Заголовок ответа на запрос: отправитель ответа - получатель запроса, и наоборот.
     */
    public static HeaderResponseType responseHeader(HeaderRequestType request) {
        HeaderResponseType header = new HeaderResponseType();
        header.setResponseUUID(UUID.randomUUID().toString());
        header.setCreateDateTime(DateUtils.toXMLCalendar(new Date()));
        header.setSender(request.getRecipient());
        header.setRecipient(request.getSender());
        return header;
    }

    public static ResultResponseType result(String code, String text) {
        ResultResponseType result = new ResultResponseType();
        result.setResultCode(code);
        result.setResultText(text);
        return result;
    }

    private static SystemType system(String id) {
        SystemType system = new SystemType();
        system.setId(id);
        return system;
    }
}
