<%@ include file="header.jspf" %>
<h1>Этапы испытаний</h1>
<ul>
<c:forEach items="${documentsList}" var="phase">
    <li>${phase.code} <a href="${docUrlPrefix}${phase.docPath}"><c:out value="${phase.name}"/></a>
        <c:if test="${not empty phase.testPhaseses}"><ul>
        <c:forEach items="${phase.testPhaseses}" var="child">
            <li>${child.code} <a href="${docUrlPrefix}${child.docPath}"><c:out value="${child.name}"/></a></li>
        </c:forEach>
        </ul></c:if>
    </li>
</c:forEach>
</ul>
</body>
</html>
