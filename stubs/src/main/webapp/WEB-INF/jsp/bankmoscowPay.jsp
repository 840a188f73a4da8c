<%-- Заглушка (stand-in) платежного шлюза Банка Москвы: страница оплаты заказа ТСП. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Банк Москвы (заглушка)</title></head>
<body>
<h1>Банк Москвы (заглушка): оплата заказа</h1>
<c:choose>
    <c:when test="${valid}">
        <p>ТСП: <c:out value="${param.MERCH_NAME}"/></p>
        <p>Заказ: <c:out value="${param.ORDER}"/></p>
        <p>Сумма: <c:out value="${param.AMOUNT} ${param.CURRENCY}"/></p>
        <p>Описание: <c:out value="${param.DESC}"/></p>
        <p><c:out value="${param.PAYMENT_TEXT}"/></p>
        <form method="post" action="pay.html">
            <input type="hidden" name="ORDER" value="<c:out value="${param.ORDER}"/>"/>
            <button type="submit" name="ACTION" value="0">Оплатить</button>
            <button type="submit" name="ACTION" value="2">Отказаться</button>
        </form>
    </c:when>
    <c:otherwise>
        <p>Подпись запроса (P_SIGN) неверна или заказ неизвестен: оплата невозможна.</p>
    </c:otherwise>
</c:choose>
</body>
</html>
