package com.selnorio.common.utils;

import com.selnorio.common.exception.AtException;
import com.selnorio.common.object.DefaultPasswordProvider;
import com.selnorio.common.object.PasswordProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/** Reads a document source fully into memory. */
public class DataCommUtil {

    /**
     * The bytes of a source: a byte[] as it is, an InputStream read to its end, a File, a URL, or
     * a String that is a URL or a file path. A web server is asked with the user, password and
     * proxy of a DefaultPasswordProvider.
     */
    public static byte[] getByteData(Object src, PasswordProvider passwordProvider) throws AtException {
        try {
            if (src instanceof byte[]) {
                // Returned as it is, not copied.
                return (byte[]) src;
            }
            if (src instanceof InputStream) {
                // The stream is read to its end but not closed; closing it is left to the caller.
                return ((InputStream) src).readAllBytes();
            }
            if (src instanceof File) {
                // A File becomes a file: URL, so one path below reads both.
                src = ((File) src).toURI().toURL();
            } else if (src instanceof String) {
                src = StringUtil.getURL((String) src);
            }
            if (src instanceof URL) {
                try (InputStream in = openStream((URL) src, passwordProvider)) {
                    return in.readAllBytes();
                }
            }
        } catch (IOException e) {
            throw new AtException(e);
        }
        // Reached for null, for any other type, and for a String that did not become a URL.
        throw new AtException("Unsupported document source: " + src);
    }

    private static InputStream openStream(URL url, PasswordProvider passwordProvider) throws IOException {
        // Any other provider reads with a plain connection and no login.
        if (!(passwordProvider instanceof DefaultPasswordProvider)) {
            return url.openStream();
        }
        DefaultPasswordProvider provider = (DefaultPasswordProvider) passwordProvider;
        URLConnection connection;
        // The proxy is used only for "true" in any case. Host and port must then be set, and the
        // port must be a number, or parsing throws.
        if ("true".equalsIgnoreCase(provider.getProxySet())) {
            connection = url.openConnection(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(provider.getProxyHost(), Integer.parseInt(provider.getProxyPort()))));
        } else {
            connection = url.openConnection();
        }
        if (provider.getUserId() != null) {
            // A null password is sent as empty. For example, user "u" with password "p" sends
            // "Basic dTpw".
            String user = provider.getUserId() + ":" + (provider.getUserPassword() != null ? provider.getUserPassword() : "");
            connection.setRequestProperty("Authorization",
                    "Basic " + java.util.Base64.getEncoder().encodeToString(user.getBytes(StandardCharsets.UTF_8)));
        }
        return connection.getInputStream();
    }
}
