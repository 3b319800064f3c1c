/*
 * Builds preconfigured Android dialogs for a given Activity. Each method makes a new Dialog,
 * removes the title bar and mostly sets a transparent window background, then returns it without
 * showing it, so the caller must call show() and later dismiss it. The timer dialog also sizes
 * itself from the display metrics and from a menu layout inside the Activity, so that Activity
 * must already hold that layout and have been laid out.
 */
package com.welvodex.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.manager.SysInfoManager;

public class DialogUtil {

    public static Dialog createLoadingDialog(Activity _activity, String _msg) {
        Dialog progressDialog = new Dialog(_activity);
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of the next line.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With both cancel paths off, neither Back nor a touch outside closes this dialog, so the
        // caller must dismiss it in code.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // findViewById only finds the text view after setContentView, and the loading_dialog
        // layout must contain this id or setting the text fails.
        TextView loadingMsg = (TextView) progressDialog.findViewById(R.id.video_loading_text);
        loadingMsg.setText(_msg);
        return progressDialog;
    }

    public static Dialog createNotifyDialog(Activity _activity, String _title, String _msg) {
        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(_activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.base_dialog, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.base_dialog_title);
        TextView msgTextView = (TextView) view.findViewById(R.id.base_dialog_msg);
        RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.base_dialog_cancel_layout);
        msgTextView.setText(_msg);
        titleTextView.setText(_title);
        final Dialog notifyDialog = new Dialog(_activity);
        notifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        notifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        notifyDialog.setContentView(view);

        // cancel() both dismisses the dialog and runs any cancel listener the caller sets on it.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                notifyDialog.cancel();
            }
        });

        return notifyDialog;
    }

    /**
     * The caller owns the view's layout; Android throws if the view is already attached to another
     * parent.
     */
    public static Dialog createCustomViewDialog(Activity _activity, View _view) {
        Dialog mCustomViewDialog = new Dialog(_activity);
        mCustomViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCustomViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mCustomViewDialog.setContentView(_view);
        return mCustomViewDialog;
    }

    public static Dialog createTimerDialog(Activity _activity) {
        WindowManager wm = _activity.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // The menu must be in the Activity's current content or the width reads below fail, and
        // getWidth returns 0 until a layout pass has run.
        LinearLayout mLeftParentsMenuLayout = (LinearLayout) _activity.findViewById(R.id.left_parents_menu_layout);
        Dialog mTimerDialog = new Dialog(_activity, android.R.style.Theme_Black_NoTitleBar);
        mTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the dim flag leaves the content behind the dialog fully visible.
        mTimerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mTimerDialog.setCanceledOnTouchOutside(true);
        mTimerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // This changes the attributes object in place; the window picks it up when setAttributes
        // runs below.
        mTimerDialog.getWindow().getAttributes().windowAnimations = R.style.UpVertical;
        // Tablets get the _t layout, other devices the _m layout.
        mTimerDialog.setContentView(SysInfoManager.isTablet() ? R.layout.timer_dialog_t : R.layout.timer_dialog_m);
        WindowManager.LayoutParams params = mTimerDialog.getWindow().getAttributes();
        // For example, on a 1920x1080 display with a 400-pixel menu, x is 400, width is 1520 and
        // height is 1080.
        params.x = mLeftParentsMenuLayout.getWidth();
        params.y = 0;
        params.width = metrics.widthPixels - mLeftParentsMenuLayout.getWidth();
        params.height = metrics.heightPixels;
        mTimerDialog.getWindow().setAttributes(params);
        return mTimerDialog;
    }

    /**
     * A drop-down list dialog that animates with DropVertical and leaves the background undimmed
     * and unobscured.
     */
    public static Dialog createBouquetListDialog(Activity _activity) {
        Dialog mBouquesListDialog = new Dialog(_activity);
        mBouquesListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBouquesListDialog.setContentView(R.layout.bouquets_list_drop_dialog);
        mBouquesListDialog.getWindow().getAttributes().windowAnimations = R.style.DropVertical;
        mBouquesListDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mBouquesListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return mBouquesListDialog;
    }
}
