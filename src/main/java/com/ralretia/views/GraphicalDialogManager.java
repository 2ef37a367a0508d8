/*
 * Builds dialog boxes from the View's property keys and tears them down again. loadDialog creates
 * a control for every key ending in a given suffix, places it on a layer, then attaches layout
 * constraints found under keys made of control name, attribute type and ".constrain"; the title
 * and message go into two named text controls. Enter and Escape buttons are looked up by fixed
 * names in the "dialogbox" group according to which box is open, and shutdownDialog removes that
 * group's controls.
 */
package com.ralretia.views;

import com.brunchboy.util.swing.relativelayout.AttributeType;
import com.ralretia.gamelib.GraphicContext;
import com.ralretia.ui.controls.Control;
import com.ralretia.ui.controls.TextControl;
import com.google.common.collect.Lists;

import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphicalDialogManager extends DialogManager {
	
	private static Logger log = LoggerFactory.getLogger(GraphicalDialogManager.class);
	
	public GraphicalDialogManager(View view) {
		super(view);
	}
	
	@Override
	protected void initializeDialog(String title) {
        // fDialogID is the key suffix here, which is why dialog sets it before calling this hook.
        loadDialog(fDialogID, View.LAYER_DIALOG);
        setTitle(title);
    }

    @Override
    protected void initializeYesNoDialog(String title, String text) {
        System.out.println("YESNO contruction of controls");
        loadDialog(".yesno_control", View.LAYER_YESNO);
        setTitle(title);
        setText(text);
    }

	private void setText(String text) {
		// The control must be a TextControl; when it is missing, an IllegalArgumentException
		// reaches whoever opened the box.
		TextControl control = (TextControl)fView.getControlByName("dialogBox.message");
		if (control==null) throw new IllegalArgumentException("Impossible to set text "+text+" for view "+fView.getClass().getSimpleName());
		control.setText(text);
	}
	
	private void setTitle(String title) {
		TextControl control = (TextControl)fView.getControlByName("dialogBox.title");
		if (control==null) throw new IllegalArgumentException("Impossible to set title "+title+" for view "+fView.getClass().getSimpleName());
		control.setText(title);
	}

    protected void loadDialog(String resourceType, int layer) {
    	// Holding the view's lock keeps the key scan and control additions together against other
    	// code locking the same view; constraints are applied in a second pass, after all matching
    	// controls exist.
    	synchronized (fView) {
    		log.debug("Loading dialog");
    		List<String> controlNames = Lists.newArrayList();
    		for (Enumeration e = fView.getProperties().getKeys(); e.hasMoreElements() ;) {
    			String key = (String)e.nextElement();
    			
    			if (key.endsWith(resourceType)) {
    				Control c = fView.createControl(key,resourceType);
    				if (c == null) {
    					continue;
    				}
    				c.setLayer(layer);
    				log.debug("Adding {}",c.getName());
    				fView.addControl(c);
    				controlNames.add(c.getName()); 
    			}
    		}
    		
    		
    		
    		for (String controlName : controlNames) {
    			for (Enumeration e = fView.getProperties().getKeys(); e.hasMoreElements() ;) {
    				String constrainKey = (String)e.nextElement();
    				// E.g. "dialogBox.title.T.constrain" gives controlConst "dialogBox.title.T",
    				// control "dialogBox.title" and type "T", which must name an AttributeType
    				// constant or valueOf throws; the equals check below drops keys that merely
    				// share the prefix, such as a longer control name.
    				if (constrainKey.startsWith(controlName)) {
    					if (constrainKey.endsWith(".constrain")) {
    						String controlConst, control, constraintType, constrain;
    						controlConst = constrainKey.substring(0, constrainKey.indexOf(".constrain"));
    						control = controlConst.substring(0,controlConst.lastIndexOf("."));
    						constraintType = controlConst.substring(controlConst.lastIndexOf(".")+1);
    						constrain = fView.getProperties().getString(constrainKey);
    						if (control.equals(controlName)) {
    							fView.addConstraint(control,AttributeType.valueOf(constraintType),constrain);
    						}
    					}
    				}
    			}
    		}
    		
    		
    		fView.invalidateLayout();
		}
    }
    
	@Override
    public void shutdownDialog() {
		synchronized (fView) {
			log.debug("shutdownDialog");
	        List<Control> controls = fView.getGroup("dialogbox");
	        for (Control control : controls){
	        	log.debug("Removing control {} and its constrains",control.getName());
	        	fView.removeControl(control);
	        }
	        controls = fView.getGroup("dialogbox");
	        fView.invalidateLayout();
		}
    }
	
    @Override
	protected void initializeAlertDialog(String title, String message) {
    	System.out.println("ALERT contruction of controls");
        loadDialog(".alert_control", View.LAYER_ALERT);
        setTitle(title);
        setText(message);
	}
	
    @Override
	protected Control getConfirmationButton() {
        List<Control> controls = fView.getGroup("dialogbox");
        // A named dialog gets the empty name, which matches no control unless one is named "", so
        // Enter does nothing for it.
        String name = "";
        if (fAlert)
            name = "dialogBox.centered.textbutton";
        else if (fYesno)
            name = "dialogBox.right.textbutton";
        
        return getControlByName(name, controls);
	}
	
    @Override
	protected Control getCancellationButton() {
        List<Control> controls = fView.getGroup("dialogbox");
        String name = "";
        // For an alert Enter and Escape both reach the centered button; for a yes/no the right
        // button confirms and the left cancels.
        if (fAlert)
            name = "dialogBox.centered.textbutton";
        else if (fYesno)
            name = "dialogBox.left.textbutton";
        
        return getControlByName(name, controls);
	}

	@Override
	public boolean paint(int layer, GraphicContext g) {
		return false;
	}

}
