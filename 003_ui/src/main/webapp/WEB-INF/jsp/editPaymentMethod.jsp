<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Способ оплаты</h1>
<form:form modelAttribute="paymentMethod" action="editPaymentMethod.html" method="post">
<form:hidden path="guid"/>
<table>
<tr><td>Наименование</td><td><form:input path="name"/> <form:errors path="name" cssClass="error"/></td></tr>
<tr><td>Активен</td><td><form:checkbox path="active"/></td></tr>
</table>
<input type="submit" value="Сохранить">
</form:form>
</body></html>
