package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.brunchboy.util.swing.relativelayout.Constraint;
import com.ralretia.application.ControlFactory;
import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.Font;
import com.ralretia.gamelib.FontCache;
import com.ralretia.gamelib.FontMetrics;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.KeyListener;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseListener;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.ui.ImageLibrary;
import com.ralretia.ui.controls.ClipboardManager;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.Popup;
import com.ralretia.ui.controls.PopupController;
import com.ralretia.util.ProgressInputStream;
import com.ralretia.util.UIProperties;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This is the view representing what the user sees.
 * 
 *
 */
public interface View extends KeyListener, MouseListener, ResizeListener {

	/**
	 * Layers run from LAYER_MIN 0 to LAYER_MAX 10. Alerts and yes/no dialogs share layer 9, one
	 * below the maximum.
	 */
	public int LAYER_MAX 	= 10;
	public int LAYER_MIN  = 0;
	
	public int LAYER_ALERT = LAYER_MAX-1;
	public int LAYER_YESNO	= LAYER_MAX-1;

	/**
	 * In numeric order these are standard 1, sub 2, tooltip 4, popup 5 and dialog 8. The
	 * declaration order differs, so do not rely on it.
	 */
	public int LAYER_STD     	=  1;
	public int LAYER_SUB     	=  2;
	public int LAYER_DIALOG  	=  8;
	public int LAYER_POPUP  	=  5;	// Popup menu for example
	public int LAYER_TOOLTIP 	=  4;

	/**
	 * Open states. OPENING and CLOSING lie between CLOSED and OPEN, matching the getOpenState
	 * description.
	 */
	public int CLOSED	  = 0;
	public int OPENING     = 1;
	public int OPEN	      = 2;
	public int CLOSING     = 3;

	public int DAD_GESTURE 	= 2;
	public int FADE_TIME 	= 20;

	public static final float START_DEPTH =  -200;
	public static final float END_DEPTH	   =  400;

	/**
	 * Compile-time constant, so any code guarded by it is left out while it stays false.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Font scale factors: large fonts are 1.5 times the regular size.
	 */
	public static final double REGULAR_FONTS = 1.0;
	public static final double LARGE_FONTS = 1.5;

	/**
	 * Fade transition modes. TRANSITION_DEFAULT is -1, which keeps it apart from the explicit
	 * modes 0 to 2.
	 */
	public static final int TRANSITION_DEFAULT = -1;
	public static final int TRANSITION_NOFADE = 0;
	public static final int TRANSITION_CROSSFADE = 1;
	public static final int TRANSITION_FADEIN = 2;

	/**
	 * Same value as SpinningWheel.SPINNING_WHEEL. Change both together.
	 */
	public static final String SPINNING_WHEEL = "spinning_wheel";
	
	/**
	 * Interface used to interact with the mouse on the view: what to do when the user starts drag and drop,
	 * what happens when the user lets the drag and drop etc...
	 *
	 */
	public interface MouseAction {
		boolean begin(MouseEvent event, Point p);
		boolean drag(MouseEvent event, Point first, Point old, Point cur);
		boolean end(MouseEvent event, Point p);
		void done(MouseEvent event);
		void display(GraphicDevice g, MouseEvent event, Point first, Point old,
				Point cur, int display);
	}

	/**
	 * Used by the yesno overloads that return nothing. The answer arrives through call instead of
	 * a return value.
	 */
	public interface ConfirmationDialogCallback {
		void call(boolean yn);
	}

	String format(int id,Object[] args);

	String format(String id,Object[] args);

	boolean		isDoubleBuffer();

	/**
	 * Paints the view immediately
	 * 
	 * @param rect
	 */
	void 		paintImmediately(Rectangle rect);

	/**
	 * This will emit a repaint event
	 */
	void		repaint(int x, int y, int l, int h);
	
	/**
	 * to get the backbuffer from the subclasses
	 */
	Pixmap		getBackbuffer();
	SleepTimer	getTimer();

	FontMetrics 	getFontMetrics(Font<?> f);

	void 		openDialog(String dialogGroup, String controlWithFocusOn);
	void		closeDialog(String dialogName);

	void 		openDialog(String dialogGroup);

	boolean		isConsumed(InputEvent e);
	void		consume(InputEvent e);

	Rectangle	toRelativeCanonical(Rectangle r);

	Rectangle	toCanonical(Rectangle r);

	void 		killDialog();

	ImageLibrary getImageLibrary();
	void setPopupController(PopupController pc);

	void 		showCursor();

	void 		hideCursor();
	
	void 		setCursor(int type);

	int		getModalLayer();

    /**
     * Move a group of controls on the screen
     *
     * @param group name of the group to move
     * @param position offset within the group
     */
    void moveGroup(String group, Point position);

	void		resetModalLayer();
	void 		setModalLayer(int l);

	void 		setLayerEnabled(int l, boolean enable);

	void 		changeLayer(Control c, int l);

	List<Control> getGroup(String group);

	void 		changeGroupLayer(String group, int l);

	void		setGroupVisible(String group, boolean visible);

	Popup		createPopup();
	void		clearPopup();
	void		showPopup(Popup pm, int x, int y, int l, int h);
	void 		clearTooltip();

	boolean		isShowingTooltip();


	void 		addTooltip(Control c);

	Control 	focusedControl();
	void 		resetFocus();
	void 		setFocus(Control control);

	GraphicDevice	createGraphicDevice(GraphicContext g);

	void 		paintWobble(GraphicContext g);

	void		unAbortAnimation();

	Pixmap 		loadImage(String pathname);

	/**
	 * @return the name of the file that contains messages that should be shown to the user
	 */
	String 		getMessageFile(double fontScaleRatio);

	/**
	 * @return the name of the file that describes the UI controls
	 */
	String 		getUIFile(double fontScaleRatio);

	/**
	 * Retrieve a non localised string from the properties
	 * @param key
	 */
	String 		getString(String key);


	/**
	 * @return The properties file for strings
	 */
	UIProperties 	getStrings();

	/**
	 * @return the properties file for the UI
	 */
	UIProperties 	getProperties();
	
	Font<?>	getBigBoldFont();
	Font<?>	getLargeBoldFont();
	Font<?>	getBoldFont();
	Font<?> getSmallFont();
	Font<?>	getMediumFont();
	Font<?> getTinyBoldFont();
	Font<?>	getSmallBoldFont();
	Font<?> getItalicFont();
	Font<?> getStandardFont();

	Font<?>	getFont(String name);

	Font<?> getFont();

	void		wobble(GraphicContext g, int stage);

	int getState();

	void 		repaint();

    boolean 	isDialogShown();

	void 		dialog(String title, boolean detach, UIProperties p, String dialogID);

	void 		yesno(String title, String msg, ConfirmationDialogCallback dialogCallback);
	void 		yesno(int msgID, ConfirmationDialogCallback dialogCallback);

	/**
	 * These overloads take a question id and return the answer directly, unlike the callback
	 * overloads above.
	 */
	boolean 	yesno(String title, String msg, boolean detach, int questionID);
	boolean		yesno(int msgID, int questionID);

	Control 	insideMouseMoveComponent(Point p, boolean dragMode);

	Control 	insideComponent(Point p);

	boolean 	registerMouseAction(MouseAction action, MouseEvent mouseEvent);

	boolean 	registerMouseAction(Control c, MouseAction action, MouseEvent mouseEvent);

	void 		mouseMoved(MouseEvent mouseEvent);
	
	void		mouseWheelMoved(MouseWheelEvent e);

	void		mouseExited(MouseEvent mouseEvent);

	void		mouseEntered(MouseEvent mouseEvent);

	void		mouseReleased(MouseEvent mouseEvent);

	void 		mouseDragged(MouseEvent mouseEvent);

	void 		mousePressed(MouseEvent mouseEvent);

	void 		mouseClicked(MouseEvent mouseEvent);

	void 		keyReleased(KeyEvent keyEvent);

	void 		keyPressed(KeyEvent keyEvent);

	void 		handleEscape(KeyEvent keyEvent);

	void 		keyTyped(KeyEvent keyEvent);

	void 		waitInit();

	void 		copyBackBuffer(GraphicContext g, int x, int y, int l, int h);

	Pixmap 		getBackBuffer(Rectangle r);

	Pixmap 		getBackground(Rectangle size);

	void 		shutdown();

	void 		reSize(Dimension dim);

	boolean		animate();

	void		stopAnimation();

	void 		startAnimation();

	void 		paintView(GraphicContext g);

	void 		paintBackground(GraphicContext g);

	void update(GraphicContext g);

	void 		paint(GraphicContext g);

	void actionPerformed(Object source, String command, InputEvent actionEvent);

	Dimension 		minimumSize();

	Dimension 		preferredSize();

	void setControlUI(String type, Control c, UIProperties p);

	void 		init() throws IOException;

	void		installControls(Vector<Control> controls, int layer);

	void		uninstallControls(int layer);
	
	Control		createControl(String key, String ctype);

	void		invalidateLayout();

	/**
	 * Size the layout is computed in. With aspect-ratio scaling this is the nominal size, not the
	 * real view size.
	 */
	Dimension	getLayoutSize();

	/**
	 * @return the point where to draw the top left corner. This is needed to compensate for
	 * black borders when the screen ratio differs from the layout ratio
	 */
	Point	getTopLeftOffset();
	
	/**
	 * @return the scale ratio used for this view
	 */
	float	getScaleRatio();

	void		layout();

	void 		removeConstraint(String control,AttributeType type);

	void		addConstraint(String control, AttributeType type, String string);

	void	    	initImpl() throws IOException;

    void	    	addControlConstraint(Control c,AttributeType type,Constraint constraint);

    void		addControlConstraint(Control c,AttributeType type,String value);

	void 		removeControl(Control c);

	void 		addControl(Control c);

	void		installUI() throws IOException;

	/**
	 * Get the list of files that needs to be loaded to initialise the view
	 *
	 * @param force
	 * @throws IOException
	 */
	Set<String> 	getRequiredImages(boolean force) throws IOException;

	/**
	 * Reports loading progress to the callback. LoadingView implements this callback to drive its
	 * progress bar.
	 */
	void 		loadRequiredImages(ProgressInputStream.ProgressCallback cb) throws IOException;

	void		close(boolean animated);

	void		open(boolean animated);

	void 		waitOpen();

	/**
	 * @return the openness of the view: OPEN, CLOSED, or somewhere in between
	 */
	int	getOpenState();

	int 		getTickTimer();

	void 		tick();

	Control		getControlByName(String name);

	void		abortAnimation();

	boolean		animationAborted();

	boolean 	isRunning();

	/**
	 * Display the top layer of the view
	 *
	 * @param g
	 */
	void 				displayTopLayer(GraphicContext g);

	/**
	 *
	 * This is displaying the topmost layer of the current/next view
	 *
	 * @param g
	 * @param dirty
	 * @return the optional rectangle
	 */
	Rectangle			displayTopLayer(GraphicContext g, Rectangle dirty);

	void		alert(int mesgID, Object[] args);

	/**
	 * Same signature as in ResizeListener, so one implementation satisfies both interfaces.
	 */
	void 		containerSizeChanged(int l, int h);

	Dimension 	getContainerSize();

	ClipboardManager getClipboardManager();

	void setControlFactory(ControlFactory cf);

	void setCursorManager(CursorManager cm);

	/**
	 * Set by the game frame showing the view; text fields copy and paste through it.
	 */
	void setClipboardManager(ClipboardManager cm);

	FontCache getFontCache();

	void setFontCache(FontCache fc);

	void		changeConstraintValue(String controlName, AttributeType type, Number value, String constraint);

	/**
	 * Scales the fonts by the given factor
	 *
	 * @param factor
	 */
	void setFontScaling(double factor);

	void 		setSpinningWheel(SpinningWheel sw);

	void 		hideSpinningWheel();

	void 		showSpinningWheel();

	void 		showSpinningWheelOnPoint(Point p, int delay);

	void 		setFadeBehavior(int behavior);

	int		getFadeBehavior();

}
