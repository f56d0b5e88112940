/*
 * Checks PreferredWiFiNetworksActivity on its own. Three networks are seeded with known added
 * values and must be listed by name. The sort item switches to newest-added first and back. Add
 * opens AvailableNetworksActivity, and Home goes to MainActivity.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreferredWiFiNetworksActivityTest extends Fixtures {

    @Test
    public void listsSortsAndNavigates() {
        // The added values rank Cellar highest, then Attic, then Beach, so date order differs from
        // both name order and insert order.
        addTrusted(app(), "Beach", "aa:bb:cc:dd:ee:02", 20261101100000L);
        addTrusted(app(), "Cellar", "aa:bb:cc:dd:ee:03", 20261210100000L);
        addTrusted(app(), "Attic", "aa:bb:cc:dd:ee:01", 20261201100000L);
        PreferredWiFiNetworksActivity activity = Robolectric.buildActivity(PreferredWiFiNetworksActivity.class,
                new Intent(app(), PreferredWiFiNetworksActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lvPreferredNetworks);
        assertEquals(Arrays.asList("Attic", "Beach", "Cellar"), trustedNames(list));
        shadowOf(activity).clickMenuItem(R.id.preferred_wifi_networks_sort);
        assertEquals("Ordered by date added", ShadowToast.getTextOfLatestToast());
        // Newest added first, meaning the largest added value leads.
        assertEquals(Arrays.asList("Cellar", "Attic", "Beach"), trustedNames(list));
        shadowOf(activity).clickMenuItem(R.id.preferred_wifi_networks_sort);
        assertEquals("Ordered by network name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Attic", "Beach", "Cellar"), trustedNames(list));

        shadowOf(activity).clickMenuItem(R.id.preferred_wifi_networks_add);
        // getNextStartedActivity takes the intent the menu action started, which names the target
        // class.
        assertEquals(AvailableNetworksActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
