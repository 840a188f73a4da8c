<%@ include file="header.jspf" %>
<h1>Личный кабинет: <c:out value="${partner.shortName}"/></h1>
<p>Идентификатор банка: ${partner.id}</p>
<p>Адрес сервиса SPG для ваших вызовов: ${spgAddress}</p>
<form method="post" action="/updateServiceEndpoint.html">
    Адрес сервиса банка <input name="serviceUrl" size="80" value="<c:out value="${partner.serviceEndpointUrl}"/>"/>
    <input type="submit" value="Сохранить"/>
</form>
</body>
</html>
