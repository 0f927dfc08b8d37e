/*
 * Callback given the check box's new state each time the user toggles it.
 */
package com.mivoria.rant.dialog;

public interface DontShowListener {
    void onDontShowAgainChanged(boolean dontShowAgain);
}
