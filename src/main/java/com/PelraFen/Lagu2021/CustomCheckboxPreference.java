/*
 * A checkbox preference whose title may wrap onto several lines instead of being cut to one. The
 * four constructors only pass their arguments to CheckBoxPreference, and onBindViewHolder changes
 * the title view after the superclass has bound it.
 */
package com.PelraFen.Lagu2021;

import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomCheckboxPreference extends CheckBoxPreference {

    public CustomCheckboxPreference(Context context){
        super(context);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
    }

    public CustomCheckboxPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {

        // The superclass binds first and fills in the title, so the wrapping change below is
        // applied to the view it has just set up.
        super.onBindViewHolder(holder);
        // Let long titles wrap onto several lines
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // findViewById returns null if the layout has no android.R.id.title view, and then the
        // title is left unchanged.
        if (titleView != null){
            titleView.setSingleLine(false);
        }

    }
}
