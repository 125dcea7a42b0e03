package com.selnorio.common;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/** One page's thumbnail: its image, where it is drawn, its page index and whether it is selected. */
public class ThumbnailData {

    public BufferedImage icon;
    public Rectangle bbox;
    public int pageIndex;
    public boolean selected;

    public ThumbnailData(BufferedImage icon, Rectangle bbox, int pageIndex) {
        this.icon = icon;
        this.bbox = bbox;
        // selected starts false.
        this.pageIndex = pageIndex;
    }
}
