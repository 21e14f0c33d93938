/*
 * Radio button that shows its label in bold while checked and in normal weight otherwise.
 */
package com.evvelix.always.color.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class TabRadioButton extends AppCompatRadioButton {

    public TabRadioButton( Context context ) {
        super( context );
    }

    public TabRadioButton( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public TabRadioButton( Context context, AttributeSet attrs, int defStyleAttr ) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public void setChecked( boolean checked ) {
        // The typeface is only replaced when the state actually changes, so repeated calls with
        // the same value leave it untouched before super.setChecked() runs.
        if ( isChecked() != checked ) {
            if ( checked ) {
                setTypeface( Typeface.defaultFromStyle( Typeface.BOLD ) );
            } else {
                setTypeface( Typeface.defaultFromStyle( Typeface.NORMAL ) );
            }
        }

        super.setChecked( checked );
    }
}
