<%@ include file="header.jspf" %>
<h1>Портал партнёров SPG</h1>
<%@ include file="supportDocuments.jspf" %>
</body>
</html>
