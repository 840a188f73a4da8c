<%@ page pageEncoding="UTF-8"%><%@ include file="header.jspf"%>
<h1>Партнер ${partner.id}</h1>
<table>
<c:forEach var="f" items="shortName,name,legalAddress,postalAddress,inn,kpp,ogrn,bik,contactName,contactPosition,contactPhone,contactMail,urn,serviceEndpointUrl,senderId">
<tr><td><spring:message code="partner.validation.field.${f}" text="${f}"/></td><td>${partner[f]}</td></tr>
</c:forEach>
<tr><td>Тип</td><td>${partnerTypeOptions[partner.type]}</td></tr>
<tr><td>Способ оплаты</td><td>${paymentMethodsOptions[partner.paymentMethod]}</td></tr>
<tr><td>Статус</td><td>${statusOptions[partner.active]}</td></tr>
<tr><td>Дата регистрации</td><td>${partner.insertDateString}</td></tr>
<tr><td>Сертификат</td><td>${partner.isCert ? 'загружен' : 'нет'}</td></tr>
<tr><td>Логотип</td><td><c:if test="${not empty partner.logoPath}"><img src="${partner.logoPath}" alt="${partner.logoPath}"></c:if></td></tr>
</table>
<p><a href="editPartner.html?id=${partner.id}">Изменить</a> | <a href="listPartners.html">Список</a></p>
</body></html>
