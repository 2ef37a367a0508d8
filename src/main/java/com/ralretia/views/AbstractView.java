/*
 * Hosts a screen built from named controls listed in a per-class UI properties file. installUI
 * loads the UI and message properties, and init builds each ".control" entry through the control
 * factory, files it by layer, name and group, and applies ".constrain" entries to an optional
 * relative layout. paint walks the layers from 0 upward, lets the dialog manager take a layer
 * over, and draws any drag in progress on top. Mouse, wheel and key events go to the topmost
 * matching control within the modal and alert layer limits, while shared fields track focus, the
 * hovered control, the current mouse action and a drag-and-drop session from start to drop. A
 * tick-driven state moves the view through opening, open and closing, and shutdown releases the
 * controls and, with dynamic loading on, unloads the images the UI file names.
 */
package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.brunchboy.util.swing.relativelayout.RelativeLayout;
import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontCache;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GameHelper;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ClipboardManager;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.ControlUI;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.PopupController;
import com.ralretia.ui.controls.SubView;
import com.ralretia.ui.controls.VirtualKeyboardManager;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * General view, managing the drawing of buffered images and all the events (mouse, keyboard)
 */
public class AbstractView implements ScalableView, View {

  private static Logger log = LoggerFactory.getLogger(View.class);

  public static final boolean DEBUG = false;

  //------------------------------------------
  // general view state:
  //------------------------------------------

  protected FontCache fFontCache;                       // fonts methods
  protected Dimension fMinSize;                         // miniimum size (panel size)
  protected Pixmap fBackground;                       // background image
  protected Pixmap fBacktile;                         // background pattern
  /**
   * Last size accepted by reSize; null until the first accepted call, which then passes null as
   * the old size to each control.
   */
  protected Dimension fBackBufferSize;
  protected Control fLastEnteredControl;                 // mouse was here
  protected int fViewState = -1;                        // -1 means everywhere
  protected int fDisplay = 1;                           // display state for drop & drag
  protected UIProperties fStrings;                      // strings
  protected UIProperties fUI;                           // UI
  protected TooltipController tooltipController;
  protected MouseAction fCurrentMouseAction;            // the current mouse action in progress
  protected Point fStart, fOld, fNew;                   // for the mouse action
  protected boolean fIsRunning;                         // is the view running
  protected SubView fCurrentSubView;                    // current subview
  /**
   * Lowest layer that still receives presses, wheel events and pointer searches; openDialog raises
   * it and resetModalLayer returns it to 0.
   */
  protected int fModalLayer = 0;

  /**
   * Group name to its controls, filled from each control's group or group list; used to show,
   * hide, move or relayer whole groups at once.
   */
  protected Hashtable<String, Vector<Control>> fGroups = new Hashtable<String, Vector<Control>>();  // groups

  /**
   * attach every control to a layer, giving Z order drawing.
   */
  protected Vector<Control> fControls[] = new Vector[LAYER_MAX];
  /**
   * Name to control, filled by addControl and read by getControlByName and the constraint code; a
   * later control with the same name replaces the earlier entry.
   */
  private Map<String, Control> controlCache = Maps.newHashMap();

  protected Control fDADSource;                         // for dragging...
  protected Control fDADTarget;                         // for dragging...
  protected Object fDADObject;
  /**
   * Signature and tracker obtained from the source when the drag began; the tracker draws the
   * dragged replica at the end of paint.
   */
  protected String fDADSignature;
  protected DADTrackAction fDADTracker;
  protected Control fDADDragOver;                       // don't repaint unless we need to

  /**
   * Receives actions and key events and may paint a layer exclusively; initImpl replaces it with a
   * graphical manager when the UI asks for one.
   */
  protected DialogManager fDialogManager;

  protected boolean fAnimate = true;                    // animation test

  protected boolean fAnimationAborted;                 // animation sync

  /**
   * Frame counter, used only for the dragOver wobbling
   */
  protected int fFrameNotMoving;

  /**
   * has this control painted over the dragging pixmap once.
   */
  protected boolean fDragPainted;

  /**
   * has this control painted over the drag over pixmap once.
   */
  protected boolean fDragOverPainted;

  /**
   * how many frames should we sleep before calling dragOver when mouse is not moving.
   */
  protected int fDragOverWaitingTime = 15;

  /**
   * Control that receives typed, pressed and released keys; may be null.
   */
  protected Control fHasFocus;

  /**
   * Open state: 0 closed, 1 opening, 2 open, 3 closing, changed by open, close and tick.
   */
  private int fState = 0;

  /**
   * Ticks counted in the current opening or closing phase.
   */
  private int fTickTimer = 0;

  /**
   * Images supplied by setContent; loadImage looks here first and getContent reads from it.
   */
  private Hashtable<String, Pixmap> fCurrentContent;

  protected RelativeLayout fLayout = null;

  /**
   * Cleared by invalidateLayout and set once layout has run or failed.
   */
  protected boolean fLayoutIsValid = false;

  private final Object fAnimationLock = new Object();

  /**
   * Mouse event that started the current drag, reused for the isTarget and dragOver calls made
   * during paint.
   */
  protected MouseEvent fDADEvent;

  private Dimension containerSize;

  protected double fontScaling = 1.0;

  private SpinningWheel spinningWheel;

  protected int fadeBehavior = -1;

  /**
   * True when the image library loads resources dynamically; only then does this view load and
   * unload the images its UI file names.
   */
  protected boolean shouldLoadMyResources = false;

  /**
   * Sets the minimum and container size to w by h, creates an empty vector for every layer and a
   * bare dialog manager, so dialogs and layer access work before init.
   */
  public AbstractView( int w, int h ) {

    fMinSize = new Dimension( w, h );
    this.containerSizeChanged( w, h );

    for( int i = 0; i < LAYER_MAX; i++ ) {
      fControls[i] = new Vector<Control>();
    }
    fDialogManager = new BareDialogManager( this );
  }

  /**
   * A null library leaves dynamic resource loading off.
   */
  public AbstractView( int w, int h, ImageLibrary library ) {
    this( w, h );
    imageLibrary = library;
    if( null != imageLibrary ) {
      shouldLoadMyResources = imageLibrary.resourcesDynamicLoading();
    }
  }

  /**
   * Advances the open/close countdown by one step per call. State 1 counts 20 ticks before
   * becoming 2 and waking waitOpen; state 3 counts 20 ticks before becoming 0 and shutting down.
   * State 2 has no case, so ticks while open change nothing.
   */
  public synchronized void tick() {

    switch( fState ) {
    case 1: // views opening phases
      // Example: open(true) sets the timer to 0, so the 20th tick reaches 20 and switches to open;
      // the timer is cleared before falling through, so the closing check below sees 1 and
      // returns.
      if( ++fTickTimer >= 20 ) {
        fState = 2;
        fTickTimer = 0;
        notifyAll();
      } else {
        return;
      }
      // once open, falls through into the closing countdown check
    case 3:

      if( ++fTickTimer >= 20 ) {
        // State is set to 0 before shutdown is called, and the timer is cleared afterwards.
        fState = 0;
        this.shutdown();
        fTickTimer = 0;
      }

      return;

    case 0:
      return;
    }
  }

  public int getTickTimer() {

    return fTickTimer;
  }

  public int getOpenState() {

    return fState;
  }

  /**
   * Returns once the open state reads 2 (open), or at once if the waiting thread is interrupted.
   */
  public synchronized void waitOpen() {

    // The condition is checked again after every wake-up, since notifyAll also fires from reSize;
    // wait releases the view's monitor so tick and open can run meanwhile.
    while( getOpenState() != 2 ) {
      try {
        this.wait();
      } catch( InterruptedException e ) {
        break;
      }
    }
  }

  /**
   * A delayed open leaves the view in state 1 so tick finishes the opening after 20 calls; an
   * immediate open goes straight to 2 and wakes any waitOpen caller at once.
   */
  public synchronized void open( boolean delayed ) {

    fTickTimer = 0;

    if( delayed ) {
      fState = 1;
    } else {
      fState = 2;
      notifyAll();
    }
  }

  /**
   * Focus and the spinning wheel are cleared in both cases; a delayed close lets tick call
   * shutdown after 20 calls in state 3, an immediate one shuts down now.
   */
  public void close( boolean delayed ) {

    fTickTimer = 0;
    resetFocus();
    hideSpinningWheel();

    if( delayed ) {
      fState = 3;
    } else {
      fState = 0;
      this.shutdown();
    }
  }

  /**
   * Loads message strings, then the UI properties (kept if getRequiredImages already loaded them),
   * then hands the UI properties to the font cache when one was set. initImpl reads fUI, so this
   * or getRequiredImages must run before init.
   */
  public void installUI() throws IOException {

    fStrings = GameHelper.loadProperties( this.getMessageFile( fontScaling ) );
    this.loadUIFile();
    if( fFontCache != null ) {
      fFontCache.readProperties( fUI );
    }
  }

  /**
   * Loads the UI properties only on first use; later calls keep the object already loaded.
   */
  private void loadUIFile() throws IOException {

    if( this.fUI == null ) {
      fUI = GameHelper.loadProperties( this.getUIFile( fontScaling ) );
    }

  }

  /**
   * Collects every UI property value that begins with img/ and does not contain fonts/, so
   * img/a.png is kept and img/fonts/b.png is skipped; repeated values collapse in the set.
   */
  public Set<String> getRequiredImages( boolean applyFilter ) throws IOException {
    this.loadUIFile();
    Set<String> images = Sets.newHashSet();
    Enumeration<String> e = fUI.getValues();
    while( e.hasMoreElements() ) {
      String value = e.nextElement();
      if( value.startsWith( "img/" ) && !value.contains( "fonts/" ) ) {
        images.add( value );
      }
    }
    return images;
  }

  /**
   * Only views whose library loads dynamically fetch their own images; the call then waits on the
   * library, and an interrupt while waiting is logged instead of rethrown.
   */
  public void loadRequiredImages( ProgressInputStream.ProgressCallback cb ) throws IOException {
    if( shouldLoadMyResources ) {
      Set<String> requiredImages = this.getRequiredImages( true );
      imageLibrary.loadImagesFrom( requiredImages, null, cb, this.getUIFile( fontScaling ) );
      try {
        imageLibrary.await();
      } catch( InterruptedException e ) {
        log.error( "Exception caught", e );
      }
    }
  }

  /**
   * Files the control under its layer, name and groups. getLayer must lie between 0 and LAYER_MAX
   * - 1 or the array access throws.
   */
  public synchronized void addControl( Control c ) {

    fControls[c.getLayer()].addElement( c );
    controlCache.put( c.getName(), c );

    // With a relative layout, every constraint the control carries goes into the layout before the
    // control is registered as a layout component; holding the fLayout lock keeps layout() from
    // running on a half-filled set.
    if( fLayout != null ) {
      synchronized( fLayout ) {
        Set<Map.Entry<AttributeType, Constraint>> constraints = c.getConstraints().entrySet();
        for( Map.Entry<AttributeType, Constraint> constraint : constraints ) {
          addControlConstraint( c, constraint.getKey(), constraint.getValue() );
        }
        fLayout.addLayoutComponent( c.getName(), c );
      }
    }
    addControlToGroup( c );
  }

  /**
   * Null is ignored. The control leaves its groups, its current layer list, the name lookup and
   * the layout, so getLayer must still report the layer it sits in, which changeLayer keeps true.
   */
  public synchronized void removeControl( Control c ) {

    if( c != null ) {
      this.removeControlFromGroups( c );
      fControls[c.getLayer()].remove( c );
      controlCache.remove( c.getName() );

      if( fLayout != null ) {
        fLayout.removeLayoutComponent( c );
      }
    }
  }

  /**
   * The text goes through addConstraint, so a parse failure is logged rather than thrown.
   */
  public void addControlConstraint( Control c, AttributeType constraintType, String constraint ) {

    this.addConstraint( c.getName(), constraintType, constraint );
  }

  /**
   * Parsed constraint objects go straight to updateConstraint, which also stores them on the
   * control.
   */
  public void addControlConstraint( Control c, AttributeType constraintType, Constraint constraint ) {

    this.updateConstraint( c.getName(), constraintType, constraint );
  }

  /**
   * Rebuilds the view from fUI: clears every layer, creates a RelativeLayout only when a layout
   * property exists, builds each key ending in .control, then applies .constrain keys in a second
   * pass so the name checks see every control already built.
   */
  public void initImpl() throws IOException {

    fLayout = null;
    for( int i = 0; i < LAYER_MAX; i++ ) {
      fControls[i] = new Vector<Control>();
    }
    if( fUI.getProperty( "layout" ) != null ) {
      fLayout = new RelativeLayout();
    }
    Enumeration e = fUI.getKeys();
    while( e.hasMoreElements() ) {
      String key = (String) e.nextElement();
      if( key.endsWith( ".control" ) ) {
        // Controls enter their layer in the order the key enumeration yields them, which then sets
        // their paint and hit-test order within the layer.
        log.trace( "loading control: {}", key );
        Control c = createControl( key );
        if( c != null ) {
          this.addControl( c );
        } else {
          log.error( "Control {} of type {} has no implementation", key, fUI.getString( key ) );
        }
      }
    }
    if( fLayout != null ) {
      e = fUI.getKeys();
      while( e.hasMoreElements() ) {
        String key = (String) e.nextElement();
        if( key.endsWith( ".constrain" ) ) {
          // Keys read control.type.constrain with the type after the last dot: a.b.T.constrain
          // gives controlConst a.b.T, control a.b and type T.
          String controlConst = key.substring( 0, key.indexOf( ".constrain" ) );
          String control = controlConst.substring( 0, controlConst.lastIndexOf( "." ) );
          String constraintType = controlConst.substring( controlConst.lastIndexOf( "." ) + 1 );
          String constrain = fUI.getString( key );

          if( !StringUtils.isEmpty( constrain ) ) {
            // Empty values are always skipped; constraints naming a control that was not built are
            // skipped too unless constraint_for_unknown_control is true.
            boolean controlInstantiated = fUI.getBoolean( "constraint_for_unknown_control" ) || getControlByName( control ) != null;
            if( controlInstantiated ) {
              this.addConstraint( control, constraintType, constrain );
            } else {
              log.debug( "Ignoring constrain for {} during init", control );
            }
          }
        }
      }
    }
    // Order matters: layout runs before the timer and tooltip controller start, and fIsRunning
    // turns true only after that, so paint, reSize and wobble do nothing until here.
    layout();
    this.initTimer();
    tooltipController.init( this );
    Log.logDebug( "is running..." );
    fIsRunning = true;
    this.initDragOver();

    // The bare dialog manager from the constructor stays unless useGraphicalDialogBoxes is set.
    boolean overrideDefaultDialogManager = fUI.getBoolean( "useGraphicalDialogBoxes" );
    if( overrideDefaultDialogManager ) {
      fDialogManager = new GraphicalDialogManager( this );
    }
  }

  /**
   * Builds a font cache from the family names the local Java graphics environment reports.
   */
  public static FontCache createFontCache() {
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] fonts = ge.getAvailableFontFamilyNames();
    return new FontCache( fonts );
  }

  /**
   * Hook run at the end of initImpl, just after the view is marked running; empty here.
   */
  protected void initDragOver() {

  }

  /**
   * Hook run from initImpl after the first layout and before the tooltip controller starts; empty
   * here.
   */
  protected void initTimer() {

  }

  public void addConstraint( String control, String constraintType, String constrain ) {

    // The name goes through AttributeType.valueOf outside the try below, so a failure converting
    // it reaches the caller.
    addConstraint( control, AttributeType.valueOf( constraintType ), constrain );
  }

  public void addConstraint( String control, AttributeType constraintType, String constrain ) {

    try {
      // Any parse or layout failure is logged with the control, type and text, and the caller
      // carries on with the remaining constraints.
      Constraint constraintObject = ConstraintParser.parse( constraintType, constrain );
      this.updateConstraint( control, constraintType, constraintObject );
    } catch( Exception e ) {

      log.error( "Exception while layouting: " + control + " constraint: " + constraintType + "," + constrain, e );

    }
  }

  /**
   * Keeps the layout and the control's own constraints in step. An existing constraint with the
   * same dependencies only changes value; one with different dependencies is removed and re-added;
   * otherwise it is added fresh. A control that was not built still gets the layout entry.
   */
  private void updateConstraint( String control, AttributeType constraintType, Constraint constraintObject ) {

    Control c = getControlByName( control );
    if( fLayout.hasConstraint( control, constraintType, constraintObject ) ) {
      if( fLayout.hasSameDependencies( control, constraintType, constraintObject ) ) {
        fLayout.changeConstraintValue( control, constraintType, constraintObject.getOriginalValue() );
        if( c != null ) {
          c.addConstraint( constraintType, constraintObject );
        }
      } else {
        fLayout.removeConstraint( control, constraintType, constraintObject );
        if( c != null ) {
          c.removeConstraint( constraintType );
        }
        fLayout.addConstraint( control, constraintType, constraintObject );
        if( c != null ) {
          c.addConstraint( constraintType, constraintObject );
        }
      }
    } else {
      fLayout.addConstraint( control, constraintType, constraintObject );
      if( c != null ) {
        c.addConstraint( constraintType, constraintObject );
      }
    }
  }

  public void removeConstraint( String control, String constraintType ) {

    // Looks the type up by name through AttributeType.getInstance before removing.
    AttributeType type = AttributeType.getInstance( constraintType );
    this.removeConstraint( control, type );
  }

  public void removeConstraint( String control, AttributeType type ) {

    Constraint constraintObject = null;
    // Only the layout entry is removed; the control's own constraint map is left as it is.
    if( fLayout.hasConstraint( control, type, constraintObject ) ) {
      fLayout.removeConstraint( control, type, constraintObject );
    }
  }

  public void changeConstraintValue( String control, AttributeType type, Number value, String constraint ) {

    // Adds the parsed constraint when the layout has none of this type, otherwise only changes its
    // value; the control always receives a freshly parsed constraint, so a control of that name
    // must exist.
    if( !fLayout.hasConstraint( control, type, null ) ) {
      fLayout.addConstraint( control, type, ConstraintParser.parse( type, constraint ) );
    } else {
      fLayout.changeConstraintValue( control, type, value );
    }
    Control c = getControlByName( control );
    Constraint constraintObject = ConstraintParser.parse( type, constraint );
    c.addConstraint( type, constraintObject );
  }

  /**
   * Lays out at most once per invalidation: the flag is set before the call, and again when
   * RelativeLayout throws IllegalStateException, so a failing layout is logged once instead of on
   * every paint until invalidateLayout clears it.
   */
  public void layout() {

    if( fLayout != null ) {
      synchronized( fLayout ) {
        try {
          if( !fLayoutIsValid ) {
            fLayoutIsValid = true;
            fLayout.layout( this.getTopLeftOffset(), this.getLayoutSize() );
          }
        } catch( IllegalStateException e ) {
          log.error( "ex", e );
          fLayoutIsValid = true;
        }
      }
    }
  }

  public float getScaleRatio() {

    // The base view draws at scale 1; toCanonical and toRelativeCanonical divide by this ratio.
    return 1.0f;
  }

  public Point getTopLeftOffset() {

    // Origin handed to the layout and subtracted in toCanonical; the base view has none.
    return new Point( 0, 0 );
  }

  public Dimension getLayoutSize() {

    return getContainerSize();
  }

  public void invalidateLayout() {

    // Marks the layout stale under the layout lock so the next paint recomputes positions; without
    // a layout nothing happens.
    if( fLayout != null ) {
      synchronized( fLayout ) {
        fLayoutIsValid = false;
      }
    }
  }

  public void init() throws IOException {

    // A tooltip controller that shows nothing is installed when none was set, since initImpl calls
    // its init unconditionally.
    if( tooltipController == null ) {
      tooltipController = new NoTooltipsController();
    }

    this.initImpl();
  }

  /**
   * loads an control from the uidefs files.
   *
   * @param key the key, like "fooControl.control"
   *
   * @return the Control implementation, null if none can be found or if the type is defined, but
   * nothing found
   */
  public Control createControl( String key, String ctype ) {

    return createControl( key, ctype, fUI, fStrings );
  }

  public Control createControl( String key ) {

    // The suffix is .control, so fooControl.control builds the control named fooControl.
    return createControl( key, ".control", fUI, fStrings );
  }

  public Control createControl( String key, UIProperties ui, UIProperties str ) {

    return createControl( key, ".control", ui, str );
  }

  /**
   * loads an control from the uidefs files.
   *
   * @param key the key, like "fooControl.control"
   *
   * @return the Control implementation, null if none can be found or if the type is defined, but
   * nothing found
   */
  public Control createControl( String key, String ctype, UIProperties ui, UIProperties str ) {

    // The name is the key up to the first occurrence of the suffix and the type is the key's
    // value. Tooltip types give null. Any exception is logged at debug level and whatever was
    // already built is returned, so a failure inside setControlUI still returns the control.
    Control res = null;
    try {
      String name = key.substring( 0, key.indexOf( ctype ) );

      String type = ui.getString( key );

      if( type.equalsIgnoreCase( "tooltip" ) ) { return null; }

      res = this.createRealControl( ui, str, name, type );

      if( res != null ) {
        this.setControlUI( type, res, ui );
      }

      if( res != null ) {
        // Visibility comes from a visible property looked up for this name and type, defaulting to
        // true.
        res.setVisible( ui.getBoolean( "visible", name, type, true ) );
      }

      // Group membership is recorded as soon as the control exists; addControl repeats this later
      // and the contains check there keeps duplicates out.
      if( ( res != null ) && ( res.getGroup() != null ) ) {
        addControlToGroup( res );
      }

    } catch( Exception e ) {
      Log.logDebug( e );
    }

    return res;
  }

  protected final Control createRealControl( UIProperties ui, UIProperties str, String name, String type ) {

    // Blank or null types give null without asking the factory; a factory that returns null is
    // logged as critical and the null passes up.
    if( ( type == null ) || ( type.trim().isEmpty() ) ) { return null; }

    Control res = this.getControlFactory().createControl( this, name, type, ui, str );
    if( res == null ) {
      log.error( "[CRITICAL] unknown control type: {} name: {}", type, name );
    }
    return res;
  }

  public void setControlUI( String type, Control res, UIProperties ui ) {

    // Reads the ui property for the control's name with its own type, then with the type from the
    // key. The class found is built by reflection, which needs a public no-argument constructor,
    // and installed before it is attached. Lookup, instantiation and access failures are logged
    // and leave the control without a UI.
    String controlui = ui.getPropertyOrDefault( "ui", res.getName(), res.getType() );
    if( controlui == null ) {
      controlui = ui.getPropertyOrDefault( "ui", res.getName(), type );
    }
    if( controlui != null ) {

      try {
        ControlUI cui = (ControlUI) Class.forName( controlui ).newInstance();

        cui.install( this, ui, res );

        res.setControlUI( cui );

      } catch( InstantiationException e ) {
        log.error( "Exception caught", e );
      } catch( IllegalAccessException e ) {
        log.error( "Exception caught", e );
      } catch( ClassNotFoundException e ) {
        log.error( "Exception caught", e );
      }
    }
  }

  /**
   * adds a control to its groups.
   */
  private void addControlToGroup( Control c ) {

    // A control's group list, when present, takes precedence over its single group; each group
    // vector is created on first use and never holds the same control twice.
    if( c.getGroups() != null ) {
      Vector<String> groups = c.getGroups();
      for( int i = 0; i < groups.size(); i++ ) {
        Vector<Control> v = fGroups.get( groups.elementAt( i ) );
        if( v == null ) {
          v = new Vector<Control>();
          fGroups.put( groups.elementAt( i ), v );
        }
        if( !v.contains( c ) ) {
          v.addElement( c );
        }
      }
    } else {
      if( c.getGroup() != null ) {
        Vector<Control> v = fGroups.get( c.getGroup() );
        if( v == null ) {
          v = new Vector<Control>();
          fGroups.put( c.getGroup(), v );
        }
        if( !v.contains( c ) ) {
          v.addElement( c );
        }
      }
    }
  }

  private void removeControlFromGroups( Control c ) {

    // Mirrors addControlToGroup's choice between the group list and the single group.
    if( c.getGroups() != null ) {
      Vector<String> groups = c.getGroups();
      for( int i = 0; i < groups.size(); i++ ) {
        Vector<Control> v = fGroups.get( groups.elementAt( i ) );
        v.remove( c );
      }
    } else {
      if( c.getGroup() != null ) {
        Vector<Control> v = fGroups.get( c.getGroup() );
        if( v == null ) {
          v = new Vector<Control>();

          fGroups.put( c.getGroup(), v );
        }
        v.remove( c );
      }
    }
  }

  public Dimension preferredSize() {

    // Preferred and minimum size are both the size given to the constructor.
    return this.minimumSize();
  }

  public Dimension minimumSize() {

    return fMinSize;
  }

  /**
   * when a control has been pressed, and the user has released the mouse
   * button, the action is forwarded to fDialogManager.actionPerformed
   *
   * @param e the source
   * @param action the "action string", like "right", "left" or "apply"
   * @param event the input event that triggered the action
   */
  public void actionPerformed( Object e, String action, InputEvent event ) {
    // Every control action goes to the current dialog manager.
    fDialogManager.actionPerformed( e, action, event );
  }

  public synchronized void paint( GraphicContext g ) {

    // Nothing is drawn until initImpl marks the view running. Each paint lays out if needed, draws
    // the background, advances the wobble on every fifth paint, then draws the controls, any
    // continuous drag-over and finally the drag tracker.
    if( !fIsRunning ) { return; }
    if( fLayout != null ) {
      synchronized( fLayout ) {
        this.layout();
      }
    }
    this.paintBackground( g );

    // Example: wobbleFrames 0, 5 and 10 pass the test, so wobble receives frames 0, 1 and 2 on the
    // 1st, 6th and 11th paint.
    if( wobbleFrames++ % 5 == 0 ) {
      wobble( g, ( frame++ ) );
    }
    this.paintView( g );
    paintWobble( g );
    // During a drag this picks the control showing drag-over feedback: the first control under the
    // pointer gets mode 1; moving off it sends mode 0 to the old one and takes the new control if
    // it accepts the drop; staying over the same one flips fDisplay between 1 and 0 every paint.
    if( fDADTracker != null ) {
      // draw a replica of the track

      GraphicDevice gr = GameHelper.createGraphicDevice( g, this );

      // The for-click search is used, so only visible controls that track mouse movement count.
      Control c = insideMouseMoveComponent( fNew, true );
      boolean candrop = false;
      if( c != null ) {
        candrop = c.isTarget( fDADEvent, fNew, fDADObject, fDADSource, fDADSignature );
      }
      // A control that wants continuous drag-over receives the call even when isTarget refuses the
      // drop.
      if( ( c != null ) && ( fDADDragOver == null ) && ( candrop || c.wantsContinuousDragOver() ) ) {
        c.dragOver( gr, fDADObject, fDADSignature, fDADSource, fNew, 1, candrop, false );
        fDADDragOver = c;
        fDisplay = 0;
      } else if( ( fDADDragOver != null ) && ( fDADDragOver != c ) ) {
        fDADDragOver.dragOver( fDADEvent, gr, fDADObject, fDADSignature, fDADSource, fNew, 0, false, false );
        fDisplay = 1;

        if( ( ( c != null ) && ( c.isTarget( fDADEvent, fNew, fDADObject, fDADSource, fDADSignature ) ) ) ) {
          c.dragOver( gr, fDADObject, fDADSignature, fDADSource, fNew, 1, true, false );
          fDisplay = 0;
          fDADDragOver = c;
        } else {
          fDADDragOver = null;
        }
      } else if( fDADDragOver != null ) {
        fDADDragOver.dragOver( fDADEvent, gr, fDADObject, fDADSignature, fDADSource, fNew, fDisplay, candrop, true );
        fDisplay = ( fDisplay == 1 ) ? 0 : 1;
      }

      // The tracker is drawn last so the dragged replica sits above every control and drag-over
      // effect.
      fDADTracker.display( gr, null, fStart, fOld, fNew, 1, candrop );

      // clear the pixmap.
      gr.dispose();
    }
  }

  /**
   * update is called after a repaint request.
   *
   * @param g the drawing context
   */
  public synchronized void update( GraphicContext g ) {

    // An update always repaints everything.
    paint( g );
  }

  /**
   * paints the background image, if any.
   *
   * @param g the drawing context
   */
  public void paintBackground( GraphicContext g ) {

    // Drawn at the origin; each accepted reSize makes it the tile pixmap.
    if( fBackground != null ) {
      g.drawImage( fBackground, 0, 0 );
    }
  }

  /**
   * calls every components paint method.
   *
   * @param g the drawing context
   */
  public void paintView( GraphicContext g ) {

    // Layers paint from 0 upward so higher layers cover lower ones. A null clip paints every
    // control; otherwise only controls whose bounds meet the clip, plus popups, which are drawn
    // regardless.
    Rectangle bounds = g.getClip();

    boolean promoted = false;

    for( int layer = 0; layer < LAYER_MAX; layer++ ) {

      // When the dialog manager reports an exclusive dialog for this layer it has painted the
      // layer itself and the layer's controls are skipped.
      boolean exclusiveDialog = fDialogManager.paint( layer, g );

      if( !exclusiveDialog ) {
        Vector<Control> controls = fControls[layer];
        for( int i = 0; i < controls.size(); i++ ) {
          Control c = controls.elementAt( i );
          // even if the control is outside the bounds to be drawn, we still have popups, tooltips
          if( ( bounds == null )
              || ( c instanceof Popup )
              || ( ( bounds != null ) && ( bounds.intersects( c.getBounds() ) ) ) ) {

            // promote entered control before others
            if( ( fLastEnteredControl != null )
                && ( c == fLastEnteredControl )
                && ( fLastEnteredControl.shouldBringUp() ) ) {
              // The hovered control is skipped in the loop and drawn after the rest of its layer
              // so it sits above its neighbours; promoted is reset after that, so it only acts on
              // the layer holding the control.
              promoted = true;
            } else {
              // Controls with view state -1 show in every state; others only while their state
              // equals getState().
              if( c.isVisible() && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
                c.paint( g );
                // The font is reset after each control, so every later control starts from the big
                // bold font whatever the previous one set.
                g.setFont( this.getBigBoldFont() );
              }
            }
          }
        }
        if( promoted && ( fLastEnteredControl != null ) ) {
          if( fLastEnteredControl.isVisible() && ( ( fLastEnteredControl.getViewState() == -1 ) || ( getState() == fLastEnteredControl.getViewState() ) ) ) {
            fLastEnteredControl.paint( g );
          }
          promoted = false;
        }

      }
    }
  }

  public void startAnimation() {

    // Sets the view flag and starts every control in every layer.
    fAnimate = true;
    for( int layer = 0; layer < LAYER_MAX; layer++ ) {
      int s = fControls[layer].size();
      Vector<Control> controls = fControls[layer];
      for( int i = 0; i < s; i++ ) {
        Control c = controls.elementAt( i );
        c.startAnimation();
      }
    }
  }

  public void stopAnimation() {

    fAnimate = false;
    for( int layer = 0; layer < LAYER_MAX; layer++ ) {
      int s = fControls[layer].size();
      Vector<Control> controls = fControls[layer];
      for( int i = 0; i < s; i++ ) {
        Control c = controls.elementAt( i );
        c.stopAnimation();
      }
    }
  }

  public boolean animate() {

    return fAnimate;
  }

  /**
   * notifies all the controls of the new size.
   *
   * @param d new size
   */
  public synchronized void reSize( Dimension d ) {

    // Ignored until running, for an unchanged size, and for a zero width or height, in which case
    // the stored size is kept. Otherwise every control gets the old size (null the first time) and
    // the new one, and waiting threads are woken.
    if( !fIsRunning ) { return; }

    if( ( fBackBufferSize == null ) || ( d.width != fBackBufferSize.width ) || ( d.height != fBackBufferSize.height ) ) {

      Dimension oldsize;

      oldsize = fBackBufferSize;
      if( ( d.width == 0 ) || ( d.height == 0 ) ) { return; }
      fBackBufferSize = d;

      {

        // Each accepted resize makes the background the tile pixmap, which paintBackground then
        // draws.
        fBackground = fBacktile;

      }

      for( int layer = 0; layer < LAYER_MAX; layer++ ) {

        int s = fControls[layer].size();
        Vector<Control> controls = fControls[layer];
        for( int i = 0; i < s; i++ ) {
          Control c = controls.elementAt( i );

          c.resize( oldsize, d );

        }
      }
      Log.logDebug( "NOTIFICATION" );
      notifyAll();
    }
  }

  public synchronized void shutdown() {

    Log.logDebug( "inside View shutdowning" );
    // fIsRunning turns false first, so paint, reSize and wobble stop touching controls while they
    // are released; the tooltip controller then stops and dynamically loaded images are unloaded.
    fIsRunning = false;
    this.removeAllControls();
    tooltipController.shutdown();
    this.flushImages();
  }

  private void flushImages() {

    // Unloads the same image set getRequiredImages lists, only for views that load their own
    // resources; an IOException is logged.
    if( shouldLoadMyResources ) {
      try {
        Set<String> requiredImages = this.getRequiredImages( false );
        imageLibrary.unloadImages( requiredImages, null, this.getUIFile( fontScaling ) );
      } catch( IOException e ) {
        log.error( "Exception caught", e );
      }
    }
  }

  protected void removeAllControls() {

    // Each control is released before its layer list is emptied.
    for( int layer = 0; layer < LAYER_MAX; layer++ ) {
      int s = fControls[layer].size();
      Vector<Control> controls = fControls[layer];
      for( int i = 0; i < s; i++ ) {
        Control c = controls.elementAt( i );
        c.release();
      }
      controls.removeAllElements();
    }
  }

  public Pixmap getBackground( Rectangle r ) {

    // The base view has no background or back buffer: both getters give null and copyBackBuffer
    // does nothing.
    return null;
  }

  public Pixmap getBackBuffer( Rectangle r ) {

    return null;
  }

  public void copyBackBuffer( GraphicContext g, int x, int y, int w, int h ) {

    // do nothing
  }

  public void waitInit() {

  }

  public void keyTyped( KeyEvent e ) {

    // Typed keys go only to the focused control; with no focus they are dropped.
    if( fHasFocus != null ) {
      fHasFocus.keyTyped( e );
    }
  }

  /**
   * sends a "back" action.
   */
  public void handleEscape( KeyEvent e ) {
    // The source is a new plain object rather than a control, so handlers can only go by the back
    // action string and the event.
    Object dummySource = new Object();
    actionPerformed( dummySource, "back", e );
  }

  /**
   * handles escape and tab focus traversal, forwards the other keys to the focused control.
   */
  public void keyPressed( KeyEvent e ) {

    // Escape sends a back action and is then also passed to the focused control and the dialog
    // manager, like every key other than tab.
    if( e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE ) {
      handleEscape( e );
    }
    // Tab moves focus. A control managing inner focus may consume it first. Otherwise the search
    // tries the layers above the focused control's layer, then the controls after it in its own
    // layer, then wraps to the start of that layer.
    if( e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB ) {
      Control focusCandidate = null;
      if( ( fHasFocus != null ) && ( fHasFocus.manageInnerFocus() ) ) {
        if( fHasFocus.switchInnerFocus( e ) ) { return; }
      }

      int layer = fHasFocus != null ? fHasFocus.getLayer() : 0;
      boolean foundFocus = false;
      int found = -1;
      int hasFocusIdx = -1;

      int layer_min = layer;
      int layer_max = 9;

      // Layers 9 down to one above the current layer are scanned; break leaves only the inner
      // loop, so a hit in a lower layer replaces one found higher and the candidate ends up in the
      // lowest such layer that has one.
      for( int currentLayer = layer_max; currentLayer > layer_min; currentLayer-- ) {
        Vector<Control> controlList = fControls[currentLayer];
        int s = controlList.size();
        for( int i = 0; i < s; i++ ) {
          Control c = controlList.elementAt( i );
          if( c.isVisible()
              && ( c.isFocusable() )
              && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
            focusCandidate = c;
            found = i;
            break;
          }
        }
      }

      Vector<Control> controlList = fControls[layer];

      // Example: the layer holds A, B, C with B focused and C not focusable; the forward pass
      // finds nothing after B, so the wrap pass from index 0 picks A. When B is the only eligible
      // control, the wrap pass finds B again.
      if( found == -1 ) {
        int s = controlList.size();
        for( int i = 0; i < s; i++ ) {
          Control c = controlList.elementAt( i );

          if( !foundFocus && ( c == fHasFocus ) ) {
            Log.logDebug( "View.keyPressed. found hasFocus" );
            foundFocus = true;
            hasFocusIdx = i;
          } else if( foundFocus ) {
            if( ( c.isVisible() )
                && ( c.isFocusable() )
                && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
              focusCandidate = c;
              found = i;
              break;
            }
          }
        }

        if( ( found == -1 ) && ( hasFocusIdx != -1 ) ) {
          for( int i = 0; i <= hasFocusIdx; i++ ) {
            Control c = controlList.elementAt( i );
            if( ( c.isVisible() )
                && ( c.isFocusable() )
                && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
              focusCandidate = c;
              found = i;
              break;
            }
          }
        }
      }

      // When nothing is focused, or the focused control is not in this layer, the first eligible
      // control of the layer is taken.
      if( ( found == -1 ) && ( hasFocusIdx == -1 ) ) {
        for( int i = 0; i < controlList.size(); i++ ) {
          Control c = controlList.elementAt( i );
          if( c.isVisible()
              && ( c.isFocusable() )
              && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
            focusCandidate = c;
            found = i;
            break;
          }
        }
      }
      // If nothing qualified, focusCandidate is null and focus is cleared.
      setFocus( focusCandidate );
    } else if( fHasFocus != null ) {
      fHasFocus.keyPressed( e );
    }
    // The dialog manager sees every key press, after the focus handling.
    fDialogManager.keyPressed( e );
  }

  public void keyReleased( KeyEvent e ) {

    if( fHasFocus != null ) {
      fHasFocus.keyReleased( e );
    }
    fDialogManager.keyReleased( e );
  }

  public synchronized void mouseClicked( MouseEvent e ) {

    // Clicks go to the innermost visible tracking control under the point, searched from the top
    // layer down to the modal layer.
    Control c = insideMouseMoveComponent( e.getPoint(), true );
    if( c != null ) {
      c.mouseClicked( e );
    }
  }

  public synchronized void mousePressed( MouseEvent e ) {

    // The press point becomes start, old and new for later drags. Layers are tried from 9 down to
    // the modal layer, or only the alert layer while it holds any control; the first visible
    // control containing the point in the current state whose mousePressed returns true takes the
    // press, and focus when focusable.
    tooltipController.mousePressed( e );

    Point point = e.getPoint();
    fStart = point;
    fNew = point;
    fOld = point;

    int layer_min = fModalLayer;
    int layer_max = 9;
    if( fControls[LAYER_ALERT].size() > 0 ) {
      Log.logDebug( "Layer Alert present" );
      layer_min = layer_max = LAYER_ALERT;
    }

    for( int layer = layer_max; layer >= layer_min; layer-- ) {
      Vector<Control> controlList = fControls[layer];
      int s = controlList.size();

      boolean found = false;

      for( int i = 0; i < s; i++ ) {
        Control c = controlList.elementAt( i );

        if( c.isVisible() && c.getBounds().contains( fStart ) && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {

          if( c.mousePressed( e ) ) {
            if( c.isFocusable() ) {
              setFocus( c );
            }
            return;
          }
        }
      }
      // Reaching this check means no control in the popup layer or above took the press, so any
      // open popup is closed.
      if( ( layer == LAYER_POPUP ) && ( !found ) && ( fPopupController != null ) ) {
        fPopupController.close();
      }
    }
  }

  public synchronized void mouseDragged( MouseEvent e ) {

    // Every drag event restores the long drag-over delay; nothing else happens when the point did
    // not change. An active mouse action is fed first and ended once it stops accepting drags;
    // otherwise a drag-and-drop session may start or continue.
    fOld = fNew;
    fNew = e.getPoint();
    fDragOverWaitingTime = 15;

    if( !fNew.equals( fOld ) ) {
      fFrameNotMoving = 0;

      if( fCurrentMouseAction != null ) {
        if( !fCurrentMouseAction.drag( e, fStart, fOld, fNew ) ) {
          if( fCurrentMouseAction.end( e, fNew ) ) {
            fCurrentMouseAction.done( e );
          }
          fCurrentMouseAction = null;
        }
      }
      Control c = insideMouseMoveComponent( fNew, true );
      // A session starts only with no mouse action or session running, over a source control,
      // after the pointer moved more than 2 pixels on either axis: from (10,10), (13,10) starts it
      // while (12,12) does not.
      if( ( fCurrentMouseAction == null )
          && ( fDADSource == null )
          && ( c != null )
          && ( c.isSource( e, fNew ) )
          && ( ( Math.abs( fNew.x - fStart.x ) > 2 ) || ( Math.abs( fNew.y - fStart.y ) > 2 ) ) ) {

        fDADSource = c;
        fDADEvent = e;
        fDADObject = fDADSource.getObject( e, fStart );
        fDADSignature = fDADSource.getSignature( e, fStart );
        fDADTracker = fDADSource.getTracker( e, null, fStart, fDADObject, fDADSignature );

        // If the source gives no object or no tracker the whole session is dropped, so the rest of
        // the drag code can test fDADSource and fDADTracker alone.
        if( ( fDADObject == null ) || ( fDADSource == null ) || ( fDADTracker == null ) ) {
          fDADObject = null;
          fDADSource = null;
          fDADTracker = null;
          fDADEvent = null;
        } else {
          setCursor( CursorManager.HAND_CURSOR );
          updateMouseOffset( e );
          fDADTracker.drag( e, fStart, fOld, fNew );
        }
      } else if( ( fCurrentMouseAction == null ) && ( fDADSource != null ) && ( fDADTracker != null ) ) {
        // The cursor shows whether the control under the pointer accepts the drop: the move cursor
        // over non-targets, the default cursor over targets.
        boolean target = ( ( c != null ) && ( c.isTarget( e, fNew, fDADObject, fDADSource, fDADSignature ) ) );

        if( !target ) {
          setCursor( CursorManager.MOVE_CURSOR );
        } else {
          setCursor( CursorManager.DEFAULT_CURSOR );
        }
        updateMouseOffset( e );
        fDADTracker.drag( e, fStart, fOld, fNew );
      }
    }
  }

  public synchronized void mouseReleased( MouseEvent e ) {
    // For an action tied to a control, the event point is shifted back by the bounds of that
    // control's parent before use.
    if( fCurrentMouseAction instanceof AbstractMouseAction ) {
      Control parent = ( (AbstractMouseAction) fCurrentMouseAction ).getParent();
      if( parent != null ) {
        e.translatePoint( -( parent.getParent().getBounds().x ), -( parent.getParent().getBounds().y ) );
      }
    }

    // Positions only advance when the release point differs from the old point; the tracker offset
    // is then applied to the new one.
    if( !e.getPoint().equals( fOld ) ) {
      fOld = fNew;
      fNew = e.getPoint();
      updateMouseOffset( e );
    }

    // A mouse action gets a last drag, then end, and done only when end returns true; it is
    // cleared either way.
    if( fCurrentMouseAction != null ) {
      fCurrentMouseAction.drag( e, fStart, fOld, fNew );
      if( fCurrentMouseAction.end( e, fNew ) ) {
        fCurrentMouseAction.done( e );
      }
      fCurrentMouseAction = null;
    } else {
      setCursor( CursorManager.DEFAULT_CURSOR );
      // Ending a drag: the tracker gets a final drag and is released, and a control still showing
      // drag-over but no longer under the pointer gets mode 0. The control under the pointer
      // receives the drop if it accepts it; otherwise the source cancels the drop and any control
      // there is told the drop was denied. Every session field is then cleared.
      if( ( fDADSource != null ) && ( fDADTracker != null ) ) {
        fDADTracker.drag( e, fStart, fOld, fNew );
        fDADTracker.release();

        Control c = insideMouseMoveComponent( fNew, true );

        if( ( fDADDragOver != null ) && ( fDADDragOver != c ) ) {
          fDADDragOver.dragOver( e, null, fDADObject, fDADSignature, fDADSource, fNew, 0, false, false );
        }

        boolean target = ( ( c != null ) && ( c.isTarget( e, fNew, fDADObject, fDADSource, fDADSignature ) ) );

        if( target ) {
          c.dropTarget( e, null, fDADObject, fDADSignature, fDADSource, fNew );
        } else if( !( ( c != null ) && ( c.isTarget( e, fNew, fDADObject, fDADSource, fDADSignature ) ) ) ) {
          fDADSource.cancelDrop( null, fDADObject, fDADSignature, fStart, fNew, fDADTracker );
          // if we dropped something over a control without dropTarget handling,
          // call onDropDenial
          if( c != null ) {
            c.onDropDenial( null, fDADObject, fDADSignature, fDADSource, fNew );
          }
        }
        fDADSource = null;
        fDADObject = null;
        fDADEvent = null;
        fDADSignature = null;
        fDADTracker = null;
        fDADDragOver = null;
        fDisplay = 0;
      }
    }
  }

  public synchronized void mouseEntered( MouseEvent e ) {

  }

  public synchronized void mouseExited( MouseEvent e ) {

  }

  public synchronized void mouseWheelMoved( MouseWheelEvent e ) {

    // Same layer rules as mousePressed: top layer down to the modal layer, or only the alert layer
    // while it holds controls; the first control whose mouseWheelMoved returns true consumes the
    // event.
    int layer_min = fModalLayer;
    int layer_max = 9;
    if( fControls[LAYER_ALERT].size() > 0 ) {
      layer_min = layer_max = LAYER_ALERT;
    }

    for( int layer = layer_max; layer >= layer_min; layer-- ) {
      Vector<Control> controlList = fControls[layer];
      int s = controlList.size();


      for( int i = 0; i < s; i++ ) {
        Control c = controlList.elementAt( i );

        if( c.isVisible() && c.getBounds().contains( e.getPoint() ) && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {

          if( c.mouseWheelMoved( e ) ) {
            return;
          }
        }
      }
    }
  }

  private void updateMouseOffset( MouseEvent e ) {
    // Shifts fNew by the tracker's precision offset; with no tracker the point is left as is.
    if( fDADTracker != null ) {
      Point offset = fDADTracker.precisionOffset( e );
      fNew = new Point( fNew );
      fNew.translate( offset.x, offset.y );
    }
  }

  public synchronized void mouseMoved( MouseEvent e ) {

    Control c;
    Point p = e.getPoint();

    // Tooltips see every move first. Moves with that modifier bit set are handled as drags.
    // Otherwise fLastEnteredControl follows the pointer, with mouseEnter and mouseExit sent as it
    // changes and the hand cursor shown over drag sources.
    tooltipController.mouseMoved( e );

    c = null;
    p = e.getPoint();

    // was 'dragged' but we didn't recognize it...
    if( ( e.getModifiersEx() & 0x80 ) == 0x80 ) {
      mouseDragged( e );
      return;
    }

    // mouse enter/exit events are managed here: track which control
    // is under the pointer and notify it.
    if( ( fLastEnteredControl == null ) && ( ( fLastEnteredControl = insideMouseMoveComponent( p, false ) ) != null ) ) {
      // we've entered a valid control, tell him.
      fLastEnteredControl.mouseEnter( e );
      // The move search used here also accepts hidden controls that track movement while
      // invisible.
      if( fLastEnteredControl.isSource( e, p ) ) {
        setCursor( CursorManager.HAND_CURSOR );
      } else {
        setCursor( CursorManager.DEFAULT_CURSOR );
      }
    } else if( fLastEnteredControl != null ) {
      // the pointer moved outside of the entered control
      if( !fLastEnteredControl.getBounds().contains( p ) ) {
        // Leaving the entered control's bounds only clears it; another control is picked up on the
        // next move.
        fLastEnteredControl.mouseExit( e );
        setCursor( CursorManager.DEFAULT_CURSOR );
        fLastEnteredControl = null;
      } else if( ( ( c = insideMouseMoveComponent( p, false ) ) != fLastEnteredControl ) && ( c != null ) ) {
        if( fLastEnteredControl != null ) {
          fLastEnteredControl.mouseExit( e );
        }
        fLastEnteredControl = c;
        fLastEnteredControl.mouseEnter( e );
        if( fLastEnteredControl.isSource( p ) ) {
          setCursor( CursorManager.HAND_CURSOR );
        } else {
          setCursor( CursorManager.DEFAULT_CURSOR );
        }
      } else if( fLastEnteredControl != null ) {
        // no change. just warn him...
        fLastEnteredControl.mouseMoved( e );
        if( fLastEnteredControl.isSource( e, p ) ) {
          setCursor( CursorManager.HAND_CURSOR );
        } else {
          setCursor( CursorManager.DEFAULT_CURSOR );
        }
      }
    }
  }

  public synchronized boolean registerMouseAction( Control parent, MouseAction action, MouseEvent e ) {

    // Installs the action that receives the following drags and the release. With a parent, an
    // AbstractMouseAction is given that parent and wrapped in RelativeMouseAction so it sees
    // parent-relative points. The press point resets start, old and new; if begin refuses, no
    // action is kept. Returns whether an action is now active.
    fCurrentMouseAction = action;

    if( fCurrentMouseAction != null ) {

      if( ( parent != null ) && ( action instanceof AbstractMouseAction ) ) {
        AbstractMouseAction ma = (AbstractMouseAction) action;
        ma.setParent( parent );
        fCurrentMouseAction = new RelativeMouseAction( ma );
      }

      Point point = e.getPoint();
      fStart = point;
      fNew = point;
      fOld = point;
      if( !fCurrentMouseAction.begin( e, fStart ) ) {
        fCurrentMouseAction = null;
      }
    }

    return ( fCurrentMouseAction != null );
  }

  public boolean registerMouseAction( MouseAction action, MouseEvent e ) {

    return this.registerMouseAction( null, action, e );
  }

  /**
   * given a point, returns the smallest control including that point.
   *
   * @param start the point we're starting from.
   *
   * @return the control found, else <code> null </code> .
   */
  public Control insideComponent( Point start ) {

    // Searches layers from the top down, skipping the tooltip layer, and controls from last added
    // to first. A later match replaces the candidate only when GraphicUtilities.contains accepts
    // the candidate's and its bounds, and the first layer with any match ends the search. Unlike
    // the move search it ignores the modal layer.
    Control component = null;

    int layer = LAYER_MAX;
    while( --layer >= 0 ) {
      Vector<Control> controls = fControls[layer];
      if( ( controls == null ) || ( layer == LAYER_TOOLTIP ) ) {
        continue;
      }

      int s = controls.size();

      for( int i = s - 1; i >= 0; i-- ) {
        Control el = controls.elementAt( i );
        if( el.getBounds().contains( start ) && ( el.isVisible() ) && ( ( component == null ) || ( ( component != null ) && ( GraphicUtilities.contains( component.getBounds(), el.getBounds() ) ) ) ) ) {
          component = el;
        }
      }
      if( component != null ) {
        break;
      }
    }

    return component;
  }

  /**
   * given a point, returns the smallest control including that point.
   *
   * @param start the point we're starting from.
   *
   * @return the control found, else <code> null </code> .
   */
  public Control insideMouseMoveComponent( Point start, boolean forclick ) {

    // Same search as insideComponent, limited to layers at or above the modal layer and skipping
    // dragged controls. For clicks a control must be visible and track movement; for moves, a
    // control that tracks movement while invisible also counts.
    Control component = null;

    int layer = LAYER_MAX;
    while( --layer >= fModalLayer ) {
      Vector<Control> controls = fControls[layer];
      if( ( controls == null ) || ( layer == LAYER_TOOLTIP ) ) {
        continue;
      }

      int s = controls.size();

      for( int i = s - 1; i >= 0; i-- ) {
        Control el = controls.elementAt( i );
        if( !el.isDragged() && el.getBounds().contains( start ) ) {
          boolean ok = false;
          if( forclick ) {
            if( ( el.isVisible() ) && ( el.trackMouseMovement() ) ) {
              ok = true;
            }
          }
          if( !forclick ) {
            if( ( el.isVisible() && ( el.trackMouseMovement() ) ) || ( el.trackMouseMovementInvisible() ) ) {
              ok = true;
            }
          }

          if( ( ok ) && ( ( component == null ) || ( ( component != null ) && ( GraphicUtilities.contains( component.getBounds(), el.getBounds() ) ) ) ) ) {
            component = el;
          }
        }
      }
      if( component != null ) {
        break;
      }
    }

    return component;
  }

  /**
   * look for a control having a given name.
   *
   * @param name name to look for
   *
   * @return the control if found, else NULL
   */
  public Control getControlByName( String name ) {
    // Lookup is by the name the control had when added; unknown names give null.
    return controlCache.get( name );
  }

  private Control getControlByActionZone( Point where ) {

    int layer_min = 0;
    int layer_max = 9;
    if( fControls[LAYER_ALERT].size() > 0 ) {
      layer_min = layer_max = LAYER_ALERT;
    }

    Control res = null;
    for( int layer = layer_max; layer >= layer_min; layer-- ) {
      Vector<Control> controlList = fControls[layer];
      int s = controlList.size();
      for( int i = 0; i < s; i++ ) {
        Control c = controlList.elementAt( i );
        if( c.isVisible() && c.getBounds().contains( where ) && ( ( c.getViewState() == -1 ) || ( getState() == c.getViewState() ) ) ) {
          res = c;
        }
      }
      if( res != null ) {
        break;
      }
    }
    return res;
  }

  @Deprecated
  public boolean yesno( int msg, int questionID ) {

    // Title and text come from numbered keys: msg 3 reads yesno.title.3 and yesno.text.3.
    String title = fStrings.getString( "yesno.title." + msg );
    String text = fStrings.getString( "yesno.text." + msg );
    return yesno( title, text, true, questionID );
  }

  @Deprecated
  public boolean yesno( String title, String text, boolean detach, int questionID ) {

    return fDialogManager.yesno( title, text, detach, questionID );
  }

  public void yesno( int msg, ConfirmationDialogCallback callback ) {

    // Same keys as the deprecated form, but the answer arrives through the callback instead of a
    // return value.
    String title = fStrings.getString( "yesno.title." + msg );
    String text = fStrings.getString( "yesno.text." + msg );
    yesno( title, text, callback );
  }

  public void yesno( String title, String text, ConfirmationDialogCallback callback ) {

    fDialogManager.yesno( title, text, callback );
  }

  /**
   * displays a dialog box.
   */
  public void dialog( String title, boolean detach, UIProperties dialog, String dialogID ) {

    fDialogManager.dialog( title, detach, dialog, dialogID );
  }

  public boolean isDialogShown() {

    return fDialogManager.isDialogShown();
  }

  public void repaint() {
  }

  public void alert( int alertmsg, Object[] array ) {

    // Focus is cleared first so keys stop reaching the previous control; the alert is then queued
    // without a callback, a repaint requested, and the call ends in the dialog manager's
    // waitAlert.
    this.setFocus( null );

    this.internalAlert( alertmsg, array, null );

    // let's try to warn all out there that we have something to tell.
    repaint();
    // and be good boys, lets wait that the user has pressed the button.
    fDialogManager.waitAlert();
  }

  protected void internalAlert( int alertmsg, Object[] array, Runnable callback ) {

    fDialogManager.internalAlert( alertmsg, array, callback );
  }

  /**
   * @deprecated
   */
  @Deprecated
  protected void internalAlert( int alertmsg, Object[] array ) {

    // we force callback to null in this deprecated method.
    fDialogManager.internalAlert( alertmsg, array, null );
  }

  public synchronized int getState() {

    // Starts at -1; controls whose own view state is -1 are active in every state, others only
    // when it matches this value.
    return fViewState;
  }

  public synchronized void setState( int d ) {

    fViewState = d;
  }

  public synchronized void wobble( GraphicContext g, int f ) {

    // Passes frame f to every control; an exception ends this pass and is logged as critical
    // instead of reaching paint.
    try {
      if( !fIsRunning ) { return; }
      for( int layer = 0; layer < LAYER_MAX; layer++ ) {
        int s = fControls[layer].size();
        Vector<Control> controls = fControls[layer];
        for( int i = 0; i < s; i++ ) {
          Control c = controls.elementAt( i );
          c.wobble( f );
        }
      }
    } catch( Exception e ) {
      Log.logCritical( "Critical: exception in wobbling: " + e.getMessage() );
      Log.logDebug( e );
    }
  }

  public synchronized boolean isRunning() {

    return fIsRunning;
  }

  public Font<?> getFont() {

    // All font getters delegate to the font cache, which must be set through setFontCache first.
    return fFontCache.getFont();
  }

  public Font<?> getFont( String font ) {

    return fFontCache.getFont( font );
  }

  public Font<?> getStandardFont() {

    return fFontCache.getStandardFont();
  }

  public Font<?> getItalicFont() {

    return fFontCache.getItalicFont();
  }

  public Font<?> getSmallBoldFont() {

    return fFontCache.getSmallBoldFont();
  }

  public Font<?> getTinyBoldFont() {

    return fFontCache.getTinyBoldFont();
  }

  public Font<?> getMediumFont() {

    return fFontCache.getMediumFont();
  }

  public Font<?> getSmallFont() {

    return fFontCache.getSmallFont();
  }

  public Font<?> getBoldFont() {

    return fFontCache.getBoldFont();
  }

  public Font<?> getLargeBoldFont() {

    return fFontCache.getLargeBoldFont();
  }

  public Font<?> getBigBoldFont() {

    return fFontCache.getBigBoldFont();
  }

  /*
   * mouse action that remembers the control it is relative to
   */
  public static abstract class AbstractMouseAction
      implements
        MouseAction {

    /**
     * Set by registerMouseAction when the action is tied to a control.
     */
    private Control fParent;

    public void setParent( Control parent ) {
      fParent = parent;
    }

    public Control getParent() {
      return fParent;
    }
  }

  public static class RelativeMouseAction
      implements
        MouseAction {

    /**
     * Wraps an AbstractMouseAction and converts every point it forwards into the parent control's
     * coordinates; done passes through unchanged.
     */
    private final AbstractMouseAction action;

    public RelativeMouseAction( AbstractMouseAction action ) {
      this.action = action;
    }

    private Point translate( Point x ) {
      // Subtracts the parent's position and adds its vertical view position: a parent at (50,100)
      // with view y 30 turns (60,120) into (10,50). Without a parent the point passes unchanged.
      if( action.getParent() == null ) {
        return x;
      } else {

        Point p = new Point( x );
        p.translate( -action.getParent().getBounds().x, -action.getParent().getBounds().y + action.getParent().getViewPosition().y );
        return p;
      }
    }

    public boolean begin( MouseEvent e, Point pressed ) {
      return action.begin( e, translate( pressed ) );
    }

    public void display( GraphicDevice gd, MouseEvent e, Point startPos, Point oldPos, Point newPos, int displayMode ) {
      action.display( gd, e, translate( startPos ), translate( oldPos ), translate( newPos ), displayMode );
    }

    public void done( MouseEvent e ) {
      action.done( e );
    }

    public boolean drag( MouseEvent e, Point startPos, Point oldPos, Point newPos ) {
      return action.drag( e, translate( startPos ), translate( oldPos ), translate( newPos ) );
    }

    public boolean end( MouseEvent e, Point newPos ) {
      return action.end( e, translate( newPos ) );
    }
  }

  public UIProperties getProperties() {
    return fUI;
  }

  public UIProperties getStrings() {
    return fStrings;
  }

  public String getString( String id ) {
    return this.getStrings().getString( id );
  }

  public String getUIFile( double fontScaleRatio ) {
    // The name comes from the runtime class's simple name, so each subclass reads its own file.
    String name = this.getClass().getSimpleName();
    return this.getUIFile( name );
  }

  public String getMessageFile( double fontScaleRatio ) {
    String name = this.getClass().getSimpleName();
    return this.getMessageFile( name );
  }

  public String getUIFile( String name ) {
    // Name, then ui, then a dash and the skin when skinned, then .properties: GameView gives
    // GameViewui.properties, or GameViewui-dark.properties with a skin named dark.
    StringBuffer filename = new StringBuffer( name );
    filename.append( "ui" );
    if( GameHelper.isSkinned() ) {
      filename.append( "-" ).append( GameHelper.getSkin() );
    }
    return filename.append( ".properties" ).toString();
  }

  public static String getMessageFile( String name ) {
    // English uses the plain file and other locales add an underscore and the locale: GameView in
    // fr gives GameViewmsg_fr.properties.
    String stringsFilename = name + "msg";
    if( !GameHelper.getLocaleString().equals( "en" ) ) {
      stringsFilename += "_" + GameHelper.getLocaleString();
    }
    return stringsFilename + ".properties";
  }

  public void displayTopLayer( GraphicContext g ) {
    // by default it does nothing. We'll maybe see this method overrode in subclasses.

  }

  public Rectangle displayTopLayer( GraphicContext g, Rectangle dirty ) {
    // The dirty rectangle is returned unchanged; nothing is drawn on top here.
    return dirty;
  }

  public void installControls( Vector<Control> controls, int layer ) {
    // The given vector becomes the layer list itself, so later changes the caller makes to it show
    // up in the view. Layers outside 0 to LAYER_MAX - 1 are rejected.
    if( ( layer < 0 ) || ( layer >= LAYER_MAX ) ) { throw new IllegalArgumentException( "Invalid layer: " + layer ); }
    fControls[layer] = controls;
    repaint();
  }

  /**
   * Specialisation for subviews (which is one control, multiple objects)
   */
  public void installSubViewControls( Vector<Control> control ) {
    // Puts the subview's vector on the subview layer as it is, without a repaint.
    fControls[LAYER_SUB] = control;
  }

  public void uninstallControls( int layer ) {
    if( ( layer < 0 ) || ( layer >= LAYER_MAX ) ) { throw new IllegalArgumentException( "Invalid layer: " + layer ); }
    fControls[layer] = new Vector<Control>();
    repaint();
  }

  /**
   * Installs the controls of a subview on the subview layer
   */
  public void setSubView( SubView sview ) {
    // init runs before the subview's UI is read and installed on the subview layer.
    sview.init();
    fCurrentSubView = sview;
    this.installControls( sview.getUI(), LAYER_SUB );
  }

  public void setContent( Hashtable<String, Pixmap> current ) {
    Log.logDebug( "setCointent " + current );
    fCurrentContent = current;
  }

  public Object getContent( String key ) {
    Log.logDebug( "getCointent " + key );
    // Throws when no content table is set, which also holds after removeSubView clears it.
    if( fCurrentContent == null ) { throw new IllegalStateException( "View.setContent never called, in getContent key " + key ); }
    return fCurrentContent.get( key );
  }

  public Pixmap loadImage( String name ) {
    // Null or empty names give null. The content table from setContent is tried before
    // GameHelper's loader; a name found in neither is logged and null is returned.
    if( ( name == null ) || StringUtils.isEmpty( name ) ) { return null; }

    Pixmap img = null;
    if( fCurrentContent != null ) {
      img = fCurrentContent.get( name );
    }
    if( img == null ) {
      img = GameHelper.loadImage( name );
    }

    if( ( img == null ) && name != null ) {
      log.info( "can't find image: {}", name );
    }

    return img;
  }

  public void removeSubView() {
    // Releases each subview control, installs an empty subview layer, and clears the subview and
    // its content, so getContent throws until setContent is called again.
    if( fControls[LAYER_SUB] != null ) {
      for( int i = 0; i < fControls[LAYER_SUB].size(); i++ ) {
        Control c = fControls[LAYER_SUB].elementAt( i );
        c.release();
      }
    }
    this.installControls( new Vector<Control>(), LAYER_SUB );
    fCurrentSubView = null;
    fCurrentContent = null;
  }

  public void abortAnimation() {

    // The abort flag has its own lock rather than the view's monitor, so it can be set while a
    // synchronized paint is running.
    synchronized( fAnimationLock ) {
      fAnimationAborted = true;
    }
  }

  public void unAbortAnimation() {

    synchronized( fAnimationLock ) {
      fAnimationAborted = false;
    }
  }

  public boolean animationAborted() {

    synchronized( fAnimationLock ) {
      // Reading an abort also clears it, so one abortAnimation is reported to one caller only.
      if( fAnimationAborted ) {
        Log.logDebug( "Animation is aborted..." );

        fAnimationAborted = false;
        return true;
      }
      return false;
    }
  }

  /**
   * Counters for paint: wobbleFrames counts paints and frame counts wobble passes.
   */
  private int frame = 0, wobbleFrames = 0;

  /**
   * Closed when a press reaches no control in the popup layer or above; may be null.
   */
  private PopupController fPopupController;

  protected ImageLibrary imageLibrary;

  /**
   * Until setCursorManager is called, cursor calls go to a DummyCursorManager.
   */
  private CursorManager fCursorManager = new DummyCursorManager();

  private ClipboardManager clipboardManager;

  public void paintWobble( GraphicContext g ) {
    // Gives continuous drag-over to a control that stays under a still pointer, except while a
    // mouse action runs. The first call comes once the counter passes fDragOverWaitingTime (15
    // after each drag event), then the wait drops to 3; the counter is not reset here, so calls
    // repeat on every paint until a moving drag resets it.
    if( fCurrentMouseAction != null ) {
      return;
    }

    if( fDADDragOver != null ) {
      if( fDADDragOver.wantsContinuousDragOver() ) {
        if( fFrameNotMoving++ > fDragOverWaitingTime ) {
          GraphicDevice gg = this.createGraphicDevice( g );
          fDADDragOver.dragOver( gg, fDADObject, fDADSignature, fDADSource, fNew, 0, fDADDragOver.isTarget( fNew, fDADObject, fDADSource, fDADSignature ), false );
          fDragOverWaitingTime = 3;
          gg.dispose();

        }
      }
    }

  }

  public GraphicDevice createGraphicDevice( GraphicContext g ) {
    return new GraphicDevice( g, this, false );
  }

  public void setFocus( Control c ) {
    // No change when c already has focus. The old control gets focusLost with the new one; the new
    // one gets focusGained with the old only when focusable, though it is stored as focused either
    // way. Null clears focus.
    if( fHasFocus != c ) {
      if( fHasFocus != null ) {
        fHasFocus.focusLost( c );
      }
      Control old = fHasFocus;
      fHasFocus = c;
      if( ( fHasFocus != null ) && ( fHasFocus.isFocusable() ) ) {
        fHasFocus.focusGained( old );
      }
    }
  }

  public void resetFocus() {
    // Clears focus with no successor passed to focusLost.
    if( fHasFocus != null ) {
      fHasFocus.focusLost( null );
      fHasFocus = null;
    }
  }

  public Control focusedControl() {
    return fHasFocus;
  }

  /**
   * Adds a tooltip on the layer 4
   */
  public void addTooltip( Control tip ) {
    // The tooltip layer holds at most one tooltip: a new one replaces any other, and
    // isShowingTooltip only checks whether the layer is empty.
    tip.setLayer( LAYER_TOOLTIP );
    fControls[LAYER_TOOLTIP].removeAllElements();
    fControls[LAYER_TOOLTIP].addElement( tip );
  }

  public boolean isShowingTooltip() {
    return fControls[LAYER_TOOLTIP].size() > 0;
  }

  public void clearTooltip() {
    for( int i = 0; i < fControls[LAYER_TOOLTIP].size(); i++ ) {
      Control c = fControls[LAYER_TOOLTIP].elementAt( i );
      // Tooltips leave with their layer reset to 0.
      c.setLayer( 0 );
    }
    fControls[LAYER_TOOLTIP].removeAllElements();
  }

  public void showPopup( Popup popup, int x, int y, int width, int above ) {
    // Bounds are computed before the popup replaces whatever popup was showing.
    popup.computeBounds( x, y, width, above );
    fControls[LAYER_POPUP].removeAllElements();
    fControls[LAYER_POPUP].addElement( popup );
  }

  public void clearPopup() {
    fControls[LAYER_POPUP].removeAllElements();
    this.repaint();
  }

  public Popup createPopup() {
    // New popups share the view's UI and string properties and have an empty name.
    return new Popup( this, "", fUI, fStrings );
  }

  public void setGroupVisible( String group, boolean show ) {
    // Unknown groups are ignored.
    Vector<Control> v = fGroups.get( group );
    if( v != null ) {
      for( int i = 0; i < v.size(); i++ ) {
        Control c = v.elementAt( i );
        c.setVisible( show );
      }
    }
  }

  /*
   * Modifies the layer of all controls of a group
   */
  public void changeGroupLayer( String group, int newlayer ) {
    // Each control moves through changeLayer, so the layer lists and the control's own layer stay
    // in step.
    Vector<Control> v = fGroups.get( group );
    if( v != null ) {
      for( int i = 0; i < v.size(); i++ ) {
        Control c = v.elementAt( i );
        this.changeLayer( c, newlayer );
      }
    }
  }

  public List<Control> getGroup( String group ) {
    Vector<Control> v = fGroups.get( group );
    // A new list is returned, so changes to it leave the group itself alone.
    return v != null ? new ArrayList<Control>( v ) : new ArrayList<Control>();
  }

  public void changeLayer( Control c, int newlayer ) {
    // Null controls and moves to the same layer are ignored; newlayer must be a valid layer index.
    if( ( c != null ) && ( c.getLayer() != newlayer ) ) {
      fControls[c.getLayer()].removeElement( c );
      fControls[newlayer].addElement( c );
      c.setLayer( newlayer );
    }
  }

  public void setLayerEnabled( int layer, boolean b ) {
    int s = fControls[layer].size();
    Vector<Control> controls = fControls[layer];
    for( int i = 0; i < s; i++ ) {
      Control c = controls.elementAt( i );
      c.setEnabled( b );
    }
  }

  public void setModalLayer( int layer ) {
    // Layers below this one stop receiving presses, wheel events and pointer searches; 0 lets
    // every layer through.
    fModalLayer = layer;
  }

  public void resetModalLayer() {
    fModalLayer = 0;
  }

  public void moveGroup( String group, Point location ) {
    // Each control in the group receives the same coordinates through move.
    Vector<Control> v = fGroups.get( group );
    if( v != null ) {
      for( int i = 0; i < v.size(); i++ ) {
        Control c = v.elementAt( i );
        c.move( location.x, location.y );
      }
    }
  }

  public int getModalLayer() {
    return fModalLayer;
  }

  public void setCursor( int cursor ) {
    fCursorManager.set( cursor );
  }

  public void hideCursor() {
    fCursorManager.hide();
  }

  public void showCursor() {
    fCursorManager.show();
  }

  public void setPopupController( PopupController ctl ) {
    fPopupController = ctl;
  }

  public ImageLibrary getImageLibrary() {
    return imageLibrary;
  }

  public void killDialog() {
    fDialogManager.killDialog();
  }

  /**
   * Divides by the scale ratio, truncates, then subtracts the top-left offset: scale 2 with offset
   * (10,5) turns (100,50,40,20) into (40,20,20,10).
   */
  public Rectangle toCanonical( Rectangle controlRect ) {
    Point offset = this.getTopLeftOffset();
    float scale = this.getScaleRatio();
    return new Rectangle( (int) ( controlRect.x / scale ) - offset.x, (int) ( controlRect.y / scale ) - offset.y, (int) ( controlRect.width / scale ), (int) ( controlRect.height / scale ) );
  }

  public Rectangle toRelativeCanonical( Rectangle controlRect ) {
    // Same scaling without subtracting the offset: scale 2 turns (100,50,40,20) into
    // (50,25,20,10).
    float scale = this.getScaleRatio();
    return new Rectangle( (int) ( controlRect.x / scale ), (int) ( controlRect.y / scale ), (int) ( controlRect.width / scale ), (int) ( controlRect.height / scale ) );
  }

  public void consume( InputEvent event ) {
    if( event != null ) {
      event.consume();
    }
  }

  public boolean isConsumed( InputEvent event ) {
    return event != null && event.isConsumed();
  }

  public void openDialog( String dialogGroup ) {
    // The modal layer is raised to the dialog layer first, so input stays off everything beneath
    // while the group is moved up and shown.
    this.setModalLayer( LAYER_DIALOG );
    this.changeGroupLayer( dialogGroup, LAYER_DIALOG );
    this.setGroupVisible( dialogGroup, true );
  }

  public void closeDialog( String dialogGroup ) {
    // Closing returns the group to LAYER_STD and the modal layer to 0, whatever layer the controls
    // or the modal setting had before.
    this.setGroupVisible( dialogGroup, false );
    this.changeGroupLayer( dialogGroup, LAYER_STD );
    this.resetModalLayer();
  }

  public void openDialog( String dialogGroup, String controlWithFocusOn ) {
    this.openDialog( dialogGroup );
    Control focused = this.getControlByName( controlWithFocusOn );
    VirtualKeyboardManager vKeyboardManager = VirtualKeyboardManager.getInstance();
    // With a virtual keyboard present, or no control of that name, focus is cleared instead of
    // set.
    if( focused != null && !vKeyboardManager.hasVirtualKeyboard() ) {
      this.setFocus( focused );
    } else {
      this.resetFocus();
    }
  }

  /**
   * Metrics are created on the first request for each font and at most 30 are kept, older entries
   * being evicted by the cache's size limit.
   */
  private LoadingCache<Font<?>, FontMetrics> fontMetricsCache = CacheBuilder.newBuilder().maximumSize( 30 ).build( new CacheLoader<Font<?>, FontMetrics>() {

    @Override
    public FontMetrics load( Font<?> key ) throws Exception {
      return FontMetrics.createInstanceForFont( key );
    }
  } );

  public FontMetrics getFontMetrics( Font<?> f ) {
    // getUnchecked reports a failure from createInstanceForFont as an unchecked exception.
    return fontMetricsCache.getUnchecked( f );
  }

  public SleepTimer getTimer() {
    // The base view has no timer and no back buffer pixmap.
    return null;
  }

  public Pixmap getBackbuffer() {
    return null;
  }

  public void setCursorManager( CursorManager cursorManager ) {
    fCursorManager = cursorManager;
  }

  public void repaint( int x, int y, int w, int h ) {
  }

  public synchronized void paintImmediately( Rectangle r ) {
  }

  public boolean isDoubleBuffer() {
    return false;
  }

  public String format( String in, Object[] array ) {
    // Replaces %0 to %9 with the matching array element's toString; an index past the array end
    // adds nothing, % before a non-digit is kept, and a trailing % stays. Example: a %0 b %1 %
    // with array {X} gives a X b  %. A null input gives an empty string.
    if( in != null ) {
      StringBuffer buf = new StringBuffer();
      for( int i = 0; i < in.length(); i++ ) {
        char c = in.charAt( i );
        if( c == '%' ) {
          if( i < in.length() - 1 ) {
            char d = in.charAt( ++i );
            if( Character.isDigit( d ) ) {
              int digit = d - '0';
              if( array.length > digit ) {
                buf.append( array[digit].toString() );
              }
            } else {
              buf.append( c ).append( d );
            }
          } else {
            buf.append( c );
          }
        } else {
          buf.append( c );
        }
      }
      return buf.toString();
    } else {
      return "";
    }
  }

  public String format( int id, Object[] values ) {
    // Reads the template from help.<id>, so id 12 reads help.12, then formats it.
    String msg = this.getString( "help." + id );
    return this.format( msg, values );
  }

  public void containerSizeChanged( int w, int h ) {
    // Stored size returned by getContainerSize and so used as the layout size; the constructor
    // sets it to the minimum size.
    containerSize = new Dimension( w, h );
  }

  public Dimension getContainerSize() {
    return containerSize;
  }

  public ClipboardManager getClipboardManager() {
    return clipboardManager;
  }

  /**
   * The clipboard the text controls copy to and paste from; none until this is called.
   */
  public void setClipboardManager( ClipboardManager clipboardManager ) {
    this.clipboardManager = clipboardManager;
  }

  public void setFontCache( FontCache fontCache ) {
    fFontCache = fontCache;
  }

  public FontCache getFontCache() {
    return fFontCache;
  }

  /**
   * Factory used until setControlFactory is called; it builds nothing, so every control type is
   * reported unknown and no control is created.
   */
  public static final ControlFactory dummyControlFactory = new ControlFactory() {

    @Override
    public Control createControl( View v, String name, String type, UIProperties ui, UIProperties strings ) {
      return null;
    }
  };

  private ControlFactory controlFactory = dummyControlFactory;

  public void setControlFactory( ControlFactory controlFactory ) {
    this.controlFactory = controlFactory;

  }

  public ControlFactory getControlFactory() {
    return controlFactory;
  }

  public void setFontScaling( double fontScaling ) {
    // The scaling is passed to the file name methods used by installUI and image loading, so it
    // must be set before those run.
    this.fontScaling = fontScaling;
  }

  public void setSpinningWheel( SpinningWheel spinningWheel ) {
    this.spinningWheel = spinningWheel;
  }

  public void hideSpinningWheel() {
    // Every spinning wheel call does nothing when no wheel was set.
    if( spinningWheel != null ) {
      spinningWheel.hideSpinningWheel( this );
    }
  }

  public void showSpinningWheel() {
    if( spinningWheel != null ) {
      spinningWheel.showSpinningWheel( this );
    }
  }

  public void showSpinningWheelOnPoint( Point center, int size ) {
    if( spinningWheel != null ) {
      spinningWheel.showSpinningWheelOnPoint( this, center, size );
    }
  }

  public void showControl( String name ) {
    this.setControlVisibility( name, true );
  }

  public void hideControl( String name ) {
    this.setControlVisibility( name, false );
  }

  public void setControlVisibility( String name, boolean visibility ) {
    // Unknown names are ignored.
    Control control = getControlByName( name );
    if( control != null ) {
      control.setVisible( visibility );
    }
  }

  public void setFadeBehavior( int fadeBehavior ) {
    // Kept for callers of getFadeBehavior; -1 until set.
    this.fadeBehavior = fadeBehavior;
  }

  public int getFadeBehavior() {
    return fadeBehavior;
  }
}
