<%@ include file="header.jspf" %>
<h1>Вход</h1>
<form method="post" action="/j_spring_security_check">
    Логин <input name="j_username"/>
    Пароль <input type="password" name="j_password"/>
    <input type="submit" value="Войти"/>
</form>
</body>
</html>
