package com.ralretia.views;

import com.ralretia.gamelib.Point;
import com.ralretia.gamelib.event.MouseEvent;

/**
 * This interface must be implemented when using one of the view DragAndDrop
 * system.
 */
public interface DADTrackAction
{
  /**
   * Called on MouseDown before any dragging start
   */
  public Point precisionOffset( MouseEvent event );
  
  /**
   * Called on every frame display
   * @param event MouseEvent trigerring the frame display
   * @param start The adjusted mouse down position (point clicked minus precisionOffset)
   * @param old   The previous adjusted mouse position (point clicked minus precisionOffset)
   * @param now   The adjusted mouse position (point clicked minus precisionOffset)
   */
  public void display( GraphicDevice screen, MouseEvent event, Point start, Point old, Point now, int index, boolean canDrop );
  
  /**
   * Called when Drag&Drop is ending
   */
  public void release();
  
  /**
   * Called on every frame display
   * @param event MouseEvent trigerring the frame display
   * @param start The adjusted mouse down position (point clicked minus precisionOffset)
   * @param old   The previous adjusted mouse position (point clicked minus precisionOffset)
   * @param now   The adjusted mouse position (point clicked minus precisionOffset)
   */
  public void drag( MouseEvent event, Point start, Point old, Point now )  ;
}
