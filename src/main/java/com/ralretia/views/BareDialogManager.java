/*
 * Draws alert and yes/no dialog boxes over a view as filled rectangles with a title bar and
 * wrapped text, centred in the view's container. The initialize methods store the title and text,
 * read colours from the view's properties and uninstall that layer's controls. paint then routes
 * by layer to paintAlert or paintYesno. Those methods size and draw the box, build the button
 * controls from property keys on their first paint, install them on the layer and space them along
 * the bottom edge. fView, fAlert, fYesno, fAlertList, fYesnoList and fDialogID are inherited from
 * DialogManager.
 */
package com.ralretia.views;

import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.DOWIterator;
import com.ralretia.util.DOWList;

import java.util.Enumeration;
import java.util.Vector;

public class BareDialogManager extends DialogManager
{

  /**
   * Alert title, text and colours: set by initializeAlertDialog from the alert.* property keys and
   * read by paintAlert.
   */
  protected String fAlertText;
  protected String fAlertTitle;
  protected Color fAlertForeColor;
  protected Color fAlertBackColor;
  protected Color fAlertTitleForeColor;
  protected Color fAlertTitleBackColor;
  
  /**
   * Yes/no title, text and colours: written by initializeYesNoDialog and also by initializeDialog,
   * and read by paintYesno.
   */
  protected String fYesnoText;
  protected String fYesnoTitle;
  protected Color fYesnoForeColor;
  protected Color fYesnoBackColor;
  protected Color fYesnoTitleForeColor;
  protected Color fYesnoTitleBackColor;
  
  protected Color fDialogForeColor;
  protected Color fDialogBackColor;
  protected Color fDialogTitleForeColor;
  protected Color fDialogTitleBackColor;
  
  
  public BareDialogManager(View view)
  {
    super( view );
  }

  /**
   * Returns true only for the alert layer while fAlert is set, or the yes/no layer while fYesno is
   * set; any other layer, including LAYER_DIALOG, draws nothing and returns false.
   */
  @Override
  public boolean paint( int layer, GraphicContext g )
  {
    if( layer == View.LAYER_ALERT && fAlert )
    {
      paintAlert( g );
    }
    else if( layer == View.LAYER_YESNO && fYesno )
    {
      paintYesno( g );
    }
    else
      return false;

    return true;
  }

  @Override
  protected void initializeYesNoDialog( String title, String text )
  {
    fYesnoTitle = title;
    fYesnoText = text;
    
    fYesnoForeColor = GraphicUtilities.getColor( fView.getProperties(), "yesno.foreground.color" );
    fYesnoBackColor = GraphicUtilities.getColor( fView.getProperties(), "yesno.background.color" );
    fYesnoTitleBackColor = GraphicUtilities.getColor( fView.getProperties(), "yesno.title.background.color" );
    fYesnoTitleForeColor = GraphicUtilities.getColor( fView.getProperties(), "yesno.title.foreground.color" );

    // Removes any controls left on the yes/no layer; paintYesno installs fYesnoList on that layer
    // again on its next call.
    fView.uninstallControls( View.LAYER_YESNO );
  }

  @Override
  protected void initializeDialog( String title )
  {
    fYesnoTitle = title;

    // Colour keys are built from fDialogID, so an ID of "options" reads
    // "options.foreground.color"; the colours land in the yes/no fields, and the yes/no text is
    // left unchanged.
    fYesnoForeColor = GraphicUtilities.getColor( fView.getProperties(), fDialogID + ".foreground.color" );
    fYesnoBackColor = GraphicUtilities.getColor( fView.getProperties(), fDialogID + ".background.color" );
    fYesnoTitleBackColor = GraphicUtilities.getColor( fView.getProperties(), fDialogID + ".title.background.color" );
    fYesnoTitleForeColor = GraphicUtilities.getColor( fView.getProperties(), fDialogID + ".title.foreground.color" );

    fView.uninstallControls( View.LAYER_DIALOG );
  }

  @Override
  protected void initializeAlertDialog( String title, String message )
  {
    fAlertTitle = title;
    fAlertText = message;    
    
    fAlertForeColor = GraphicUtilities.getColor( fView.getProperties(), "alert.foreground.color" );
    fAlertBackColor = GraphicUtilities.getColor( fView.getProperties(), "alert.background.color" );
    fAlertTitleBackColor = GraphicUtilities.getColor( fView.getProperties(), "alert.title.background.color" );
    fAlertTitleForeColor = GraphicUtilities.getColor( fView.getProperties(), "alert.title.foreground.color" );

    // Clears the alert layer's controls; paintAlert reinstalls fAlertList on the next paint.
    fView.uninstallControls( View.LAYER_ALERT );    
  }

  /**
   * Uninstalls controls from the alert and dialog layers only; the yes/no layer is left as it is.
   */
  @Override
  public void shutdownDialog()
  {
    fView.uninstallControls( View.LAYER_ALERT );
    fView.uninstallControls( View.LAYER_DIALOG );    
  }

  /**
   * Synchronized on this manager, so two threads cannot run the lazy build of fAlertList at the
   * same time.
   */
  public synchronized void paintAlert( GraphicContext g )
  {
    FontMetrics fm = g.getFontMetrics();
    
    DOWList list = null;    
    Dimension s = new Dimension( fView.getContainerSize().width, fView.getContainerSize().height );
    // Text wider than half the container is wrapped at that half. Example: text 300 px plus a 40
    // px margin is 340, which exceeds 300 in a 600 px container, so the text wraps at 300 and the
    // box becomes 340 wide, keeping the 20 px margins.
    int width = fm.stringWidth( fAlertText ) + 40;
    if( width>s.width/2 )
    {
      list = GraphicUtilities.wordwrap( fAlertText, s.width/2, fm, false );
      width = s.width/2 + 40;
    }
    else
    {
      list = new DOWList();
      list.add( fAlertText );
    }

    // Reserves one row for the title plus one per text line and 60 px of padding; with one line
    // and a 16 px font that is 2*16+60 = 92.
    int height = (list.size()+1)*fm.getHeight() + 60;
    int x = (s.width-width)/2;
    int y = (s.height-height)/2;

    g.setColor( fAlertBackColor );
    g.fillRect( x, y, width, height );
    g.setColor( fAlertTitleBackColor );
    // Title bar strip, 4 px taller than the font, inset 2 px inside the box.
    g.fillRect( x+2, y+2, width-4, fm.getHeight()+4 );

    g.setColor( fAlertForeColor );
    g.drawRect( x+2, y+2, width-4, height-4 );
    
    g.setColor( fAlertTitleForeColor );
    GraphicUtilities.drawCellText( g, new Rectangle( x+2, y+2, width-4, fm.getHeight()+2 ), fAlertTitle, fView.getBoldFont(), 1 );
    
    g.setColor( fAlertForeColor );
    // The title outline is drawn after the title text, so it sits on top of the bar's fill.
    g.drawRect( x+2, y+2, width-4, fm.getHeight()+4 );

    // The first baseline falls below the title bar; with y = 100 and a 16 px font it is 100+12+32
    // = 144.
    int sy = y+12+2*fm.getHeight();
    int dy = fm.getHeight();
    DOWIterator it = list.iterator();
    while( it.hasNext() )
    {
      String str = (String)it.next();
      g.drawString( str, x+20, sy );
      sy += dy;
    }

    // check if we need to install the alert dialog controls.
    if( fAlertList == null )
    {
      System.out.println( "ALERT contruction of controls" );
      fAlertList = new Vector<Control>();
      // Controls are added in the order the property keys enumerate; keys for which createControl
      // returns null are skipped.
      Enumeration e = fView.getProperties().getKeys();
      while( e.hasMoreElements() )
      {
        String key = (String)e.nextElement();

        if( key.endsWith( ".alert_control" ) )
        {
          System.out.println( "ALERT constructing " + key );
          Control c = fView.createControl( key, ".alert_control" );
          if( c != null )
          {
            fAlertList.addElement( c );
          }
        }
      }
    }

    // Runs on every paint, not only when the list is first built.
    fView.installControls( fAlertList, View.LAYER_ALERT );

    int si = fAlertList.size();
    if( si>0 )
    {
      int tw = 0;
      for( int i=0;i<si;i++ )
      {
        Control c = fAlertList.elementAt( i );
        Rectangle z = c.getBounds();

        tw += z.width;
      }
      // Splits the free width into si+1 equal gaps; for a 340 px box with two 80 px buttons, dx =
      // 180/3 = 60, so the buttons start at x+60 and x+200.
      int dx = (width-tw)/(si+1);
      int sx = x  + dx;
      for( int i=0;i<si;i++ )
      {
        Control c = fAlertList.elementAt( i );
        Rectangle z = c.getBounds();

        // Buttons are bottom-aligned 5 px above the box's lower edge and painted right after they
        // are moved.
        c.move( sx, y+height-z.height-5 );
        sx += dx+z.width;
        c.paint( g );
      }
    }
  }

  /**
   * Uses the same layout as paintAlert, but the buttons sit 7 px above the bottom edge and this
   * method is not synchronized.
   */
  public void paintYesno( GraphicContext g )
  {
    FontMetrics fm = g.getFontMetrics();
    
    DOWList list = null;    
    Dimension s = new Dimension( fView.getContainerSize().width, fView.getContainerSize().height );
    int width = fm.stringWidth( fYesnoText ) + 40;
    if( width>s.width/2 )
    {
      list = GraphicUtilities.wordwrap( fYesnoText, s.width/2, fm, false );
      width = s.width/2 + 40;
    }
    else
    {
      list = new DOWList();
      list.add( fYesnoText );
    }

    int height = (list.size()+1)*fm.getHeight() + 60;
    int x = (s.width-width)/2;
    int y = (s.height-height)/2;

    g.setColor( fYesnoBackColor );
    g.fillRect( x, y, width, height );    
    
    g.setColor( fYesnoTitleBackColor );
    g.fillRect( x+2, y+2, width-4, fm.getHeight()+4 );

    g.setColor( fYesnoForeColor );
    g.drawRect( x+2, y+2, width-4, height-4 );

    g.setColor( fYesnoTitleForeColor );
    GraphicUtilities.drawCellText( g, new Rectangle( x+2, y+2, width-4, fm.getHeight()+2 ), fYesnoTitle, fView.getBoldFont(), 1 );

    g.setColor( fYesnoForeColor );
    g.drawRect( x+2, y+2, width-4, fm.getHeight()+4 );

    int sy = y+12+2*fm.getHeight();
    int dy = fm.getHeight();
    DOWIterator it = list.iterator();
    while( it.hasNext() )
    {
      String str = (String)it.next();
      g.drawString( str, x+20, sy );
      sy += dy;
    }

    // check if we need to install the yesno dialog controls.
    if( fYesnoList == null )
    {
      System.out.println( "yesno contruction of controls" );
      fYesnoList = new Vector<Control>();
      Enumeration e = fView.getProperties().getKeys();
      while( e.hasMoreElements() )
      {
        String key = (String)e.nextElement();

        // Only property keys ending in ".yesno_control" produce buttons, built once while
        // fYesnoList is null.
        if( key.endsWith( ".yesno_control" ) )
        {
          Control c = fView.createControl( key, ".yesno_control" );
          if( c != null )
          {
            fYesnoList.addElement( c );
          }
        }
      }
    }

    fView.installControls( fYesnoList, View.LAYER_YESNO );
    
    int si = fYesnoList.size();
    if( si>0 )
    {
      int tw = 0;
      for( int i=0;i<si;i++ )
      {
        Control c = fYesnoList.elementAt( i );
        Rectangle z = c.getBounds();

        tw += z.width;
      }
      int dx = (width-tw)/(si+1);
      int sx = x  + dx;
      for( int i=0;i<si;i++ )
      {
        Control c = fYesnoList.elementAt( i );
        Rectangle z = c.getBounds();

        c.move( sx, y+height-z.height-7 );
        sx += dx+z.width;
        c.paint( g );
      }
    }
  }  

  /**
   * Return the confirmation button
   */
  @Override
  protected Control getConfirmationButton() {
      // The alert takes precedence, looking up "ok" in its built list; otherwise "yes" is looked
      // up in the yes/no list. When neither applies, getControlByName gets an empty name and a
      // null list.
      Vector<Control> controls = null;
      String name = "";
      if (fAlert && fAlertList != null) {
          controls = fAlertList;
          name = "ok";
      } else if (fYesno && fYesnoList != null) {
          controls = fYesnoList;
          name = "yes";
      } 
      return getControlByName(name, controls);
  }

  /**
   * TODO looks like we don't have one yet
   */
  @Override
  protected Control getCancellationButton() {
      return null;
  }

}
