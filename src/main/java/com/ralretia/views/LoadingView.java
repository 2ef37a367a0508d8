/*
 * A loading screen that reads its UI and message definitions under the "loading" name and receives
 * stream progress callbacks, passing each value and max pair to the control named "progressbar".
 */
package com.ralretia.views;

import com.ralretia.gamelib.Dimension;
import com.ralretia.gamelib.event.InputEvent;
import com.ralretia.ui.controls.ProgressBar;
import com.ralretia.util.Log;
import com.ralretia.util.ProgressInputStream;

public class LoadingView extends AbstractView implements ProgressInputStream.ProgressCallback {

    protected Thread fDragOverThread;
    protected SleepTimer fTimer;

    public LoadingView() {
        super(1,1);
    }

    public LoadingView(Dimension viewSize) {
        super(viewSize.width, viewSize.height);
    }

    /**
     * The font scale ratio is ignored, so every scale gets the same "loading" file.
     */
    public String getUIFile(double fontScaleRatio) {
        return getUIFile("loading");
    }

    public String getMessageFile(double fontScaleRatio) {
        return getMessageFile("loading");
    }

    /**
     * The loading screen's own alerts (login failures) close through the dialog manager.
     */
    public void actionPerformed(Object source, String command, InputEvent actionEvent) {
        super.actionPerformed(source, command, actionEvent);
    }

    /**
     * The null check means that callbacks arriving while no control named "progressbar" exists
     * only log.
     */
    public synchronized void update(int value, int max) {
        Log.logDebug("Loading View: "+value+" / "+max);
        ProgressBar pg = (ProgressBar) getControlByName("progressbar");
        if (pg!=null)
            pg.update(value, max);
    }
}
