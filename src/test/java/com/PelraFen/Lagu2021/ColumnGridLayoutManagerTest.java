/*
 * Checks that ColumnGridLayoutManager, given a default of two columns, uses more than two on a
 * large screen wider than its base width and keeps two on a normal screen. In both cases,
 * re-attaching the list must leave the column count unchanged.
 */
package com.PelraFen.Lagu2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ColumnGridLayoutManagerTest {

    private static int columnsOfFullWidthList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager layoutManager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(layoutManager);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        int columns = layoutManager.getSpanCount();
        // Swapping in another view detaches the list, and setting it back re-attaches it for the
        // second count.
        activity.setContentView(new View(activity));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("re-attached", columns, layoutManager.getSpanCount());
        return columns;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void largeScreenWiderThanBaseWidthGetsMoreColumns() {
        assertTrue(columnsOfFullWidthList() > 2);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-normal-land-mdpi")
    public void normalScreenKeepsDefaultColumns() {
        assertEquals(2, columnsOfFullWidthList());
    }
}
