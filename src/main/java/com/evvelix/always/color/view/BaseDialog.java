package com.evvelix.always.color.view;

import android.app.Dialog;
import android.content.Context;

import com.evvelix.always.color.R;

/**
 * Dialog without a title or window frame, so the content view's own background shows.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.HomeDialog);
    }
}
