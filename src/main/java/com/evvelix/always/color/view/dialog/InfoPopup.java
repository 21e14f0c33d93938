/*
 * Shows a full-screen popup over an activity with a title, a time, file info and a select row, and
 * reports taps through an optional InfoPopupListener. showPopup builds a new view and PopupWindow
 * on each call and records showOptions, which decides whether the share row and a check mark on
 * the file info appear. Each tap on the hold view, the share row or the select row dismisses the
 * popup and calls onCancel. For share or select it then passes the recorded showOptions on as
 * isLatest.
 */
package com.evvelix.always.color.view.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.evvelix.always.color.R;
import com.evvelix.color.common.util.DisplayUtils;

public class InfoPopup implements View.OnClickListener {
    private final Activity activity;
    private PopupWindow popupWindow;
    /**
     * May stay null, in which case taps only dismiss the popup.
     */
    private InfoPopupListener listener;
    /**
     * Kept from the latest showPopup call so that onClick can pass it to the listener.
     */
    private boolean showOptions;

    public InfoPopup(Activity activity) {
        this.activity = activity;
    }


    public void setListener(InfoPopupListener listener) {
        this.listener = listener;
    }

    public void showPopup(String title, String time, String fileInfo, String select,boolean showOptions) {
        this.showOptions=showOptions;
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_info, null);
        View holdView = popupView.findViewById(R.id.hold);
        TextView tvTitle = popupView.findViewById(R.id.title);
        TextView tvTime = popupView.findViewById(R.id.time);
        TextView tvFileInfo = popupView.findViewById(R.id.file_info);
        View holdSelect = popupView.findViewById(R.id.hold_one);
        TextView tvSelect = popupView.findViewById(R.id.select);
        // hold_one is GONE unless showOptions is true, so it cannot be tapped otherwise, and a
        // share tap from this popup reports true.
        holdSelect.setVisibility(showOptions?View.VISIBLE:View.GONE);
        tvTitle.setText(title);
        tvTime.setText(time);
        tvSelect.setText(select);

        // Both branches set the same text, and only the options case adds the correct drawable on
        // the right with 6dp padding. setCompoundDrawables uses the drawable's bounds, so they are
        // set first to its intrinsic size.
        if(showOptions){
            tvFileInfo.setText(fileInfo);
            int padding = DisplayUtils.dp2px(activity, 6f);
            Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.correct);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvFileInfo.setCompoundDrawables(null, null, drawable, null);
            tvFileInfo.setCompoundDrawablePadding(padding);
        }else {
            tvFileInfo.setText(fileInfo);
        }

        // The select icon is added on every call, whatever showOptions is.
        int padding = DisplayUtils.dp2px(activity, 6f);
        Drawable drawable = AppCompatResources.getDrawable(activity, R.drawable.select_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvSelect.setCompoundDrawables(null, null, drawable, null);
        tvSelect.setCompoundDrawablePadding(padding);


        // MATCH_PARENT in both directions makes the window cover the screen, with the background
        // color filling it behind the content, and the window is centered on the activity's decor
        // view.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        holdView.setOnClickListener(this);
        holdSelect.setOnClickListener(this);
        tvSelect.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In each branch onCancel runs before onShareClick or onDeleteClick, so the listener sees
        // the close first.
        if (id == R.id.hold) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }else  if(id==R.id.hold_one){
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                    listener.onShareClick(showOptions);
                }
            }
        }else if(id==R.id.select){
            if (popupWindow != null) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onCancel();
                    listener.onDeleteClick(showOptions);
                }
            }
        }
    }

    /**
     * isLatest receives the showOptions value from the latest showPopup call.
     */
    public interface InfoPopupListener {
        void onCancel();
        void onShareClick(boolean isLatest);
        void onDeleteClick(boolean isLatest);
    }
}
