<%@ include file="header.jspf" %>
<h1>Добро пожаловать, ${pageContext.request.userPrincipal.name}</h1>
<%@ include file="supportDocuments.jspf" %>
</body>
</html>
