/*
 * Opening runs in a fixed order. loadFile or loadBytes hands the input to StreamDecoder.
 * readDocument then takes the header version and follows startxref through each cross-reference
 * section, falling back to scanObjects when they do not check out. It registers each entry with
 * updateXrefEntry and only then reads the encryption dictionary, because decryption needs both the
 * trailer and the table. Later reads go through readObject or resolve to readRaw, which parses an
 * object from the file or from the one current object stream. The result then passes through
 * convert or textOf, which decrypt strings with the key authenticate found and write the output
 * form.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.parser.PdfObjectReader;
import com.selnorio.pdfprint.parser.PdfObjectResolver;
import com.selnorio.utils.AtDebug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The PDF object reader (despite its name): opens a PDF from a file or bytes, reads its
 * cross-reference tables and streams (rebuilding them by scanning the file when they are wrong),
 * decrypts it under the standard security handler and returns its objects.
 * <p>
 * Objects come back in this form:
 * <ul>
 * <li>dictionary: a {@link Hashtable} whose keys are the names without the leading "/"; a nested
 * direct dictionary is a nested Hashtable; an entry whose value is null is left out;</li>
 * <li>name: a String with the slash, "/Page"; number, boolean, null: their text, "612", "0.5",
 * "true", "null"; reference: "12 0 R";</li>
 * <li>array: a String of its text, items separated by single spaces, "[0 0 612 792]",
 * "[4 0 R 7 0 R]"; a dictionary inside an array is written "&lt;&lt;/Key value&gt;&gt;";</li>
 * <li>string: its decrypted PDF text, "(Hello)" (with \\, \(, \) and octal escapes) or
 * "&lt;48656c6c6f&gt;"; under a key named in the text fields map of readObject it is the decoded
 * text itself, "Hello" (UTF-16BE with a byte order mark, otherwise PDFDocEncoding);</li>
 * <li>stream: its dictionary, with the decrypted data decoded through its filters under
 * "DecodedStream" (byte[]); data under a filter StreamDecoder does not handle stays as it is.</li>
 * </ul>
 * readObject always returns a Map: a dictionary or stream as above; any other object as a map whose
 * only key "rawValue" holds its text; a missing object as an empty map.
 */
public class PdfDictionary extends StreamDecoder implements PdfObjectResolver, PdfObjectReader {

    /**
     * Thirty-two bytes that pad uses to fill out short passwords and that userPasswordMatches
     * encrypts or hashes when it checks a key.
     */
    private static final byte[] PASSWORD_PADDING = {
        (byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
        (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
        (byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
        (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};

    /**
     * readIndirect stores a stream's decoded bytes under this key, and appendText leaves byte[]
     * values out of the text form, so the entry does not show in dictionary text.
     */
    private static final String STREAM_DATA = "DecodedStream";

    /**
     * Set by loadFile and loadBytes respectively; when only file is set, getPdfBytes reads the
     * file again on each call.
     */
    private File file;
    private byte[] pdfBytes;
    private String version;
    /** the trailer dictionary in parsed form (values not yet converted) */
    private Hashtable trailer;
    private boolean repaired = false;
    private boolean damagedPages = false;

    /**
     * True as soon as readEncryption finds an Encrypt entry, even before any password has worked;
     * isEncrypted pairs it with encryptionKey.
     */
    private boolean encrypted = false;
    /** the file key once a password has opened the document */
    private byte[] encryptionKey;
    /**
     * Copied from the encryption dictionary by readEncryption; computeKey, userPasswordMatches and
     * ownerToUserPassword read these, so they must be set before authenticate runs.
     */
    private int securityRevision;
    private int keyLength;
    private byte[] ownerKey;
    private byte[] userKey;
    private int permissions;
    private byte[] documentId;
    private boolean encryptMetadata = true;
    /**
     * aes makes decryptBytes use AES-128 CBC instead of RC4. The two flags after it turn false
     * when a version 4 handler names the Identity filter for strings or streams, or leaves StrF or
     * StmF out.
     */
    private boolean aes = false;
    private boolean stringsEncrypted = true;
    private boolean streamsEncrypted = true;

    /**
     * The one object stream kept decoded at a time: its number (-1 for none), its data, its
     * object-number-to-offset map and its First offset. loadObjectStream replaces all four
     * together, so alternating between two streams decodes each again on every switch.
     */
    private int objectStreamId = -1;
    private byte[] objectStreamData;
    private Map objectStreamOffsets;
    private int objectStreamFirst;

    /**
     * Filled by readNames from the Dests name tree, keyed by the decoded name; entries accumulate
     * across calls.
     */
    private Map namedDestinations = new HashMap();

    /** A string as it is parsed, before it is decrypted and written out. */
    private static final class PdfText {
        /**
         * bytes hold the string as stored in the file, still encrypted. hex records whether it was
         * written in angle brackets, so appendText writes it back the same way.
         */
        byte[] bytes;
        boolean hex;

        PdfText(byte[] bytes, boolean hex) {
            this.bytes = bytes;
            this.hex = hex;
        }
    }

    /** Reads bytes from the PDF source through a buffer, or from an array in memory. */
    private final class Tokens {
        /**
         * For the source, buffer holds count bytes starting at file offset base. For an array,
         * base stays 0 and count is the array length, so byteAt never touches the source.
         */
        byte[] buffer;
        long base;
        int count;
        /**
         * The cursor that peek, next and the parsing methods advance; byteAt itself does not move
         * it.
         */
        long position;
        final boolean fromSource;

        Tokens(long position) {
            this.position = position;
            this.fromSource = true;
            this.buffer = new byte[8192];
            // A base of -1 makes the first byteAt fill the buffer.
            this.base = -1;
        }

        Tokens(byte[] data, long position) {
            // Wraps data already in memory, such as a decoded object stream or text given to
            // parseText.
            this.buffer = data;
            this.count = data.length;
            this.position = position;
            this.fromSource = false;
        }

        int byteAt(long at) {
            // A miss outside the window seeks and refills the buffer from the requested offset.
            // Forward reads therefore refill once per 8192 bytes, but a backward step refills too.
            // The result is -1 for a negative offset, an offset at or past length, a failed read,
            // or an offset past an array's data.
            if (at < 0) return -1;
            if (base >= 0 && at >= base && at < base + count) return buffer[(int) (at - base)] & 0xff;
            if (!fromSource || at >= length) return -1;
            try {
                source.seek(at);
                int read = source.read(buffer);
                if (read <= 0) return -1;
                base = at;
                count = read;
                return buffer[0] & 0xff;
            } catch (IOException e) {
                AtDebug.debug(e);
                return -1;
            }
        }

        int peek() {
            return byteAt(position);
        }

        int next() {
            return byteAt(position++);
        }

        /**
         * Stops early at the end of the data, so the returned array can be shorter than size; a
         * negative size gives an empty array.
         */
        byte[] bytes(long from, int size) {
            byte[] out = new byte[Math.max(0, size)];
            for (int i = 0; i < out.length; i++) {
                int c = byteAt(from + i);
                if (c < 0) return Arrays.copyOf(out, i);
                out[i] = (byte) c;
            }
            return out;
        }
    }

    public PdfDictionary() {
    }

    // ------------------------------------------------------------------ open

    public void loadFile(File file) throws Throwable {
        this.file = file;
        openFile(file);
        readDocument();
    }

    public void loadBytes(byte[] bytes) throws AtPdfException {
        this.pdfBytes = bytes;
        openBytes(bytes);
        readDocument();
    }

    /** The bytes of the whole PDF. */
    public byte[] getPdfBytes() {
        if (pdfBytes == null && file != null) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                AtDebug.debug(e);
            }
        }
        return pdfBytes;
    }

    /** The version in the header, such as "1.4", or null when the header names none. */
    public String getVersion() {
        return version;
    }

    /** The reference of the document catalog, such as "1 0 R". */
    public String getCatalogId() {
        return (String) trailer.get("Root");
    }

    /** True while the document is encrypted and no password has opened it. */
    public boolean isEncrypted() {
        return encrypted && encryptionKey == null;
    }

    /** Tries the password as the user password, then as the owner password. */
    public void setUserPassword(String password) {
        // Does nothing for an unencrypted document. A wrong password leaves encryptionKey null, so
        // isEncrypted stays true.
        if (encrypted && password != null) {
            authenticate(password.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** True when the cross-reference table had to be rebuilt by scanning the file. */
    public boolean isRepaired() {
        return repaired;
    }

    /** True when an object could not be read, even from the rebuilt table. */
    public boolean hasDamagedPages() {
        return damagedPages;
    }

    private void readDocument() throws AtPdfException {
        // Throws here when StreamDecoder opened no source, and again below when neither the table
        // nor the scan yields a trailer whose Root is a reference.
        if (source == null) throw new AtPdfException("Not a PDF document.");
        String header = readHeader();
        // The version is the run of digits and dots after "%PDF-", so "%PDF-1.7" followed by a
        // line end gives "1.7"; a header without the marker leaves version null.
        int at = header.indexOf("%PDF-");
        if (at >= 0) {
            int end = at + 5;
            while (end < header.length() && ("0123456789.".indexOf(header.charAt(end)) >= 0)) end++;
            version = header.substring(at + 5, end);
        }

        // Each entry is {id, file offset or object stream number, generation, 1 if stored in an
        // object stream else 0}.
        List entries = new ArrayList();
        boolean valid = false;
        try {
            // The table is used only if the whole section chain parses, the trailer names Root as
            // a reference, and each uncompressed entry's offset starts with its own "n g obj". A
            // NumberFormatException or other Exception on the way counts as a damaged table.
            valid = readXref(findStartXref(), entries, new HashSet())
                && trailer != null && trailer.get("Root") instanceof String && offsetsValid(entries);
        } catch (Exception e) {
            AtDebug.debug(e);
        }
        List objectStreams = new ArrayList();
        if (!valid) {
            AtDebug.debug("Cross-reference table damaged, scanning the file for objects");
            repaired = true;
            // Entries and trailer from the failed attempt are dropped so the scan starts clean.
            entries.clear();
            trailer = null;
            scanObjects(entries, objectStreams);
        }
        for (Iterator it = entries.iterator(); it.hasNext();) {
            int[] entry = (int[]) it.next();
            // When the last field is 1, the second field is a stream number rather than a file
            // offset.
            updateXrefEntry(entry[0], entry[1], entry[2], entry[3] == 1);
        }
        if (trailer == null || !(trailer.get("Root") instanceof String)) {
            throw new AtPdfException("Not a PDF document.");
        }
        // Encryption is read only after the table is registered, because the Encrypt entry may be
        // a reference that readRaw must look up through it.
        readEncryption();
        // Only a scan fills objectStreams. Each stream is decoded, and each object it lists is
        // registered under it; a stream that cannot be loaded is skipped. This runs after
        // readEncryption so the stream data can be decrypted first.
        for (Iterator it = objectStreams.iterator(); it.hasNext();) {
            int streamId = ((Integer) it.next()).intValue();
            if (loadObjectStream(streamId)) {
                for (Iterator ids = objectStreamOffsets.keySet().iterator(); ids.hasNext();) {
                    updateXrefEntry(((Integer) ids.next()).intValue(), streamId, 0, true);
                }
            }
        }
    }

    private long findStartXref() throws AtPdfException {
        // Only the last 1024 bytes are searched, and the last "startxref" there wins. A missing
        // keyword throws, and so does a non-numeric offset, which readDocument catches and answers
        // with a scan.
        long from = Math.max(0, length - 1024);
        Tokens tokens = new Tokens(from);
        String tail = new String(tokens.bytes(from, (int) (length - from)), StandardCharsets.ISO_8859_1);
        int at = tail.lastIndexOf("startxref");
        if (at < 0) throw new AtPdfException("startxref not found");
        tokens.position = from + at + 9;
        return Long.parseLong(nextWord(tokens));
    }

    /**
     * Reads the cross-reference section at the offset and those it links to (newest first), adding
     * {id, offset, generation, compressed} entries. False when no section is at the offset.
     */
    private boolean readXref(long offset, List entries, Set visited) throws AtPdfException {
        // An offset already seen returns true at once, so a Prev or XRefStm loop ends instead of
        // recursing forever.
        if (!visited.add(Long.valueOf(offset))) return true;
        Tokens tokens = new Tokens(offset);
        skipSpace(tokens);
        long start = tokens.position;
        Hashtable dictionary;
        // A classic section: subsections of "first count", each followed by count entries of
        // offset, generation and n or f.
        if (readWord(tokens).equals("xref")) {
            while (true) {
                skipSpace(tokens);
                String word = readWord(tokens);
                if (word.equals("trailer") || word.length() == 0) break;
                int first = Integer.parseInt(word);
                int size = Integer.parseInt(nextWord(tokens));
                for (int i = 0; i < size; i++) {
                    long entryOffset = Long.parseLong(nextWord(tokens));
                    int generation = Integer.parseInt(nextWord(tokens));
                    // Only in-use entries are kept, and object 0 is skipped; "5 2" followed by two
                    // n entries adds ids 5 and 6.
                    if (nextWord(tokens).equals("n") && first + i > 0) {
                        entries.add(new int[] {first + i, (int) entryOffset, generation, 0});
                    }
                }
            }
            // The trailer dictionary follows the keyword. An XRefStm offset is read as a further
            // section, and its failure fails this one too.
            Object parsed = parseValue(tokens);
            if (!(parsed instanceof Hashtable)) return false;
            dictionary = (Hashtable) parsed;
            Object streamOffset = dictionary.get("XRefStm");
            if (streamOffset instanceof String && !readXref(Long.parseLong((String) streamOffset), entries, visited)) return false;
        } else {
            // Otherwise the offset must hold an indirect object of Type /XRef, whose decoded
            // stream data carries the entries.
            tokens.position = start;
            Object parsed = readIndirect(tokens, true, -1);
            if (!(parsed instanceof Hashtable) || !"/XRef".equals(((Hashtable) parsed).get("Type"))) return false;
            dictionary = (Hashtable) parsed;
            readXrefStream(dictionary, entries);
        }
        // The first section read is the newest, so its dictionary becomes the trailer and older
        // ones reached through Prev do not replace it.
        if (trailer == null) trailer = dictionary;
        Object previous = dictionary.get("Prev");
        if (previous instanceof String) return readXref(Long.parseLong((String) previous), entries, visited);
        return true;
    }

    /**
     * Each entry is W[0]+W[1]+W[2] big-endian bytes: type, then two fields. Type 1 gives {id,
     * offset, generation, 0}, type 2 gives {id, stream number, 0, 1}, and other types are dropped.
     * With W [1 2 1], the bytes 01 00 64 00 give an in-use object at offset 100, generation 0.
     */
    private void readXrefStream(Hashtable dictionary, List entries) {
        byte[] data = (byte[]) dictionary.get(STREAM_DATA);
        List widths = (List) dictionary.get("W");
        int[] w = new int[3];
        for (int i = 0; i < 3; i++) w[i] = Integer.parseInt((String) widths.get(i));
        List index = (List) dictionary.get("Index");
        // Without Index, the stream covers ids 0 to Size-1 in a single subsection.
        if (index == null) {
            index = new ArrayList();
            index.add("0");
            index.add(dictionary.get("Size"));
        }
        int at = 0;
        for (int section = 0; section + 1 < index.size(); section += 2) {
            int first = Integer.parseInt((String) index.get(section));
            int size = Integer.parseInt((String) index.get(section + 1));
            // A subsection ends early when the data runs out instead of reading past it; a
            // zero-width type field counts as type 1.
            for (int i = 0; i < size && at + w[0] + w[1] + w[2] <= data.length; i++) {
                int type = w[0] == 0 ? 1 : (int) field(data, at, w[0]);
                long second = field(data, at + w[0], w[1]);
                int third = (int) field(data, at + w[0] + w[1], w[2]);
                at += w[0] + w[1] + w[2];
                if (type == 1 && first + i > 0) entries.add(new int[] {first + i, (int) second, third, 0});
                else if (type == 2) entries.add(new int[] {first + i, (int) second, 0, 1});
            }
        }
    }

    /**
     * Reads width bytes as an unsigned big-endian number; width 0 gives 0.
     */
    private static long field(byte[] data, int at, int width) {
        long value = 0;
        for (int i = 0; i < width; i++) value = (value << 8) | (data[at + i] & 0xff);
        return value;
    }

    /** True when each entry's offset holds the object it names. */
    private boolean offsetsValid(List entries) {
        // Compressed entries are skipped because their second field is a stream number. One
        // mismatch rejects the whole table and leads to a scan.
        Tokens tokens = new Tokens(0);
        for (Iterator it = entries.iterator(); it.hasNext();) {
            int[] entry = (int[]) it.next();
            if (entry[3] == 1) continue;
            tokens.position = entry[1];
            if (!nextWord(tokens).equals(String.valueOf(entry[0]))) return false;
            skipSpace(tokens);
            if (!readWord(tokens).equals(String.valueOf(entry[2]))) return false;
            skipSpace(tokens);
            if (!readWord(tokens).equals("obj")) return false;
        }
        return true;
    }

    /**
     * Rebuilds the table from every "n g obj" in the file (a later copy wins), takes the last
     * trailer (or cross-reference stream dictionary) that names a catalog, else the catalog found.
     */
    private void scanObjects(List entries, List objectStreams) {
        // Keyed by object number, so a later "n g obj" for the same number replaces the earlier
        // entry while keeping its first place in order.
        Map found = new LinkedHashMap();
        String catalog = null;
        Tokens tokens = new Tokens(0);
        while (true) {
            skipSpace(tokens);
            int c = tokens.peek();
            if (c < 0) break;
            long start = tokens.position;
            // A digit may start an object header. If the next words are not "n g obj", the
            // position is restored and the value is skipped below.
            if (c >= '0' && c <= '9') {
                String id = readWord(tokens);
                skipSpace(tokens);
                String generation = readWord(tokens);
                skipSpace(tokens);
                if (isInteger(id) && isInteger(generation) && readWord(tokens).equals("obj")) {
                    tokens.position = start;
                    // readIndirect moves past the whole object, stream data included, so bytes
                    // inside streams are not scanned as objects. No key exists yet, so nothing is
                    // decrypted here.
                    Object value = readIndirect(tokens, false, -1);
                    Integer number = Integer.valueOf(id);
                    found.put(number, new int[] {number.intValue(), (int) start, Integer.parseInt(generation), 0});
                    if (value instanceof Hashtable) {
                        Hashtable dictionary = (Hashtable) value;
                        Object type = dictionary.get("Type");
                        // The catalog's reference is kept as a fallback root, with the last one
                        // seen winning.
                        if ("/Catalog".equals(type)) catalog = id + " " + generation + " R";
                        else if ("/ObjStm".equals(type)) objectStreams.add(number);
                        else if ("/XRef".equals(type) && dictionary.get("Root") != null) trailer = dictionary;
                    }
                    continue;
                }
                tokens.position = start;
            } else if (c == 't') {
                // Any word starting with 't' is consumed, but only after "trailer" is a dictionary
                // parsed; the last trailer with Root wins.
                if (readWord(tokens).equals("trailer")) {
                    Object value = parseValue(tokens);
                    if (value instanceof Hashtable && ((Hashtable) value).get("Root") != null) trailer = (Hashtable) value;
                }
                continue;
            }
            // Anything else is parsed and skipped. When nothing parsed and the position did not
            // move, one byte is skipped so the scan keeps advancing.
            if (parseValue(tokens) == null && tokens.position == start) tokens.position++;
        }
        entries.addAll(found.values());
        // With no trailer found, a minimal one holding only Root is built from the catalog.
        if (trailer == null && catalog != null) {
            trailer = new Hashtable();
            trailer.put("Root", catalog);
        }
    }

    // ------------------------------------------------------------------ objects

    /**
     * Reads an indirect object.
     * @param ref the reference, "12 0 R"
     * @param noDecryption true to read its strings and stream data as they are in the file
     * @param textFields keys whose string values are given as decoded text (null for none)
     */
    public Map readObject(String ref, boolean noDecryption, Map textFields) {
        Object value = readRaw(ref, noDecryption);
        if (value == null) return new Hashtable();
        // Objects inside an object stream are not decrypted one by one, because loadObjectStream
        // decrypted their stream as a whole.
        boolean decrypt = !noDecryption && encryptionKey != null && stringsEncrypted && !isRefCached(ref);
        int[] number = referenceNumbers(ref);
        // The object's number and generation go along because decryptBytes derives each string's
        // key from them.
        if (value instanceof Hashtable) return (Map) convert(value, null, textFields, number[0], number[1], decrypt);
        Hashtable wrapper = new Hashtable();
        wrapper.put("rawValue", textOf(value, number[0], number[1], decrypt));
        return wrapper;
    }

    /** The same as readObject. */
    public Map readDictionary(String ref, boolean noDecryption, Map textFields) {
        return readObject(ref, noDecryption, textFields);
    }

    /** A reference becomes the text of the object it names; any other value is returned as it is. */
    public String resolve(String value) {
        // A value that is not exactly "n g R" passes through unchanged, null included; a reference
        // to an object that cannot be read gives null.
        if (!isReference(value)) return value;
        Object object = readRaw(value, false);
        if (object == null) return null;
        int[] number = referenceNumbers(value);
        return textOf(object, number[0], number[1], encryptionKey != null && stringsEncrypted && !isRefCached(value));
    }

    /** The decoded data of the stream the reference names, or null. */
    public byte[] readStream(String ref) {
        // Also null when the object is not a stream or its filter failed to decode.
        return (byte[]) readObject(ref, false, null).get(STREAM_DATA);
    }

    /**
     * A page's resources (a reference or a map) with each entry that refers to a dictionary
     * replaced by that dictionary. Null for null.
     */
    public Map readResources(Object resources) {
        // Only one level is resolved: references inside the resolved dictionaries stay as "n g R"
        // text.
        if (resources == null) return null;
        Map map = resources instanceof String ? readObject((String) resources, false, null) : (Map) resources;
        Map result = new Hashtable();
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            result.put(key, resolveEntry(map.get(key)));
        }
        return result;
    }

    /** Copies source into target, each reference replaced by the object it names. */
    public void resolveDictionary(Map source, Map target, Object unused1, Object unused2, Object unused3) {
        for (Iterator it = source.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            target.put(key, resolveEntry(source.get(key)));
        }
    }

    /** A reference becomes the map of a dictionary or stream, or the text of another object. */
    private Object resolveEntry(Object value) {
        // A reference to a non-dictionary object comes back as its bare text, such as "612", not
        // as the one-key rawValue map. A missing object comes back as an empty map.
        if (!(value instanceof String) || !isReference((String) value)) return value;
        Map object = readObject((String) value, false, null);
        Object raw = object.get("rawValue");
        return raw != null && object.size() == 1 ? raw : object;
    }

    public Map resolveReference(String ref, boolean noDecryption, Map textFields) {
        return readObject(ref, noDecryption, textFields);
    }

    public Object resolveValue(String key, Object value) {
        return resolveEntry(value);
    }

    public String resolveValue(String value) {
        return resolve(value);
    }

    public byte[] readReferencedData(String ref) {
        return readStream(ref);
    }

    /** Reads the named destinations of the catalog's Names dictionary (a reference or a map). */
    public void readNames(Object names) {
        // Only the Dests tree is read.
        Map map = names instanceof String ? readObject((String) names, false, null) : (Map) names;
        Object dests = map.get("Dests");
        if (dests != null) readNameTree(dests, new HashSet());
    }

    private void readNameTree(Object node, Set visited) {
        // Referenced nodes already visited are skipped, which breaks cycles through Kids; direct
        // maps are not tracked.
        if (node instanceof String && !visited.add(node)) return;
        Map map = node instanceof String ? readObject((String) node, false, null) : (Map) node;
        Object kids = map.get("Kids");
        // readObject hands Kids and Names back as array text, so parseText turns them into lists
        // of references, strings and dictionaries again.
        if (kids instanceof String) {
            for (Iterator it = ((List) parseText((String) kids)).iterator(); it.hasNext();) {
                readNameTree(it.next(), visited);
            }
        }
        Object names = map.get("Names");
        if (names instanceof String) {
            List list = (List) parseText((String) names);
            // Names holds key/value pairs. A pair whose key is not a string is passed over, and an
            // odd trailing item is ignored.
            for (int i = 0; i + 1 < list.size(); i += 2) {
                if (!(list.get(i) instanceof PdfText)) continue;
                Object item = list.get(i + 1);
                // A value may be a direct dictionary, an array or a reference. A dictionary,
                // whether direct or reached by reference, yields its D entry; otherwise the array
                // text is kept.
                Object destination = item instanceof Hashtable ? convert(item, null, null, 0, 0, false)
                    : resolveEntry(textOf(item, 0, 0, false));
                if (destination instanceof Map) destination = ((Map) destination).get("D");
                if (destination != null) {
                    // Keys are not decrypted here, since parseText reparses text that readObject
                    // already decrypted.
                    namedDestinations.put(decodeText(((PdfText) list.get(i)).bytes), destination);
                }
            }
        }
    }

    /** The destination array text of a named destination read by readNames, or null. */
    public String getNamedDestination(String name) {
        return (String) namedDestinations.get(name);
    }

    /**
     * Copies a widget annotation's entries into target (references to dictionaries resolved,
     * except P and Parent), with "PageNumber" (from P through pageIndex, else from the page whose
     * Annots lists ref) and "ObjectRef".
     */
    public void readAnnotation(Map annotation, HashMap target, HashMap textFields, StringIntMap pageIndex, String ref) {
        for (Iterator it = annotation.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = annotation.get(key);
            // Each reference other than P and Parent is replaced by its dictionary. A reference to
            // a plain value stays as reference text, because readObject returns such a value as a
            // rawValue map.
            if (!key.equals("P") && !key.equals("Parent") && value instanceof String && isReference((String) value)) {
                Map object = readObject((String) value, false, textFields);
                if (!object.containsKey("rawValue")) value = object;
            }
            target.put(key, value);
        }
        Object page = annotation.get("P");
        // Without P, each page in pageIndex is read to look for ref in its Annots, so this costs
        // one object read per page.
        if (page == null) page = findAnnotationPage(pageIndex, ref);
        // A page number is written only when pageIndex maps the page to a number above 0.
        if (page instanceof String && pageIndex.get((String) page) > 0) {
            target.put("PageNumber", String.valueOf(pageIndex.get((String) page)));
        }
        target.put("ObjectRef", ref);
    }

    /** The reference of the page in pageIndex whose Annots array lists ref, or null. */
    private String findAnnotationPage(StringIntMap pageIndex, String ref) {
        for (Iterator it = pageIndex.values.keySet().iterator(); it.hasNext();) {
            String page = (String) it.next();
            String annots = resolve((String) readObject(page, false, null).get("Annots"));
            // Brackets become spaces and the text is padded, so "12 0 R" matches only as a whole
            // and not inside "112 0 R".
            if (annots != null && (" " + annots.replace('[', ' ').replace(']', ' ') + " ").contains(" " + ref + " ")) {
                return page;
            }
        }
        return null;
    }

    private static boolean isReference(String value) {
        // Exactly one space must separate the parts, so "12  0 R" or " 12 0 R" is not taken as a
        // reference.
        return value != null && value.matches("\\d+ \\d+ R");
    }

    private static int[] referenceNumbers(String ref) {
        String[] parts = ref.trim().split("\\s+");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    /**
     * The parsed object (stream data decrypted and decoded under "DecodedStream"), or null when it
     * is missing or cannot be read.
     */
    private Object readRaw(String ref, boolean noDecryption) {
        try {
            int[] number = referenceNumbers(ref);
            int offset = getRef(ref);
            // For an object held in an object stream, getRef's value is the stream's number. The
            // stream is made current and the object is parsed from its data at First plus the
            // listed offset, without an "n g obj" header.
            if (isRefCached(ref)) {
                if (!loadObjectStream(offset)) return null;
                Integer at = (Integer) objectStreamOffsets.get(Integer.valueOf(number[0]));
                if (at == null) return null;
                return parseValue(new Tokens(objectStreamData, objectStreamFirst + at.intValue()));
            }
            // An offset of 0 or below means there is no usable entry.
            if (offset <= 0) return null;
            // Passing the object number makes readIndirect reject an offset that holds a different
            // object.
            Object value = readIndirect(new Tokens(offset), noDecryption, number[0]);
            if (value == null) {
                damagedPages = true;
                AtDebug.debug("Object " + ref + " could not be read at " + offset);
            }
            return value;
        } catch (Exception e) {
            damagedPages = true;
            AtDebug.debug(e);
            return null;
        }
    }

    /** Makes the object stream with this number the current one. */
    private boolean loadObjectStream(int id) {
        if (id == objectStreamId) return true;
        // The stream itself is read through readRaw with generation 0, so it is decrypted and
        // decoded before its header of N "object offset" pairs is parsed.
        Object value = readRaw(id + " 0 R", false);
        if (!(value instanceof Hashtable) || ((Hashtable) value).get(STREAM_DATA) == null) return false;
        Hashtable dictionary = (Hashtable) value;
        byte[] data = (byte[]) dictionary.get(STREAM_DATA);
        int count = Integer.parseInt((String) dictionary.get("N"));
        Map offsets = new HashMap();
        Tokens tokens = new Tokens(data, 0);
        for (int i = 0; i < count; i++) {
            skipSpace(tokens);
            Integer object = Integer.valueOf(readWord(tokens));
            skipSpace(tokens);
            offsets.put(object, Integer.valueOf(readWord(tokens)));
        }
        // The fields change only after the whole header has parsed, so a header that fails leaves
        // the previous stream current.
        objectStreamId = id;
        objectStreamData = data;
        objectStreamOffsets = offsets;
        objectStreamFirst = Integer.parseInt((String) dictionary.get("First"));
        return true;
    }

    /**
     * Parses "n g obj value" (and the stream after a dictionary) at the position; null when no
     * object header is there or, if expectedId is not -1, it names another object.
     */
    private Object readIndirect(Tokens tokens, boolean noDecryption, int expectedId) {
        skipSpace(tokens);
        String id = readWord(tokens);
        skipSpace(tokens);
        String generation = readWord(tokens);
        skipSpace(tokens);
        if (!isInteger(id) || !isInteger(generation) || !readWord(tokens).equals("obj")) return null;
        if (expectedId != -1 && Integer.parseInt(id) != expectedId) return null;
        Object value = parseValue(tokens);
        // Only a dictionary can start a stream; other values are returned as parsed.
        if (!(value instanceof Hashtable)) return value;
        Hashtable dictionary = (Hashtable) value;
        skipSpace(tokens);
        long start = tokens.position;
        if (!readWord(tokens).equals("stream")) {
            // Without the stream keyword, the position goes back so a scan continues right after
            // the dictionary.
            tokens.position = start;
            return dictionary;
        }
        // The line end after "stream" (CR LF, LF or a lone CR) is not part of the data.
        if (tokens.peek() == '\r') tokens.position++;
        if (tokens.peek() == '\n') tokens.position++;
        byte[] data = readStreamData(tokens, dictionary);
        int number = Integer.parseInt(id);
        int gen = Integer.parseInt(generation);
        // Cross-reference streams are left unencrypted, and Metadata streams are skipped when
        // EncryptMetadata is false.
        if (!noDecryption && encryptionKey != null && streamsEncrypted && !"/XRef".equals(dictionary.get("Type"))
            && (encryptMetadata || !"/Metadata".equals(dictionary.get("Type")))) {
            data = decryptBytes(data, number, gen);
        }
        Object filter = dictionary.get("Filter");
        if (filter != null && data != null) {
            // The dictionary is converted so StreamDecoder.decode reads Filter, DecodeParms, Width
            // and Height as text, with a DecodeParms reference first replaced by its dictionary.
            Map converted = (Map) convert(dictionary, null, null, number, gen, false);
            Object parameters = converted.get("DecodeParms");
            if (parameters instanceof String && isReference((String) parameters)) {
                converted.put("DecodeParms", readObject((String) parameters, false, null));
            }
            String filterText = resolve((String) converted.get("Filter"));
            try {
                // A decoding exception drops the data, so the dictionary comes back without
                // DecodedStream rather than with undecoded bytes.
                data = decode(data, filterText, converted, intValue(converted.get("Width")),
                    intValue(converted.get("Height")), false);
            } catch (Exception e) {
                AtDebug.debug(e);
                data = null;
            }
        }
        if (data != null) dictionary.put(STREAM_DATA, data);
        return dictionary;
    }

    private int intValue(Object value) {
        // Resolves references, so a Width of "7 0 R" gives the number stored there; null or any
        // non-digit text gives 0.
        String text = value instanceof String ? resolve((String) value) : null;
        return isInteger(text) ? Integer.parseInt(text) : 0;
    }

    /** The stream's bytes, by its Length when "endstream" follows them, else up to "endstream". */
    private byte[] readStreamData(Tokens tokens, Hashtable dictionary) {
        long start = tokens.position;
        Object lengthValue = dictionary.get("Length");
        int size = -1;
        try {
            // An indirect Length is read without decryption and written back into the dictionary,
            // so later conversions see the number itself.
            if (lengthValue instanceof String && isReference((String) lengthValue)) {
                Object resolved = readRaw((String) lengthValue, true);
                lengthValue = resolved;
                if (resolved != null) dictionary.put("Length", resolved);
            }
            if (lengthValue instanceof String) size = Integer.parseInt((String) lengthValue);
        } catch (Exception e) {
            AtDebug.debug(e);
        }
        // Length is trusted only when "endstream" follows it; a wrong or missing Length falls back
        // to a byte search.
        if (size >= 0) {
            tokens.position = start + size;
            skipSpace(tokens);
            if (readWord(tokens).equals("endstream")) return tokens.bytes(start, size);
        }
        byte[] marker = "endstream".getBytes(StandardCharsets.ISO_8859_1);
        long at = start;
        while (true) {
            int c = tokens.byteAt(at);
            // With no "endstream" before the end of the data, everything from start onward is
            // returned.
            if (c < 0) return tokens.bytes(start, (int) (at - start));
            if (c == 'e') {
                // Compares the rest of the marker byte by byte; a partial match moves on by a
                // single byte.
                int i = 1;
                while (i < marker.length && tokens.byteAt(at + i) == marker[i]) i++;
                if (i == marker.length) break;
            }
            at++;
        }
        long end = at;
        // The line end before "endstream" (CR LF, LF or CR) is removed from the data.
        if (tokens.byteAt(end - 1) == '\n') end--;
        if (tokens.byteAt(end - 1) == '\r') end--;
        tokens.position = at + marker.length;
        return tokens.bytes(start, (int) (end - start));
    }

    // ------------------------------------------------------------------ parsing

    private static boolean isWhitespace(int c) {
        // NUL counts as white space, as PDF defines it.
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
    }

    private static boolean isDelimiter(int c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']' || c == '{' || c == '}'
            || c == '/' || c == '%';
    }

    /**
     * Digits only, so values such as "-1" or "0.5" are not integers here.
     */
    private static boolean isInteger(String word) {
        return word != null && word.length() > 0 && word.matches("\\d+");
    }

    /**
     * A comment runs from % through the next line end, and both are consumed together.
     */
    private void skipSpace(Tokens tokens) {
        while (true) {
            int c = tokens.peek();
            if (isWhitespace(c)) {
                tokens.position++;
            } else if (c == '%') {
                while (c >= 0 && c != '\n' && c != '\r') c = tokens.next();
            } else {
                return;
            }
        }
    }

    /** The next run of regular characters after any white space. */
    private String nextWord(Tokens tokens) {
        skipSpace(tokens);
        return readWord(tokens);
    }

    /** The run of regular characters at the position ("" at a delimiter). */
    private String readWord(Tokens tokens) {
        // Stops at white space or a delimiter without consuming it, so "12/Type" reads "12" and
        // leaves "/Type".
        StringBuffer word = new StringBuffer();
        while (true) {
            int c = tokens.peek();
            if (c < 0 || isWhitespace(c) || isDelimiter(c)) return word.toString();
            word.append((char) c);
            tokens.position++;
        }
    }

    /**
     * The value at the position in parsed form: Hashtable, List, PdfText or String (name with "/",
     * number, keyword, reference "n g R"); null at the end or at a stray delimiter.
     */
    private Object parseValue(Tokens tokens) {
        skipSpace(tokens);
        int c = tokens.peek();
        if (c < 0) return null;
        if (c == '/') {
            tokens.position++;
            String name = readWord(tokens);
            StringBuffer decoded = new StringBuffer("/");
            for (int i = 0; i < name.length(); i++) {
                char ch = name.charAt(i);
                // A # followed by two characters becomes that hex byte, so /A#20B gives "/A B"; a
                // # with fewer than two characters after it is kept.
                if (ch == '#' && i + 2 < name.length()) {
                    decoded.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                    i += 2;
                } else {
                    decoded.append(ch);
                }
            }
            return decoded.toString();
        }
        if (c == '(') return readLiteral(tokens);
        if (c == '<') {
            // Two < open a dictionary; a single < opens a hex string.
            if (tokens.byteAt(tokens.position + 1) == '<') return readDictionaryValue(tokens);
            return readHex(tokens);
        }
        if (c == '[') {
            tokens.position++;
            List list = new ArrayList();
            while (true) {
                skipSpace(tokens);
                int d = tokens.peek();
                if (d == ']') {
                    tokens.position++;
                    break;
                }
                Object item = parseValue(tokens);
                // An array cut off by the end of the data or a stray delimiter ends with the items
                // read so far.
                if (item == null) break;
                list.add(item);
            }
            return list;
        }
        String word = readWord(tokens);
        // An empty word means the position holds a delimiter where no value can start, such as )
        // or >.
        if (word.length() == 0) return null;
        // An integer, another integer and a standalone R become one reference string. Otherwise
        // the position returns to just after the first integer, so "0 0 612 792" stays four
        // numbers.
        if (isInteger(word)) {
            long after = tokens.position;
            skipSpace(tokens);
            String generation = readWord(tokens);
            if (isInteger(generation)) {
                skipSpace(tokens);
                int next = tokens.byteAt(tokens.position + 1);
                // R must be followed by white space, a delimiter or the end, so a word such as
                // "RG" is not taken as R.
                if (tokens.peek() == 'R' && (next < 0 || isWhitespace(next) || isDelimiter(next))) {
                    tokens.position++;
                    return word + " " + generation + " R";
                }
            }
            tokens.position = after;
        }
        return word;
    }

    private Hashtable readDictionaryValue(Tokens tokens) {
        tokens.position += 2;
        Hashtable dictionary = new Hashtable();
        while (true) {
            skipSpace(tokens);
            int c = tokens.peek();
            if (c == '>') {
                // The first > ends the dictionary, and both closing bytes are skipped.
                tokens.position += 2;
                break;
            }
            if (c < 0) break;
            // A value where a key belongs is skipped. Reaching "endobj" or "stream" ends a
            // dictionary that lacks its >>, leaving the keyword for the caller.
            if (c != '/') {
                long start = tokens.position;
                Object stray = parseValue(tokens);
                if ("endobj".equals(stray) || "stream".equals(stray)) {
                    tokens.position = start;
                    break;
                }
                if (stray == null) tokens.position = start + 1;
                continue;
            }
            // The key loses its slash, so /Type is stored under "Type".
            String key = ((String) parseValue(tokens)).substring(1);
            Object value = parseValue(tokens);
            // A key with no value after it ends the dictionary.
            if (value == null) break;
            // A null value leaves the key out, which PDF treats the same as a missing entry.
            if (!value.equals("null")) dictionary.put(key, value);
        }
        return dictionary;
    }

    private PdfText readLiteral(Tokens tokens) {
        tokens.position++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // depth counts unescaped parentheses so nested pairs stay in the text: "(a(b)c)" gives
        // a(b)c. The end of the data also ends the string.
        int depth = 1;
        while (true) {
            int c = tokens.next();
            if (c < 0) break;
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth == 0) break;
            } else if (c == '\\') {
                c = tokens.next();
                switch (c) {
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                // A backslash before a line end joins the lines, and both are dropped.
                case '\r':
                    if (tokens.peek() == '\n') tokens.position++;
                    continue;
                case '\n':
                    continue;
                default:
                    // Up to three octal digits form one byte, masked to 8 bits, so a backslash
                    // followed by 101 gives 65. Any other escaped character, such as a parenthesis
                    // or backslash, is kept as itself.
                    if (c >= '0' && c <= '7') {
                        int value = c - '0';
                        for (int i = 0; i < 2 && tokens.peek() >= '0' && tokens.peek() <= '7'; i++) {
                            value = value * 8 + tokens.next() - '0';
                        }
                        c = value & 0xff;
                    }
                }
            } else if (c == '\r') {
                // A bare CR, or CR LF, inside the text is read as one LF.
                if (tokens.peek() == '\n') tokens.position++;
                c = '\n';
            }
            out.write(c);
        }
        return new PdfText(out.toByteArray(), false);
    }

    private PdfText readHex(Tokens tokens) {
        // Characters that are not hex digits, white space among them, are ignored. An odd digit
        // count gets a trailing 0, so <414> gives bytes 0x41 0x40.
        tokens.position++;
        StringBuffer digits = new StringBuffer();
        while (true) {
            int c = tokens.next();
            if (c < 0 || c == '>') break;
            if (Character.digit(c, 16) >= 0) digits.append((char) c);
        }
        if (digits.length() % 2 == 1) digits.append('0');
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return new PdfText(bytes, true);
    }

    /** Parses the text form of a value (an array text, for example) back into parsed form. */
    private Object parseText(String text) {
        // Used on text that came out of appendText, so any strings in it are already decrypted.
        return parseValue(new Tokens(text.getBytes(StandardCharsets.ISO_8859_1), 0));
    }

    // ------------------------------------------------------------------ output form

    private Object convert(Object value, String key, Map textFields, int id, int generation, boolean decrypt) {
        // Recurses into dictionaries, passing each entry's key down so textFields can match it.
        // Every string inside uses the enclosing indirect object's id and generation.
        if (value instanceof Hashtable) {
            Hashtable out = new Hashtable();
            for (Iterator it = ((Hashtable) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = (String) entry.getKey();
                out.put(name, convert(entry.getValue(), name, textFields, id, generation, decrypt));
            }
            return out;
        }
        // A string under a text-field key is decrypted and decoded to plain text. A reference
        // there is followed once and used only if it names a bare string, which is decrypted with
        // its own object's numbers.
        if (textFields != null && key != null && textFields.containsKey(key)) {
            if (value instanceof PdfText) {
                PdfText text = (PdfText) value;
                return decodeText(decrypt ? decryptBytes(text.bytes, id, generation) : text.bytes);
            }
            if (value instanceof String && isReference((String) value)) {
                Object target = readRaw((String) value, false);
                int[] number = referenceNumbers((String) value);
                boolean decryptTarget = encryptionKey != null && stringsEncrypted && !isRefCached((String) value);
                if (target instanceof PdfText) return convert(target, key, textFields, number[0], number[1], decryptTarget);
            }
        }
        // Any other string or array becomes its PDF text; strings inside an array stay in PDF form
        // even under a text-field key.
        if (value instanceof PdfText || value instanceof List) return textOf(value, id, generation, decrypt);
        return value;
    }

    private String textOf(Object value, int id, int generation, boolean decrypt) {
        StringBuffer out = new StringBuffer();
        appendText(out, value, id, generation, decrypt);
        return out.toString();
    }

    private void appendText(StringBuffer out, Object value, int id, int generation, boolean decrypt) {
        if (value instanceof Hashtable) {
            out.append("<<");
            boolean first = true;
            for (Iterator it = ((Hashtable) value).entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Byte arrays, such as DecodedStream, are left out.
                if (entry.getValue() instanceof byte[]) continue;
                if (!first) out.append(' ');
                first = false;
                out.append('/').append(entry.getKey()).append(' ');
                appendText(out, entry.getValue(), id, generation, decrypt);
            }
            out.append(">>");
        } else if (value instanceof List) {
            out.append('[');
            for (int i = 0; i < ((List) value).size(); i++) {
                if (i > 0) out.append(' ');
                appendText(out, ((List) value).get(i), id, generation, decrypt);
            }
            out.append(']');
        } else if (value instanceof PdfText) {
            PdfText text = (PdfText) value;
            byte[] bytes = decrypt ? decryptBytes(text.bytes, id, generation) : text.bytes;
            // Hex strings stay hex after decryption. Literal strings escape parentheses and
            // backslash and write bytes outside 32 to 126 as three octal digits, so byte 10
            // becomes a backslash then 012.
            if (text.hex) {
                out.append('<');
                for (int i = 0; i < bytes.length; i++) {
                    out.append(Character.forDigit((bytes[i] >> 4) & 15, 16)).append(Character.forDigit(bytes[i] & 15, 16));
                }
                out.append('>');
            } else {
                out.append('(');
                for (int i = 0; i < bytes.length; i++) {
                    int c = bytes[i] & 0xff;
                    if (c == '(' || c == ')' || c == '\\') {
                        out.append('\\').append((char) c);
                    } else if (c < 32 || c > 126) {
                        out.append('\\').append((char) ('0' + (c >> 6))).append((char) ('0' + ((c >> 3) & 7)))
                            .append((char) ('0' + (c & 7)));
                    } else {
                        out.append((char) c);
                    }
                }
                out.append(')');
            }
        } else if (value != null) {
            // Names, numbers, keywords and references are appended as they are.
            out.append(value);
        }
    }

    /** Text of a string's bytes: UTF-16BE after a byte order mark, otherwise PDFDocEncoding. */
    private static String decodeText(byte[] bytes) {
        // Without the mark, each byte becomes the character with the same code (ISO-8859-1).
        if (bytes.length >= 2 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF) {
            return new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ security

    /** Reads the standard security handler's entries and tries the empty user password. */
    private void readEncryption() throws AtPdfException {
        Object value = trailer.get("Encrypt");
        if (value == null) return;
        // The Encrypt dictionary is read with noDecryption because its O and U strings are used as
        // stored.
        Hashtable dictionary = (Hashtable) (value instanceof String ? readRaw((String) value, true) : value);
        if (dictionary == null) throw new AtPdfException("Encryption dictionary not found");
        encrypted = true;
        if (!"/Standard".equals(dictionary.get("Filter"))) {
            throw new AtPdfException("Unsupported security handler " + dictionary.get("Filter"));
        }
        // V 4 uses crypt filters: AES is chosen only when StdCF names AESV2, the key length is
        // fixed at 128 bits, and a missing StrF or StmF counts as Identity.
        int algorithm = Integer.parseInt((String) dictionary.get("V"));
        securityRevision = Integer.parseInt((String) dictionary.get("R"));
        keyLength = dictionary.get("Length") != null ? Integer.parseInt((String) dictionary.get("Length")) : 40;
        ownerKey = ((PdfText) dictionary.get("O")).bytes;
        userKey = ((PdfText) dictionary.get("U")).bytes;
        // P is parsed as a long and cast, so an unsigned value of 4294967292 keeps its bits as -4.
        permissions = (int) Long.parseLong((String) dictionary.get("P"));
        encryptMetadata = !"false".equals(dictionary.get("EncryptMetadata"));
        if (algorithm == 4) {
            Hashtable filters = (Hashtable) dictionary.get("CF");
            Hashtable standard = filters == null ? null : (Hashtable) filters.get("StdCF");
            aes = standard != null && "/AESV2".equals(standard.get("CFM"));
            keyLength = 128;
            stringsEncrypted = !"/Identity".equals(dictionary.containsKey("StrF") ? dictionary.get("StrF") : "/Identity");
            streamsEncrypted = !"/Identity".equals(dictionary.containsKey("StmF") ? dictionary.get("StmF") : "/Identity");
        }
        List ids = trailer.get("ID") instanceof List ? (List) trailer.get("ID") : null;
        // Without an ID array, the key is computed with an empty document id.
        documentId = ids != null && ids.size() > 0 ? ((PdfText) ids.get(0)).bytes : new byte[0];
        // Trying the empty password opens files whose user password is empty; when it fails,
        // encryptionKey stays null until setUserPassword succeeds.
        authenticate(new byte[0]);
    }

    private boolean authenticate(byte[] password) {
        try {
            // The password is tried first as the user password. If its key does not reproduce U,
            // it is treated as the owner password, turned into the user password through O and
            // tried again. Any exception counts as failure.
            byte[] key = computeKey(password);
            if (!userPasswordMatches(key)) {
                key = computeKey(ownerToUserPassword(password));
                if (!userPasswordMatches(key)) return false;
            }
            encryptionKey = key;
            return true;
        } catch (Exception e) {
            AtDebug.debug(e);
            return false;
        }
    }

    private static byte[] pad(byte[] password) {
        // Truncates to 32 bytes or fills the rest from PASSWORD_PADDING, so an empty password
        // gives the padding bytes themselves.
        byte[] padded = new byte[32];
        int size = Math.min(password.length, 32);
        System.arraycopy(password, 0, padded, 0, size);
        System.arraycopy(PASSWORD_PADDING, 0, padded, size, 32 - size);
        return padded;
    }

    /** The file key from a user password (algorithm 2 of the standard security handler). */
    private byte[] computeKey(byte[] password) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(pad(password));
        md5.update(ownerKey);
        // P goes into the hash as four little-endian bytes.
        md5.update(new byte[] {(byte) permissions, (byte) (permissions >> 8), (byte) (permissions >> 16), (byte) (permissions >> 24)});
        md5.update(documentId);
        // Revision 4 and above with unencrypted metadata add four 0xFF bytes.
        if (securityRevision >= 4 && !encryptMetadata) md5.update(new byte[] {-1, -1, -1, -1});
        byte[] hash = md5.digest();
        // Revision 2 uses a 5-byte key. Later revisions use Length/8 bytes and rehash that many
        // bytes 50 times, so a Length of 128 gives a 16-byte key.
        int size = securityRevision == 2 ? 5 : keyLength / 8;
        if (securityRevision >= 3) {
            for (int i = 0; i < 50; i++) hash = md5.digest(Arrays.copyOf(hash, size));
        }
        return Arrays.copyOf(hash, size);
    }

    /** Whether the key gives the document's U entry (algorithms 4 and 5). */
    private boolean userPasswordMatches(byte[] key) throws Exception {
        // Revision 2 compares all 32 bytes of U with the padding encrypted under the key. Later
        // revisions hash the padding with the document id, apply RC4 20 times with the key XORed
        // with 0 to 19, and compare only the first 16 bytes of U.
        if (securityRevision == 2) return Arrays.equals(rc4(key, PASSWORD_PADDING), Arrays.copyOf(userKey, 32));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(PASSWORD_PADDING);
        byte[] hash = rc4(key, md5.digest(documentId));
        for (int i = 1; i <= 19; i++) hash = rc4(xor(key, i), hash);
        return Arrays.equals(hash, Arrays.copyOf(userKey, 16));
    }

    /** The user password that an owner password unlocks from the O entry (algorithm 7). */
    private byte[] ownerToUserPassword(byte[] owner) throws Exception {
        // Derives an RC4 key from the padded owner password the way computeKey sizes it, then
        // undoes O's encryption: one pass for revision 2, otherwise 20 passes with the key XORed
        // with 19 down to 0.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] hash = md5.digest(pad(owner));
        if (securityRevision >= 3) {
            for (int i = 0; i < 50; i++) hash = md5.digest(hash);
        }
        byte[] key = Arrays.copyOf(hash, securityRevision == 2 ? 5 : keyLength / 8);
        byte[] result = ownerKey;
        if (securityRevision == 2) return rc4(key, result);
        for (int i = 19; i >= 0; i--) result = rc4(xor(key, i), result);
        return result;
    }

    private static byte[] xor(byte[] key, int value) {
        // Each key byte is XORed with the same pass number, giving the per-pass keys used above.
        byte[] out = new byte[key.length];
        for (int i = 0; i < key.length; i++) out[i] = (byte) (key[i] ^ value);
        return out;
    }

    private static byte[] rc4(byte[] key, byte[] data) throws Exception {
        // RC4 is symmetric, so decrypt mode also serves the places where the handler encrypts.
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
        return cipher.doFinal(data);
    }

    /** Decrypts a string or stream of an object (algorithm 1, RC4 or AES-128 CBC). */
    private byte[] decryptBytes(byte[] data, int id, int generation) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(encryptionKey);
            // The low three bytes of the object number and the low two bytes of the generation,
            // little-endian, are appended to the file key.
            md5.update(new byte[] {(byte) id, (byte) (id >> 8), (byte) (id >> 16), (byte) generation, (byte) (generation >> 8)});
            // AES adds four fixed bytes to the hash input.
            if (aes) md5.update(new byte[] {0x73, 0x41, 0x6C, 0x54});
            // The per-object key is the file key length plus 5, capped at 16 bytes, so a 5-byte
            // file key gives 10.
            byte[] key = Arrays.copyOf(md5.digest(), Math.min(encryptionKey.length + 5, 16));
            if (!aes) return rc4(key, data);
            // AES data starts with a 16-byte IV, so shorter data gives an empty result.
            if (data.length < 16) return new byte[0];
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            AtDebug.debug(e);
            // On any failure, the bytes come back unchanged.
            return data;
        }
    }
}
