/*
 * Shows a dialog that the user can't cancel, with a title, a plain or HTML message, an OK button
 * and an optional "don't show again" check box, and reports what the user does through listeners.
 * show() inflates the layout, fills in the message, attaches CheckedListener to the check box and
 * ClickListener to the button. Those call back into notifyDontShowAgain and fireYesNo, which pass
 * the event on to the DontShowListener and OkListener if they are set. Both listener fields are
 * read only when a callback fires, so setDontShowListener works before or after show().
 */
package com.mivoria.rant.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivoria.rant.R;

public class OkDialog {
    private Context context;
    private String message;
    private String title;
    private String tag = "OkDialog";

    private boolean dontShowEnabled;
    private boolean htmlMessage;

    private DontShowListener dontShowListener;
    private OkListener yesNoListener;

    public OkDialog(Context context, String title, String message, boolean dontShowEnabled, boolean htmlMessage) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.dontShowEnabled = dontShowEnabled;
        this.htmlMessage = htmlMessage;
    }

    /**
     * Does nothing when no DontShowListener has been set.
     */
    void notifyDontShowAgain(boolean dontShowAgain) {
        Log.d(tag, "doDontShowAgain(boolean b)");
        if (dontShowListener != null) {
            dontShowListener.onDontShowAgainChanged(dontShowAgain);
        }
    }

    /**
     * With no OkListener set, pressing OK only closes the dialog.
     */
    final void fireYesNo() {
        Log.d(tag, "doFireYesNo(int whichButton)");
        if (yesNoListener != null) {
            yesNoListener.onOk();
        }
    }

    public void show() {
        // Get XML based UI elements
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_ok, null);
        TextView tv = (TextView) v.findViewById(R.id.tvOkDialogMessage);
        CheckBox chk = (CheckBox) v.findViewById(R.id.chkOkDialogDontShowAgain);
        if (htmlMessage) {
            tv.setText(Html.fromHtml(message));
        } else {
            tv.setText(message);
        }
        // The check box is cleared before its listener is attached, so this reset never reaches
        // the DontShowListener.
        chk.setChecked(false);

        if (dontShowEnabled) {
            chk.setVisibility(View.VISIBLE);
            chk.setOnCheckedChangeListener(new CheckedListener(this));
        } else {
            chk.setVisibility(View.GONE);
        }

        // setCancelable(false) means the back key and outside touches can't close the dialog. The
        // null button listener is replaced after show().
        dialog.setTitle(title)
            .setCancelable(false)
            .setView(v)
            .setPositiveButton(context.getString(android.R.string.ok), null);
        AlertDialog dlg = dialog.create();
        dlg.show();
        // The button is read only after show(). Setting its click listener directly replaces the
        // builder's default handling, so ClickListener has to close the dialog itself.
        Button dlgButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        dlgButton.setOnClickListener(new ClickListener(this, dlg));
    }

    public void setDontShowListener(DontShowListener dontShowListener) {
        this.dontShowListener = dontShowListener;
    }
}
