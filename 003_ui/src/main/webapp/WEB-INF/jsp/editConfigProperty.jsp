<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Свойство ${systemProperty.code}</h1>
<form:form modelAttribute="systemProperty" action="editSystemProperty.html" method="post">
<form:hidden path="code"/> <form:errors path="code" cssClass="error"/>
<table>
<tr><td>Наименование</td><td><form:input path="name" size="60"/> <form:errors path="name" cssClass="error"/></td></tr>
<tr><td>Значение</td><td><form:input path="value" size="60"/> <form:errors path="value" cssClass="error"/></td></tr>
</table>
<input type="submit" value="Сохранить">
</form:form>
</body></html>
