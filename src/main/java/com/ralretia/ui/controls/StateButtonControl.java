/*
 * A ButtonControl whose pressed flag toggles and stays that way, used as an on/off switch. Each
 * press registers a new StateButtonMouseAction, which records the flag at that moment. The action
 * flips the flag on press, shows the flipped or original state while the pointer stays in or
 * leaves the zone during a drag, and fires the action when done if fStatus is set.
 */
package com.ralretia.ui.controls;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.util.UIProperties;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class StateButtonControl extends ButtonControl
{

    public StateButtonControl(View father, String name, UIProperties ui, UIProperties text)
    {
        super(father, name, ui, text);
    }

    @Override
    public String getType()
    {
        return "statebutton";
    }

    @Override
    public boolean mousePressed(MouseEvent e)
    {
        return fView.registerMouseAction(new StateButtonMouseAction(), e);
    }

    private class StateButtonMouseAction extends ButtonControl.ButtonMouseAction
    {
    	
    	/**
    	 * The flag as it was before this press, so a drag can show either the original or the
    	 * toggled state.
    	 */
    	private boolean fOriginalPressed;

        private StateButtonMouseAction()
        {
        	fOriginalPressed = fPressed;
        }

        @Override
        public boolean begin(MouseEvent e, Point p)
        {
            if (fZone.contains(p))
            {
                // The press is still taken when fStatus is not set, but the flag does not change.
                if (fStatus)
                {
                    fPressed = !fPressed;
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean drag(MouseEvent e, Point first, Point old, Point cur)
        {
            if (fStatus)
            {
            	// Only gestures that began inside the zone change the flag. Moving out shows the
            	// original state, and moving back in shows the toggled one.
            	if (fZone.contains(first)) {
            		if (!fZone.contains(cur)) {
            			fPressed = fOriginalPressed;
            		} 
            		else
            		{
            			fPressed = !fOriginalPressed;
            		}
            	}
            	return true;
            }
            return false;
        }

        @Override
        public boolean end(MouseEvent e, Point p)
        {
            if (fZone.contains(p))
            {
                return true;
            }
            return false;
        }

        @Override
        public void done(MouseEvent e)
        {
            if (fStatus)
                fView.actionPerformed(fOriginator, fAction, e);

        }

        @Override
        public void display(GraphicDevice g, MouseEvent e, Point first, Point old, Point cur, int display)
        {
            // Only a display value of 1 repaints the button.
            if (display == 1)
                StateButtonControl.this.paint(g.getGraphics());
        }
    }
    
    @Override
    public String toString() {
    	// Gives for example "StateButtonControl[name ON:zone]", with ON or OFF from getState().
    	return getClass().getSimpleName()+"["+fName+(getState()?" ON":" OFF")+":"+fZone+"]";
    }

}
