/*
 * Checks the launcher. On first launch it shows a four-page guide, and once passGuide moves
 * through it, the screen finishes and starts MainActivity. A later launch skips the guide and
 * starts MainActivity at once, relying on state left by the first launch.
 */
package com.belrero.nmgjj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsGuideThenMain() {
        StartActivity start = start(StartActivity.class);
        ViewPager guide = (ViewPager) start.findViewById(R.id.vp_start);
        assertEquals(4, guide.getAdapter().getCount());
        assertFalse(start.isFinishing());
        passGuide(start);
        // Index 3 is the last of the four pages.
        assertEquals(3, guide.getCurrentItem());
        assertTrue(start.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(start).getComponent().getClassName());
    }

    @Test
    public void secondLaunchGoesStraightToMain() {
        // The first launch must run in this test for the second one to skip the guide.
        passGuide(start(StartActivity.class));
        StartActivity again = start(StartActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
