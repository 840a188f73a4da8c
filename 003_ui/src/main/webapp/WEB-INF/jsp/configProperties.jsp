<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Свойства системы</h1>
<table>
<tr><th>Код</th><th>Наименование</th><th>Значение</th><th></th></tr>
<c:forEach items="${systemProperties}" var="p">
<tr><td>${p.code}</td><td>${p.name}</td><td>${p.value}</td><td><a href="editSystemProperty.html?code=${p.code}">изменить</a></td></tr>
</c:forEach>
</table>
</body></html>
