package com.selnorio.pdfprint.table;

/**
 * What an ActionHandler builds from a property map.
 */
public class RenderResult {
}
