<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Способы оплаты</h1>
<table>
<tr><th>Наименование</th><th>Вес</th><th>Статус</th><th></th></tr>
<c:forEach items="${paymentMethods}" var="m">
<tr><td>${m.name}</td><td>${m.weight}</td><td>${m.active ? 'активен' : 'не активен'}</td>
<td><a href="upPaymentMethod.html?guid=${m.guid}">вверх</a> <a href="downPaymentMethod.html?guid=${m.guid}">вниз</a>
<a href="editPaymentMethod.html?guid=${m.guid}">изменить</a>
<a href="activatePaymentMethod.html?guid=${m.guid}&active=${!m.active}">${m.active ? 'отключить' : 'включить'}</a></td></tr>
</c:forEach>
</table>
</body></html>
