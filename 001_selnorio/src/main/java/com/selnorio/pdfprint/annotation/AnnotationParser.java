package com.selnorio.pdfprint.annotation;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.function.PageObjectIndex;
import com.selnorio.pdfprint.function.PdfDocument;
import com.selnorio.pdfprint.function.PdfUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** Reads the annotations of a page (its /Annots array) into their dictionaries. */
public class AnnotationParser {

    private final PdfDocument document;

    private final PageObjectIndex pageIndex;

    private final List<Map> annotations = new ArrayList<Map>();

    public AnnotationParser(PdfDocument document, PageObjectIndex pageIndex) {
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /**
     * Reads each annotation the array refers to, adding "obj" (its reference) and, when its /P
     * page is known, "PageNumber". An annotation that cannot be read is left out.
     */
    public void parse(String annots) {
        // Splitting on "R" turns "[12 0 R 13 0 R]" into "12 0 " and "13 0 ". The trailing empty
        // token is skipped below, and " R" is put back on each reference.
        StringTokenizer refs = new StringTokenizer(PdfUtil.stripArray(annots), "R");
        while (refs.hasMoreTokens()) {
            String ref = refs.nextToken().trim();
            if (ref.length() == 0) {
                continue;
            }
            ref = ref + " R";
            try {
                Map annotation = document.getDictionary(ref, false, null);
                // "obj" keeps the reference so later messages can name the annotation.
                annotation.put("obj", ref);
                Object page = annotation.get("P");
                // PageNumber is set only for a /P given as reference text. When it is missing,
                // AnnotationPainter places a field widget on page 1.
                if (page instanceof String && pageIndex != null) {
                    annotation.put("PageNumber", String.valueOf(pageIndex.getPageNumber((String) page)));
                }
                annotations.add(annotation);
            }
            catch (Exception e) {
                AtDebug.debug("Annotation " + ref + " not read: " + e);
            }
        }
    }

    public List<Map> getAnnotations() {
        return annotations;
    }

    /** The annotation flags (/F) of a dictionary, 0 when it has none. */
    public static int getFlags(Map annotation) {
        Object flags = annotation.get("F");
        try {
            // An /F that is not a number counts as 0, so the annotation is treated as having no
            // flags.
            return flags == null ? 0 : Integer.parseInt(((String) flags).trim());
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
}
