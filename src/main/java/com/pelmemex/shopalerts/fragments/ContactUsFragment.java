/*
 * Builds the contact screen entirely in code: a gray header text that cannot be selected, above a
 * list of three fixed two-line rows, each of which opens a prefilled support email. The rows are
 * string maps whose "line1" and "line2" keys the adapter copies into the row layout's two standard
 * text views. The click listener maps list positions back to rows, so adding, removing or
 * reordering rows must be matched in both places.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.EmailIntent;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {
        TextView headerView = new TextView(getActivity());
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(
                "We love hearing from Storefinch shoppers and try to reply within a few hours. Tell us how we can help!"
        );
        headerView.setTypeface(Fonts.AVENIR);
        headerView.setTextSize(18f);
        headerView.setTextColor(Color.GRAY);
        headerView.setPaintFlags(headerView.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
        // Padding is converted from dp so the header keeps the same physical spacing on screens of
        // any density.
        headerView.setPadding(Utils.dpToPx(16),Utils.dpToPx(12),Utils.dpToPx(16),Utils.dpToPx(12));
        headerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));

        ArrayList<HashMap<String,String>> data = new ArrayList<>();
        data.add(Utils.stringMap("line1","Missing your favorite store?","line2","Tell us and we'll find deals for it"));
        data.add(Utils.stringMap("line1","Missing your favorite mall?","line2","Tell us and we'll add it to the app"));
        data.add(Utils.stringMap("line1","Suggestions, issues, hugs?","line2","We LOVE to hear from shoppers like you"));

        ListView listView = new ListView(getActivity());
        // Passing false for selectable stops the header from taking clicks, but it still occupies
        // position 0, so each data row's position is its index in data plus one.
        listView.addHeaderView(headerView, null, false);
        SimpleAdapter adapter = new SimpleAdapter(
                getActivity(),
                data,
                R.layout.contact_us_row,
                new String[] {"line1","line2"},
                new int[] {android.R.id.text1,android.R.id.text2}
        );
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position==1) { // store suggestion
                    launchEmailIntent("Want deals for these stores", "I'd love to see deals for these stores: ");
                } else if(position==2) {  // mall suggestion
                    launchEmailIntent("Want deals for these malls", "I'd love to see deals for these malls: ");
                } else {  // misc support request
                    // The third row, at position 3, lands here, as would any row added later,
                    // giving a feedback mail whose body is only the signature.
                    launchEmailIntent("Feedback", "");
                }
            }
        });
        return listView;
    }

    private void launchEmailIntent(String subject, String body) {
        // The default signature is appended to every body, including the empty one used for
        // general feedback.
        startActivity(EmailIntent.get("support@storefinch.example", subject, body + EmailIntent.getDefaultEmailSignature()));
    }

}
