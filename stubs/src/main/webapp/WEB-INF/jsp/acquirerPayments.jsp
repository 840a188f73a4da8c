<%-- Заглушка (stand-in) ППС по протоколу PROTOCOL: принятые платежи и регистрация комиссии в ЕПШ. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>ППС (заглушка): платежи</title></head>
<body>
<h1>ППС (заглушка): принятые платежи</h1>
<table border="1" cellpadding="4">
    <tr><th>paymentUUID</th><th>ППС в ЕПШ</th><th>Сумма, коп.</th><th>Получатель</th><th>Статус</th><th>Ответы ЕПШ</th></tr>
    <c:forEach items="${payments}" var="p">
        <tr>
            <td><a href="pay.html?paymentUUID=${p.request.paymentDetails.paymentUUID}">${p.request.paymentDetails.paymentUUID}</a></td>
            <td>${p.acquirerId}</td>
            <td>${p.request.paymentDetails.amount}</td>
            <td><c:out value="${p.request.paymentDetails.supplierOrgInfo.name}"/></td>
            <td>${p.status} <c:out value="${p.reason}"/></td>
            <td><c:forEach items="${p.answers}" var="a"><c:out value="${a}"/><br/></c:forEach></td>
        </tr>
    </c:forEach>
</table>
<h2>Комиссия ППС</h2>
<p>1,5 % суммы платежа, но не менее 10 и не более 1000 руб.</p>
<form method="post" action="registerCommission.html">
    ППС в ЕПШ: <input type="text" name="acquirerId" value="${acquirerId}"/>
    <input type="submit" value="Зарегистрировать комиссию в ЕПШ"/>
</form>
<c:forEach items="${commissionAnswers}" var="a"><c:out value="${a}"/><br/></c:forEach>
</body>
</html>
