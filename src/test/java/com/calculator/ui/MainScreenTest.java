/*
 * Runs MainActivity end to end under Robolectric, covering seeded rows, the on-screen keyboard,
 * swipe editing, the menu, back handling, the hidden token copy and state kept across a restart.
 * Every test starts from AppProcess.freshInstall with connectivity off, and the socket that call
 * returns is closed afterwards. Helpers drive the app as a user would. keys feeds codes straight
 * to the keyboard's listener, then idles so the list rebinds. row scrolls to a position before
 * reading its holder, and swipe calls the ItemTouchHelper callback directly.
 */
package com.calculator.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ServerSocket listener;

    @Before
    public void offline() throws Exception {
        AppProcess.freshInstall();
        listener = AppProcess.connectivity(false);
    }

    @After
    public void clearProperties() throws Exception {
        listener.close();
        // Both properties are process-wide, so they are cleared along with the socket.
        System.clearProperty("connectivity.host");
        System.clearProperty("connectivity.port");
    }

    @Test
    public void firstBootSeedsRowsAndOpensHelp() {
        MainActivity a = start();
        // A first launch seeds 13 rows; row 1 evaluates to 5.6 and row 8 to 40, while rows 0, 2
        // and 9 show no result.
        assertEquals(13, rows(a).getAdapter().getItemCount());
        assertEquals("5.6", result(a, 1).getText().toString());
        assertEquals("40", result(a, 8).getText().toString());
        for (int blank : new int[]{0, 2, 9})
            assertEquals("", result(a, blank).getText().toString());
        // The first launch also opens help, which loads help.html from the assets.
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        WebView help = Robolectric.buildActivity(HelpActivity.class).setup().get().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
        assertNotNull(Robolectric.buildActivity(Graph3dActivity.class).setup().get().findViewById(R.id.exp_3d_input));
    }

    @Test
    public void keyboardTypesRowsUpToTheLimit() {
        MainActivity a = start();
        EditText input = a.findViewById(R.id.expression_input);
        KeyboardView keyboard = a.findViewById(R.id.keyboard_view);
        input.performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keys(a, "2^19");
        // -3 deletes the last character, so 2^19 becomes 2^1 before 0 is typed.
        keys(a, -3, '0');
        assertEquals("2^10", input.getText().toString());
        // -2 switches to the letter layout, first key q; -1 switches back to digits, first key 7.
        keys(a, -2);
        assertEquals("q", keyboard.getKeyboard().getKeys().get(0).label);
        keys(a, -1);
        assertEquals("7", keyboard.getKeyboard().getKeys().get(0).label);
        // -4 is Done: the expression becomes row 13 with result 1024 and the input is cleared.
        keys(a, -4);
        assertEquals("", input.getText().toString());
        assertEquals("1024", result(a, 13).getText().toString());

        enter(a, "2+");
        // An incomplete expression is not added: the count grew only by the earlier row, a toast
        // explains, and the text stays for correction.
        assertEquals(14, rows(a).getAdapter().getItemCount());
        assertEquals("Incomplete expression", ShadowToast.getTextOfLatestToast());
        assertEquals("2+", input.getText().toString());
        a.findViewById(R.id.clear_expression).performClick();
        assertEquals("", input.getText().toString());

        enter(a, "int(2.5)");
        assertEquals("", result(a, 14).getText().toString());
        // int of a non-integer is still added, as row 14, with no result and its message set as
        // the field's error.
        assertEquals("Non Integer x", result(a, 14).getError().toString());

        for (int i = 15; i < 20; i++) {
            input.setText(String.valueOf(i));
            a.findViewById(R.id.add_expression).performClick();
        }
        // Rows 15 to 19 bring the list to 20, the limit: the input is then disabled and its hint
        // shows the limit text.
        assertEquals(20, rows(a).getAdapter().getItemCount());
        assertFalse(input.isEnabled());
        assertEquals(a.getString(R.string.max_lim), input.getHint().toString());
    }

    @Test
    public void laterRowsUseDefinitionsAndComplexValues() {
        MainActivity a = start();
        enter(a, "g(x) = x+1");
        enter(a, "g(2)");
        enter(a, "sqrt(-4)");
        // A function defined in one row can be used in later rows, and the square root of a
        // negative comes out complex.
        assertEquals("3", result(a, 14).getText().toString());
        assertEquals("2i", result(a, 15).getText().toString());
    }

    @Test
    public void swipeRightEditsAndSwipeLeftDeletes() throws Exception {
        MainActivity a = start();
        // Swiping right opens the row's text in an edit popup; the negative button closes it and
        // leaves the row unchanged.
        swipe(a, 8, ItemTouchHelper.RIGHT);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View editor = popup.getContentView();
        assertEquals("~3 + 2*3 + 5^2 + 3!", ((EditText) editor.findViewById(R.id.edit_text_exp_edit)).getText().toString());
        ((EditText) editor.findViewById(R.id.edit_text_exp_edit)).setText("~2 * 3");
        editor.findViewById(R.id.negative_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals("40", result(a, 8).getText().toString());

        swipe(a, 8, ItemTouchHelper.RIGHT);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edit_text_exp_edit)).setText("~2 * 3");
        // The positive button saves the edit: the row shows the text with the times sign and no
        // spaces, and its result is recomputed to 6.
        popup.getContentView().findViewById(R.id.positive_button).performClick();
        assertFalse(popup.isShowing());
        assertEquals("~2\u00D73", ((TextView) row(a, 8).findViewById(R.id.text_2)).getText().toString());
        assertEquals("6", result(a, 8).getText().toString());

        // Swiping left deletes row 0 at once, both from the list and from the stored expressions,
        // whose first entry is now the former row 1.
        swipe(a, 0, ItemTouchHelper.LEFT);
        assertEquals(12, rows(a).getAdapter().getItemCount());
        assertEquals("~f(2)", MyApplication.appHelper.getStringList("mExpressions").get(0));
        assertEquals(12, MyApplication.appHelper.getStringList("mExpressions").size());
    }

    @Test
    public void menuOpensHelpAnd3dAndSharesStoredText() {
        MainActivity a = start();
        // Consumes the help start from the first launch, so later reads see only the menu's
        // starts.
        shadowOf(a).getNextStartedActivity();
        assertFalse(shareItemVisible(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_3d));
        assertEquals(Graph3dActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The key MainActivity.setShareText stores the remote config's share text under.
        MyApplication.appHelper.putString("appShareText", "Try it");
        a.invalidateOptionsMenu();
        assertTrue(shareItemVisible(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Try it", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity a = start();
        // The first back only shows the hint. After 2000 ms the second back has missed the window,
        // so it opens a new one. The third back, 1900 ms later, falls within it and finishes.
        a.onBackPressed();
        assertEquals("Please click Back Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void activityBackOnTopTakesTheAdTimerBack() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // AdTimer keeps one listener in a static field, held by the resumed activity: the 3D
        // screen replaces it on setup, and resuming MainActivity restores the same object, which
        // stays after the 3D screen is destroyed.
        Object own = AppProcess.get(AdTimer.class, "delayListener");
        main.pause();
        ActivityController<Graph3dActivity> graph = Robolectric.buildActivity(Graph3dActivity.class).setup();
        assertNotSame(own, AppProcess.get(AdTimer.class, "delayListener"));
        graph.pause();
        main.resume();
        graph.stop().destroy();
        assertSame(own, AppProcess.get(AdTimer.class, "delayListener"));
    }

    @Test
    public void longPressFiveTapsLongPressCopiesToken() {
        MainActivity a = start();
        TextView name = a.findViewById(R.id.file_name_text_view);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // A long press starts the sequence. Four taps are not enough, so the next long press
        // copies nothing. One more tap makes five, and the following long press copies the
        // instance token.
        name.performLongClick();
        for (int i = 0; i < 4; i++)
            name.performClick();
        name.performLongClick();
        assertFalse(clipboard.hasPrimaryClip());
        name.performClick();
        name.performLongClick();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rowsFlagsViewportAndFilesSurviveRestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        // Consumes this launch's help start, so the relaunch can be checked for none.
        shadowOf(a).getNextStartedActivity();
        enter(a, "5*5");
        // Before the restart the test adds a 5*5 row, switches to the letter layout, hides the
        // legend, sets the range -5..15 by -2..2 and saves a file, keeping its name for
        // comparison.
        keys(a, -2);
        a.findViewById(R.id.legend_toggle).performClick();
        a.findViewById(R.id.graph_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        String[] range = {"-5", "15", "-2", "2"};
        int[] fields = {R.id.x_min, R.id.x_max, R.id.y_min, R.id.y_max};
        for (int i = 0; i < 4; i++)
            ((EditText) settings.findViewById(fields[i])).setText(range[i]);
        ((AlertDialog) settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.save_exp).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String fileName = ((TextView) a.findViewById(R.id.file_name_text_view)).getText().toString();
        controller.pause().stop().destroy();

        // After a new process the relaunch skips help and restores each of these: 14 rows with 25
        // in row 13, the q layout, an invisible legend, centre 5, 0 with spans 20, 4, the file
        // name, and one saved entry.
        AppProcess.newProcess();
        a = start();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(14, rows(a).getAdapter().getItemCount());
        assertEquals("25", result(a, 13).getText().toString());
        assertEquals("q", ((KeyboardView) a.findViewById(R.id.keyboard_view)).getKeyboard().getKeys().get(0).label);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.legend_rv).getVisibility());
        assertEquals(5f, GraphView.sCounterOffsetX, 0);
        assertEquals(20f, GraphView.sCounterZoomX, 0);
        assertEquals(0f, GraphView.sCounterOffsetY, 0);
        assertEquals(4f, GraphView.sCounterZoomY, 0);
        assertEquals(fileName, ((TextView) a.findViewById(R.id.file_name_text_view)).getText().toString());
        a.findViewById(R.id.open_saved_exp).performClick();
        RecyclerView files = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, files.getAdapter().getItemCount());
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rv_expression);
    }

    /** Scrolls the list to the row, as a user would, and returns the row's view. */
    private static View row(Activity a, int position) {
        RecyclerView list = rows(a);
        // The list has holders only for laid-out rows, so it scrolls and idles first; otherwise
        // the lookup could return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView result(Activity a, int position) {
        // text_4 is the row's result view.
        return row(a, position).findViewById(R.id.text_4);
    }

    private static void keys(Activity a, Object... codes) {
        // The listener the controller set; its getter is protected.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(a.findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        // Strings are typed one char at a time; a Character or Integer is sent as a single key
        // code, the negative ones being the control keys used above.
        for (Object code : codes) {
            if (code instanceof String)
                for (char c : ((String) code).toCharArray())
                    keys.onKey(c, null);
            else
                keys.onKey(code instanceof Character ? (Character) code : (Integer) code, null);
        }
        // A frame passes before the next touch: the list lays out and rebinds its visible rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the input, types the text on the on-screen keyboard and presses Done. */
    private static void enter(Activity a, String text) {
        // Tapping the input first brings up the on-screen keyboard, as
        // keyboardTypesRowsUpToTheLimit checks.
        a.findViewById(R.id.expression_input).performClick();
        keys(a, text, -4);
    }

    private static void swipe(Activity a, int position, int direction) throws Exception {
        RecyclerView list = rows(a);
        // Binds the row's holder first so onSwiped gets a live one.
        row(a, position);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            // The ItemTouchHelper sits among the list's decorations; its private callback, read by
            // reflection, gets onSwiped directly, bypassing the drag gesture.
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i))).onSwiped(list.findViewHolderForAdapterPosition(position), direction);
            }
        }
    }

    private static boolean shareItemVisible(Activity a) {
        // Idles so the invalidated menu is rebuilt before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible();
    }

    private static RecyclerView find(View view) {
        // Depth-first search returning the first RecyclerView in child order, or null when the
        // tree has none.
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
