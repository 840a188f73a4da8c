<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Оплата</title></head>
<body>
<h1>Оплата</h1>
<%@ include file="message.jspf" %>
<form action="simplePaymentStatus.html" method="get">
	Номер платежа: <input name="simplePaymentId"> <button type="submit">Узнать статус</button>
</form>
</body></html>
