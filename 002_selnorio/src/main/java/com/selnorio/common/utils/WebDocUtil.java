package com.selnorio.common.utils;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.object.DefaultPasswordProvider;

/** Helpers for the attributes of a document job. */
public class WebDocUtil {

    /**
     * A password provider made from the attributes PASSWORD, URL_AUTH_ID, URL_AUTH_PASSWORD,
     * PROXY_HOST, PROXY_PORT and PROXY_SET.
     */
    public static DefaultPasswordProvider createAuthenticator(CommonAttributeReader webDoc) {
        // The attributes are as initDocParams stored them from the host's parameters; the proxy
        // port and flag are passed on as text.
        DefaultPasswordProvider provider = new DefaultPasswordProvider(webDoc.getStringAttribute("PASSWORD"),
                webDoc.getStringAttribute("URL_AUTH_ID"), webDoc.getStringAttribute("URL_AUTH_PASSWORD"));
        provider.setProxyHost(webDoc.getStringAttribute("PROXY_HOST"));
        provider.setProxyPort(webDoc.getStringAttribute("PROXY_PORT"));
        provider.setProxySet(webDoc.getStringAttribute("PROXY_SET"));
        return provider;
    }
}
