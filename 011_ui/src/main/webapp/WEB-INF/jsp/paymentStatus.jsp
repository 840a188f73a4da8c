<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>Статус платежа</title>
<style>.error{color:#b00}img{max-height:32px}</style></head>
<body>
<h1>Статус платежа</h1>
<%@ include file="message.jspf" %>
<c:if test="${not empty tx}">
<p>Получатель: <c:out value="${tx.txSupplierOrgInfos.name}"/>, сумма
	<fmt:formatNumber value="${tx.amount / 100}" minFractionDigits="2" maxFractionDigits="2" groupingUsed="false"/> руб.</p>
<p><c:if test="${not empty acquirerStatus.logoPath}"><img src="${acquirerStatus.logoPath}" alt=""></c:if>
	<c:out value="${acquirerStatus.name}"/></p>
<p>Статус: <b id="statusText"><c:out value="${spgMessageInfoStatus.text}"/></b></p>
<div id="paid"<c:if test="${statusVal != 'APRP'}"> hidden</c:if>>
	<p>Дата подтверждения: <span id="statusPmntInsertDate"><c:out value="${statusPmntInsertDate}"/></span></p>
	<p>Банк: <span id="statusPmntBankName"><c:out value="${statusPmntBankName}"/></span></p>
	<p>УИП: <span id="statusPmntUIP"><c:out value="${statusPmntUIP}"/></span></p>
	<button type="button" onclick="quittance()">Квитанция</button>
	<pre id="quittance"></pre>
</div>

<c:if test="${not empty tx.spReturnUrl}">
<form action="backToPersonalProfile.html" method="post">
	<input type="hidden" name="spReturnUrl" value="<c:out value='${tx.spReturnUrl}'/>">
	<button type="submit">Вернуться в личный кабинет</button>
</form>
</c:if>

<script>
var params = 'paymentUUID=${tx.paymentUuid}&acquirerId=' + encodeURIComponent('${acquirerStatus.partnersKey}');
function post(url, onload) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
	xhr.onload = function () { onload(JSON.parse(xhr.responseText)); };
	xhr.send(params);
}
function quittance() {
	post('getQuittance.json', function (r) {
		document.getElementById('quittance').textContent = r.error || JSON.stringify(r.quittance, null, 1);
	});
}
function check() {
	post('checkPaymentStatus.json', function (r) {
		if (r.errorText) { return; }
		document.getElementById('statusText').textContent = r.statusText;
		if (r.statusVal == 'APRP') {
			['statusPmntInsertDate', 'statusPmntBankName', 'statusPmntUIP'].forEach(function (id) {
				document.getElementById(id).textContent = r[id] || '';
			});
			document.getElementById('paid').hidden = false;
		}
		if (r.statusVal != 'APRP' && r.statusVal != 'DECL') { setTimeout(check, 5000); }
	});
}
<c:if test="${statusVal != 'APRP' && statusVal != 'DECL'}">setTimeout(check, 5000);</c:if>
</script>
</c:if>
</body></html>
