package com.selnorio.print;

import com.selnorio.common.resource.AtCommonResource;

/** The product's texts for the print classes. */
public class c {

    /**
     * Every print class reads its texts from this one message resource.
     */
    public static final AtCommonResource a = AtCommonResource.MESSAGE_RESOURCE;
}
