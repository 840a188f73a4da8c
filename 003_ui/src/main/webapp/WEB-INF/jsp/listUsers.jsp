<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Пользователи</h1>
<form:form modelAttribute="userSearchCriteria" action="searchUsers.html" method="post">
Логин <form:input path="login"/> Фамилия <form:input path="lastName"/> Имя <form:input path="firstName"/>
Отчество <form:input path="secondName"/> E-mail <form:input path="mail"/>
Роль <form:select path="role"><form:option value="">все</form:option><form:options items="${roleOptions}"/></form:select>
Статус <form:select path="active"><form:option value="">все</form:option><form:options items="${statusOptions}"/></form:select>
<input type="submit" value="Найти">
</form:form>
<p><a href="createUser.html">Новый пользователь</a></p>
<c:set var="dir" value="${usersList.sortOrder == 'ASC' ? 'DESC' : 'ASC'}"/>
<table>
<tr><th><a href="listUsers.html?sort=login&dir=${dir}">Логин</a></th><th><a href="listUsers.html?sort=lastName&dir=${dir}">Фамилия</a></th>
<th><a href="listUsers.html?sort=firstName&dir=${dir}">Имя</a></th><th><a href="listUsers.html?sort=roles.code&dir=${dir}">Роль</a></th>
<th><a href="listUsers.html?sort=active&dir=${dir}">Статус</a></th><th></th></tr>
<c:forEach items="${usersList.pageList}" var="u">
<tr><td><a href="viewUser.html?guid=${u.guid}">${u.login}</a></td><td>${u.lastName}</td><td>${u.firstName}</td>
<td>${roleOptions[u.role]}</td><td>${statusOptions[u.active]}</td>
<td><form method="post" action="triggerStatus.html"><input type="hidden" name="guid" value="${u.guid}">
<input type="submit" value="${u.active ? 'Заблокировать' : 'Разблокировать'}"></form>
<a href="editUser.html?guid=${u.guid}">изменить</a></td></tr>
</c:forEach>
</table>
<p>Всего: ${usersList.totalElements}. Страницы:
<c:forEach begin="1" end="${usersList.pageCount}" var="p"><a href="listUsers.html?page=${p}">${p}</a> </c:forEach>
По: <c:forEach items="${usersPageOptions}" var="s"><a href="listUsers.html?page=1&pageSize=${s}">${s}</a> </c:forEach></p>
</body></html>
