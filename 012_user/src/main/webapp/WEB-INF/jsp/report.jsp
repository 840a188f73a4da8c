<%@ include file="header.jspf" %>
<h1>Партнёры на испытаниях</h1>
<table>
<tr><th>Партнёр</th><th>Пройдено</th><th>Ошибок</th></tr>
<c:forEach items="${partners}" var="p">
    <tr><td><a href="/viewTestResults.html?id=${p.partnersKey}"><c:out value="${p.shortName}"/></a></td>
        <td>${p.successTests}</td><td>${p.failedTests}</td></tr>
</c:forEach>
</table>
</body>
</html>
