/*
 * Tracks which modal box is open (an alert, a yes/no question or a named dialog) through three
 * flags, and lets caller threads block on this object's monitor until it closes. Openers set a
 * flag, have the subclass build controls through the initialize hooks, then return or wait in a
 * wait loop; killDialog clears the flags, calls shutdownDialog and wakes waiters. Input arrives
 * through actionPerformed, matched by action string, and keyPressed/keyReleased, which map Enter
 * and Escape to subclass-supplied buttons. Alert and yes/no openers refuse while either is shown;
 * dialog refuses while any box is.
 */
package com.ralretia.views;

import com.ralretia.gamelib.GraphicContext;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.ui.controls.ButtonControl;
import com.ralretia.ui.controls.Control;
import com.ralretia.util.UIProperties;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DialogManager {
    
    private static Logger log = LoggerFactory.getLogger(DialogManager.class);
    
    protected    View                fView;
    protected    boolean             fAlert;
    protected    Vector<Control>     fAlertList;
    private Runnable fAlertCallback;
    protected    boolean             fYesno;
    /**
     * True only when "yesno.yes" closed the question; reset to false by each accepted blocking
     * yesno and by an interrupted wait.
     */
    protected    boolean             fYesnoResult;
    protected    Vector<Control>     fYesnoList;
    protected    String              fDialogID;
    protected    boolean             fDialog;
    protected	 boolean             fDialogResult;
    protected    Vector<Control>     fDialogList;
    
    /**
     * -1 means no ID; reset by actionPerformed and killDialog.
     */
    protected int fYesNoID = -1;

	private View.ConfirmationDialogCallback fYesNoCallback;
    
    public DialogManager(View view) {
        fView = view;
    }
    
    public boolean isDialogShown() {
        return fAlert || fYesno || fDialog;
    }

    public abstract boolean paint(int layer, GraphicContext g);
    
    public void consume(InputEvent event) {
    	if(event != null) {
    		event.consume();
    	}
    }
    
    public boolean isConsumed(InputEvent event) {
    	return event != null && event.isConsumed();
    }
    
    public void actionPerformed(Object source, String action, InputEvent event) {
        // Events already consumed elsewhere are ignored, as is everything while no box is shown.
        if (!isConsumed(event) && isDialogShown()) {
        	String ESCAPE_KEY = "back";
            // The alert is killed before its callback runs, so fAlert is already false and the
            // callback may open a new alert.
            if (fAlert && (action.equals("alert.ok") || action.equals(ESCAPE_KEY))) {
                fView.abortAnimation();
            	killDialog();
                fView.unAbortAnimation();
                consume(event);
                invokeCallback(fAlertCallback);
            }
            else if (fYesno && (action.equals("yesno.yes") || action.equals("yesno.no") || action.equals(ESCAPE_KEY))) {
                consume(event);
                fYesnoResult = action.equals("yesno.yes");
                this.invokeCallback(fYesnoResult);
                fYesNoID = -1;
            	killDialog();
            }
        }
    }

	/**
	 * Callback exceptions are logged and swallowed so they stay out of the input handler that
	 * closed the box.
	 */
	public void invokeCallback(Runnable callback) {
		if(callback != null) {
	    	try{
	    		callback.run();
	    	}catch(Exception ex){
	    		log.error("Alert exception",ex);
	    	}
	    }
	}

	public void invokeCallback(boolean yesnoResult) {
		if(fYesNoCallback != null) {
	    	try{
	    		fYesNoCallback.call(yesnoResult);
	    	}catch(Exception ex){
	    		log.error("Yesno exception",ex);
	    	}
	    }
		
	}
    
    /**
     * The casts need the subclass hooks to return ButtonControls; the press here and the release
     * in keyReleased together drive the button.
     */
    public void keyPressed(KeyEvent e) {
        if (!isConsumed(e) && isDialogShown()) {
            int keyCode = e.getKeyCode();
            if (keyCode == java.awt.event.KeyEvent.VK_ENTER) {
                Control c = getConfirmationButton();
                if (c != null) {
                    ButtonControl ok = (ButtonControl)c;
                    ok.buttonPress();
                    e.consume();
                }
            }
            else if (keyCode == java.awt.event.KeyEvent.VK_ESCAPE) {
                Control c = getCancellationButton();
                if (c != null) {
                    ButtonControl cancel = (ButtonControl)c;
                    cancel.buttonPress();
                    e.consume();
                }
            }
        }
    }
    
    public void keyReleased(KeyEvent e) {
        if (!isConsumed(e) && isDialogShown()) {
            int keyCode = e.getKeyCode();
            if (keyCode == java.awt.event.KeyEvent.VK_ENTER) {
                Control c = getConfirmationButton();
                if (c != null) {
                    ButtonControl ok = (ButtonControl)c;
                    ok.buttonUnpress(e);
                    e.consume();
                }                
            }
            else if (keyCode == java.awt.event.KeyEvent.VK_ESCAPE) {
                Control c = getCancellationButton();
                if (c != null) {
                    ButtonControl cancel = (ButtonControl)c;
                    // Unpressed only when getState() reports true; otherwise the release is left
                    // unconsumed.
                    if (cancel.getState()) {
                        cancel.buttonUnpress(e);
                        e.consume();
                    }
                }
            }
        }
    }
    
    protected abstract Control getConfirmationButton();
    
    protected abstract Control getCancellationButton();
    
    /**
     * The first exact name match wins; a null list or no match gives null.
     */
    protected Control getControlByName(String name, Iterable<Control> amongControls) {
        if (amongControls != null) {
            for (Control c: amongControls) {
                if (c.getName().equals(name))
                    return c;
            }
        }
        return null;
    }
    
    /**
     * With detach, a new thread does the waiting and true returns at once; otherwise the caller
     * blocks in waitDialog until killDialog clears fDialog.
     */
    public boolean dialog(final String title, boolean detach, UIProperties dialog, String dialogID) {
    	if (fAlert || fYesno || fDialog) {
            return false;
        }
        fDialog = true;
        fDialogID = dialogID;
        initializeDialog(title);
        
        
        if (detach) {
            new Thread(new Runnable() {
                public void run() {
                    DialogManager.this.waitDialog();
                }
            }).start();
            return true;
        }
        fDialogResult = waitDialog();
        return fDialogResult;
    }

    /**
     * fYesno is set before the controls are built, so handlers already treat the question as
     * shown; the result is what actionPerformed stored before killDialog woke the wait.
     */
    public boolean yesno(final String title, final String text) {
        if (fAlert || fYesno) return false;
        fYesno = true;
        fYesnoResult = false;
        initializeYesNoDialog(title, text);
        waitYesNoDialog();
        
        return fYesnoResult;
    }
    
    /**
     * E.g. alertmsg 7 reads "alert.title.7" and "alert.text.7", formats the text with array and
     * shows a non-blocking alert.
     */
    protected synchronized void internalAlert(int alertmsg, Object[] array, Runnable runnable) {
    	String title = fView.getStrings().getString("alert.title."+alertmsg);
        String message = fView.format(fView.getStrings().getString("alert.text."+alertmsg), array);
		alertNoWait(title, message,runnable);
	}

    /**
     * Never waits; while an alert or yes/no is shown the call is dropped and its callback never
     * runs.
     */
    public void alertNoWait(String title,String message, Runnable runnable) {
    	if (fAlert || fYesno) {
    		return;
    	}
    	fAlert = true;
    	fAlertCallback = runnable;
    	
    	System.out.println("ALERT ENGAGED");
    	initializeAlertDialog(title, message);
    }
    
    /**
     * With detach the question is asked on a new thread and this returns fYesnoResult as it stands
     * now, without waiting for the answer.
     */
    public boolean yesno(final String title, final String text, boolean detach, int yesnoID) {
    	fYesNoID = yesnoID;
        if (detach) {
            new Thread(new Runnable() {
                public void run() {
                    DialogManager.this.yesno(title, text);
                }
            }).start();
            return fYesnoResult;
        }
        return yesno(title, text);
    }
    
    /**
     * Always runs on a new thread; the answer reaches the callback through
     * invokeCallback(boolean). Ignored while an alert or yes/no is open.
     */
    public void yesno(final String title, final String text, final View.ConfirmationDialogCallback callback) {
    	if (fAlert || fYesno) {
    		return;
    	}
    	fYesNoCallback = callback;
    	new Thread(new Runnable() {
    		public void run() {
    			DialogManager.this.yesno(title, text);
    		}
    	}).start();
    }

    
    // Subclasses methods
    
    protected abstract void initializeDialog(String title);
    protected abstract void initializeYesNoDialog(String title, String text);    
    protected abstract void initializeAlertDialog(String title, String message);


    /**
     * The flag is rechecked after each wake-up, so only killDialog clearing fYesno ends the wait;
     * an interrupt ends it with a false answer.
     */
    public synchronized void waitYesNoDialog() {
        try {
            while (fYesno)
                this.wait();
        } catch (InterruptedException ie) {
            fYesnoResult = false;
        }
    }

    public synchronized boolean waitDialog() {
        try {
            while (fDialog)
                this.wait();
        } catch (InterruptedException ie) {
            fDialog = false;
        }
        	return fDialogResult;
    }
    
    /**
     * alertNoWait never calls this, so a caller that needs to block until the alert closes must.
     */
    public synchronized void waitAlert() {
        try {
            while (fAlert)
                this.wait();
        } catch (InterruptedException ie) {
            fAlert = false;
        }
    }
    
    /**
     * Clears all three flags, both IDs and the yes/no callback, and wakes every waiting thread.
     */
    public synchronized void killDialog() {
        // Holding this monitor throughout means woken threads resume only after all flags are
        // cleared and shutdownDialog has finished.
        fYesNoID = -1;
        fDialogID = null;
        if (fAlert) {
            fAlert = false;
        }
        if (fYesno) {
            fYesno = false;
            fYesNoCallback = null;
        }
        if (fDialog) {
            fDialog = false;
        }
        shutdownDialog();
        // notifyAll is needed because a dialog waiter and a yes/no waiter can be blocked at the
        // same time.
        this.notifyAll();
    }
    
    public abstract void shutdownDialog();
}
