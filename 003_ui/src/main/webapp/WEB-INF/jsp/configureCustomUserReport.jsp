<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>${report.name}</h1>
<form:form modelAttribute="report" action="getReport.html" method="post">
<form:hidden path="guid"/><form:hidden path="name"/>
<table>
<tr><td>Формат</td><td><form:select path="format" items="${reportFormats}"/></td></tr>
<c:forEach items="${report.reportParams}" var="p" varStatus="s">
<c:set var="b" value="reportParams[${s.index}]"/><c:set var="v" value="${b}.value."/>
<form:hidden path="${b}.guid"/><form:hidden path="${b}.name"/><form:hidden path="${b}.reportParamType"/>
<c:if test="${p.name != 'isAddDatas'}">
<tr><td>${p.label}${p.isRequired ? ' *' : ''}</td><td>
<c:choose>
<c:when test="${p.name == 'partnerIds'}"><form:select path="${v}stringValue" items="${reportPartners}"/></c:when>
<c:when test="${p.name == 'transactionResults'}"><form:select path="${v}stringValue">
<form:option value="0">все</form:option><form:option value="1">оплаченные</form:option><form:option value="2">неоплаченные</form:option></form:select></c:when>
<c:when test="${p.name == 'period'}">с <form:input path="${v}dateFrom"/> по <form:input path="${v}dateTo"/></c:when>
<c:when test="${p.name == 'addDatas'}"><form:select path="${v}stringValue" items="${p.uiAddParams}"/></c:when>
<c:otherwise><form:input path="${v}stringValue"/></c:otherwise>
</c:choose>
<form:errors path="${b}.*" cssClass="error"/></td></tr>
</c:if>
</c:forEach>
</table>
<input type="submit" value="Заказать">
</form:form>
</body></html>
