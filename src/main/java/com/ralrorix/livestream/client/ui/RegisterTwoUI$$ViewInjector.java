/*
 * Binds the eight RegisterTwoUI widgets, including the image code view and both code inputs, into
 * the activity's fields when ButterKnife.inject(this) is called, and nulls them all in reset.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrorix.livestream.client.R;

public class RegisterTwoUI$$ViewInjector {
    public RegisterTwoUI$$ViewInjector() {
    }

    /**
     * findRequiredView fails with the quoted field name when an id is missing from the layout, so
     * every field is non-null once this returns. Each cast must match the widget type in
     * ui_register_two, and the view ll_back is stored as llBackTwo.
     */
    public static void inject(ButterKnife.Finder finder, final RegisterTwoUI target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_back, "field 'llBackTwo'");
        target.llBackTwo = (LinearLayout)view;
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack'");
        target.tvBack = (TextView)view;
        view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
        target.titleTV = (TextView)view;
        view = finder.findRequiredView(source, R.id.btn_next, "field 'btnNext'");
        target.btnNext = (Button)view;
        view = finder.findRequiredView(source, R.id.tv_get_verification, "field 'tvGetVerification'");
        target.tvGetVerification = (TextView)view;
        view = finder.findRequiredView(source, R.id.ed_verification, "field 'edVerification'");
        target.edVerification = (EditText)view;
        view = finder.findRequiredView(source, R.id.ed_image_code, "field 'edImageCode'");
        target.edImageCode = (EditText)view;
        view = finder.findRequiredView(source, R.id.img_code, "field 'imgCode'");
        target.imgCode = (ImageView)view;
    }

    /**
     * Clears each of the eight references that inject set.
     */
    public static void reset(RegisterTwoUI target) {
        target.llBackTwo = null;
        target.tvBack = null;
        target.titleTV = null;
        target.btnNext = null;
        target.tvGetVerification = null;
        target.edVerification = null;
        target.edImageCode = null;
        target.imgCode = null;
    }
}
