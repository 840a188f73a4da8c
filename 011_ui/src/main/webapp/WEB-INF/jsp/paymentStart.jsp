<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Оплата</title>
<style>.error{color:#b00}.current{font-weight:bold}img{max-height:32px}</style></head>
<body>
<h1>Оплата</h1>
<%@ include file="message.jspf" %>
<c:if test="${not empty tx}">
<table>
	<tr><td>Получатель</td><td><c:out value="${tx.txSupplierOrgInfos.name}"/> (ИНН <c:out value="${tx.txSupplierOrgInfos.inn}"/>, КПП <c:out value="${tx.txSupplierOrgInfos.kpp}"/>)</td></tr>
	<tr><td>Назначение</td><td><c:out value="${tx.narrative}"/></td></tr>
	<tr><td>УИН</td><td><c:out value="${tx.supplierBillId}"/></td></tr>
	<tr><td>Плательщик</td><td><c:out value="${tx.payerIdentifier}"/></td></tr>
	<c:forEach items="${tx.txAddDatas}" var="d"><tr><td><c:out value="${d.label}"/></td><td><c:out value="${d.value}"/></td></tr></c:forEach>
	<tr><td>Сумма</td><td id="amount"><fmt:formatNumber value="${transactionAmount / 100}" minFractionDigits="2" maxFractionDigits="2" groupingUsed="false"/> руб.</td></tr>
</table>

<p><c:forEach items="${paymentMethods}" var="pm">
	<a href="payment-start.html?paymentUUID=${tx.paymentUuid}&amp;paymentMethodGuid=${pm.guid}" class="${pm.guid == paymentMethod.guid ? 'current' : ''}"><c:out value="${pm.name}"/></a>
</c:forEach></p>

<form action="payment-start.html" method="get">
	<input type="hidden" name="paymentUUID" value="${tx.paymentUuid}">
	<input type="hidden" name="paymentMethodGuid" value="${paymentMethod.guid}">
	<input name="searchText" value="<c:out value='${searchText}'/>"> <button type="submit">Найти</button>
</form>

<form action="paymentSubmit.html" method="post">
	<input type="hidden" name="paymentUUID" value="${tx.paymentUuid}">
	<input type="hidden" name="paymentMethodGuid" value="${paymentMethod.guid}">
	<table>
	<c:forEach items="${acquirers}" var="a">
		<tr>
			<td><input type="radio" name="acquirerGuid" value="${a.partnersKey}" id="acq-${a.partnersKey}"></td>
			<td><c:if test="${not empty a.logoPath}"><img src="${a.logoPath}" alt=""></c:if></td>
			<td><label for="acq-${a.partnersKey}"><c:out value="${a.shortName}"/></label></td>
			<td>комиссия: <c:choose>
				<c:when test="${a.clarifyCommission}"><span class="clarify" data-acquirer="${a.partnersKey}">запрашивается...</span></c:when>
				<c:otherwise><c:out value="${a.commissionText}"/></c:otherwise>
			</c:choose></td>
			<td>рейтинг: <c:out value="${a.ratingAsBigDecimal}"/></td>
		</tr>
	</c:forEach>
	</table>
	<button type="submit">Оплатить</button>
</form>

<c:if test="${not empty tx.spReturnUrl}">
<form action="backToPersonalProfile.html" method="post">
	<input type="hidden" name="spReturnUrl" value="<c:out value='${tx.spReturnUrl}'/>">
	<button type="submit">Вернуться в личный кабинет</button>
</form>
</c:if>

<script>
var spans = document.querySelectorAll('span.clarify');
for (var i = 0; i < spans.length; i++) {
	(function (span) {
		var xhr = new XMLHttpRequest();
		xhr.open('POST', 'clarifyCommission.json');
		xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
		xhr.timeout = ${SPG_WEB_RECIEVE_COMMISSION_TIME_LIMIT};
		xhr.onload = function () {
			var r = JSON.parse(xhr.responseText);
			span.textContent = r.commissionText || r.errorText;
		};
		xhr.ontimeout = xhr.onerror = function () { span.textContent = 'не получена'; };
		xhr.send('paymentUUID=${tx.paymentUuid}&acquirerGuid=' + encodeURIComponent(span.getAttribute('data-acquirer')));
	})(spans[i]);
}
</script>
</c:if>
</body></html>
