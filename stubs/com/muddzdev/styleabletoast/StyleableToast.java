package com.muddzdev.styleabletoast;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the StyleableToast library (com.muddzdev:styleabletoast), which no registry here
 * serves: makeText(Context, String, int, style) and show(), the members the app calls. The style's
 * android:textColor and android:colorBackground colour a plain Toast's text view.
 */
public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        // Only these platform attributes are read; the library uses its own st attributes, which
        // leave the defaults here.
        TypedArray a = context.obtainStyledAttributes(style,
                new int[]{android.R.attr.colorBackground, android.R.attr.textColor});
        TextView view = new TextView(context);
        view.setText(text);
        view.setBackgroundColor(a.getColor(0, 0xFF000000));
        view.setTextColor(a.getColor(1, 0xFFFFFFFF));
        a.recycle();
        Toast toast = new Toast(context);
        toast.setDuration(length);
        toast.setView(view);
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }
}
