/*
 * Cursor manager whose set, hide and show do nothing.
 */
package com.ralretia.views;

public class DummyCursorManager implements CursorManager {
    @Override
    public void set(int cursor) {   }
    @Override
    public void hide() {    }
    @Override
    public void show() {    }
}
