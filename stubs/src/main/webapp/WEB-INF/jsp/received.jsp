<%-- Заглушки (stand-ins) портала и ИС рассылки уведомлений: что они приняли от ЕПШ. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>Принятые сообщения (заглушки)</title></head>
<body>
<h1>Портал (заглушка): подтверждения платежей</h1>
<table border="1" cellpadding="4">
    <tr><th>Получено</th><th>Получатель</th><th>paymentUUID</th><th>Статус</th><th>ППС</th><th>Страница статуса</th><th>УИП</th></tr>
    <c:forEach items="${confirmations}" var="r">
        <tr>
            <td>${r.requestHeader.createDateTime}</td>
            <td>${r.requestHeader.recipient.id}</td>
            <td>${r.paymentInfo.paymentUUID}</td>
            <td>${r.paymentInfo.paymentStatus.status} <c:out value="${r.paymentInfo.paymentStatus.reason}"/></td>
            <td>${r.paymentInfo.acquirer.id}</td>
            <td><c:out value="${r.paymentInfo.paymentStatusFormURL}"/></td>
            <td>${r.paymentInfo.confirmation.finalPayment.paymentIdentificationData.systemIdentifier}</td>
        </tr>
    </c:forEach>
</table>
<h1>ИС рассылки уведомлений (заглушка): уведомления</h1>
<table border="1" cellpadding="4">
    <tr><th>Получено</th><th>Получатель</th><th>spID</th><th>Сумма, коп.</th><th>Организация</th><th>ППС</th><th>Статус</th><th>Контакты</th></tr>
    <c:forEach items="${notifications}" var="r">
        <tr>
            <td>${r.requestHeader.createDateTime}</td>
            <td>${r.requestHeader.recipient.id}</td>
            <td><c:out value="${r.notificationInfo.spID}"/></td>
            <td>${r.notificationInfo.amount}</td>
            <td><c:out value="${r.notificationInfo.orgName}"/></td>
            <td><c:out value="${r.notificationInfo.acquirerName}"/></td>
            <td>${r.notificationInfo.paymentStatus.status} <c:out value="${r.notificationInfo.paymentStatus.reason}"/></td>
            <td><c:forEach items="${r.notificationInfo.contacts.contact}" var="k">${k.kind}: <c:out value="${k.contactValue}"/><br/></c:forEach></td>
        </tr>
    </c:forEach>
</table>
</body>
</html>
