package ru.mirono.spg.ws.security.util;

/**
 * Учётные данные, которые {@link SecurityHandlerUtils} хранит в рамках потока для обработчика WSS.
 */
public class SecurityHandlerHolder {

    private final String login;

    private final String password;

    public SecurityHandlerHolder(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
