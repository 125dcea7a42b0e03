package com.selnorio.pdfprint;

import com.selnorio.common.AtUserActionVetoException;
import com.selnorio.common.KeyValueObject;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.swing.ImageOutputSetupDialog;
import com.selnorio.swing.StatusBarControl;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtCommonUtil;
import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A panel that shows PDF pages with a page view, thumbnails, a location combo and a status bar,
 * and prints or exports them.
 */
public class AtPdfViewPane extends JPanel
                           {
              
  private static final String PREFERENCES_FILE_NAME = ".smartjprint_properties";
  private static final String WINDOW_BOUNDS_KEY = "WindowBounds";
  private static final String LAST_DIRECTORY_KEY = "LastOpenedDirectory";

    private AtStreamPdfPage[]     pages;
    private PageInfoPanel         pageInfoPanel;
    private Container             contentContainer;
    protected JLabel              pageNo;
    protected PageView            pageView;
    protected ThumbnailsPanel     thumbnailsView;
  
    protected Dimension           size             = new Dimension( 780, 500 );
    protected LocationComboBox    locationCombo;
    protected StatusBarControl    statusBar;
   
    /**
     * The localized word is padded with spaces so it sits between two numbers.
     */
    protected String              pageOf           = " " + AtCommonResource.MESSAGE_RESOURCE.getText( "PAGE_OF" ) + " ";
    
    /**
     * Zoom values are scale factors where 1.0 means 100 percent, since the zoom combo divides
     * percentages by 100.
     */
    protected double  minZoom;
    protected double  maxZoom;
    protected double  zoom;

    protected AtImageCellWidget next;
    protected AtImageCellWidget previous;
    protected AtImageCellWidget go;
    protected AtImageCellWidget print;
    
    protected JMenuBar    menuBar;
    
    protected JMenuItem locationMenuItem;
    protected JMenuItem goToPageMenuItem;

    protected JTextField pageField;
    protected JTextField printField;
      

    private Hashtable properties;
       
    private static final int DEFAULT_COPIES = 3;

    private File currentFile;
    private byte[] documentBytes;
    private String[] textItems;

    private AtPdfViewPane owner;
  
    protected AtPdfPrintDialog printDialog;

    private FontMetrics fontMetrics;
  
   
    /**
     * Holds the page-navigation listeners and the helpers that read and write the page, print and
     * location fields.
     */
    private class PageInfoPanel extends AtInsetsPanel
    { 
        private Vector items = new Vector();

        public void onShown()
        {
        }
        
      public JMenuBar getViewerMenuBar()
      { 
        return menuBar;  
      }
      
      String getLocationText()
      { 
         String value = locationCombo.getEditor().getItem().toString();
         
         if( value == null )
            return "";
         else
            return value.toString();
      }

      void setLocationText( String aLocation )
      { 
        locationCombo.setSelectedItem( aLocation ); 
      }
      
      /**
       * Every digit is kept wherever it sits, so "1a5" gives "15". Text with no digits, or null,
       * gives "100".
       */
      protected String extractDigits( String aString )
      { 
        StringBuffer buf = new StringBuffer();
        for( int i = 0; aString != null && i < aString.length(); i++ )
        { 
            char c = aString.charAt( i );
            if( Character.isDigit( c ) )
               buf.append( c );
        }
        String result = buf.toString();
        if( result == null || result.equals( "" ) )
          result = "100";
        return result;
      }
        
      private AtImageCellWidget createButton( String aCommand, ImageIcon anIcon,
                                                    ActionListener aListener )
      { 
        AtImageCellWidget result = new AtImageCellWidget( anIcon );
        result.setActionCommand( aCommand );
        result.setFocusEnabled( true );
        result.setFont( getFont() );
        result.addActionListener( aListener );
        return result;
      }
      
      void addNavigationListener( ActionListener aListener )
      { 
        // A listener is added only once, and fireAction calls them in the order they were added.
        if( ! items.contains( aListener ) )
           items.add( aListener );
      }
      
      void removeNavigationListener( ActionListener aListener )
      { 
         items.remove( aListener );
      }
      
      protected void fireAction( ActionEvent anEvent )
      { 
          for( int i = 0; i < items.size(); i++ )
          { 
             ActionListener listener = (ActionListener) items.get( i );
             listener.actionPerformed( anEvent );
          }
      }
      
      void showPageInfo( int aPageIndex )
      { 
	      // The zero-based index is shown one-based, so index 0 of 12 pages reads "1" + pageOf +
	      // "12".
	      String no = String.valueOf( aPageIndex + 1 );
	      String s = no + pageOf;
          s += String.valueOf( getPageCount() );
          statusBar.setPageInfo( s );
      }
      
      void showPageCount( int aPageCount )
      { 
	      // The current number is taken from the pageNo label text rather than from an index.
	      String no = pageNo.getText();
	      String s = no + pageOf;
          s += String.valueOf( aPageCount );
          statusBar.setPageInfo( s );
      }
      
      void setPrintField( String aPrintInfo )
      { 
   	      printField.setText( aPrintInfo ); 
      }
      
      String getPrintField()
      { 
        return printField.getText();
      }
           
      int getPageFieldValue()
      { 
         String value = pageField.getText();
         
         // Empty text is replaced with the PDF_ZERO resource text. parseInt throws
         // NumberFormatException for any text that is not an integer.
         if( value == null || value.equals( "" ) )
            value = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_ZERO" );
            
         return Integer.parseInt( value );
      }

      void setPageFieldValue( int aValue )
      { 
         pageField.setText( String.valueOf( aValue ) );
      }
      
      AtImageCellWidget getNextButton()
      { 
       return next;
      }
      
      AtImageCellWidget getPreviousButton()
      { 
        return previous;
      }
      
      AtImageCellWidget getGoButton()
      { 
        return go;
      }
     
      JTextField getPageField()
      { 
        return pageField;
      }
      
      class ZoomComboListener implements ActionListener
      {
        double lastZoom = 1;
        
        public void actionPerformed( ActionEvent anEvent )
        { 
          double value = 1;
          // 5: within bounds, 2: below the minimum zoom, 1: above the maximum zoom
          int status = 5;
          try
          { 
            // Listeners are told first. A veto leaves zoom and lastZoom unchanged and the view is
            // not redrawn.
            notifyViewerActionListeners( anEvent );
          }
          catch( AtUserActionVetoException eve )
          { 
            AtDebug.debug("User action is vetowed by: " + eve.getClass().getName() );
            return;
          } 

          JComboBox cb = (JComboBox)anEvent.getSource();          
          Object selectedItem = cb.getSelectedItem();
          if( selectedItem instanceof KeyValueObject )
          { 
            value = ((KeyValueObject) selectedItem).getValue();
            value = value / 100.0;
            // lastZoom starts at 1, so choosing the 100% entry before any other zoom returns here
            // without redrawing.
            if( value == lastZoom )
              return;
          }
          else
          { 
            String aString = selectedItem.toString();
            int index = aString.lastIndexOf( AtCommonResource.MESSAGE_RESOURCE.getText( "PERCENT_CHAR" ).charAt(0) );
            String number = null;
	
	        // With no percent sign only leading digits count. "120 abc" gives 120, and text
	        // starting with a non-digit falls back to 100.
	        if( index < 0 )
            {
              // only the leading digits count
              StringBuffer buf = new StringBuffer();
              for( int i = 0; aString != null && i < aString.length(); i++ )
              { 
                char c = aString.charAt( i );
                if( ! Character.isDigit( c ) )
                  break;
                buf.append( c );
              }
              number = buf.toString();
              if( number == null || number.equals( "" ) )
                number = "100";
            }
            else
              number = aString.substring( 0, index );
	
            // Only the digits of the text before the last percent sign are kept, so "150%" gives
            // 150 and then 1.5.
            value = Float.parseFloat( extractDigits( number ) );
	
            value = value / 100.0;
          }
          
          // A value equal to minZoom or maxZoom counts as within bounds.
          if( value < minZoom )
            status = 2;
          if( value > maxZoom )
            status = 1;
          
          if( status != 5 )
          { 
   	         pageView.showZoomStatus( value, status );
             // This runs before zoom is reassigned, so the selection goes back to the value in
             // effect before this event.
             resetZoomSelection( zoom );
             zoom = lastZoom;
	      }
          else
          { 
    	    zoom =  value;
            lastZoom = zoom;
            // After an accepted zoom the displayed page is shown again and its thumbnail selected,
            // so both stay on the same page.
            pageView.applyZoom( 4 );
            int offset = getDisplayedPageIndex();
            AtPdfViewPane.this.owner.show( offset );
            thumbnailsView.selectThumbnail( offset );
          }
        }
      }
      
      public class GoToAndLocationAction extends AbstractAction
      { 
        ActionListener delegate;
        
        public GoToAndLocationAction( String aName, char aKey, String anActionCommand,
                                       ImageIcon anIcon, ActionListener aListener )
        { 
          delegate = aListener;
          // These keys are the string values of the Action constants MNEMONIC_KEY, NAME,
          // ACTION_COMMAND_KEY and SMALL_ICON, so menu items and buttons built from this action
          // read them.
          super.putValue( "MnemonicKey", new Integer(aKey) );
          super.putValue( "Name", aName );
          super.putValue( "ActionCommandKey", anActionCommand );
          super.putValue( "SmallIcon", anIcon );
        }
        
        public void actionPerformed( ActionEvent anEvent )
        { 
          // The two menu items only move focus and select the text so the user can type at once.
          // Any other source goes to the delegate.
          if( anEvent.getSource() == goToPageMenuItem )
          { 
	            pageField.grabFocus();
	            pageField.selectAll();
          }
          else if( anEvent.getSource() == locationMenuItem )
          { 
              locationCombo.grabFocus();
              JTextComponent textField = (JTextComponent)locationCombo.getEditor().getEditorComponent();
              textField.grabFocus();
              textField.selectAll();
          }
          else
          { 
         	   delegate.actionPerformed( anEvent );
          }
        }
      }
      
    }
  
  class NavigationState implements Serializable
  {
      OutputExporter exporter = new OutputExporter();
      
      /**
       * Prints a set of pages and exports pages as PNG or JPEG files. The two setup dialogs are
       * kept between calls.
       */
      class OutputExporter implements Serializable
      {
        ImageOutputSetupDialog pngDialog = null;
        ImageOutputSetupDialog jpegDialog = null;
        
        // image formats passed on when saving several pages
        private static final int SCOPE_SINGLE = 1;
        private static final int JPEG_QUALITY_LEVEL = 2;

        void printPages3( AtStreamPdfPage[] aPageSet, boolean aDisplayDialog, int aCopies )
        {
          boolean fitToPrintableArea = true;
          boolean collate = true;
          // These defaults are used as they are when no dialog is shown.
          PageFormat pageFormat = AtCommonUtil.getDefaultPrinterPageFormat();
          PrintService printService = PrintServiceLookup.lookupDefaultPrintService();
          
          if( aDisplayDialog )
          { 
              Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
              String printDialogTitle = AtCommonResource.MESSAGE_RESOURCE.getText( "PRINT_DIALOG_TITLE" );
              // The print dialog is owned by the nearest Frame or Dialog, or by nothing if there
              // is neither. It is always modal.
              if( window instanceof Frame )
         	      printDialog = new AtPdfPrintDialog( (Frame) window, printDialogTitle, true );
              else if( window instanceof Dialog )
                  printDialog = new AtPdfPrintDialog( (Dialog) window, printDialogTitle, true );
              else
                  printDialog = new AtPdfPrintDialog( ( Frame ) null, printDialogTitle, true );
  
           printDialog.setCopies( aCopies );
           // The copy count comes from the caller and cannot be changed in the dialog. The
           // current-page and range choices are turned off, so only all pages can be printed.
           printDialog.setCopiesEnabled( false );
           printDialog.setRangeSelectionType( 1 );
           printDialog.setRange( getPageCount() );
           printDialog.setCollate( collate );
  	       printDialog.setFitToPage( true );
  	       printDialog.setPrintAllPagesEnabled( true );
  	       printDialog.setRangeSelectionType( 1 );
  	       printDialog.setPrintCurrentPageEnabled( false );
  	       printDialog.setPrintRangeOfPagesEnabled( false );
  
          AtComponentUtil.centerOnContainer( window, printDialog );
          printDialog.setVisible( true );
  
          // Cancelling prints nothing. Otherwise the dialog's fit, collate, page format and
          // service replace the defaults.
          if( ! printDialog.isOkPressed() )
	          return;

          fitToPrintableArea = printDialog.isFitToPage();
          collate = printDialog.isCollate();
          pageFormat = printDialog.getSelectedPageFormat();
          printService = printDialog.getSelectedPrintService();
        }
        
          PrinterJob printJob = PrinterJob.getPrinterJob();
          try
          { 
            // If the service cannot be set, the job keeps the one PrinterJob picked and printing
            // goes on.
            printJob.setPrintService( printService );
          }
          catch( Throwable t )
          {
            // no usable print service; go on with the default one
            AtDebug.debug(t);
          }
          
          PageFormat fullPageFormat = pageFormat;
          
  	      // validatePage fits the chosen format to what the printer can handle. Every page below
  	      // is printed with a copy of this result.
  	      PageFormat validatedPageFormat = printJob.validatePage( fullPageFormat );
              
    	  AtDebug.debug( "fullPageFormat=" + fullPageFormat.getImageableX() + ", " + fullPageFormat.getImageableY()
	                   + ", " + fullPageFormat.getWidth() + ", " + fullPageFormat.getHeight() );
  
	      AtDebug.debug( "validatedPageFormat=" + validatedPageFormat.getPaper().getImageableX() + validatedPageFormat.getPaper().getImageableY()
	              + validatedPageFormat.getPaper().getWidth() + validatedPageFormat.getPaper().getHeight() );
          
          Book input = new Book();
          // A null aPageSet gives an empty book.
          for( int pageIndex = 0; aPageSet != null && pageIndex < aPageSet.length; pageIndex++ )
          { 
            // setPrinterPageFormat and setFitToPrintableArea go to the instance from newInstance,
            // not to the page in aPageSet. Each page also gets its own cloned format, so no two
            // pages share one PageFormat.
            AtStreamPdfPage pageToPrint = aPageSet[ pageIndex ].newInstance();
            PageFormat localPageFormat = AtComponentUtil.getClonedPageFormat( validatedPageFormat );
            
            pageToPrint.setPrinterPageFormat( localPageFormat );
            pageToPrint.setFitToPrintableArea( fitToPrintableArea );
            // Book.append adds this page aCopies times in a row, so 3 copies of pages A and B give
            // A A A B B B before the collating step below.
            input.append( pageToPrint, localPageFormat, aCopies );
          }
          
  
          Book outputBook = input;
          // The book returned here is what gets printed, not input. It is built from the collate
          // choice and the same copy count.
          outputBook = AtPdfReadUtil.createCollatedCopiesForPrint( outputBook, collate, aCopies );

          try
          { 
            // On failure the user sees a message and nothing is printed.
            printJob.setPageable( outputBook );
          }
          catch( Throwable t )
          { 
            JOptionPane.showMessageDialog( AtPdfViewPane.this.owner, AtCommonResource.MESSAGE_RESOURCE.getText( "PRINT_SERVICE_SET_ERR_MSG" ), AtCommonResource.MESSAGE_RESOURCE.getText( "Error" ), JOptionPane.ERROR_MESSAGE );
            return;
          }
          try
          { 
            // The job is named after the document.
            printJob.setJobName( AtPdfViewPane.this.getDocumentName() );
            printJob.print();
          }
          catch( Throwable t )
          { 
            // The exception's own message is shown, and a print error ends the method.
            JOptionPane.showMessageDialog( AtPdfViewPane.this.owner, t.getMessage(), AtCommonResource.MESSAGE_RESOURCE.getText( "Error" ), JOptionPane.ERROR_MESSAGE );
            return;
          }
       }
  
      void exportPng()
      { 
        // With no pages there is nothing to export and no dialog is shown.
        if( pages == null || pages.length == 0 )
          return;
        
        String title = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_CREATE_PNG_OUTPUT" );
        String outputType = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PNG_EXTENSION" );
        String description = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_PNG_FILES" );
        // The dialog is built once and reused, so later exports reopen it with its earlier state.
        // It is modal only when an owner window is found.
        if( pngDialog == null )
        { 
          Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
          if( window != null )
          { 
	        if( window instanceof Frame )
                pngDialog = new ImageOutputSetupDialog( (Frame) window, title, outputType, description, true );
            else if( window instanceof Dialog )
                pngDialog = new ImageOutputSetupDialog( (Dialog) window, title, outputType, description, true );
          }
          else
          { 
            pngDialog = new ImageOutputSetupDialog( (Frame) null, title, outputType, description, false );
          }
          pngDialog.pack();
        }
         
        centerOverOwner( pngDialog );
        pngDialog.setVisible( true );
  
        // Cancel hides the dialog and writes nothing.
        if( ! pngDialog.isOkPressed()) 
        { 
          pngDialog.setVisible( false );
          return;
        }
        
        String fileName = pngDialog.getFileName();
        int mode = pngDialog.getOuputMode();
  
        // 100: displayed page, 101: page range, 102: all pages
        if( mode == 100 )
        {
	      try
              { 
	        // Errors writing the displayed page are only logged, and the user gets no message.
	        AtPdfConverter.saveAsPNG( getDisplayedPage(), fileName );
              }
              catch( Throwable t )
              { 
	        AtDebug.debug( t );
              }
	    }
        else if( mode == 101 )
        {
          Vector pageNoSet = parsePageNumbers( pages );
          Vector pageSet = new Vector();
	      for( int i = 0; i < pageNoSet.size(); i++ )
	      {
	        int pageIndex = ((Integer)pageNoSet.get(i)).intValue();
	        // Page numbers are one-based. Numbers outside 1 to pages.length are dropped without
	        // notice, so with 5 pages the numbers 0, 3 and 7 export only pages[2].
	        if( pageIndex <= pages.length && pageIndex > 0 )
	            pageSet.add( pages[pageIndex-1] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, SCOPE_SINGLE );
	    }
        else if( mode == 102 )
	    { 
          Vector pageSet = new Vector();
	      for( int i = 0; pages != null && i < pages.length; i++ )
	      {
	        pageSet.add( pages[i] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, SCOPE_SINGLE );
        }
      }
      
      void exportJpeg()
      { 
        if( pages == null || pages.length == 0 )
          return;
        

	    String title = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_CREATE_JPEG_OUTPUT" );
        String outputType = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_JPEG_EXTENSION" );
        String description = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_JPEG_FILES" );
        // Built once and reused like the PNG dialog. It is modal only when an owner window is
        // found.
        if( jpegDialog == null )
        { 
          Window window = AtComponentUtil.getWindowForComponent( AtPdfViewPane.this.owner ); 
          if( window != null )
          { 
            if( window instanceof Frame )
                jpegDialog = new ImageOutputSetupDialog( (Frame) window, title, outputType, description, true );
            else if( window instanceof Dialog )
                jpegDialog = new ImageOutputSetupDialog( (Dialog) window, title, outputType, description, true );
          }
          else
          { 
            jpegDialog = new ImageOutputSetupDialog( (Frame) null, title, outputType, description, false );
          }
          jpegDialog.pack();
        }
         
        centerOverOwner( jpegDialog );
        jpegDialog.setVisible( true );
  
        if( ! jpegDialog.isOkPressed()) 
        { 
          jpegDialog.setVisible( false );
          return;
        }
        
        String fileName = jpegDialog.getFileName();
        int mode = jpegDialog.getOuputMode();
  
        // 100: displayed page, 101: page range, 102: all pages
        if( mode == 100 )
	    {
	      try
          { 
	        // The displayed page is written at quality 1f. Errors are only logged.
	        AtPdfConverter.saveAsJPEG( getDisplayedPage(), fileName, 1f );
          }
          catch( Throwable t )
          { 
	        AtDebug.debug( t );
          }
        }
	    else if( mode == 101 )
	    {
          Vector pageNoSet = parsePageNumbers( pages );
          Vector pageSet = new Vector();
	      for( int i = 0; i < pageNoSet.size(); i++ )
	      {
	        int pageIndex = ((Integer)pageNoSet.get(i)).intValue();
	        // As in exportPng, one-based numbers outside 1 to pages.length are skipped.
	        if( pageIndex <= pages.length && pageIndex > 0 )
	            pageSet.add( pages[pageIndex-1] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, JPEG_QUALITY_LEVEL );
        }
        else if( mode == 102 )
        { 
          Vector pageSet = new Vector();
	      for( int i = 0; pages != null && i < pages.length; i++ )
	      {
	        pageSet.add( pages[i] );
	      }
	      String name = getFileBaseName( fileName );
	      String f = getFileDirectory( fileName );
	      String ext = getFileExtension( fileName );
	      if( ext == null )
	        ext = outputType;
	      saveImages( pageSet, f, name, ext, JPEG_QUALITY_LEVEL );
        }
      }
  
      String getFileBaseName( String fileName )
      { 
        String result = fileName;
        try
        { 
          String p = System.getProperty("file.separator");
          int index = result.lastIndexOf( '.' );
          // This takes the text between the last separator and the last dot, so "/tmp/out.png"
          // gives "out" with "/" as separator. With no dot, or a dot before the last separator,
          // substring throws and the fallback name is used.
          result = result.substring( result.lastIndexOf( p ) + 1, index );
        } 
        catch( Throwable t )
        { 
          result = AtCommonResource.MESSAGE_RESOURCE.getText( "PDF_smartjprint" );
        }
        return result;
      }

      String getFileExtension( String fileName )
      { 
        String result = null;
        try
        { 
          int index = fileName.lastIndexOf( '.' );
          // With no dot, lastIndexOf gives -1 and the whole name comes back. Null is returned only
          // when fileName itself is null.
          result = fileName.substring( index+1 );
        } 
        catch( Throwable t )
        { 
        }
        return result;
      }
      
      String getFileDirectory( String fileName )
      { 
        String result = "";
        try
        { 
          String p = System.getProperty("file.separator");
          int index = fileName.lastIndexOf( p );
          // The separator itself is not kept, so "/tmp/out.png" gives "/tmp". With no separator
          // substring throws and the result stays "".
          result = fileName.substring( 0, index );
        } 
        catch( Throwable t )
        { 
        }
        return result;
      }
  
     }
  }

}
