/*
 * Screen where the user writes feedback and an email address, then hands them to a mail app.
 * onCreate sets the layout, then initView binds the fields and styles the title bar, and
 * setListener wires the back button, two text watchers and the send button, in that order because
 * the listeners need the bound fields. Each edit runs isPreparing, which dims or enables send
 * depending on whether both fields hold text. A send click checks the address with isOK, builds an
 * ACTION_SEND intent, opens a chooser and closes the screen.
 */
package com.ralrorix.livestream.client.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.common.BaseActivity;
import com.ralrorix.livestream.client.common.CommonAPI;
import com.ralrorix.livestream.client.component.PrefixedEditText;

public class FeedbackUI extends BaseActivity {
    @InjectView(R.id.ll_back)
    public LinearLayout llBack;
    @InjectView(R.id.tv_back)
    public TextView tvBack;
    @InjectView(R.id.title)
    protected TextView titleTV;
    @InjectView(R.id.tv_right)
    protected TextView tvSend;
    @InjectView(R.id.tv_text_count)
    protected TextView tvTextCount;
    @InjectView(R.id.edt_feedback)
    protected PrefixedEditText edtFeedback;
    @InjectView(R.id.edt_email)
    protected PrefixedEditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_feedback);
        initView();
        setListener();
    }

    @Override
    protected void initView() {
        // Must run before any field is used; until then every annotated field is null.
        ButterKnife.inject(this);
        tvBack.setText(getString(R.string.setting));
        titleTV.setText(getString(R.string.about_our));
        tvSend.setVisibility(View.VISIBLE);
        tvSend.setText(getString(R.string.send));
        // Send starts in the dimmed color isPreparing uses while a field is empty.
        tvSend.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_five));
    }

    @Override
    protected void setListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtFeedback.addTextChangedListener(feedbackWatcher);
        edtEmail.addTextChangedListener(emailWatcher);

        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOK()) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    // This MIME type limits the chooser to apps that handle mail messages.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "subject of email");
                    i.putExtra(Intent.EXTRA_TEXT, edtFeedback.getText().toString() + ":" + edtEmail.getText().toString());
                    try {

                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        // When no app can take the intent, a toast reports it; the activity still
                        // finishes below in both cases.
                        Toast.makeText(FeedbackUI.this, FeedbackUI.this.getString(R.string.no_install_email), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }
        });
    }

    TextWatcher feedbackWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the full text length rather than the count argument, so a paste of 5 characters
            // into 10 shows 15.
            tvTextCount.setText("" + edtFeedback.getText().length());
            isPreparing();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Unlike the feedback watcher, this one leaves the counter alone and only refreshes send's
     * state.
     */
    TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isPreparing();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Both fields non-empty gives white and clickable; if either is empty, send is dimmed and not
     * clickable.
     */
    public void isPreparing() {
        if (edtFeedback.getText().length() > 0
                && edtEmail.getText().length() > 0) {
            tvSend.setTextColor(ContextCompat.getColor(this, R.color.white));
            tvSend.setClickable(true);
        } else {
            tvSend.setTextColor(ContextCompat.getColor(this, R.color.white_transparent_five));
            tvSend.setClickable(false);
        }
    }

    /**
     * Checks only the email format through CommonAPI, not the feedback text. On failure it shows
     * the HTML-formatted error on the field, moves focus there and returns false so no intent is
     * sent.
     */
    public boolean isOK() {
        if (!CommonAPI.isEmailAddressFormat(edtEmail.getText().toString())) {
            edtEmail.setError(Html
                    .fromHtml(getString(R.string.email_error)));
            edtEmail.requestFocus();
            return false;
        }
        return true;
    }
}
