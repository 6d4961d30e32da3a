package com.pelmemex.shopalerts.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.ui.Fonts;

/**
 * Shows a server message briefly, like a toast: it goes away by itself after a few seconds or on a
 * tap outside.
 */
public class ToastFragment extends DialogFragment {
    private static final String ARG_CONTENT = "content";
    /**
     * 3000 ms, so the message stays 3 seconds unless tapped away sooner.
     */
    private static final long SHOW_MILLIS = 3000;

    /**
     * dismissAllowingStateLoss, because the delay can end after the activity has saved its state,
     * where dismiss() would throw.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static ToastFragment newInstance(String content) {
        ToastFragment fragment = new ToastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title area, so the dialog shows only the message.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // Requires creation through newInstance, which is what sets the arguments.
        textView.setText(getArguments().getString(ARG_CONTENT));
        textView.setTypeface(Fonts.AVENIR);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Utils.dpToPx(24), Utils.dpToPx(16), Utils.dpToPx(24), Utils.dpToPx(16));
        return textView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().setCanceledOnTouchOutside(true);
        // Posted on start and removed on stop, so every restart schedules a fresh 3 seconds.
        getView().postDelayed(dismissRunnable, SHOW_MILLIS);
    }

    @Override
    public void onStop() {
        // Removed so that a pending run does not dismiss a stopped fragment later.
        getView().removeCallbacks(dismissRunnable);
        super.onStop();
    }
}
