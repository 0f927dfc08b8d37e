/*
 * Handles a press of the OK button by calling fireYesNo on the owning OkDialog first and then
 * closing the dialog it was given.
 */
package com.mivoria.rant.dialog;

import android.app.AlertDialog;
import android.view.View;

class ClickListener implements View.OnClickListener {
    final OkDialog owner;
    final AlertDialog dialog;

    ClickListener(OkDialog owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.fireYesNo();
        dialog.dismiss();
    }
}
