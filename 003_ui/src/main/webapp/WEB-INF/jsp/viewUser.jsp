<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Пользователь ${user.login}</h1>
<table>
<tr><td>Логин</td><td>${user.login}</td></tr>
<tr><td>Роль</td><td>${roleOptions[user.role]}</td></tr>
<tr><td>Фамилия</td><td>${user.lastName}</td></tr>
<tr><td>Имя</td><td>${user.firstName}</td></tr>
<tr><td>Отчество</td><td>${user.secondName}</td></tr>
<tr><td>E-mail</td><td>${user.mail}</td></tr>
<tr><td>Статус</td><td>${statusOptions[user.active]}</td></tr>
</table>
<p><a href="editUser.html?guid=${user.guid}">Изменить</a> | <a href="changeUserPassword.html?guid=${user.guid}">Сменить пароль</a>
| <a href="listUsers.html">Список</a></p>
</body></html>
