package com.selnorio.utils;

/** The product's texts under the name the older code uses. */
public class AtCommonResource extends com.selnorio.common.resource.AtCommonResource {

    /**
     * Private, so no instance is made here; MESSAGE_RESOURCE is inherited.
     */
    private AtCommonResource() {
        super("messages.properties");
    }
}
