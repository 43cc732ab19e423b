/*
 * A borderless waiting dialog with a transparent background, whose message comes from the
 * fragment's tag. The tag passed when the fragment is shown becomes the text, and an empty or null
 * tag hides the message view.
 */
package com.belreria.user.views;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanverel.main.R;

public class WaitingDialogFragment extends DialogFragment {
     
    private String mMessage;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be dropped before the dialog's content is set, so it is done here
        // before the view is returned.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_wait_dialog, container, false);
        final TextView tvMsg = (TextView) view.findViewById(R.id.message);
        mMessage = this.getTag();
        if(TextUtils.isEmpty(mMessage)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(mMessage);
        }
        return view;
    }
     
}
