/*
 * Holds one line-level AtLineContent plus a float page alignment, defaulting to 0.0 until set;
 * both can be replaced after construction.
 */
package com.selnorio.print;

/**
 * A Page Level element wrapping a Line Level element
 *
 */
public class AtPageContent extends AtElement {

   protected AtLineContent lineContent;
   /**
    * This is a float, unlike the int alignment given to AtLineContent; within this class only the
    * page-alignment accessors read or change it.
    */
   protected float alignment = 0.0F;

   public AtPageContent(AtLineContent content, float align) {
      this.lineContent = content;
      this.alignment = align;
   }

   public float getPageAlignment() {
      return this.alignment;
   }

   public void setPageAlignment(float align) {
      this.alignment = align;
   }

   public AtLineContent getLineContent() {
      return this.lineContent;
   }

   public void setLineContent(AtLineContent content) {
      this.lineContent = content;
   }
}
