/*
 * Scans the Java sources under src/main/java of three module folders, relative to the working
 * directory, for getText or getMnemonic calls with a literal key on MESSAGE_RESOURCE or c.a. It
 * fails, listing every key missing from messages.properties together with its file name. It also
 * checks that a mnemonic is the first character of its text.
 */
package com.selnorio.common.resource;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.Test;

public class MessagesTest {

    /** Every key that the code reads through the message resource has a text. */
    @Test
    public void everyKeyReadByTheCodeHasAText() throws IOException {
        Properties texts = new Properties();
        texts.load(AtCommonResource.class.getResourceAsStream("messages.properties"));
        // Group 1 captures the quoted key. Spaces are allowed around the dot and after the
        // parenthesis. Keys passed through variables or built at run time are not matched.
        Pattern read = Pattern.compile("(?:MESSAGE_RESOURCE|c\\.a)\\s*\\.\\s*get(?:Text|Mnemonic)\\(\\s*\"([^\"]+)\"");
        List<String> missing = new ArrayList<>();
        for (String part : new String[] {"001_selnorio", "002_selnorio", "003_pdfprint"}) {
            try (Stream<Path> files = Files.walk(Paths.get(part, "src/main/java"))) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                    // ISO-8859-1 decodes any byte, so a file in another encoding still reads; only
                    // ASCII names and quotes matter to the pattern.
                    Matcher m = read.matcher(new String(Files.readAllBytes(f), "ISO-8859-1"));
                    while (m.find()) {
                        if (texts.getProperty(m.group(1)) == null) {
                            missing.add(m.group(1) + " (" + f.getFileName() + ")");
                        }
                    }
                }
            }
        }
        assertTrue("keys without a text: " + missing, missing.isEmpty());
        assertTrue(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("Cancel") == texts.getProperty("Cancel").charAt(0));
    }
}
