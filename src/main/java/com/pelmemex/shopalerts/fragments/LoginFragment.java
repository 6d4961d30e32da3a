/*
 * Shows a login form and a password-reset link, sends each to the server through ApiRequest and
 * reports the outcome in themed dialogs. newInstance stores the caller's view source in the
 * arguments, onCreate copies it into viewSource, and login attaches it to the login analytics
 * event. onCreateView binds the annotated view fields, wires the button to login, and wires the
 * link to a dialog that feeds requestPasswordReset. login validates the email and disables the
 * button while its request is in flight; both callbacks enable it again, and showErrorDialog
 * renders every server outcome, successes included.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.AnalyticsTracker;
import com.pelmemex.shopalerts.networking.ApiRequest;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.TabStyle;
import com.pelmemex.shopalerts.views.CustomFontTextView;

import java.util.HashMap;

import okhttp3.MultipartBody;

/**
 * Fragment that handles user login and password reset requests.
 */
public class LoginFragment extends Fragment {


    /**
     * The fragment must be built here, because onCreate reads the "arg_view_source" argument
     * without checking that arguments exist.
     */
    public static LoginFragment newInstance(String viewSource) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("arg_view_source", viewSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewSource = getArguments().getString("arg_view_source");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_login, container, false);
        // Fills the four @BindView fields from root; the listeners below and login rely on them
        // being set.
        ButterKnife.bind(this, root);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
  
        // Span builder for the reset link. The dialog code below declares its own builder with the
        // same name, which shadows this one only inside onClick.
        CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();
        ClickableSpan clickablePasswordReset = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Create an alert dialog to ask for the user email 
                ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(getActivity()); 
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dlgRoot = inflater.inflate(R.layout.reset_password_dialog_template, null);
                // Final so the OK listener can read the typed address when the button is pressed.
                final EditText etResetEmail = (EditText)dlgRoot.findViewById(R.id.etResetEmail);
                builder.setView(dlgRoot);
                // Add the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        String email = etResetEmail.getText().toString().trim();
                        requestPasswordReset(email);                        
                    }
                })
                .setNegativeButton("CANCEL", null);
                builder.show();
                AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.RESET_PASSWORD_CLICKED);
            }
        };
        builder.append("Oops, ");
        builder.append("I forgot my password ", clickablePasswordReset);
        builder.append(":-(");
        tvPasswordReset.setText(builder);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpan.
        tvPasswordReset.setMovementMethod(LinkMovementMethod.getInstance());
        return root;
    }

    public void login() {
        // An invalid email stops here, so no progress dialog, no request and no analytics event
        // follow.
        if (!validateEmail()) {
            onLoginFailed();
            return;
        }
        // Disabled so repeated taps cannot queue a second login; each callback below enables it
        // again.
        mLoginBtn.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Authenticating...");
        progressDialog.show();
    
        // The email is trimmed, but the password is kept exactly as typed, so leading or trailing
        // spaces count as part of it.
        final String email = mIlEmail.getEditText().getText().toString().trim();
        final String password = mIlPassword.getEditText().getText().toString();
        // Both credentials go in a multipart form body, while the current user id travels as a
        // separate request parameter.
        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        ApiRequest.addFormField(requestBody, "email", email);
        ApiRequest.addFormField(requestBody, "password", password);
        ApiRequest apiRequest = new ApiRequest()
                .addParam("user_id", User.sharedUser().getUserId())
                .post("login", requestBody.build());
        apiRequest.enqueue(new ApiRequest.ApiCallback() {
            @Override
            public void onFailure(ApiRequest.ApiResponse response) {
                Log.d(TAG, "create account request failed");
                // Both callbacks close the progress dialog before showing any result.
                progressDialog.dismiss();
                showErrorDialog("Failed to login:", "Please try again later");
                mLoginBtn.setEnabled(true);
            }

            @Override
            public void onSuccess(ApiRequest.ApiResponse response) {
                progressDialog.dismiss();
                SAPI.SapiAccountResponse resp = SAPI.SapiAccountResponse.parseFrom(response.getBody());
                if (resp.success) {
                    Log.v(TAG, "Login account success -- user_id: " + resp.userId);
                    // On success the user id and session data are handed to User. On
                    // failure the server's error message is shown instead.
                    User.sharedUser().login(resp.userId.toString(), resp.sessionToken);
                } else {
                    Log.v(TAG, "Login Failed -- " + resp.errorMessage);
                    showErrorDialog("Failed to login:", resp.errorMessage);
                }
                // Runs on both branches, so the button is usable again whether the server accepted
                // or rejected the credentials.
                mLoginBtn.setEnabled(true);
            }
        });
        // Logged once per validated attempt, right after the request is queued and before its
        // answer arrives.
        HashMap<String, String> params = new HashMap<>();
        params.put("view_source", viewSource);
        AnalyticsTracker.logEvent(SAPI.AnalyticsEvent.LOG_IN_CLICKED, params);
    }

    /**
     * Builds a dialog whose message is the optional title, a blank line, then the message, all in
     * the dialog typeface. For example, ("Failed to login:", "Bad password") gives "Failed to
     * login:\n\nBad password\n".
     */
    private void showErrorDialog(String msgTitle, String msg) {
        // An answer that comes after the user left the screen has no activity to show it in.
        if (getActivity() == null) {
            return;
        }
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder(getActivity());
        CustomSpannableStringBuilder spannableMsgBuilder = new CustomSpannableStringBuilder();
        // A null or empty title is left out entirely. The reset success notice relies on this to
        // show only its text.
        if (!TextUtils.isEmpty(msgTitle)) {
            spannableMsgBuilder.append(msgTitle + "\n\n", new CustomTypefaceSpan("", TabStyle.dialogTypeface));
        }
        spannableMsgBuilder.append(msg + "\n", new CustomTypefaceSpan("", TabStyle.dialogTypeface));
        builder.setMessage(spannableMsgBuilder).setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * login calls this when validateEmail fails, before the button has been disabled, so
     * setEnabled leaves it enabled.
     */
    public void onLoginFailed() {
        Toast.makeText(getActivity(), "Login failed", Toast.LENGTH_LONG).show();
        mLoginBtn.setEnabled(true);
    }

    /**
     * Rejects an empty field or one that Patterns.EMAIL_ADDRESS does not fully match, such as
     * "user@". A valid entry clears any earlier error, so a stale message does not stay under the
     * field.
     */
    public boolean validateEmail() {
        boolean valid = true;
        String email = mIlEmail.getEditText().getText().toString().trim();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mIlEmail.setError("Enter a valid email address");
            valid = false;
        } else {
            mIlEmail.setError(null);
        }
        return valid;
    }

    /**
     * Queues a forgot_password request with the email as a parameter. No progress dialog is shown,
     * and the login button is not touched.
     */
    private void requestPasswordReset(String email) {
      Log.d(TAG, "Reset passwprd " + email);
      new ApiRequest()
          .setPath("forgot_password")
          .addParam("email", email)
          .enqueue(new ApiRequest.ApiCallback() {
              @Override
              public void onFailure(ApiRequest.ApiResponse response) {
                  showErrorDialog("Failed to reset password:", "Please try again later");
              }

              @Override
              public void onSuccess(ApiRequest.ApiResponse response) {
                  SAPI.ResetPasswordResponse resp = SAPI.ResetPasswordResponse.parseFrom(response.getBody());
                  if (resp.success) {
                      // The success notice reuses showErrorDialog with a null title, so only the
                      // instruction text appears.
                      showErrorDialog(null, "Please check your email for the password reset instructions");
                  } else {
                      showErrorDialog("Failed to reset password:", resp.errorMessage);
                  }
              }
          });      
    }
    
    /**
     * These fields are package-private because LoginFragment_ViewBinding, in the same package,
     * assigns them directly.
     */
    @BindView(R.id.ilEmail)  TextInputLayout mIlEmail;
    @BindView(R.id.ilPassword)  TextInputLayout mIlPassword;
    @BindView(R.id.btnLogin)  Button mLoginBtn;
    @BindView(R.id.tvPasswordReset)  CustomFontTextView tvPasswordReset;
    private static final String TAG = "LoginFragment";

    /**
     * Set in onCreate from the arguments and sent as "view_source" with the login analytics event.
     */
    private String viewSource;
}
