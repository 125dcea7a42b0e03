package com.selnorio.common.object;

/**
 * A fixed document password, with the user and password that a web server asks for and the
 * proxy that reaches it.
 */
public class DefaultPasswordProvider implements PasswordProvider {

    /**
     * The document password; userId and userPassword are only for the web server's login.
     */
    private String password;

    private String userId;

    private String userPassword;

    private String proxyHost;

    /**
     * Kept as text; DataCommUtil parses it as a number only when proxySet is "true".
     */
    private String proxyPort;

    private String proxySet;

    /**
     * The proxy fields stay null until their setters are called.
     */
    public DefaultPasswordProvider(String password, String userId, String userPassword) {
        this.password = password;
        this.userId = userId;
        this.userPassword = userPassword;
    }

    public String getPassword() {
        return password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    /** "true" to reach the web server through the proxy. */
    public String getProxySet() {
        return proxySet;
    }

    public void setProxySet(String proxySet) {
        this.proxySet = proxySet;
    }
}
