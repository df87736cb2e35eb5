/*
 * Binds each view field of ActivityUI to its widget in the layout and clears those fields again.
 * inject looks up each id in source through the ButterKnife Finder, casts the view to the field's
 * type and stores it on the target. reset sets the same fields back to null. ActivityUI.initView
 * reaches inject through ButterKnife.inject(this), and the other methods of that screen read these
 * fields, so inject has to run before any of them touches a view.
 */
package com.ralrorix.livestream.client.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralrorix.livestream.client.R;
import com.ralrorix.livestream.client.component.RecyclableImageView;

/**
 * Has no fields of its own; both methods work only on the target they are given.
 */
public class ActivityUI$$ViewInjector
{
    /**
     * findRequiredView throws, naming the quoted field text, when an id is missing from source, so
     * binding stops there and the later fields stay unset. Each cast must match the widget type in
     * the layout: an id bound to a LinearLayout but cast to TextView throws ClassCastException.
     * The one local view is reused for every lookup.
     */
    public static void inject(ButterKnife.Finder finder, final com.ralrorix.livestream.client.ui.ActivityUI target, Object source) {
        View view;
        // R.id.title feeds titleTV, the header caption, while R.id.tv_title further down feeds
        // tvTitle, which ActivityUI fills with the activity's title; the two ids are easy to swap.
        view = finder.findRequiredView(source, R.id.title, "field 'titleTV'");
        target.titleTV = (TextView) view;
        view = finder.findRequiredView(source, R.id.rl_top_title, "field 'rlTopTitle'");
        target.rlTopTitle = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack'");
        target.llBack = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_connect_device, "field 'llConnectDevice'");
        target.llConnectDevice = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_quality, "field 'llQuality'");
        target.llQuality = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = (TextView) view;
        // The right-hand slots are bound by position: ll_right and iv_right become the settings
        // button and icon, and ll_right_two and iv_right_two the share button and icon, matching
        // the listeners ActivityUI sets on llSetting and llShare.
        view = finder.findRequiredView(source, R.id.ll_right, "field 'llSetting'");
        target.llSetting = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_right_two, "field 'llShare'");
        target.llShare = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.iv_right, "field 'ivSetting'");
        target.ivSetting = (ImageView) view;
        view = finder.findRequiredView(source, R.id.iv_right_two, "field 'ivShare'");
        target.ivShare = (ImageView) view;
        view = finder.findRequiredView(source, R.id.rl_activity_title, "field 'rlActivityTitle'");
        target.rlActivityTitle = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.rl_title_bg, "field 'rlTitleBg'");
        target.rlTitleBg = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.tv_play_state, "field 'tvPlayState'");
        target.tvPlayState = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_net_speed, "field 'tvNetSpeed'");
        target.tvNetSpeed = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_fps, "field 'tvFPS'");
        target.tvFPS = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_bitrate, "field 'tvBitrate'");
        target.tvBitrate = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_quality, "field 'tvQuality'");
        target.tvQuality = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_play_pause, "field 'tvPlayPause'");
        target.tvPlayPause = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_speed_unit, "field 'tvUnitSpeed'");
        target.tvUnitSpeed = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_bitrate_unit, "field 'tvUnitBitrate'");
        target.tvUnitBitrate = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_fps_unit, "field 'tvUnitFps'");
        target.tvUnitFps = (TextView) view;
        // The player's id is written PLVideoView, like its class; mVideoView is later handed to
        // PlayerServiceManager.
        view = finder.findRequiredView(source, R.id.PLVideoView, "field 'mVideoView'");
        target.mVideoView = (PLVideoView) view;
        // img_activity must be a RecyclableImageView in the layout; it holds the cover loaded by
        // Picasso and is also given to PlayerServiceManager.
        view = finder.findRequiredView(source, R.id.img_activity, "field 'imgActivity'");
        target.imgActivity = (RecyclableImageView) view;
        view = finder.findRequiredView(source, R.id.rl_player_controller, "field 'rlPlayerController'");
        target.rlPlayerController = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.fl_top, "field 'flTop'");
        target.flTop = (FrameLayout) view;
        view = finder.findRequiredView(source, R.id.img_activity_play, "field 'imgActivityPlay'");
        target.imgActivityPlay = (ImageView) view;
        view = finder.findRequiredView(source, R.id.img_activity_pause, "field 'imgActivityPause'");
        target.imgActivityPause = (ImageView) view;
        view = finder.findRequiredView(source, R.id.rl_quality, "field 'rlQuality'");
        target.rlQuality = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.gridview_quality, "field 'gridviewQuality'");
        target.gridviewQuality = (GridView) view;
        view = finder.findRequiredView(source, R.id.tv_connect_device, "field 'tvConnectDevice'");
        target.tvConnectDevice = (TextView) view;
        view = finder.findRequiredView(source, R.id.ll_load_data, "field 'llLoadData'");
        target.llLoadData = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_has_live, "field 'llHasLive'");
        target.llHasLive = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.ll_no_pay, "field 'llNoPay'");
        target.llNoPay = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.tv_to_pay, "field 'tvToPay'");
        target.tvToPay = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_live_name, "field 'tvLiveName'");
        target.tvLiveName = (TextView) view;
        // The three loading dots are stored as plain View with no cast, so any widget type will
        // do; ActivityUI only changes their backgrounds.
        view = finder.findRequiredView(source, R.id.view_one, "field 'viewOne'");
        target.viewOne = view;
        view = finder.findRequiredView(source, R.id.view_two, "field 'viewTwo'");
        target.viewTwo = view;
        view = finder.findRequiredView(source, R.id.view_three, "field 'viewThree'");
        target.viewThree = view;
        view = finder.findRequiredView(source, R.id.tv_recovery, "field 'tvRecovery'");
        target.tvRecovery = (TextView) view;
        view = finder.findRequiredView(source, R.id.tv_tip, "field 'tvTip'");
        target.tvTip = (TextView) view;
        // The field is spelled imgFullscrren, and the quoted text matches that spelling so an
        // error message names the real field.
        view = finder.findRequiredView(source, R.id.img_fullscreen, "field 'imgFullscrren'");
        target.imgFullscrren = (ImageView) view;
    }

    /**
     * Drops every reference inject set, in the same order, so the target no longer holds its
     * widgets. Any ActivityUI method that touches these fields afterwards reads null, so this
     * belongs only after the screen has stopped using its views.
     */
    public static void reset(com.ralrorix.livestream.client.ui.ActivityUI target) {
        target.titleTV = null;
        target.rlTopTitle = null;
        target.llBack = null;
        target.llConnectDevice = null;
        target.llQuality = null;
        target.tvTitle = null;
        target.llSetting = null;
        target.llShare = null;
        target.ivSetting = null;
        target.ivShare = null;
        target.rlActivityTitle = null;
        target.rlTitleBg = null;
        target.tvPlayState = null;
        target.tvNetSpeed = null;
        target.tvFPS = null;
        target.tvBitrate = null;
        target.tvQuality = null;
        target.tvPlayPause = null;
        target.tvUnitSpeed = null;
        target.tvUnitBitrate = null;
        target.tvUnitFps = null;
        target.mVideoView = null;
        target.imgActivity = null;
        target.rlPlayerController = null;
        target.flTop = null;
        target.imgActivityPlay = null;
        target.imgActivityPause = null;
        target.rlQuality = null;
        target.gridviewQuality = null;
        target.tvConnectDevice = null;
        target.llLoadData = null;
        target.llHasLive = null;
        target.llNoPay = null;
        target.tvToPay = null;
        target.tvLiveName = null;
        target.viewOne = null;
        target.viewTwo = null;
        target.viewThree = null;
        target.tvRecovery = null;
        target.tvTip = null;
        target.imgFullscrren = null;
    }
}
