<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Партнеры</h1>
<form:form modelAttribute="partnerSearchCriteria" action="searchPartners.html" method="post">
Наименование <form:input path="name"/>
Тип <form:select path="type"><form:option value="">все</form:option><form:options items="${partnerTypeOptions}"/></form:select>
Статус <form:select path="active"><form:option value="">все</form:option><form:options items="${statusOptions}"/></form:select>
<input type="submit" value="Найти">
</form:form>
<p><a href="createPartner.html">Новый партнер</a></p>
<c:set var="dir" value="${partnersList.sortOrder == 'ASC' ? 'DESC' : 'ASC'}"/>
<table>
<tr><th><a href="listPartners.html?sort=partnersKey&dir=${dir}">Идентификатор</a></th>
<th><a href="listPartners.html?sort=shortName&dir=${dir}">Краткое наименование</a></th>
<th><a href="listPartners.html?sort=name&dir=${dir}">Наименование</a></th>
<th><a href="listPartners.html?sort=partnerTypes.code&dir=${dir}">Тип</a></th>
<th><a href="listPartners.html?sort=active&dir=${dir}">Статус</a></th><th></th></tr>
<c:forEach items="${partnersList.pageList}" var="p">
<tr><td><a href="viewPartner.html?id=${p.id}">${p.id}</a></td><td>${p.shortName}</td><td>${p.name}</td>
<td>${partnerTypeOptions[p.type]}</td><td>${statusOptions[p.active]}</td><td><a href="editPartner.html?id=${p.id}">изменить</a></td></tr>
</c:forEach>
</table>
<p>Всего: ${partnersList.totalElements}. Страницы:
<c:forEach begin="1" end="${partnersList.pageCount}" var="n"><a href="listPartners.html?page=${n}">${n}</a> </c:forEach>
По: <c:forEach items="${partnersPageOptions}" var="s"><a href="listPartners.html?page=1&pageSize=${s}">${s}</a> </c:forEach></p>
</body></html>
