/*
 * Checks that binding a CustomCheckboxPreference to a row lifts the one-line limit on its title
 * view. The test builds a bare row holding a single-line TextView, wraps the row in a
 * PreferenceViewHolder and lets the preference bind to it.
 */
package com.PelraFen.Lagu2021;

import static org.junit.Assert.assertTrue;

import android.support.v7.preference.PreferenceViewHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class CustomCheckboxPreferenceTest {

    @Test
    public void longTitleWraps() throws Exception {
        LinearLayout row = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView title = new TextView(row.getContext());
        // Preference binding looks up the title under android.R.id.title. Starting the view at one
        // line means the assertion passes only if binding changes it.
        title.setId(android.R.id.title);
        title.setSingleLine(true);
        row.addView(title);
        // Reflection with setAccessible reaches the View constructor even if it is not public, so
        // a holder can wrap this row without a RecyclerView.
        Constructor<PreferenceViewHolder> holder = PreferenceViewHolder.class.getDeclaredConstructor(View.class);
        holder.setAccessible(true);

        CustomCheckboxPreference preference = new CustomCheckboxPreference(row.getContext());
        preference.setTitle("A long title that needs more than one line on a narrow screen");
        preference.onBindViewHolder(holder.newInstance(row));

        assertTrue(title.getMaxLines() > 1);
    }
}
