package com.selnorio.common.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product's texts, read from messages.properties beside this class.
 * A mnemonic is the first character of the key's text.
 */
public class AtCommonResource {

    /**
     * Loaded when the class initialises; a missing file makes that initialisation fail.
     */
    public static final AtCommonResource MESSAGE_RESOURCE = new AtCommonResource("messages.properties");

    private final Properties texts = new Properties();

    protected AtCommonResource(String name) {
        try (InputStream in = AtCommonResource.class.getResourceAsStream(name)) {
            // Properties.load from a stream reads the file as ISO 8859-1.
            texts.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Missing resource " + name, e);
        }
    }

    public String getText(String key) {
        // A missing key gives back the key itself.
        return texts.getProperty(key, key);
    }

    public char getMnemonic(String key) {
        String text = getText(key);
        // 0 stands for no mnemonic when the text is empty.
        return text.isEmpty() ? 0 : text.charAt(0);
    }
}
