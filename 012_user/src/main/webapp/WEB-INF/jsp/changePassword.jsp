<%@ include file="header.jspf" %>
<h1>Смена пароля</h1>
<form:form modelAttribute="passwordChange" action="/changePassword.html" method="post">
    <p>Старый пароль <form:password path="oldPassword"/> <form:errors path="oldPassword" cssClass="error"/></p>
    <p>Новый пароль <form:password path="newPassword"/> <form:errors path="newPassword" cssClass="error"/></p>
    <p>Повтор нового пароля <form:password path="newPasswordCheck"/> <form:errors path="newPasswordCheck" cssClass="error"/></p>
    <input type="submit" value="Сменить"/>
</form:form>
</body>
</html>
