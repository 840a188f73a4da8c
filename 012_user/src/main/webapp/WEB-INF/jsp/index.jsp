<%@ include file="header.jspf" %>
</body>
</html>
