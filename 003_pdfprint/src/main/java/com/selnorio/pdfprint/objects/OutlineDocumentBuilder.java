package com.selnorio.pdfprint.objects;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a DOM tree of a document's outline (bookmarks): one element per outline item, nested as
 * the items are, with the attributes title, page (page number, "" when not known), Dest
 * (destination array text) and objectRef (the item's reference).
 */
public class OutlineDocumentBuilder {

    private final int pageCount;
    private Document document;

    public OutlineDocumentBuilder(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Reads the outline.
     * @param outlines the catalog's Outlines entry (a reference or a map)
     * @param reader the document's reader
     * @param pageIndex page object reference to page number
     */
    public void parse(Object outlines, PdfDictionary reader, StringIntMap pageIndex) throws ParserConfigurationException {
        // Each parse builds a new document, replacing the previous one.
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("outlines");
        document.appendChild(root);
        // Outlines may be a reference or a direct map.
        Map outline = outlines instanceof String ? reader.readObject((String) outlines, false, null) : (Map) outlines;
        // One visited set serves the whole tree, so a loop through First or Next chains ends.
        addItems(root, (String) outline.get("First"), reader, pageIndex, new HashSet());
    }

    public Document getDocument() {
        return document;
    }

    private void addItems(Element parent, String ref, PdfDictionary reader, StringIntMap pageIndex, Set visited) {
        // Titles and destination strings come back as decoded text rather than PDF string syntax.
        Map textFields = new HashMap();
        textFields.put("Title", "Title");
        textFields.put("Dest", "Dest");
        textFields.put("D", "D");
        // The walk stops at the end of the Next chain or at an item already seen.
        while (ref != null && visited.add(ref)) {
            Map item = reader.readObject(ref, false, textFields);
            Element element = document.createElement("item");
            String title = (String) item.get("Title");
            element.setAttribute("title", title == null ? "" : title);
            Object destination = item.get("Dest");
            // Without Dest, the D of a GoTo action serves as the destination. Other action types
            // leave it empty.
            if (destination == null) {
                Object action = item.get("A");
                Map actionMap = action instanceof String ? reader.readObject((String) action, false, textFields) : (Map) action;
                if (actionMap != null && "/GoTo".equals(actionMap.get("S"))) destination = actionMap.get("D");
            }
            String dest = destinationArray(destination, reader);
            element.setAttribute("Dest", dest == null ? "" : dest);
            element.setAttribute("page", pageOf(dest, pageIndex));
            element.setAttribute("objectRef", ref);
            parent.appendChild(element);
            // Children are added before moving on to the next sibling, so element order follows
            // outline order.
            addItems(element, (String) item.get("First"), reader, pageIndex, visited);
            ref = (String) item.get("Next");
        }
    }

    /** The destination array text of an explicit or named destination, or null. */
    private String destinationArray(Object destination, PdfDictionary reader) {
        // A destination that is not a string, such as a map, gives null.
        if (!(destination instanceof String)) return null;
        String text = reader.resolve((String) destination);
        // An explicit array is returned as it is. Any other text is looked up as a named
        // destination, with a leading slash dropped.
        if (text.startsWith("[")) return text;
        return reader.getNamedDestination(text.startsWith("/") ? text.substring(1) : text);
    }

    /** The page number of the destination's page, "" when it is not a page of this document. */
    private String pageOf(String dest, StringIntMap pageIndex) {
        if (dest == null) return "";
        // Brackets, spaces and slashes split the text, so "[12 0 R /Fit]" gives 12, 0, R, Fit. A
        // reference is looked up in pageIndex. A bare leading integer is a zero-based page index,
        // so [0 /Fit] gives page 1.
        StringTokenizer tokens = new StringTokenizer(dest, "[] /");
        if (!tokens.hasMoreTokens()) return "";
        String first = tokens.nextToken();
        int page;
        if (tokens.countTokens() >= 2 && first.matches("\\d+")) {
            String generation = tokens.nextToken();
            String r = tokens.nextToken();
            page = r.equals("R") ? pageIndex.get(first + " " + generation + " R") : Integer.parseInt(first) + 1;
        } else {
            page = first.matches("\\d+") ? Integer.parseInt(first) + 1 : -1;
        }
        // A page outside 1..pageCount gives "".
        return page >= 1 && page <= pageCount ? String.valueOf(page) : "";
    }
}
