<%-- Заглушки (stand-ins) внешних систем ЕПШ: адреса сервисов и страниц. --%>
<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<head><title>Заглушки внешних систем ЕПШ</title></head>
<body>
<h1>Заглушки внешних систем ЕПШ</h1>
<ul>
    <li><a href="services/">SOAP-сервисы</a>: SignService (ЭЦП), AcquirerService (ППС), ServiceProviderService (портал),
        NotificationService (ИС рассылки уведомлений)</li>
    <li><a href="acquirer/payments.html">ППС: принятые платежи</a></li>
    <li><a href="received.html">Портал и ИС рассылки уведомлений: принятые сообщения</a></li>
    <li>Банк Москвы: bankmoscow/pay.html, e-Moscow: emoscow/pay.html (переходы со страниц оплаты ЕПШ)</li>
</ul>
</body>
</html>
