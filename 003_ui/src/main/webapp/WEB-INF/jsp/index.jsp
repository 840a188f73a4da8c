<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Администрирование СПГ</h1>
<ul>
<li><a href="listUsers.html">Пользователи</a> (<a href="createUser.html">новый</a>)</li>
<li><a href="searchPartners.html">Партнеры</a> (<a href="createPartner.html">новый</a>)</li>
<li><a href="paymentMethods.html">Способы оплаты</a></li>
<li><a href="systemProperties.html">Свойства системы</a></li>
<li><a href="userReports.html">Отчеты</a></li>
</ul>
</body></html>
