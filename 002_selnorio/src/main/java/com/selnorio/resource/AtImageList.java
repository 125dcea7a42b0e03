package com.selnorio.resource;

/** The icons under the name the older code uses. */
public class AtImageList extends com.selnorio.common.resource.AtImageList {

    /**
     * No instances can be made outside this class.
     */
    private AtImageList() {
    }
}
