<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>${report.name}</h1>
<form:form modelAttribute="report" action="getReport.html" method="post">
<form:hidden path="guid"/><form:hidden path="name"/>
<table>
<tr><td>Формат</td><td><form:select path="format" items="${reportFormats}"/></td></tr>
<c:forEach items="${report.reportParams}" var="p" varStatus="s">
<c:set var="b" value="reportParams[${s.index}]"/><c:set var="v" value="${b}.value."/>
<tr><td>${p.label}${p.isRequired ? ' *' : ''}
<form:hidden path="${b}.guid"/><form:hidden path="${b}.name"/><form:hidden path="${b}.reportParamType"/></td><td>
<c:choose>
<c:when test="${p.reportParamType == 'Date'}"><form:input path="${v}dateValue"/> (дд.мм.гггг)</c:when>
<c:when test="${p.reportParamType == 'IntervalDate'}">с <form:input path="${v}dateFrom"/> по <form:input path="${v}dateTo"/></c:when>
<c:when test="${p.reportParamType == 'Number'}"><form:input path="${v}numberValue"/></c:when>
<c:when test="${p.reportParamType == 'IntervalNumber'}">от <form:input path="${v}numberFrom"/> до <form:input path="${v}numberTo"/></c:when>
<c:when test="${p.reportParamType == 'ArrayNumber'}"><input name="${v}numbersArray[0]" value="${p.value.numbersArray[0]}"></c:when>
<c:when test="${p.reportParamType == 'ArrayString'}"><input name="${v}stringsArray[0]" value="${p.value.stringsArray[0]}"></c:when>
<c:when test="${p.reportParamType == 'Boolean'}"><form:checkbox path="${v}booleanValue"/></c:when>
<c:otherwise><form:input path="${v}stringValue"/></c:otherwise>
</c:choose>
<form:errors path="${b}.*" cssClass="error"/></td></tr>
</c:forEach>
</table>
<input type="submit" value="Заказать">
</form:form>
</body></html>
