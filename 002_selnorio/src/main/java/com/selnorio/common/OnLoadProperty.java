package com.selnorio.common;

/** A named setting the viewer applies when a document has been loaded (fit, rotation). */
public class OnLoadProperty {

    private final String property;
    private final Object propertyValue;

    public OnLoadProperty(String property, Object propertyValue) {
        this.property = property;
        this.propertyValue = propertyValue;
    }

    public String getProperty() {
        return property;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }
}
