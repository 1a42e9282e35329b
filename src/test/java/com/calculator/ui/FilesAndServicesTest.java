/*
 * Drives MainActivity and its services under Robolectric to check saving, opening and deleting
 * expression files, the start-up connectivity and remote-config dialogs, the update prompt, push
 * notifications and interstitial timing. Each scenario calls start, which begins a new AppProcess,
 * records the last config read time, replaces the connectivity socket and builds the activity;
 * idle then runs 100 ms of main looper time so dialogs and layouts appear. Dialogs are read as the
 * '|'-joined visible text of their window, and saved files are read back from the store under
 * savedExpressionsList. config writes a JSON file and names it in a system property, which
 * tearDown clears after closing the socket.
 */
package com.calculator.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FilesAndServicesTest {

    /**
     * Milliseconds in one day, used to backdate stored times by whole days.
     */
    private static final long DAY = 86400000L;
    /**
     * Already wrapped in quotes, so it drops into the JSON as a string value; callers pass the
     * text null where no link is wanted.
     */
    private static final String LINK = "\"https://x.test\"";
    /**
     * The socket last returned by AppProcess.connectivity. Only one is kept, so start and tearDown
     * close the old one first.
     */
    private ServerSocket listener;

    @Before
    public void setUp() {
        AppProcess.freshInstall();
        // The connectivity check runs where it is started; its answer still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws IOException {
        if (listener != null)
            listener.close();
        // Clears the property so a later test does not read the config file this test wrote.
        System.clearProperty("firebase.database.file");
    }

    /** A new process's MainActivity; lastRead is the stored time of the last config read (0: none). */
    private MainActivity start(boolean online, long lastRead) throws IOException {
        AppProcess.newProcess();
        // now() counts as a fresh read and 0 as never read; other tests backdate the value by
        // whole days.
        store().putLong("lastFirebaseConnectTime", lastRead);
        if (listener != null)
            listener.close();
        // Only the socket for the requested state is open once the previous one has been closed
        // above.
        listener = AppProcess.connectivity(online);
        // Forgets earlier dialogs, so latest() returns null unless this start shows one.
        ShadowDialog.reset();
        // setup() takes the activity to resumed and visible, and idle then lets the connectivity
        // answer and any dialog arrive.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static SettingsStore store() {
        // Read from MyApplication.appHelper on every call rather than kept in a field.
        return MyApplication.appHelper;
    }

    /** The app's wall clock, which idleFor does not move. */
    private static long now() {
        return System.currentTimeMillis();
    }

    /** Runs what is due, and the next frame's layout. */
    private static void idle() {
        // Running 100 ms of looper time also runs tasks posted with short delays, not only those
        // already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The visible texts, each followed by '|'. */
    private static String texts(View view) {
        // A hidden view and everything under it are skipped, so unused dialog buttons add no text.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return ((TextView) view).getText() + "|";
        String all = "";
        // Because instanceof is part of the loop condition, a plain View ends the loop at once and
        // contributes "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            all += texts(((ViewGroup) view).getChildAt(i));
        return all;
    }

    /**
     * Depth-first search in child order, returning the first match or null if none is found.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String text(AlertDialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static AlertDialog shown(String title) {
        AlertDialog dialog = latest();
        assertTrue(dialog.isShowing());
        // The first visible text must be the title; the whole text is used as the failure message.
        assertTrue(text(dialog), text(dialog).startsWith(title + "|"));
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling after the click lets the button's handler run, along with any dialog or toast it
        // starts.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types a name into the open name prompt and presses OK. */
    private static void answer(String name) {
        AlertDialog prompt = shown("Enter File Name");
        find(prompt.getWindow().getDecorView(), EditText.class).setText(name);
        click(prompt, BUTTON_POSITIVE);
    }

    private static int rows(MainActivity activity) {
        // The number of expressions currently shown in the list.
        return ((RecyclerView) activity.findViewById(R.id.rv_expression)).getAdapter().getItemCount();
    }

    private static String label(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.file_name_text_view)).getText().toString();
    }

    private static ArrayList<SavedItem> stored() {
        // The saved files as stored under savedExpressionsList.
        return store().getObjectList("savedExpressionsList", SavedItem.class);
    }

    /**
     * Replaces the stored list with count files named f0, f1, ... with keys k0, k1, ..., each
     * holding the expressions 1 and 2.
     */
    private static void seedFiles(int count) {
        ArrayList<SavedItem> files = new ArrayList<>();
        for (int i = 0; i < count; i++)
            files.add(new SavedItem("f" + i, new ArrayList<>(List.of("1", "2")), "k" + i));
        store().putObjectList("savedExpressionsList", files);
    }

    /** Points the remote config at a file holding these values; link is JSON (quoted text or null). */
    private static void config(long adDelay, long maxAdDelay, Object lastVersion, Object currentVersion, Object link) throws IOException {
        // A new temporary file on every call, so each loop case reads its own values.
        Path file = Files.createTempFile("config", ".json");
        // The delays use %d, while versions and link use %s, so a caller can pass a number, quoted
        // text or null.
        Files.write(file, String.format("{\"app_config\": {\"default_interstitial_ad_delay\": %d, \"default_max_interstitial_ad_delay\": %d,"
                + " \"last_version\": %s, \"current_version\": %s, \"update_text\": \"New\", \"update_link\": %s, \"app_share_text\": \"Try\"}}",
                adDelay, maxAdDelay, lastVersion, currentVersion, link).getBytes());
        file.toFile().deleteOnExit();
        System.setProperty("firebase.database.file", file.toString());
    }

    @Test
    public void saveThenSaveAsSameNameReplacesAndClosingSavedFileDoesNotAsk() throws IOException {
        // Offline with a read recorded just now, which shows no dialog (see
        // offlineOrFailedReadsDependOnLastReadAge), so nothing interrupts the file flow.
        MainActivity activity = start(false, now());
        // The first save of a new file prompts for a name.
        activity.findViewById(R.id.save_exp).performClick();
        answer("alpha");
        assertEquals("alpha", label(activity));
        ((EditText) activity.findViewById(R.id.expression_input)).setText("1+1");
        activity.findViewById(R.id.add_expression).performClick();
        // Adding a row marks the named file as changed in its label.
        assertEquals("alpha (unsaved)", label(activity));

        // A long press is save-as, which asks for a name even though the file already has one.
        activity.findViewById(R.id.save_exp).performLongClick();
        answer("alpha");
        AlertDialog replace = shown("File Already Exit");
        click(replace, BUTTON_POSITIVE);
        assertEquals("alpha", label(activity));
        assertEquals(1, stored().size());
        // There is still one file rather than two, because the same name replaced the earlier
        // save; it now holds 14 expressions.
        assertEquals(14, stored().get(0).getExpressions().size());

        activity.findViewById(R.id.clear_all_exp).performClick();
        // The replace dialog is still the latest one, so closing a file that was just saved asks
        // nothing.
        assertSame(replace, latest());
        assertEquals(0, rows(activity));
        assertEquals("New File", label(activity));
    }

    @Test
    public void fiftyFilesStopSavingAndUnsavedWorkAsksBeforeOpening() throws IOException {
        MainActivity activity = start(false, now());
        seedFiles(50);
        activity.findViewById(R.id.save_exp).performClick();
        // Fifty stored files is the limit: both save and save-as show this toast and open no name
        // prompt.
        assertEquals("Max file save of 50 limit reached", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees the toast from the long press, not the earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.save_exp).performLongClick();
        assertEquals("Max file save of 50 limit reached", ShadowToast.getTextOfLatestToast());
        assertNull(latest());

        activity.findViewById(R.id.open_saved_exp).performClick();
        // Opening while work is unsaved asks first, and confirming goes on to the file list.
        AlertDialog ask = shown("Current File is unsaved");
        click(ask, BUTTON_POSITIVE);
        shown("Select File:");
    }

    @Test
    public void closingUnsavedAsksThenOpenListDeletesBySwipeAndOpensACard() throws Exception {
        MainActivity activity = start(false, now());
        seedFiles(2);
        // Nothing has been saved since start, yet closing asks, so the starting content counts as
        // unsaved work.
        activity.findViewById(R.id.clear_all_exp).performClick();
        AlertDialog ask = shown("UnSaved File");
        assertEquals("UnSaved File|Cancel|Closed|", text(ask));
        click(ask, BUTTON_POSITIVE);
        assertEquals(0, rows(activity));

        activity.findViewById(R.id.open_saved_exp).performClick();
        idle();
        AlertDialog list = shown("Select File:");
        RecyclerView files = find(list.getWindow().getDecorView(), RecyclerView.class);
        // f1 appears first although it was seeded after f0, so the most recently added file heads
        // the list.
        assertTrue(texts(files).startsWith("Name: f1|"));
        // The list's decorations are its divider, then its ItemTouchHelper.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) field.get(files.getItemDecorationAt(1));
        // A left swipe on the first card asks before deleting, and Negative keeps both files in
        // the list and in the store.
        swipe.onSwiped(files.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        AlertDialog confirm = shown("Delete File?");
        click(confirm, BUTTON_NEGATIVE);
        assertFalse(confirm.isShowing());
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals(2, stored().size());
        // A second swipe on the first card (f1), this time confirmed, removes f1 from both the
        // list and the store, leaving f0.
        swipe.onSwiped(files.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        click(shown("Delete File?"), BUTTON_POSITIVE);
        assertEquals(1, files.getAdapter().getItemCount());
        assertEquals("f0", stored().get(0).getTitle());

        // Tapping a card closes the list and loads that file's two expressions under its name.
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.file_card).performClick();
        assertFalse(list.isShowing());
        assertEquals(2, rows(activity));
        assertEquals("f0", label(activity));
    }

    @Test
    public void offlineDialogRetriesThenReadsConfig() throws IOException {
        // Offline with no recorded read brings up the offline dialog.
        start(false, 0);
        AlertDialog offline = shown("No Internet Connection");
        assertEquals("No Internet Connection|This App require Internet Connection to work properly|Retry|", text(offline));
        // Clicked without idling: Retry is hidden while the check is pending and returns once the
        // looper runs, and the dialog stays up while still offline.
        offline.getButton(BUTTON_POSITIVE).performClick();
        assertEquals(View.INVISIBLE, offline.getButton(BUTTON_POSITIVE).getVisibility());
        idle();
        assertEquals(View.VISIBLE, offline.getButton(BUTTON_POSITIVE).getVisibility());
        assertTrue(offline.isShowing());

        // Config and connectivity change before the next Retry, which then reads the new file.
        config(1000, 5000, 5, 9, LINK);
        listener.close();
        listener = AppProcess.connectivity(true);
        click(offline, BUTTON_POSITIVE);
        assertFalse(offline.isShowing());
        assertEquals(1000, store().getLong("defaultInterstitialAdDelay", 0));
        assertEquals(5000, store().getLong("defaultMaxInterstitialAdDelay", 0));
        // The stored share text is app_share_text, a newline, then the link without its quotes.
        assertEquals("Try\nhttps://x.test", store().getString("appShareText", ""));
        // last_version 5 and current_version 9 with a link bring up the update dialog.
        AlertDialog update = shown("Update Available");
        assertEquals("Update Available|New|Later|Update|", text(update));
        // Later stores a time no earlier than just before the click.
        long before = now();
        click(update, BUTTON_NEGATIVE);
        assertTrue(store().getLong("updateLaterTime", 0) >= before);
    }

    @Test
    public void updateDialogButtonsFollowVersionsLinkAndLaterTime() throws IOException {
        // last_version, current_version, update_link, days since Later (-1: never), buttons shown (null: no dialog)
        Object[][] cases = {
                {5, 7, LINK, -1, null},
                {8, 9, LINK, -1, "Update|"},
                {5, 9, LINK, 6, null},
                {5, 9, LINK, 7, "Later|Update|"},
                {5, 9, "null", -1, "Later|"},
        };
        // Each case writes its own config and updateLaterTime, then starts online with no prior
        // read, so the config is fetched every time.
        for (Object[] c : cases) {
            config(90000, 600000, c[0], c[1], c[2]);
            // -1 stores 0; otherwise the Later time is backdated by whole days. Six days still
            // hides the dialog and seven shows it again.
            store().putLong("updateLaterTime", (int) c[3] < 0 ? 0 : now() - (int) c[3] * DAY);
            start(true, 0);
            AlertDialog update = latest();
            // Title and update text are stripped so only the buttons are compared; the case array
            // is the failure message.
            assertEquals(Arrays.toString(c), c[4], update == null ? null : text(update).replace("Update Available|New|", ""));
        }
        // After the last case, whose update_link is null, the stored share text is empty rather
        // than the "?" default.
        assertEquals("", store().getString("appShareText", "?"));
    }

    @Test
    public void offlineOrFailedReadsDependOnLastReadAge() throws IOException {
        // online, days since the last read (-1: never), dialog shown (null: none)
        Object[][] cases = {
                {false, 2, null},
                {false, 3, "No Internet Connection"},
                {true, 2, null},
                {true, -1, "Error!"},
        };
        for (Object[] c : cases) {
            // Offline, a two-day-old read shows nothing and a three-day-old one shows the offline
            // dialog. Online, a two-day-old read shows nothing and a missing read gives Error!.
            MainActivity activity = start((boolean) c[0], (int) c[1] < 0 ? 0 : now() - (int) c[1] * DAY);
            AlertDialog dialog = latest();
            // Only the title, the text before the first '|', is compared.
            assertEquals(Arrays.toString(c), c[2], dialog == null ? null : text(dialog).split("\\|")[0]);
            if ("Error!".equals(c[2])) {
                assertEquals("Error!|Something went wrong \n Please try Again Later|Exit|", text(dialog));
                // Exit finishes the activity.
                click(dialog, BUTTON_NEGATIVE);
                assertTrue(activity.isFinishing());
            }
        }
    }

    @Test
    public void dataMessageWithTitleAndMessagePostsNotification() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        // An empty title posts nothing, even though the message is set.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "", "message", "News")));
        assertEquals(0, notifications.size());
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Hi", "message", "News")));
        // With both fields set, exactly one notification carries the title and the message.
        Notification posted = notifications.getNotification(0);
        assertEquals("Hi", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("News", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void interstitialSkipsFirstBootThenDoublesDelayUpToMax() throws IOException {
        // On the first start, 30 minutes of looper time never set lastAdTimeMills.
        start(false, now());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertEquals(-1, store().getLong("lastAdTimeMills", -1));

        // Second start; the loop below runs 184 steps of 10 s, which is 1840 s.
        start(false, now());
        long started = SystemClock.uptimeMillis();
        List<Long> shown = new ArrayList<>();
        // Times are cumulative: 90, then +180 = 270, +360 = 630, +600 = 1230, +600 = 1830, all
        // within the 1840 s covered.
        for (int step = 0; step < 184; step++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Each ad leaves a nonzero lastAdTimeMills. Resetting it to 0 lets the next ad be
            // seen, and each is recorded in whole seconds since started.
            if (store().getLong("lastAdTimeMills", 0) != 0) {
                shown.add((SystemClock.uptimeMillis() - started) / 1000);
                store().putLong("lastAdTimeMills", 0);
            }
        }
        // 90 s default delay, then 180 s and 360 s, capped at the 600 s maximum
        assertEquals(Arrays.asList(90L, 270L, 630L, 1230L, 1830L), shown);
    }
}
