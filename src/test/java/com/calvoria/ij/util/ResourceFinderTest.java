/*
 * Checks that ResourceFinder maps resource names to the same ids as the generated R class, for
 * both view ids and drawables, and throws NoSuchFieldException for a name that has no resource.
 */
package com.calvoria.ij.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import com.calvoria.ij.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceFinderTest {

    @Test
    public void findsIdsAndDrawablesByNameAndRefusesUnknownNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceFinder finder = ResourceFinder.getInstance(activity);
        assertEquals(R.id.n1_t2_img, finder.getViewId("n1_t2_img"));
        assertEquals(R.drawable.ad_banner_bg, finder.getDrawableId("ad_banner_bg"));
        assertThrows(NoSuchFieldException.class, () -> finder.getViewId("no_such_id"));
    }
}
