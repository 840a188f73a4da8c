<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>${create ? 'Новый партнер' : 'Партнер'}</h1>
<form:form modelAttribute="partner" action="${create ? 'createPartner.html' : 'editPartner.html'}" method="post" enctype="multipart/form-data">
<table>
<tr><td>Идентификатор</td><td><c:choose><c:when test="${create}"><form:input path="id"/></c:when>
<c:otherwise>${partner.id}<form:hidden path="id"/></c:otherwise></c:choose> <form:errors path="id" cssClass="error"/></td></tr>
<c:forEach var="f" items="shortName,name,legalAddress,postalAddress,inn,kpp,ogrn,bik,contactName,contactPosition,contactPhone,contactMail,urn,serviceEndpointUrl,senderId">
<tr><td><spring:message code="partner.validation.field.${f}" text="${f}"/></td><td><form:input path="${f}"/> <form:errors path="${f}" cssClass="error"/></td></tr>
</c:forEach>
<tr><td>Тип</td><td><form:select path="type" items="${partnerTypeOptions}"/> <form:errors path="type" cssClass="error"/></td></tr>
<tr><td>Способ оплаты</td><td><form:select path="paymentMethod"><form:option value="">-</form:option><form:options items="${paymentMethodsOptions}"/></form:select></td></tr>
<tr><td>Статус</td><td><form:select path="active" items="${statusOptions}"/></td></tr>
<c:if test="${!create}"><tr><td>Дата регистрации</td><td><form:input path="insertDateString"/></td></tr></c:if>
<tr><td>Логотип (эквайер)</td><td><input type="file" name="logo"> <form:errors path="logo" cssClass="error"/></td></tr>
<tr><td>Сертификат</td><td><input type="file" name="cert"> <form:errors path="cert" cssClass="error"/></td></tr>
</table>
<input type="submit" value="Сохранить">
</form:form>
</body></html>
