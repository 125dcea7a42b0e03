package com.selnorio.pdfprint.function;

import com.selnorio.common.object.PasswordProvider;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.objects.PdfDictionary;

import java.io.File;
import java.util.Map;

/**
 * The object reader under the names the 001 code calls it by (objects.PdfDictionary); an encrypted
 * document that the empty password does not open is opened with the password of its provider.
 */
public class PdfDocument extends PdfDictionary {

    private final PasswordProvider passwordProvider;

    private boolean passwordSupplied;

    public PdfDocument(PasswordProvider passwordProvider) {
        this.passwordProvider = passwordProvider;
    }

    public void loadFile(File file) throws Throwable {
        super.loadFile(file);
        // The password is tried after loading, since whether the document is encrypted is known
        // only then.
        usePassword();
    }

    public void loadBytes(byte[] bytes) throws AtPdfException {
        super.loadBytes(bytes);
        usePassword();
    }

    private void usePassword() {
        // The provider is asked only for an encrypted document. A null provider or a null password
        // leaves the document as loaded.
        if (isEncrypted() && passwordProvider != null) {
            String password = passwordProvider.getPassword();
            if (password != null) {
                // This is set before the password is tried.
                passwordSupplied = true;
                setUserPassword(password);
            }
        }
    }

    /** A password was given to open the document (whether it opened it or not). */
    public boolean isPasswordSupplied() {
        return passwordSupplied;
    }

    /** Not encrypted, or opened by its password. */
    public boolean isViewable() {
        return !isEncrypted();
    }

    public String getRootRef() {
        return getCatalogId();
    }

    public Map getDictionary(String ref, boolean noDecryption, Map textFields) {
        return readObject(ref, noDecryption, textFields);
    }

    public Map getObject(String ref, boolean noDecryption, Map textFields) {
        // Same read as getDictionary.
        return readObject(ref, noDecryption, textFields);
    }

    /** Objects are read afresh on each call, so there is nothing to release. */
    public void releaseObject(String ref) {
    }

    public Map resolveResources(Object resources) {
        return readResources(resources);
    }

    public Object resolve(String key, Object value) {
        return resolveValue(key, value);
    }

    /** A text field read with its key among the text fields comes decoded already. */
    public String decodeString(String key, Object value) {
        return (String) value;
    }
}
