/*
 * Represents an image placed by its hot spot, with a bounds rectangle kept in step with its
 * position. moveTo sets the position directly, while next adds the velocity stored by translate;
 * both save the previous position first. display draws the image opaque or translucent according
 * to alpha.
 */
package com.ralretia.applet;

import com.ralretia.gamelib.Pixmap;
import com.ralretia.gamelib.Rectangle;
import com.ralretia.views.GraphicDevice;
import com.ralretia.views.View;

public class Sprite
{
   public Sprite(View view, Pixmap img, int hotx, int hoty)
   {
      fView = view;
      fImage = img;
      fWidth  = img.getWidth (null);
      fHeight = img.getHeight(null);
      fHotX = hotx; fHotY = hoty;
      // Bounds start at the negated hot spot; for example, hotx=8 and hoty=4 on a 16x16 image give
      // a rectangle at (-8,-4).
      fBounds = new Rectangle(-fHotX, -fHotY, fWidth, fHeight);
   }
   public void release() {
   }
   public boolean isVisible()
   {
      return fVisible;
   }
   public void setVisible(boolean visible)
   {
      fVisible = visible;
   }
   public void display(GraphicDevice g,int display)
   {
      // Draws whenever display is nonzero, and also on the first call even when display is zero.
      if ((display != 0) || (!fPaintedOnce))
      {
         if (fAlpha!=1)
            g.drawTranslucent(fImage, (int)fX - fHotX, (int)fY - fHotY,fAlpha);
         else
            g.drawImage(fImage, (int)fX - fHotX, (int)fY - fHotY);
        fPaintedOnce = true;
      }
   }
   public void getBackground(GraphicDevice g) {
   }
   public Rectangle getBounds()
   {
      return fBounds;
   }
   public void moveTo(int x,int y)
   {
      fOldX = fX; fOldY = fY;
      fX = x; fY = y;
      fBounds.x = (int)fX - fHotX;
      fBounds.y = (int)fY - fHotY;
   }
   public void translate(float dx,float dy)
   {
      fDX = dx; fDY = dy;
   }
   public void next()
   {
      fOldX = fX; fOldY = fY;
      // For example, fX=10 with fDX=2.5 gives 12.5, and the cast below truncates it, so bounds x
      // becomes 12 minus fHotX.
      fX += fDX; fY += fDY;
      fBounds.x = (int)fX - fHotX;
      fBounds.y = (int)fY - fHotY;
   }
   public void setAlpha(float alpha) {
      fAlpha=alpha;
   }
   protected float fAlpha = 1f;
   protected final Pixmap fImage;
   protected final int fWidth, fHeight;
   protected boolean fVisible = true;
   protected final int fHotX, fHotY;
   protected float fX, fY, fDX, fDY, fOldX, fOldY;
   protected final Rectangle fBounds;
   protected final View fView;
   protected boolean fPaintedOnce;
   private int fCopyX, fCopyY;
}
