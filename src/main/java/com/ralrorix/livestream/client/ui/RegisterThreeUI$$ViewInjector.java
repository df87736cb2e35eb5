/*
 * Binds the seven RegisterThreeUI widgets from the source view tree into the activity's fields,
 * and clears them again. ButterKnife.inject(this) in the activity reaches inject with the activity
 * as both target and source.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class RegisterThreeUI$$ViewInjector {
    public RegisterThreeUI$$ViewInjector() {
    }

    /**
     * Each lookup uses findRequiredView, so a layout that lacks one of these ids fails here
     * instead of leaving a null field. The quoted string names the field in that failure, and each
     * cast assumes the view has the matching widget type.
     */
    public static void inject(ButterKnife.Finder finder, final RegisterThreeUI target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
        target.llBack = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
        target.tvBack = (TextView)view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
        target.titleTV = (TextView)view;
        view = finder.findRequiredView(source, R.id.ed_username, "field 'edUsername'");
        target.edUsername = (EditText)view;
        view = finder.findRequiredView(source, R.id.ed_email, "field 'edEmail'");
        target.edEmail = (EditText)view;
        view = finder.findRequiredView(source, R.id.ed_qq_num, "field 'edQqNum'");
        target.edQqNum = (EditText)view;
        view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
        target.btnNext = (Button)view;
    }

    /**
     * Drops every reference that inject set, so the activity no longer holds those views.
     */
    public static void reset(RegisterThreeUI target) {
        target.llBack = null;
        target.tvBack = null;
        target.titleTV = null;
        target.edUsername = null;
        target.edEmail = null;
        target.edQqNum = null;
        target.btnNext = null;
    }
}
