package com.ralretia.ui.controls;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.gamelib.Color;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.ActionEvent;
import com.ralretia.gamelib.event.ActionListener;
import com.ralretia.gamelib.event.EventListenerList;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.ConstraintParser;
import com.ralretia.views.DADTrackAction;
import com.ralretia.views.DummyControlUI;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.GraphicUtilities;
import com.ralretia.views.View;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A control is a graphical element of an ui that interact with the mouse (as
 * opposed to picture). It is meant to be subclassed.
 * 
 * Controls are described in a UIProperties file. The following properties are supported : </br>
 * name.type : defines the type of the control. Should be defined only once and the standard controls may not need to define it
 * 				example : dialog.type=dialog
 * 
 * name.enable	: boolean value telling whether the control is initially enabled
 * 				example : dialog.enable=true
 * 
 * name.debug	: boolean value telling whether we should draw debug information (that is the bounding box of the control)
 * name.drawdebug	: idem ( kept for compatibility)
 * 
 * name.draw.r	: rectangle of the control
 *				example to defines a rectangle : dialog.draw.r=0,0,100,100
 * 
 * name.maxsize.r : dimension giving the maximum dimensions if specified
 * 				example : dialog.maxsize.r=[200,100]
 * 
 * name.minsize.r : dimension giving the minimum dimensions if specified
 * 				example : dialog.minsize.r=[10,100]
 * 
 * name.prefsize.r : dimension giving the preferred dimensions if specified
 * 				example : dialog.prefsize.r=[50,100]
 * 
 * name.action : action associated to the command. The action string will be sent when the 
 * 				control is activated. Default is to use the name of the control
 * 				example : dialog.action=dialog_ok_button
 * 
 * name.tooltip : translation key for the tooltip to display when the control is hovered
 * 				example : dialog.tooltip=dialog_help
 * 
 * name.viewid : view id when this control should be visible. Default is -1
 * 				example : dialog.viewid=10
 * 
 * name.layer : layer management
 * 				0 : standard layer
 * 				1 : above
 * 				-1: below
 * 
 * name.group : group(s) the control belongs to, a comma separated list for several groups
 * 				example : left.group=map
 * 
 * name.opacity : float value between 0 and 1 that sets the opacity of the component (only
 * 				some controlui support this)
 * 
 * name.clipped.by : name of the control whose bounds clip this control when painting, or "this"
 * 
 * These properties can be passed to the constructor of any derived class.
 */

public abstract class Control {
    /**
     * Shared by all controls; used to report a missing clipping control and controls with no size
     * information.
     */
    private static Logger log = LoggerFactory.getLogger(Control.class);;

    protected String fName;
    protected Rectangle fZone;

    protected boolean fStatus;
    protected boolean fVisible;
    protected String fTooltipText;
    protected Object fControl;
    protected View fView;
    protected UIProperties fStrings;
    protected String fAction;
    protected Object fOriginator;
    protected int fViewState = -1;
    protected int fLayer = 0;
    protected boolean fFocused;
    protected Vector<String> fGroups;
    protected String fGroup; /* for a single group */
    private Dimension fPreferredDimensions;
    private Dimension fMaxDimensions;
    private Dimension fMinDimensions;

    /**
     * Starts as a DummyControlUI, so paint and release have a UI to call before setControlUI is
     * used.
     */
    private ControlUI fControlUI = DummyControlUI.createControlUI();
    private Control fParent;
    protected String fType = "control"; //$NON-NLS-1$

    private final EventListenerList listeners = new EventListenerList();

    private boolean fTypeSet;

    private boolean fDrawDebug;

    /**
     * Holds at most one constraint per attribute type; adding a second one for the same type
     * replaces the first.
     */
    private Map<AttributeType,Constraint> constraints = Maps.newHashMap();

    /**
     * Null means painting is not clipped. It may also point to this control itself when configured
     * as "this".
     */
    private Control fClipShape;

	/**
	 * Creates the object. The control is visible by default.
	 * @param father parent view
	 * @param name name of the control
	 * @param ui ui properties
	 * @param text strings properties
	 */
	public Control(View father, String name, UIProperties ui, UIProperties text) {
		fVisible = true;
		fName = name;
		// These three lookups run before name.type is read below, so they use the type as it
		// stands at this point. That is "control" unless getType is overridden.
		fStatus = ui.getBoolean("enable", name, getType(),true);
		fDrawDebug = ui.getBoolean("drawdebug", name, getType(),false); // for compatibility
		// Either drawdebug or debug turns debug drawing on; neither can turn it off once the other
		// is true.
		fDrawDebug |= ui.getBoolean("debug", name, getType(),false);
		fView = father;
		fStrings = text;
		
		// The type is read by exact name only. fTypeSet records that the configuration, not the
		// class, chose it.
		if(ui.getProperty(name+".type")!=null) { //$NON-NLS-1$
			fType = ui.getProperty(name+".type"); //$NON-NLS-1$
			fTypeSet = true;
		}
		
		// Without name.draw.r the zone is an empty Rectangle, never null, so getBounds, repaint
		// and toString can use it directly.
		if(ui.getProperty(name+".draw.r")!=null) { //$NON-NLS-1$
			fZone = GraphicUtilities.getRectangle(ui, name + ".draw.r"); //$NON-NLS-1$
		} else {
			fZone = new Rectangle();
		}

		// From here on, lookups pass the type resolved above, so a name.type entry affects them.
		if(ui.getPropertyOrDefault("prefsize.r", fName, getType())!=null) {  //$NON-NLS-1$
			fPreferredDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault("prefsize.r", fName, getType())); //$NON-NLS-1$
		}
		if(ui.getPropertyOrDefault("minsize.r", fName, getType())!=null) {  //$NON-NLS-1$
			fMinDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault("minsize.r", fName, getType())); //$NON-NLS-1$
		}
		if(ui.getPropertyOrDefault("maxsize.r", fName, getType())!=null) {  //$NON-NLS-1$
			fMaxDimensions = GraphicUtilities.getDimension(ui.getPropertyOrDefault("maxsize.r", fName, getType())); //$NON-NLS-1$
		} 
		// The maximum is never null. Without maxsize.r it is Integer.MAX_VALUE in both directions.
		if( fMaxDimensions == null ) {
			fMaxDimensions = new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE); // by default no max size
		}
		// With only minsize.r given, the preferred size becomes the same Dimension instance as the
		// minimum. setDefaultSize then leaves it alone because it is no longer null.
		if(fPreferredDimensions == null && fMinDimensions!=null) {
			fPreferredDimensions = fMinDimensions;
		}
		// Used as the source of fired ActionEvents. A containing control replaces it through
		// setOriginator.
		fOriginator = this;

		// Read by exact name only. Without name.action, the action string is the control name,
		// e.g. a control "ok" fires "ok".
		if(ui.getProperty(name+".action")!=null) { //$NON-NLS-1$
			fAction = ui.getProperty(name+".action"); //$NON-NLS-1$
		} else {
			fAction = name;
		}
		
		if(ui.getPropertyOrDefault("tooltip", fName, getType())!=null) { //$NON-NLS-1$
			// The property value is a translation key, resolved once here through the text
			// properties. Later language changes are not picked up.
			fTooltipText = fStrings.getString(ui.getPropertyOrDefault("tooltip", fName, getType())); //$NON-NLS-1$
		}

		if(ui.getPropertyOrDefault("viewid", fName, getType())!=null) { //$NON-NLS-1$
			// Integer.parseInt throws NumberFormatException on a non-integer value, which aborts
			// construction. The same holds for layer below.
			fViewState = Integer.parseInt(ui.getPropertyOrDefault("viewid", fName, getType())); //$NON-NLS-1$
		}

		if(ui.getPropertyOrDefault("layer", fName, getType())!=null) { //$NON-NLS-1$
			fLayer = Integer.parseInt(ui.getPropertyOrDefault("layer", fName, getType())); //$NON-NLS-1$
		}
		
		// "map, board" contains a comma and is split on commas and spaces into fGroups ["map",
		// "board"]. A single "map" goes to fGroup, and fGroups stays null.
		String grouplist = (ui.getPropertyOrDefault("group", fName, getType())); //$NON-NLS-1$
		if( grouplist != null ) {
			if (grouplist.indexOf(',')!= -1) {
				fGroups = new Vector<String>();
				StringTokenizer tokenizer = new StringTokenizer(grouplist, ", "); //$NON-NLS-1$
				while (tokenizer.hasMoreTokens()){
					String token = tokenizer.nextToken ();
					fGroups.addElement (token);
				}
			} else {
				fGroup = grouplist;
			}
		}
		
		// Without opacity, fAlpha keeps its initial 1.0f, so hasAlpha is false and nothing is
		// composited.
		if(ui.getPropertyOrDefault("opacity", fName, getType())!=null) { //$NON-NLS-1$
			fAlpha = ui.getFloat("opacity", fName, getType(), 1f); //$NON-NLS-1$
		}
		// The clipping control is resolved once, by name, from the view at construction time. It
		// must already be known to the view by then.
		String clipping = ui.getPropertyOrDefault("clipped.by", fName, getType()); //$NON-NLS-1$
		if( clipping != null ) {
			fClipShape = fView.getControlByName( clipping );
			// "this" only means the control itself when no control of the view is actually named
			// "this".
			if( fClipShape == null && clipping.equals("this") ) {
				fClipShape = this;
			}
			if (fClipShape == null) {
				// Construction continues; the control then paints without clipping.
				log.error("Clipping control not found : {}", clipping);
			}
		}
	}
	
	/**
	 * Check if the control is visible.
	 * 
	 * @return true if the control is visible, false otherwise
	 */
	public boolean isVisible() {
		return fVisible;
	}

	/**
     * Set the visibility of the control.
	 * @param o true or false, according to whether the control should be visible
	 */
	public void setVisible(boolean o) {
		fVisible = o;
	}
	
	/**
	 * Return the view state associated with the control.
	 * 
	 * @return the associated view state
	 */
	public int getViewState() {
		return fViewState;
	}

	/**
	 * Set the view the control should be visible for.
	 * @param o view state
	 */
	public void setViewState(int o) {
		fViewState = o;
	}

	/**
	 * Check whether the control is enabled.
	 * 
	 * @return true if enabled, false otherwise
	 */
	public boolean isEnabled() {
		return fStatus;
	}


	/**
	 * Enable or not the control.
	 * @param o true if enabled, false otherwise
	 */
	public void setEnabled(boolean o) {
		fStatus = o;
	}

	/**
	 * Return the action associated with the control.
	 * 
	 * @return the action of the control
	 */
	public String action() {
		return fAction;
	}

	/**
	 * Change the action associated with the control.
	 * @param o command string that should be sent when the control is activated
	 */
	public void setAction(String o) {
		fAction = o;
	}

	/**
	 * Returns the control this control is embedded in, if any.
	 * 
	 * @return the embedding control, or null if the control is not embedded
	 */
	public Object getControl() {
		return fControl;
	}

	/**
	 * Marks the control as embedded within another control.
	 * 
	 * @param o control the control is embedded to
	 */
	public void setControl(Object o) {
		fControl = o;
	}

	/**
	 * Returns the originator of the control. If the control is a part of a bigger control, returns the big control.
	 * Returns itself by default.
	 * 
	 * @return  the originator of the control .
	 */
	public Object getOriginator() {
		return fOriginator;
	}

	/**
	 * Set the originator, effectively marks the control as part of a bigger control.
	 * @param o bigger control
	 */
	public void setOriginator(Object o) {
		fOriginator = o;
	}

	/**
	 * Return the tooltip text associated with this control.
	 * @param p location of the cursor relative to the control
	 * @return tooltip
	 */
	public String getTooltipText(Point p) {
		return fTooltipText;
	}
	
	/**
	 * Returns the control name.
	 * 
	 * @return the name of the control
	 */
	public final String getName() {
		return fName;
	}

	/**
	 * Sets the name of the control. Mostly informational.
	 * @param name name of the Control
	 */
	public void setName(String name) {
		fName = name;
	}

	/**
	 * Return the layer. Layer 0 is the standard layer. Layer 1 is for control that should be always on top,
	 * layer -1 is the bottom layer.
	 * 
	 * @return the layer
	 */
	public int getLayer() {
		return fLayer;
	}

	/**
	 * Set the layer of the control.
	 * @param lay layer. 0 is default.
	 */
	public void setLayer(int lay) {
		fLayer = lay;
	}

	/**
	 * Returns the bounding rectangle of the control.
	 * 
	 * @return the control's bounding rectangle
	 */
	public Rectangle getBounds() {
	  return fZone;
	}

	/**
	 * Return the preferred size of that control. Can be null to indicate that the size of that control
	 * is not predetermined yet.
	 * @return preferred size or null
	 */
	public Dimension getPreferredSize() {
		return fPreferredDimensions;
	}

	/**
	 * Return the maximum size of that control. Defaults to Integer.MAX_VALUE in both dimensions.
	 * @return maximum size
	 */
	public Dimension getMaximumSize() {
		return fMaxDimensions;
	}

	/**
	 * Return the minimum size of that control. Can be null to indicate that there is no minimum.
	 * @return minimum size or null.
	 */
	public Dimension getMinimumSize() {
		return fMinDimensions;
	}

	/**
	 * Move the control to the new bounds.
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void setBounds(int x, int y, int w, int h) {
		// Replaces the rectangle rather than changing it. A Rectangle obtained earlier from
		// getBounds keeps the old values.
		fZone = new Rectangle(x,y,w,h);
	}

	/**
	 * Returns the group name of the control, if any.
	 * 
	 * @return the group name
	 */
	public String getGroup() {
		// Returns the first group when several were configured. Returns null when no group was
		// configured.
		return fGroups==null ? fGroup : fGroups.elementAt(0);
	}

	/**
	 * Return all the groups the control is in.
	 * @return all groups
	 */
	public Vector<String> getGroups() {
		return fGroups;
	}

	/**
	 * Move the control to a new position.
	 * @param dx
	 * @param dy
	 */
	public void move(int dx, int dy) {
		// Changes fZone in place, so holders of getBounds see it. The values become the new
		// top-left corner; they are not added to the current position.
		fZone.setLocation(dx,dy);
	}

	/**
	 * Release control resources.
	 */
	public void release() {
		// Gives the UI a chance to release what it set up for this control.
		if( getControlUI() != null ) {
			getControlUI().uninstall(this);
		}
	}
	
	/**
	 * Paint the control.
	 * @param g graphic object
	 */
	public void paint(GraphicContext g) {
		// Alpha and clip must be in place before the UI paints. The finally block undoes both even
		// if the UI throws. The debug box is drawn afterwards, so it is neither faded nor clipped.
		installAlpha(g);
		setClip( g );
        try {
             getControlUI().paint(g, this);
         }
         finally {
             resetClip( g );
             uninstallAlpha(g );
         }
		drawDebug(g);
	}

	/**
	 * Restore the graphics composite after painting if alpha was installed.
	 * @param g graphics
	 */
	protected void uninstallAlpha(GraphicContext g) {
		// Guarded by the same hasAlpha test as installAlpha, so a composite is only reset when one
		// was set.
		if( hasAlpha()) {
			g.resetComposite();
		}
	}

	/**
	 * Set up graphics context to draw the control with alpha if ncessary. Called from
	 * paint before calling into controlui
	 * @param g graphics
	 */
	protected void installAlpha(GraphicContext g) {
		if( hasAlpha() ) {
			g.setAlphaComposite(GraphicContext.ALPHA_COMPOSITE_SRCOVER,getAlpha());
		}
	}

	/**
	 * Draw the bounding box of the control in red when debug drawing is on.
	 * @param g graphics
	 */
	public void drawDebug(GraphicContext g) {
		Rectangle bounds = getBounds();
		drawDebug(g, bounds, Color.RED);
	}

	/**
	 * Draw the given bounds when debug drawing is on.
	 * @param g graphics
	 * @param bounds rectangle to draw
	 * @param debugColor color to draw with
	 */
	public void drawDebug(GraphicContext g, Rectangle bounds, Color debugColor) {
		// The previous colour is restored, so debug drawing does not change the colour seen by
		// later painting.
		if( fDrawDebug && bounds != null ) {
			Color color = g.getColor();
			g.setColor(debugColor);
			g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g.setColor(color);
		}
	}

	protected boolean getDrawDebug() {
		return fDrawDebug;
	}
	
	protected void setDrawDebug(boolean drawDebug) {
		fDrawDebug = drawDebug;
	}
	
	/**
	 * This is the method one should implement in a subclass to handle mouse presses.
	 * @param e mouse event
	 * @return result of handling the press
	 */
	public abstract boolean mousePressed(com.ralretia.gamelib.event.MouseEvent e);

	/**
	 * Return the type of the control.
	 * 
	 * @return type of the control
	 */
	public String getType() {
		return fType;
	}


	/**
	 * This controller should be brought to the top of the view currently it is in.
	 * @return true if the control wants to be brought to the top of the view.
	 */
	public boolean shouldBringUp() {
		return false;
	}


	/**
	 * This method is called when the mouse has just entered the control.
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void mouseEnter(com.ralretia.gamelib.event.MouseEvent e) {}

	
	/**
	 * This method is called when the mouse has just exited the control.
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void mouseExit(com.ralretia.gamelib.event.MouseEvent e) {}

	/**
	 * This method is called when the mouse moves.
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void mouseMoved(com.ralretia.gamelib.event.MouseEvent e) {}

	/**
	 * This method is called when key pressed has been performed while the control
	 * is in view.
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void keyPressed(com.ralretia.gamelib.event.KeyEvent e) {}

	/**
	 * This method is called when key released has been performed while the control
	 * is in view.
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void keyReleased(com.ralretia.gamelib.event.KeyEvent e) {}

	/**
	 * This method is called when key typed has been performed while the control
	 * is in view. Note that only focusable controls will receive keypresses!
	 * Default is to do nothing.
	 * 
	 * @param e
	 */
	public void keyTyped(com.ralretia.gamelib.event.KeyEvent e) {}

	/**
	 * Start animating the control. Default is to do nothing.
	 */
	public void startAnimation() {}

	/**
	 * Stop animating the control. Default is to do nothing.
	 */
	public void stopAnimation() {}
	
	/**
	 * return true if the control is the source of a drag and drop operation
	 * @param p mouse point relative to the control.
	 */
	public boolean isSource(Point p) { return false;}


	/**
	 * Each MouseEvent overload below forwards to the variant without the event. Subclasses can
	 * override whichever form needs the event.
	 */
	public boolean isSource(com.ralretia.gamelib.event.MouseEvent e, Point p) {
		return isSource(p);
	}

    /**
     * Controls which are a source to DAD should override this method to return the object
     * associated with the control.
     * @param p mouse position relatively to the control
     * @return object attached to control
     */
    public Object getObject(Point p) {
		return null;
	}

	public Object getObject(com.ralretia.gamelib.event.MouseEvent e, Point p) {
		return getObject(p);
	}

    /**
     * Controls which are a source to DAD should override this method to return the name
     * of the object.
     * @param p mouse position relatively to the control
     * @return name attached to the control
     */
    public String getSignature(Point p) {
		return "";
	}

	public String getSignature(com.ralretia.gamelib.event.MouseEvent e, Point p) {
		return getSignature(p);
	}

	/**
	 * Controls which are the source to DAD should return a DADTracker now.
	 * Called whenever a drag and drop operation is started from that found.
	 * Default is to return null. Then, the default tracker is used.
     * @param g graphic device
	 * @param p mouse position relatively to the control
     * @param dragObject object which is being dragged
     * @param signature name associated with the object
     * @return an action to track the drag movement
	 */
	public DADTrackAction getTracker(GraphicDevice g, Point p, Object dragObject, String signature) {
		return null;
	}

	public DADTrackAction getTracker(com.ralretia.gamelib.event.MouseEvent e, GraphicDevice g, Point p, Object dragObject, String signature) {
		return getTracker(g,p,dragObject,signature);
	}


    /**
     * A control can be a drop target and return true if the dragged object can be dropped onto this control.
     * By default all controls return false - a control should return true if it is able to process a drop
     * of the object.
     * @param p coordinates in pixel of the point relative to the control
     * @param dragObject object being dragged
     * @param dragSignature signature of the object being dragged
     * @return true if the control can process the object, false otherwise
     */
    public boolean isTarget(Point p, Object dragObject, String dragSignature) {
		return false;
	}

	/** 
	 * Called to check whether a source control can drop an object.
	 * @param p coordinates in pixel of the point relative to the control
	 * @param dragObject object being dropped
	 * @param source control the object belongs to
	 * @param dragSignature signature of the fDragObj
	 * @return true if drop is possible
	 */
	public boolean isTarget(Point p, Object dragObject, Control source, String dragSignature) {
		return isTarget(p,dragObject,dragSignature);
	}
	
	/** 
	 * Called to check whether a source control can drop an object.
	 * @param e mouse event
	 * @param p coordinates in pixel of the point relative to the control
	 * @param dragObject object being dropped
	 * @param source control the object belongs to
	 * @param dragSignature signature of the fDragObj
	 * @return true if drop is possible
	 */
	public boolean isTarget(com.ralretia.gamelib.event.MouseEvent e, Point p, Object dragObject, Control source, String dragSignature) {
		return isTarget(p,dragObject,source,dragSignature);
	}
	
    /**
     * Drag target should override this method to be notified whenever an object is dragged over it.
     * @param g graphic device
     * @param dragObject object being dragged
     * @param dragSignature signature of the object being dragged
     * @param source control originating the drag
     * @param p point in the device relative to the device top left
     * @param display display code
     * @param target true if the control is a target for that object. 
     * @param incontrol true if the mouse is actually in the control's bounds 
     */
    public void dragOver(GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p, int display, boolean target, boolean incontrol) {

    }
    
	public void dragOver(MouseEvent e, GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p, int display, boolean target, boolean incontrol) {
        dragOver(g,dragObject,dragSignature,source,p,display,target,incontrol);
	}
    

    /**
     * Drop target should override this method to be notified of an object being dropped.
     * @param g graphic device
     * @param dragObject object being dragged
     * @param dragSignature signature of the object being dragged
     * @param source control originating the drop
     * @param p point in the device relative to the device top left
     */

    public void dropTarget(GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p) {

    }

	public void dropTarget(com.ralretia.gamelib.event.MouseEvent e, GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p) {
		dropTarget(g,dragObject,dragSignature,source,p);
	}


    /**
     * cancel a drop.
     * @param g graphic device
     * @param dragObject object being dropped
     * @param dropSignature signature of the object being dropped
     * @param dragOffset original point  
     * @param PickAndDropOffset original point  
     * @param tracker tracker that does the tracking operation.
     */

    public void cancelDrop(GraphicDevice g, Object dragObject, String dropSignature, Point dragOffset, Point PickAndDropOffset, DADTrackAction tracker) {
    }

	/**
	 * Called when a drop has been denied.
	 * @param g graphic device
	 * @param dragObject object being dropped
	 * @param dragSignature signature of the object being dragged
	 * @param source control originating the drag
	 * @param p point in the device relative to the device top left
	 */
	public void onDropDenial(GraphicDevice g, Object dragObject, String dragSignature, Control source, Point p) {
	}
	
    public boolean wantsContinuousDragOver() {
        return false;
    }


	public void mouseClicked(com.ralretia.gamelib.event.MouseEvent e) {}


	/**
	 * The control can "wobble" around a particular spot. Useful for displaying a wrong move
	 * visually for instance. Default implementation does nothing.
	 *
	 * @param count number of times to wobble
	 * @return true if the control should set its view to fullrepaint again.
	 */
	public boolean wobble(int count) {
		return false;
	}

	/**
     * Call to force the display of the control immediately without waiting for a repaint event.
	 * Should not be used except for special effects.
     */
	public void paintImmediately() {
		// Repaints only this control's zone, in view coordinates.
		fView.paintImmediately(fZone);
	}

	/**
     * Force a repaint of the zone occupied by the control only.
     */
	public void repaint() {
		fView.repaint(fZone.x, fZone.y, fZone.width, fZone.height);
	}


    /**
     * The control has just been resized.
     * @param olds old dimensions of the control
     * @param news new dimensions of the control
     */
    public void resize(Dimension olds, Dimension news) {}


	/**
	 * The control gets the focus.
	 * @param oldc control who previously had the focus if available
	 */
	public void focusGained(Control oldc) {
        fFocused = true;
    }

	/**
	 * The control loses the focus.
	 * @param newc control that gets the focus if available
	 */
	public void focusLost(Control newc) {
        fFocused = false;
    }

	/**
	 * Check if the control currently has focus.
	 * @return true if the current control has focus, false otherwise
	 */
	public boolean hasFocus() {
        return fFocused;
    }

	/**
	 * Checks if this control is focusable. If returns true, keypresses will be routed towards this control.
	 * @return true if the control is focusable, false otherwise
	 */
	public boolean isFocusable() {
        return false;
    }

	/**
	 * This is called when the mouse wheel is rotated. Default is to do nothing.
	 * @param e
	 * @return true if has consumed the event, false otherwise - if no control consumes the event, it is sent to the view directly.
	 */
	public boolean mouseWheelMoved(MouseWheelEvent e) {
        return false;
    }

	/**
	 * Default is to track mouse movements.
	 * @return true when this control wants to track mouse movement.
	 */
	public boolean trackMouseMovement() {
        return true;
    }

	/**
	 * Default is not to track mouse movements when the control is not visible.
	 * @return true when this control wants to track mouse movement when invisible.
	 */
	public boolean trackMouseMovementInvisible() {
        return false;
    }

	/**
	 * @return false
	 */
	public boolean manageInnerFocus() {
		return false;
	}

	/**
	 * @param e key event
	 * @return false
	 */
	public boolean switchInnerFocus(KeyEvent e) {
		return false;
	}

	/**
	 * Return the metrics of a font as given by the view.
	 * @param f font
	 * @return font metrics
	 */
	public FontMetrics getFontMetrics(Font<?> f) {
		return fView.getFontMetrics(f);
	}

	public View getView() {
		return fView;
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + fName + ":" + fZone + "]";
	}
	
	public ControlUI getControlUI() {
		return fControlUI;
	}

	public void setControlUI(ControlUI controlUI) {
		// Does not call install on the new UI. It only fills in a preferred size from the UI when
		// none is set.
		this.fControlUI = controlUI;
		setDefaultSize();
	}
	
	private void setDefaultSize() {
		// A preferred size from prefsize.r, from minsize.r or from setPreferredDimensions is kept.
		// Only a null one is taken from the UI.
		if( getPreferredSize()==null ) {
			fPreferredDimensions = fControlUI.getPreferredSize();
			if( fPreferredDimensions == null && fMinDimensions == null ) {
				log.debug("No size information for: {}", fName);
			}
		}
	}
	
	/**
	 * Handling action listeners.
	 */
	public void addActionListener(ActionListener l) {
		listeners.add(ActionListener.class,l);
	}

	/**
	 * Remove actionlistener.
	 * @param l
	 */
	public void removeActionListener(ActionListener l) {
		listeners.remove(ActionListener.class,l);
	}
	
	/**
	 * Fire an action listener.
     * @param action action to fire
	 */
	protected void fireActionListener(String action) {
        // Falls back to this control when the originator was set to null.
        ActionEvent e = new ActionEvent(fOriginator != null ? fOriginator : this,0,action);
		List<ActionListener> list = (List<ActionListener>) listeners.getListenersAsList(ActionListener.class);
		for( ActionListener l : list ) {
			l.actionPerformed(e);
		}
	}

	public Control getParent() {
		return fParent;
	}

	public void setParent(Control parent) {
		this.fParent = parent;
	}
	
	public Point getViewPosition( ) {
		return new Point(0,0);
	}

	public boolean isTypeSet() {
		return fTypeSet;
	}
	
    /**
     * Field initializers run before the constructor body, so an opacity read in the constructor is
     * not overwritten by this 1.0f.
     */
    float fAlpha = 1.0f; 
    private boolean fDragged = false;

    /**
     * Named values for setVisible, setEnabled and setAlpha calls.
     */
    public static final boolean HIDDEN = false;
    public static final boolean VISIBLE = true;
    public static final boolean DISABLED = false;
    public static final boolean ENABLED = true;
    public static final float TRANSPARENT = 0f;
    public static final float LIT = 1.0f;

    public void setAlpha(float alpha) {
        fAlpha = alpha;
    }

    public float getAlpha() {
        return fAlpha;
    }
    
    public boolean hasAlpha() {
        // Exact comparison: any value other than 1.0f, even 0.999f, installs an alpha composite
        // while painting.
        return getAlpha() != LIT;
    }

    public boolean isCompletelyTransparent() {
        return getAlpha() == TRANSPARENT;
    }

    public boolean isDragged() {
    	return fDragged;
    }
    public void setDragged(boolean dragged) {
    	fDragged = dragged;
    }

	public void setPreferredDimensions(Dimension preferredDimensions) {
		this.fPreferredDimensions = preferredDimensions;
	}
	
	/**
	 * @return the current constraints map
	 */
	public Map<AttributeType,Constraint> getConstraints( ) {
		return constraints;
	}
	
	/**
	 * Set constraints to the control. Will erase current constraints. Will create a copy of the parameter map. 
	 * Set to an empty map to remove all current constraints.
	 * @param c constraints to impose
	 */
	public void setConstraints( Map<AttributeType,Constraint> c ) { 
		// Copies the given map, so later changes to the caller's map do not affect this control.
		// An empty map removes all constraints.
		constraints = Maps.newHashMap(c	);
	}
	
	public void removeConstraint( AttributeType type ) {
		constraints.remove( type );
	}
	
	public void addConstraint( AttributeType type, Constraint constraint ) {
		constraints.put( type, constraint );
	}
	public Constraint getConstraint( AttributeType type ) {
		return constraints.get( type );
	}

	
	private boolean isClipped() {
		return fClipShape != null;
	}
	
	public void setClip( GraphicContext g ) {
		if( isClipped() ) {
			// Clips to the clipping control's bounds as they are at paint time, so moving that
			// control moves the clip.
			g.setClip(fClipShape.getBounds());
		}
	}

	public void resetClip( GraphicContext g ) {
		if( isClipped() ) {
			// Removes the clip entirely instead of restoring any clip that was set before paint.
			g.setClip(null);
		}
	}
	
	/**
     * Set constraints to the control. Constraints are given as a map of attribute types and constraint string.
     * The constraints must be parsed into the Constraint object to be inset into the panel layout.
     * 
     * @param c constraints to impose
     */
    public void setConstraintsFromSpecs(Map<AttributeType, String> c) {
        // build a fresh map, so there is no duplicate or false conflict
        Map<AttributeType,Constraint> constraints = Maps.newHashMap();
        // Every spec is parsed before anything is replaced. If a parse fails, the current
        // constraints stay untouched.
        for (Map.Entry<AttributeType, String> e : c.entrySet()) {
            constraints.put(e.getKey(), ConstraintParser.parse(e.getKey(), e.getValue()));
        }
        setConstraints(constraints);
    }
}
