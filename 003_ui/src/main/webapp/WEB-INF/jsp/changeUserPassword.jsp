<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Смена пароля: ${user.login}</h1>
<form:form modelAttribute="passwordChange" action="changeUserPassword.html" method="post">
<input type="hidden" name="guid" value="${user.guid}">
<table>
<tr><td>Новый пароль</td><td><form:password path="newPassword"/> <form:errors path="newPassword" cssClass="error"/></td></tr>
<tr><td>Повтор пароля</td><td><form:password path="newPasswordCheck"/> <form:errors path="newPasswordCheck" cssClass="error"/></td></tr>
</table>
<input type="submit" value="Сохранить">
</form:form>
</body></html>
