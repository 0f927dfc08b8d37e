/*
 * Callback run when the OK button of an OkDialog is pressed, just before the dialog closes.
 */
package com.mivoria.rant.dialog;

public interface OkListener {
    void onOk();
}
