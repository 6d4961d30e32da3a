/*
 * Builds alert dialogs that always use the Dialog_Alert style, passing it to the platform builder
 * as the dialog theme.
 */
package com.pelmemex.shopalerts.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.pelmemex.shopalerts.R;

/**
 * Custom AlertDialog.Builder that enforces default styling
 */
public class ThemedAlertDialogBuilder extends AlertDialog.Builder {
    public ThemedAlertDialogBuilder(Context context) {
        super(context, R.style.Dialog_Alert);
    }

    @Override
    public AlertDialog create() {
        return super.create();
    }
}
