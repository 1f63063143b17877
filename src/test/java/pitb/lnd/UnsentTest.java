/*
 * Covers the unsent screen and the connectivity receiver. keepUnsent makes a kept row the same way
 * each time: an online launch, the grid for one school, student 1 marked tested, then Finish while
 * offline, which stores the row in the Unsent table. unsentScreen opens the list, and tapSend
 * presses Send on its first row. The tests then restore the network or stop the server, and check
 * the table, the server's submissions and whether the screen closed.
 */
package pitb.lnd;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pitb.lnd.dto.parse.AppSettings;
import pitb.lnd.dto.parse.Unsent;
import pitb.lnd.stub.AndroidHost;
import pitb.lnd.ui.StudentChooserActivity;
import pitb.lnd.ui.UnsentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The unsent screen and the connectivity receiver. */
public class UnsentTest extends AppTestBase {

    /** Tests a student at the school at this place in the chooser and finishes offline. */
    private static void keepUnsent(int school) throws Exception {
        // The launch runs online so its sync can fill the tables; only Finish runs offline.
        setOnline(true);
        StudentChooserActivity grid = openGrid(launchToChooser(), school).get();
        studentTested("1");
        setOnline(false);
        finishAndConfirm(grid);
    }

    private static ActivityController<UnsentActivity> unsentScreen() {
        return AndroidHost.start(UnsentActivity.class, new Intent(app(), UnsentActivity.class));
    }

    private static View tapSend(UnsentActivity screen) {
        ShadowToast.reset();
        ListView list = (ListView) screen.findViewById(R.id.lv_unsent);
        // Row 0 is built afresh from the adapter and its Send button is clicked. The button is
        // returned so a test can check whether it is still enabled.
        View send = list.getAdapter().getView(0, null, list).findViewById(R.id.btn_send);
        send.performClick();
        return send;
    }

    @Test
    public void sendingARowRemovesItAndClosesTheEmptyScreen() throws Exception {
        keepUnsent(1);
        ActivityController<UnsentActivity> screen = unsentScreen();
        ListView list = (ListView) screen.get().findViewById(R.id.lv_unsent);
        // The row for chooser position 1 carries the tag Model Primary School.
        assertEquals("Model Primary School", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_school)).getText().toString());
        tapSend(screen.get());
        // Still offline, so Send is refused with a toast and the row stays.
        assertEquals(app().getString(R.string.internet_not_available_try_again), ShadowToast.getTextOfLatestToast());

        setOnline(true);
        // The next sync date is pushed back to 2000-01-01 so the last assertion can show that a
        // successful send moves it forward.
        AppSettings settings = AppSettings.first(AppSettings.class);
        settings.setNextSyncDate("2000-01-01");
        settings.save();
        tapSend(screen.get());
        await(() -> screen.get().isFinishing());
        assertEquals(0, Unsent.count(Unsent.class));
        assertEquals(1, server.submissions.size());
        // Comparing strings orders these dates correctly only because both use year-month-day with
        // fixed-width fields.
        assertTrue(AppSettings.first(AppSettings.class).getNextSyncDate().compareTo("2000-01-01") > 0);
    }

    @Test
    public void failedSendKeepsTheRow() throws Exception {
        keepUnsent(1);
        setOnline(true);
        ActivityController<UnsentActivity> screen = unsentScreen();
        // The server is stopped after the screen opens, so the send fails at the connection and
        // gives the fixed network message.
        server.stop();
        View send = tapSend(screen.get());
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Network is not available, please check your device network and try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Unsent.count(Unsent.class));
        assertFalse(screen.get().isFinishing());
        assertTrue("the kept row can be sent again", send.isEnabled());
    }

    @Test
    public void connectivityBroadcastClosesUnsentScreenAndSendsEveryRow() throws Exception {
        // One kept row for each of the two schools.
        keepUnsent(0);
        keepUnsent(1);
        ActivityController<UnsentActivity> screen = unsentScreen();
        setOnline(true);
        // A second broadcast while the first row is on its way sends nothing twice.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Each row is sent exactly once, so two rows give exactly two submissions, and the open
        // unsent screen is closed.
        await(() -> Unsent.count(Unsent.class) == 0);
        assertTrue(screen.get().isFinishing());
        assertEquals(2, server.submissions.size());
    }
}
