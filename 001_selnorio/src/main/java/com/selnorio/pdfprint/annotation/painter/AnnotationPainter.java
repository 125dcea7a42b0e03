/*
 * Paints the appearance streams of annotations and form-field widgets over a page. The collector
 * overload of load groups widgets by page number, and the parser overload keeps the current page's
 * annotations; both also set the document and page data that painting reads. preparePage merges
 * that page's widgets with those annotations and drops the ones whose flags forbid output.
 * paintPage then draws each survivor through paintAppearance. setPageCount has to come before the
 * collector load, load before preparePage, and preparePage before paintPage, because each step
 * reads state the one before it set.
 */
package com.selnorio.pdfprint.annotation.painter;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.annotation.AnnotationCollector;
import com.selnorio.pdfprint.annotation.AnnotationParser;
import com.selnorio.pdfprint.common.AtPdfReader;
import com.selnorio.pdfprint.common.AtPdfStreamDataReader;
import com.selnorio.pdfprint.function.PageDataStore;
import com.selnorio.pdfprint.function.PdfDocument;
import com.selnorio.pdfprint.function.PdfUtil;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Paints the normal appearance (/AP /N, the /AS state of it when it has several) of annotations
 * over the page, placed on their /Rect as the PDF specification says (12.5.5). Annotations
 * flagged hidden are not painted, nor those without the print flag when printing or flagged
 * no-view when viewing. The graphics are in the page's user space when painting starts.
 */
public class AnnotationPainter {

    /**
     * Gives isPrinting for flag filtering and is handed to the stream reader that draws each
     * appearance.
     */
    protected final AtPdfReader reader;

    private PdfDocument document;

    private PageDataStore pageData;

    /**
     * Upper bound for widget page numbers in addWidget; while it is 0, only numbers below 1 are
     * rejected.
     */
    private int pageCount;

    /** The widgets of the form fields, by one-based page number. */
    private Map<Integer, List<Map>> fieldWidgets = new HashMap<Integer, List<Map>>();

    /** The annotations of the page read last. */
    private List<Map> pageAnnotations = new ArrayList<Map>();

    /**
     * Built afresh by each preparePage and walked by paintPage, so painting shows the page
     * prepared last.
     */
    private List<Map> prepared = new ArrayList<Map>();

    public AnnotationPainter(AtPdfReader reader) {
        this.reader = reader;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /** Takes the widgets of the collected fields (none when there is no collector). */
    public void load(AnnotationCollector fields, int base, int step, PageDataStore pageData, PdfDocument document) {
        this.pageData = pageData;
        this.document = document;
        // Widgets from an earlier load would otherwise pile up on the same pages.
        fieldWidgets.clear();
        if (fields == null) {
            return;
        }
        // A field with a Kids map gives each kid as a widget; without Kids, the field dictionary
        // is itself the widget.
        for (Map field : fields.getFields()) {
            Object kids = field.get("Kids");
            if (kids instanceof Map) {
                for (Iterator it = ((Map) kids).values().iterator(); it.hasNext();) {
                    addWidget((Map) it.next());
                }
            }
            else {
                addWidget(field);
            }
        }
    }

    /** Takes the annotations of the page about to be painted. */
    public void load(AnnotationParser annotations, int base, int step, PageDataStore pageData, PdfDocument document) {
        this.pageData = pageData;
        this.document = document;
        // A copy of the list, so later parses do not change the page set, though the dictionaries
        // themselves are shared.
        pageAnnotations = new ArrayList<Map>(annotations.getAnnotations());
    }

    private void addWidget(Map widget) {
        Object page = widget.get("PageNumber");
        // A widget with no PageNumber lands on page 1.
        int pageNo = page == null ? 1 : PdfUtil.parseIntPrefix((String) page);
        // With pageCount 5, page 7 is dropped, as is page 0.
        if (pageNo < 1 || (pageCount > 0 && pageNo > pageCount)) {
            return;
        }
        List<Map> list = fieldWidgets.get(pageNo);
        if (list == null) {
            list = new ArrayList<Map>();
            fieldWidgets.put(pageNo, list);
        }
        list.add(widget);
    }

    /** Chooses the annotations to paint on the page. */
    public void preparePage(int pageNo, Object unused, float scale, int rotation) {
        prepared = new ArrayList<Map>();
        List<Map> widgets = fieldWidgets.get(pageNo);
        if (widgets != null) {
            prepared.addAll(widgets);
        }
        // Widgets come first, so page annotations paint over them.
        prepared.addAll(pageAnnotations);
        // Bit value 2 (hidden) always excludes, and 32 (no-view) excludes only on screen. When
        // printing with flags 4, the mask is 2, so the annotation is kept; flags 0 fails the print
        // test below and is removed.
        int skip = 2 | (reader.isPrinting() ? 0 : 32);
        for (Iterator<Map> it = prepared.iterator(); it.hasNext();) {
            int flags = AnnotationParser.getFlags(it.next());
            if ((flags & skip) != 0 || (reader.isPrinting() && (flags & 4) == 0)) {
                it.remove();
            }
        }
    }

    /**
     * Each annotation is caught separately, so one that fails is logged by its reference and the
     * rest still paint.
     */
    public void paintPage(Graphics2D g2, int pageNo, float scale, int rotation) {
        for (Map annotation : prepared) {
            try {
                paintAppearance(g2, pageNo, annotation);
            }
            catch (Throwable t) {
                AtDebug.debug("Annotation " + annotation.get("obj") + " not painted: " + t);
            }
        }
    }

    private void paintAppearance(Graphics2D g2, int pageNo, Map annotation) throws Throwable {
        // Nothing is drawn without both an appearance stream and a Rect of at least four numbers.
        String stream = getAppearanceStream(annotation);
        float[] rect = toNumbers((String) annotation.get("Rect"));
        if (stream == null || rect == null) {
            return;
        }
        Map form = document.getDictionary(stream, false, null);
        // BBox and Matrix may be indirect, so they are resolved before parsing.
        float[] box = toNumbers(document.resolve((String) form.get("BBox")));
        float[] m = toNumbers(document.resolve((String) form.get("Matrix")));
        if (box == null) {
            return;
        }
        AffineTransform matrix = m == null ? new AffineTransform() : new AffineTransform(m[0], m[1], m[2], m[3], m[4], m[5]);
        // Bounding box of the BBox after the form Matrix, which is what gets fitted to Rect.
        Rectangle2D bounds = matrix.createTransformedShape(new Rectangle2D.Float(Math.min(box[0], box[2]),
                Math.min(box[1], box[3]), Math.abs(box[2] - box[0]), Math.abs(box[3] - box[1]))).getBounds2D();
        // A zero side would make a scale factor below divide by zero.
        if (bounds.getWidth() == 0 || bounds.getHeight() == 0) {
            return;
        }
        // The form space maps onto Rect as corner translate, scale, minus the bounds origin, then
        // Matrix. With BBox [0 0 50 10], no Matrix and Rect [100 200 200 220], the scale is 2 by
        // 2, so (50,10) lands at (200,220).
        float x = Math.min(rect[0], rect[2]);
        float y = Math.min(rect[1], rect[3]);
        AffineTransform place = new AffineTransform();
        place.translate(x, y);
        place.scale(Math.abs(rect[2] - rect[0]) / bounds.getWidth(), Math.abs(rect[3] - rect[1]) / bounds.getHeight());
        place.translate(-bounds.getX(), -bounds.getY());
        place.concatenate(matrix);

        // Saved and restored in finally, so a failing stream cannot leave its transform or clip on
        // the next annotation.
        AffineTransform saved = g2.getTransform();
        Shape savedClip = g2.getClip();
        try {
            g2.transform(place);
            // The clip is applied after the transform, so it is in form space and limits drawing
            // to the BBox.
            g2.clip(new Rectangle2D.Float(Math.min(box[0], box[2]), Math.min(box[1], box[3]),
                    Math.abs(box[2] - box[0]), Math.abs(box[3] - box[1])));
            Map resources = document.resolveResources(form.get("Resources"));
            // A fresh reader per appearance, reading the form's own Resources and drawing straight
            // into g2.
            AtPdfStreamDataReader content = new AtPdfStreamDataReader(reader);
            content.init(true, false, 7, 0, pageData, pageNo, document, new HashMap(), resources);
            content.setDirectRendering(g2);
            content.decodePageContent(stream, 0, 0, resources);
        }
        finally {
            g2.setTransform(saved);
            g2.setClip(savedClip);
        }
    }

    /** The reference of the normal appearance stream: /N, or its /AS state; null if none. */
    private String getAppearanceStream(Map annotation) {
        Object appearances = annotation.get("AP");
        if (appearances instanceof String) {
            // AP may be a reference to the appearance dictionary.
            appearances = document.getDictionary((String) appearances, false, null);
        }
        if (!(appearances instanceof Map)) {
            return null;
        }
        Object normal = ((Map) appearances).get("N");
        // A referenced N that is a stream (decoded data or BBox) is the appearance itself;
        // otherwise it is the state dictionary.
        if (normal instanceof String && ((String) normal).trim().endsWith("R")) {
            Map states = document.getDictionary((String) normal, false, null);
            if (states.get("DecodedStream") != null || states.get("BBox") != null) {
                return (String) normal;
            }
            normal = states;
        }
        if (normal instanceof Map) {
            Object state = annotation.get("AS");
            // The AS name without its slash picks the state; without AS, or when the entry is not
            // a reference string, there is no appearance.
            Object chosen = state == null ? null : ((Map) normal).get(PdfUtil.stripLeadingSlash((String) state));
            return chosen instanceof String ? (String) chosen : null;
        }
        return null;
    }

    /** The numbers of an array text such as "[0 0 100 20]"; null for null or a bad array. */
    private static float[] toNumbers(String array) {
        if (array == null) {
            return null;
        }
        // "[0 0 100 20]" gives {0, 0, 100, 20}; any non-number, or fewer than four numbers, gives
        // null.
        StringTokenizer numbers = new StringTokenizer(PdfUtil.stripArray(array));
        float[] values = new float[numbers.countTokens()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Float.parseFloat(numbers.nextToken());
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
        return values.length >= 4 ? values : null;
    }

    public void dispose() {
        fieldWidgets.clear();
        pageAnnotations.clear();
        prepared.clear();
    }
}
