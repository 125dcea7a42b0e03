package com.selnorio.print;

/**
 * An AWT component inside the content (value: the Component); the printer paints it into an
 * image.
 */
public abstract class k extends ElementDescriptor {
}
