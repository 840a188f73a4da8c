<%-- Заглушка (stand-in) ППС по протоколу PROTOCOL: страница оплаты платежа. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>ППС (заглушка): оплата</title></head>
<body>
<h1>ППС (заглушка): оплата</h1>
<c:choose>
    <c:when test="${empty payment}">
        <p>Платеж <c:out value="${paymentUUID}"/> не зарегистрирован.</p>
    </c:when>
    <c:otherwise>
        <c:set var="d" value="${payment.request.paymentDetails}"/>
        <p>Платеж: ${d.paymentUUID}</p>
        <p>Сумма: ${d.amount / 100} руб.</p>
        <p>Получатель: <c:out value="${d.supplierOrgInfo.name}"/></p>
        <p>Назначение: <c:out value="${d.narrative}"/></p>
        <p>Статус: ${payment.status}</p>
        <form method="post" action="pay.html">
            <input type="hidden" name="paymentUUID" value="${d.paymentUUID}"/>
            <button type="submit" name="decision" value="APRP">Оплатить</button>
            <button type="submit" name="decision" value="DECL">Отказаться</button>
        </form>
    </c:otherwise>
</c:choose>
<p><a href="payments.html">Все платежи</a></p>
</body>
</html>
