package com.selnorio.common.utils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

/** String helpers. */
public class StringUtil {

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        // The trace includes the causes, as printStackTrace writes them.
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /** A URL for the text, read as a file path where it is no URL. */
    public static URL getURL(String src) throws MalformedURLException {
        // Text with no known protocol, such as a relative path, is read as a file; a relative path
        // resolves against the working directory.
        try {
            return new URL(src);
        } catch (MalformedURLException e) {
            return new File(src).toURI().toURL();
        }
    }
}
