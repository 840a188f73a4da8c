<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Оплата</title></head>
<body>
<h1>Подтверждение оплаты</h1>
<%@ include file="message.jspf" %>
</body></html>
