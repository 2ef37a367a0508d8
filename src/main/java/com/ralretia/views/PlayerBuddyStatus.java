/*
 * Lists the three buddy states a player's list cell can be drawn with.
 */
package com.ralretia.views;

/**
 * A player's place in the user's contact lists, shown by PlayerBuddyStatusCellRenderer.
 */
public enum PlayerBuddyStatus {
	NONE, BUDDY, IGNORED
}
