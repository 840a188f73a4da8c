<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Отчеты</h1>
<c:if test="${not empty reportURL}"><p>Файл отчета: <a href="${reportURL}">${reportURL}</a></p></c:if>
<form:form modelAttribute="userReport" action="chooseReport.html" method="post">
<form:select path="reportGuid" items="${userReports}" itemValue="guid" itemLabel="name"/>
<input type="submit" value="Выбрать">
</form:form>
</body></html>
