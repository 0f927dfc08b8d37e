/*
 * Passes each toggle of the dialog's check box to its OkDialog's notifyDontShowAgain, along with
 * the new checked state.
 */
package com.mivoria.rant.dialog;

import android.widget.CompoundButton;

class CheckedListener implements CompoundButton.OnCheckedChangeListener {
    final OkDialog owner;

    CheckedListener(OkDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        owner.notifyDontShowAgain(isChecked);
    }
}
