<%@ include file="header.jspf" %>
<h1>Испытания: <c:out value="${partner.shortName}"/></h1>
<form method="post" action="/getReport.html"><input type="submit" value="Протокол (xlsx)"/></form>
<table>
<tr><th>Этап</th><th>Статус</th><th>Дата</th><th>Результат</th><th>Ресурс</th><th>Запрос / ответ</th><th></th></tr>
<c:forEach items="${partner.partnerTestResultses}" var="r">
    <tr><td>${r.testPhases.code} <c:out value="${r.testPhases.name}"/></td>
        <td id="status-${r.guid}">${r.testResultStatuses.name}
            <a href="#" onclick="refreshStatus('${r.guid}');return false;">обновить</a></td>
        <td><fmt:formatDate value="${r.testDate}" pattern="dd.MM.yyyy HH:mm:ss"/></td>
        <td>${r.resultCode} <c:out value="${r.resultText}"/></td>
        <td>${r.resourceId}</td>
        <td><c:if test="${not empty r.requestText}"><details><summary>XML</summary>
            <pre><c:out value="${r.requestText}"/></pre><pre><c:out value="${r.responseText}"/></pre></details></c:if></td>
        <td><c:if test="${r.testPhases.runFromWeb and r.runFromWeb}">
                <form method="post" action="/run.html"><input type="hidden" name="guid" value="${r.guid}"/><input type="submit" value="Запустить"/></form>
            </c:if>
            <form method="post" action="/cancelResult.html"><input type="hidden" name="guid" value="${r.guid}"/><input type="submit" value="Сбросить"/></form>
            <form method="post" action="/getReport.html"><input type="hidden" name="guid" value="${r.guid}"/><input type="submit" value="xlsx"/></form></td></tr>
</c:forEach>
</table>
<script>
function refreshStatus(guid) {
    var xhr = new XMLHttpRequest();
    xhr.onload = function () { document.getElementById('status-' + guid).firstChild.nodeValue = xhr.responseText + ' '; };
    xhr.open('GET', '/ajax/refreshStatus.json?guid=' + guid);
    xhr.send();
}
</script>
</body>
</html>
