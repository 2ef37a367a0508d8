/*
 * Counts GL work (draw calls, shader and texture switches, batch flushes and summed batch lengths)
 * through inc methods called by the renderer. newFrame advances a frame counter. Once more than
 * PRINT_EVERY_FRAMES frames have passed since the last report, print logs per-frame averages and
 * clears the work counters.
 */
package com.ralretia.gamelib.jogl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GLStatistics {

    private static Logger log = LoggerFactory.getLogger(GLStatistics.class);

    private static final int PRINT_EVERY_FRAMES = 120;

    private int draw;
    private int shaderChange;
    private int textureChange;
    private int lastFramePrinted;
    private int frame;
    private int batchFlushed;
    private int batchLength;
    private int drawingBatchFlushed;

    public void incDraw() {
        draw++;
    }

    public void incShaderChange() {
        shaderChange++;
    }

    public void incTextureChange() {
        textureChange++;
    }

    public void incBatchFlush() {
        batchFlushed++;
    }

    public void incDrawingBatchFlush() {
        drawingBatchFlushed++;
    }

    public void incBatchLength(int size) {
        batchLength += size;
    }

    /**
     * Only the work counters are cleared; frame and lastFramePrinted keep counting so the print
     * interval holds.
     */
    public void reset() {
        batchLength = 0;
        drawingBatchFlushed = 0;
        batchFlushed = 0;
        textureChange = 0;
        shaderChange = 0;
        draw = 0;
    }

    public void newFrame() {
        frame++;
    }

    public void print() {
        // Each total is divided by PRINT_EVERY_FRAMES with integer division: 2400 draws give 20,
        // and 100 shader changes give 0.
        if(frame - lastFramePrinted > PRINT_EVERY_FRAMES) {
            log.debug("###### Frame Stats - draw {} / shader {} / texture " + (textureChange / PRINT_EVERY_FRAMES) + " / batch " + (batchFlushed / PRINT_EVERY_FRAMES) + " / bDrawed " + (drawingBatchFlushed / PRINT_EVERY_FRAMES) + " / bLength " + (batchLength / PRINT_EVERY_FRAMES), draw/PRINT_EVERY_FRAMES, shaderChange/PRINT_EVERY_FRAMES);
            lastFramePrinted = frame;
            reset();
        }
    }

    /**
     * Counts since the last reset, not per-frame averages.
     */
    public int getDraw() {
        return draw;
    }

    public int getShaderChange() {
        return shaderChange;
    }

    public int getTextureChange() {
        return textureChange;
    }

}
