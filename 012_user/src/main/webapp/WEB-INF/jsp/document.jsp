<%@ include file="header.jspf" %>
<c:set var="action" value="${docType == 'test' ? '/editDocument.html' : '/addDocument.html'}"/>
<h1>${docType == 'test' ? 'Документ этапа испытаний' : 'Новый документ'}</h1>
<form:form modelAttribute="document" action="${action}" method="post" enctype="multipart/form-data">
    <c:if test="${docType == 'test'}"><form:hidden path="code"/></c:if>
    <p>Название <form:input path="name" size="60"/> <form:errors path="name" cssClass="error"/></p>
    <p>Файл <input type="file" name="documentFile"/> <form:errors path="documentFile" cssClass="error"/></p>
    <input type="submit" value="Сохранить"/>
</form:form>
</body>
</html>
