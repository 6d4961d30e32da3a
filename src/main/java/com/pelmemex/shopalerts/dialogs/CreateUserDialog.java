package com.pelmemex.shopalerts.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;

/**
 * Asks a user who has no first name yet for one before they post, saves it on the server and in
 * SharedData.user, then tells the caller. Cancelling, an empty name or a failed save end in
 * onFailure.
 */
public class CreateUserDialog {
    public interface Callback {
        public void onSuccess();
        public void onFailure();
    }

    public static void show(Context context, final Callback callback) {
        final EditText etName = new EditText(context);
        etName.setHint("First name");
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        // Padding is 12 dp on every side, converted to pixels for the screen's density.
        etName.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));

        new ThemedAlertDialogBuilder(context)
                .setTitle("What's your first name?")
                .setMessage("It is shown with what you post.")
                .setView(etName)
                .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so one made only of spaces counts as empty.
                        final String name = etName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            // The dialog has already closed on SAVE, so an empty name is reported
                            // as a failure instead of asking again.
                            callback.onFailure();
                            return;
                        }
                        new HttpClient().get("update_settings")
                                .addParam("user_id", User.sharedUser().getUserId())
                                .addParam("first_name", name)
                                .execute(new HttpClient.SuccessCallback() {
                                    @Override
                                    public void onFailure(HttpClient.Result result) {
                                        callback.onFailure();
                                    }

                                    @Override
                                    public void onSuccess(HttpClient.Result result) {
                                        // Stored locally only after the server accepts the name;
                                        // on failure SharedData is left unchanged.
                                        SharedData.getInstance().user.firstName = name;
                                        callback.onSuccess();
                                    }
                                });
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel(), not dismiss(), so the cancel listener reports the failure.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Also reached by the back key or a tap outside, not only by CANCEL.
                        callback.onFailure();
                    }
                })
                .show();
    }
}
