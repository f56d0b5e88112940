/*
 * Exercises the Trusted tab in MainActivity. It covers sorting seeded networks by name and by
 * added value, and deleting rows through the row's delete icon and confirmation. It checks the
 * toasts for sorting one row or none, and adding a network through the manual dialog with its
 * validation, duplicate check and address rule. Results are checked both in the list and in the
 * table read back through MySQLiteAdapter.
 */
package com.mivoria.wifikill.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.mivoria.wifikill.Fixtures;
import com.mivoria.wifikill.R;
import com.mivoria.wifikill.data.MySQLiteAdapter;
import com.mivoria.wifikill.dialogs.AddNetworkManuallyDialog;
import com.mivoria.wifikill.models.TrustedNetwork;
import com.mivoria.wifikill.services.WiFIKillService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrustedTest extends Fixtures {

    private static MainActivity trustedTab() {
        MainActivity activity = launch();
        selectTab(activity, 2);
        return activity;
    }

    private static List<String> stored() {
        MySQLiteAdapter db = new MySQLiteAdapter(app()).open();
        List<String> rows = new ArrayList<>();
        for (TrustedNetwork network : db.getTrustedNetworks())
            rows.add(network.ssid + " " + network.bssid);
        db.close();
        return rows;
    }

    private static void sort(MainActivity activity) {
        // performIdentifierAction runs the Sort item as a tap on the menu would.
        menu(activity).performIdentifierAction(R.id.preferred_wifi_networks_sort, 0);
        idle(100);
    }

    private static void deleteFirstRow(ListView list) {
        // The first laid-out row; in name order that is the alphabetically first network.
        list.getChildAt(0).findViewById(R.id.ivLvItemPreferredNetworkDelete).performClick();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** Fills in the manual dialog and presses OK. */
    private static void submit(AlertDialog dialog, String name, String address, boolean any) {
        ((EditText) dialog.findViewById(R.id.etAddNetworkName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etAddNetworkAddr)).setText(address);
        ((CheckBox) dialog.findViewById(R.id.chkAddNetworkAny)).setChecked(any);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void sortFlipsBetweenNameAndDateAdded() {
        // Charlie has the largest added value and Alpha the smallest, so date order is exactly the
        // reverse of name order.
        addTrusted(app(), "Bravo", "aa:bb:cc:dd:ee:02", 20261201100000L);
        addTrusted(app(), "Charlie", "aa:bb:cc:dd:ee:03", 20261210100000L);
        addTrusted(app(), "Alpha", "aa:bb:cc:dd:ee:01", 20261101100000L);
        MainActivity activity = trustedTab();
        ListView list = activity.findViewById(R.id.lvPreferredNetworks);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), trustedNames(list));
        sort(activity);
        assertEquals("Ordered by date added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), trustedNames(list));
        sort(activity);
        assertEquals("Ordered by network name", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), trustedNames(list));
    }

    @Test
    public void deleteRemovesTheRowLogsItAndTellsTheService() {
        addTrusted(app(), "Work", "aa:bb:cc:dd:ee:02", 20261201100000L);
        // Both share one added value, so name order alone decides, and Home is the first row
        // deleted.
        addTrusted(app(), "Home", "aa:bb:cc:dd:ee:01", 20261201100000L);
        // Listed as running, so the deletion is expected to reach the service as
        // ACTION_TRUSTED_NETWORKS_CHANGED.
        setServiceRunning(true);
        MainActivity activity = trustedTab();
        ListView list = activity.findViewById(R.id.lvPreferredNetworks);
        startedServices();

        deleteFirstRow(list);
        assertEquals(Collections.singletonList("Work"), trustedNames(list));
        assertEquals(Collections.singletonList("Work aa:bb:cc:dd:ee:02"), stored());
        assertTrue(logMessages().contains("User deleted network: Home"));
        assertEquals(Collections.singletonList(WiFIKillService.ACTION_TRUSTED_NETWORKS_CHANGED), startedServices());
        // One row is left, which yields a toast instead of a re-sort.
        sort(activity);
        assertEquals("Really, there is only one item", ShadowToast.getTextOfLatestToast());

        deleteFirstRow(list);
        assertTrue(stored().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPreferredNetworkNoRows).getVisibility());
        sort(activity);
        assertEquals("Your kidding...there are no items to sort", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addManuallyValidatesAndStores() {
        // Seeded with "Any" as its address, the value the manual dialog stores when its
        // any-address box is checked.
        addTrusted(app(), "Home", "Any", 20261201100000L);
        MainActivity activity = trustedTab();
        menu(activity).performIdentifierAction(R.id.preferred_wifi_networks_add, 0);
        // Item 0 of the add chooser opens the manual entry dialog, which latestDialog then
        // returns.
        shadowOf(latestDialog()).clickOnItem(0);
        AlertDialog dialog = latestDialog();

        // Each invalid submit opens an error dialog with this title: an empty name, then only five
        // address pairs.
        submit(dialog, "", "00:11:22:33:44:55", false);
        assertEquals("Error Validating", latestDialogTitle());
        submit(dialog, "Cafe", "00:11:22:33:44", false);
        assertEquals("Error Validating", latestDialogTitle());
        // Home with any address matches the seeded row, so it is reported as a duplicate.
        submit(dialog, "Home", "", true);
        assertEquals("Already Exists", latestDialogTitle());
        // Failed checks leave the manual dialog open so it can be corrected and submitted again.
        assertTrue(dialog.isShowing());

        submit(dialog, "Office", "00:11:22:33:44:55", true);
        assertFalse(dialog.isShowing());
        // With the any box checked, the typed address is ignored and "Any" is stored.
        assertEquals(Arrays.asList("Home Any", "Office Any"), stored());
        assertEquals("Network Added to Trusted Network list", ShadowToast.getTextOfLatestToast());
        assertTrue(logMessages().contains("Trusted Network (Manual): Office added."));
        assertEquals(Arrays.asList("Home", "Office"), trustedNames((ListView) activity.findViewById(R.id.lvPreferredNetworks)));
    }

    @Test
    public void manualAddressMustBeSixHexPairsOrAny() {
        MainActivity activity = launch();
        // Builds the dialog directly with its own listener, so only the address rule is tested,
        // with no storing.
        AddNetworkManuallyDialog manual = new AddNetworkManuallyDialog(activity);
        final List<String> accepted = new ArrayList<>();
        manual.setHandlerListener(new AddNetworkManuallyDialog.OnOkHandler() {
            @Override
            public void onOk(String networkName, String networkAddr) {
                accepted.add(networkAddr);
            }
        });
        // Rejected: dashes, a trailing colon, a non-hex digit, a three-digit group and lowercase
        // "any". Accepted: mixed-case hex pairs and "Any".
        for (String address : new String[] {"00-11-22-33-44-55", "00:11:22:33:44:55:", "0g:11:22:33:44:55", "001:1:22:33:44:55", "any", "00:1a:2B:3c:4D:5e", "Any"}) {
            // Show() is called each round because an accepted address closes the dialog;
            // latestDialog then returns the one just shown.
            manual.Show();
            submit(latestDialog(), "Net", address, false);
        }
        // Only the two valid addresses reached onOk, in the order they were submitted.
        assertEquals(Arrays.asList("00:1a:2B:3c:4D:5e", "Any"), accepted);
    }
}
