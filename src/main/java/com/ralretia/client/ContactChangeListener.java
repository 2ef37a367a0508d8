/*
 * Callback given the whole current contact list whenever it changes.
 */
package com.ralretia.client;

import com.ralretia.game.ContactList;

public interface ContactChangeListener {

    public void contactChanged(ContactList l);
}
