/*
 * Empty event class whose posting marks the game activity's onResume.
 */
package com.zf3.core.events;

public class GameActivityOnResumeCalled {
}
