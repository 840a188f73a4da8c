<%-- Заглушка (stand-in) формы оплаты e-Moscow (протокол RURU). --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title>e-Moscow (заглушка)</title></head>
<body>
<h1>e-Moscow (заглушка): оплата</h1>
<p>Платеж: <c:out value="${param.payment_id}"/></p>
<p>Сумма: <c:out value="${param.amount}"/> руб.</p>
<form method="post" action="pay.html">
    <input type="hidden" name="acquirerId" value="<c:out value="${param.acquirerId}"/>"/>
    <input type="hidden" name="payment_id" value="<c:out value="${param.payment_id}"/>"/>
    <button type="submit" name="status" value="0">Оплатить</button>
    <button type="submit" name="status" value="1">Отказаться</button>
</form>
</body>
</html>
