<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>${create ? 'Новый пользователь' : 'Пользователь'}</h1>
<form:form modelAttribute="user" action="${create ? 'createUser.html' : 'editUser.html'}" method="post">
<form:hidden path="guid"/>
<table>
<tr><td>Логин</td><td><form:input path="login"/> <form:errors path="login" cssClass="error"/></td></tr>
<tr><td>Пароль${create ? '' : ' (пусто - не менять)'}</td><td><form:password path="password"/> <form:errors path="password" cssClass="error"/></td></tr>
<tr><td>Роль</td><td><form:select path="role" items="${roleOptions}"/> <form:errors path="role" cssClass="error"/></td></tr>
<tr><td>Фамилия</td><td><form:input path="lastName"/> <form:errors path="lastName" cssClass="error"/></td></tr>
<tr><td>Имя</td><td><form:input path="firstName"/> <form:errors path="firstName" cssClass="error"/></td></tr>
<tr><td>Отчество</td><td><form:input path="secondName"/> <form:errors path="secondName" cssClass="error"/></td></tr>
<tr><td>E-mail</td><td><form:input path="mail"/> <form:errors path="mail" cssClass="error"/></td></tr>
<tr><td>Статус</td><td><form:select path="active" items="${statusOptions}"/></td></tr>
</table>
<input type="submit" value="Сохранить">
</form:form>
</body></html>
