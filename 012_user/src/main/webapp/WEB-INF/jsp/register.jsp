<%@ include file="header.jspf" %>
<h1>Регистрация банка</h1>
<form:form modelAttribute="regForm" action="/register.html" method="post">
    <p>Логин (идентификатор отправителя) <form:input path="login"/> <form:errors path="login" cssClass="error"/></p>
    <p>БИК <form:input path="bik"/> <form:errors path="bik" cssClass="error"/></p>
    <p>Пароль <form:password path="password"/> <form:errors path="password" cssClass="error"/></p>
    <p>Повтор пароля <form:password path="rePassword"/></p>
    <input type="submit" value="Зарегистрироваться"/>
</form:form>
</body>
</html>
