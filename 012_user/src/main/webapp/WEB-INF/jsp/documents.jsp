<%@ include file="header.jspf" %>
<h1>Документы</h1>
<h2>Вспомогательные документы</h2>
<table>
<c:forEach items="${documentsList}" var="doc">
    <tr><td><a href="${docUrlPrefix}${doc.docPath}"><c:out value="${doc.name}"/></a></td>
        <td><a href="/deleteDocument.html?guid=${doc.guid}">удалить</a></td></tr>
</c:forEach>
</table>
<p><a href="/addDocument.html">Добавить документ</a></p>
<h2>Документы этапов испытаний</h2>
<table>
<c:forEach items="${testDocumentsList}" var="phase">
    <tr><td>${phase.code}</td><td><a href="${docUrlPrefix}${phase.docPath}"><c:out value="${phase.name}"/></a></td>
        <td><a href="/editDocument.html?code=${phase.code}">изменить</a></td></tr>
</c:forEach>
</table>
</body>
</html>
