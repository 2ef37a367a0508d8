/*
 * Queues animation clips and advances them one frame per render call, across two lists created at
 * construction and reached through a single shared instance. Callers register clips under the
 * engine lock and may block on the clip's own monitor until it finishes. The render path, stop,
 * shutdown and setView mark clips finished and call notifyAll to wake those waiters. Index 0 holds
 * exclusive clips, of which only the head plays each frame; index 1 holds clips that all play
 * every frame.
 */
package com.ralretia.gamelib;

import com.ralretia.ui.animations.Animation;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The AnimationEngine receives queues of Animation objects to be rendered on the screen. Each
 * call to renderAnimationFrame advances the enqueued animations by one frame.
 */
public class AnimationEngine
{
    /*===========================================================================================*/
    /* CONSTANTS */
    /*===========================================================================================*/

    private static final Logger log = LoggerFactory.getLogger(AnimationEngine.class);

    /**
     * Number of queues: index 0 for exclusive clips, index 1 for the rest, as chosen in register.
     */
    private static final int QUEUESIZE = 2;

    /*===========================================================================================*/
    /* MEMBERS */
    /*===========================================================================================*/

    private final List<List<Animation>> fAnimationQueues = new ArrayList<List<Animation>>(QUEUESIZE);

    private static final AnimationEngine fInstance = new AnimationEngine();

    /**
     * Time of the previous rendered frame in milliseconds; zero means no frame has run yet.
     */
    private long fLastRun;

    private View view;

    private Game game;

    private boolean paused;

    /*===========================================================================================*/
    /* SINGLETON AUTHORITY */
    /*===========================================================================================*/

    private AnimationEngine()
    {
        // Both queues must exist before any call, since register and render index them directly
        // with get(0) and get(1).
        for (int i = 0; i < QUEUESIZE; i++)
        {
            fAnimationQueues.add(new ArrayList<Animation>());
        }

    }

    public static AnimationEngine getInstance()
    {
        return fInstance;
    }

    /*===========================================================================================*/
    /* INTERFACE */
    /*===========================================================================================*/

    /**
     * @param clip     The clip to enqueue on the animation. The animation will be played when
     *                 possible.
     * @param nbframes The number of frames to play in the animation.
     * @param wait     True to wait for the animation to end, false to leave at once.
     */
    public void register(Animation clip, int nbframes, View view, boolean exclusive, boolean wait) throws InterruptedException
    {
        synchronized (this)
        {
            log.debug("Queueing {} in {}", clip, wait);

            clip.setNbFrame(nbframes);
            // With exclusive true the clip goes to list 0, where it waits behind earlier exclusive
            // clips; otherwise it joins list 1 and plays alongside the others.
            fAnimationQueues.get((exclusive ? 0 : 1)).add(clip);

        }

        // The engine lock is released before waiting, so rendering can still reach this clip and
        // finish it; waiting inside the engine lock would keep the render path from ever
        // signalling.
        if (wait)
        {
            try
            {

                synchronized (clip)
                {

                    // The loop rechecks finished() after each wake, so a notify that arrives
                    // before the clip is done only sends the caller back to waiting.
                    while (!clip.finished())
                    {
                        log.debug("Waiting {} to finish", clip);
                        clip.wait();
                        log.debug("End wait {}, finished? {}", clip, clip.finished());
                    }
                    log.debug("Clip is finished {}", clip);
                }
            }
            catch (InterruptedException ie)
            {
                log.debug("Interrupted Exception for {}", clip);
                // An interrupted caller withdraws its clip so it is not rendered later, then
                // rethrows the interrupt. The removal takes the engine lock the render path walks
                // the queues under.
                synchronized (this)
                {
                    fAnimationQueues.get((exclusive ? 0 : 1)).remove(clip);
                }
                throw ie;
            }

        }

    }

    public synchronized void stop(Animation clip)
    {
        log.debug("Stopping {}", clip);
        // The clip is removed from both queues because stop is not told which queue it was
        // registered in.
        for (int i = 0; i < fAnimationQueues.size(); i++)
        {
            fAnimationQueues.get(i).remove(clip);
        }
        log.debug("clip {} removed", clip);

        synchronized (clip)
        {
            log.debug("finishing {}", clip);
            // Waiters blocked in register see finished() true after this notify and return.
            clip.setFinished();
            log.debug("notifying all {}", clip);

            clip.notifyAll();
        }

    }

    public synchronized void shutdown()
    {
        for (List<Animation> animations : fAnimationQueues)
        {
            // stop removes each clip from this same list, so iterating the live list would fail; a
            // copy is walked instead.
            List<Animation> copy = Lists.newArrayList(animations);
            for (Animation animation : copy)
            {
                stop(animation);
            }
        }
    }

    public synchronized void renderAnimationFrame(GraphicContext graph, View view)
    {
        if (view.animate())
        {
            GraphicDevice device = new EnhancedGraphicDevice(graph, view, false);

            long now = System.currentTimeMillis();
            // On the very first frame the previous time is set to the current time, so diff starts
            // near zero rather than the whole epoch.
            if (fLastRun == 0)
            {
                fLastRun = System.currentTimeMillis();
            }

            // Elapsed milliseconds since the last frame, e.g. now 1040 and fLastRun 1000 give diff
            // 40; it is only logged here.
            int diff = (int) (now - fLastRun);

            if (log.isTraceEnabled())
            {
                log.trace("AnimationInstance.renderAnimationFrame(): timediff {}", diff);
            }

            // Only the head of the exclusive queue is advanced, so exclusive clips play one after
            // another, each starting once the one before it is removed.
            Iterator<Animation> iterator = fAnimationQueues.get(0).iterator();
            if (iterator.hasNext())
            {
                renderFrame(device, view, iterator);

            }

            iterator = fAnimationQueues.get(1).iterator();

            // Every non-exclusive clip advances one step per frame.
            while (iterator.hasNext())
            {
                renderFrame(device, view, iterator);
            }

            // Stored after both queues are rendered, so the next diff covers the whole interval
            // between frames.
            fLastRun = now;

            if (log.isTraceEnabled())
            {
                log.trace("AnimationEngine.renderAnimationFrame():  end frame");
            }
        }
    }

    /**
     * Must be called with the engine lock held and a fresh iterator positioned before the clip, as
     * renderAnimationFrame does, because it may remove the clip through the iterator.
     */
    public void renderFrame(GraphicDevice device, View view, Iterator<Animation> iterator)
    {
        Animation clip = iterator.next();
        try
        {

            if (log.isTraceEnabled())
            {
                log.trace("playing: {}", clip);
            }

            // A clip's first call only prepares it and sets frame 0; drawing starts on the next
            // call.
            if (clip.neverPlayed())
            {

                clip.prepare(device, clip.getNbFrame());
                if (log.isTraceEnabled())
                {
                    log.trace("preparing: {} for frame: {}", clip, clip.getNbFrame());
                }
                clip.setPlayed();
                clip.setFrame(0);

            }
            else
            {
                // Draw the next frame of the animation
                clip.display(device, clip.getFrame(), 0);
                if (log.isTraceEnabled())
                {
                    log.trace("displaying: {}", clip);
                }
                // Each frame is drawn twice, with the third argument 0 and then 1, before the
                // counter moves on.
                clip.display(device, clip.getFrame(), 1);

                int frame = clip.getFrame();
                frame++;
                clip.setFrame(frame);
                // A clip ends when nextFrame returns false or the view reports the animation
                // aborted; e.g. at frame 4 a false result ends it after frames 0 to 3 were shown.
                if (!clip.nextFrame(device, frame) || view.animationAborted())
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("clip {} finished normally", clip);
                    }
                    // done with animation
                    clip.end(device);
                    // Removed through the iterator so the enclosing loop over the queue stays
                    // valid.
                    iterator.remove();
                    synchronized (clip)
                    {
                        log.debug("clip {} setfinished", clip);
                        try
                        {
                            clip.setFinished();
                        }
                        catch (Exception ignored)
                        {

                        }
                        log.debug("clip {} notifyAll", clip);
                        clip.notifyAll();
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error("Crash in animation: {}", e);
            // A clip that throws is dropped and marked finished like a normal end, so it is not
            // retried and register callers are released.
            iterator.remove();
            synchronized (clip)
            {
                try
                {
                    clip.setFinished();
                }
                catch (Exception ignored)
                {

                }
                clip.notifyAll();
            }
        }
    }

    /*===========================================================================================*/
    /* MAIN TEST */
    /*===========================================================================================*/

    public static void main(String[] args) throws Exception
    {

    }

    public View getView()
    {
        return view;
    }

    public synchronized void setView(View view)
    {

        log.debug("setting view {}", view);

        // terminate all animations
        for (int i = 0; i < fAnimationQueues.size(); i++)
        {
            // All queued clips are finished and their waiters woken before the queues are cleared,
            // so no caller in register stays blocked on a clip that will never render.
            for (Animation a : fAnimationQueues.get(i))
            {

                synchronized (a)
                {
                    log.debug("clip {} set finished", a);
                    a.setFinished();
                    log.debug("clip {} notify", a);

                    a.notifyAll();
                }
            }
        }
        // reset all animation queues
        for (int i = 0; i < fAnimationQueues.size(); i++)
        {
            fAnimationQueues.get(i).clear();
        }

        // The stored view is set only after the old clips are gone; rendering itself uses the view
        // passed to renderAnimationFrame.
        this.view = view;
    }


    public Game getGame()
    {
        return game;
    }

    public void setGame(Game game)
    {
        this.game = game;
    }

    public boolean isPaused()
    {
        return paused;
    }

    /**
     * Only stores the flag; the render path shown here does not read it.
     */
    public void setPaused(boolean paused)
    {
        log.debug("pausing {}", paused);

        this.paused = paused;
    }
}
