/*
 * Robolectric tests that drive MainActivity the way a user would, then check card text, started
 * intents, dialogs and toasts. Helpers write saved entries into the app's files folder, and the
 * tests do this before calling start. Other helpers start the activity, switch tabs, pick toolbar
 * menu items and press dialog buttons. Each UI action is followed by idling the main looper, so
 * posted work has run before any assertion reads the screen.
 */
package com.rn.keeptrackof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the tasks due on the main looper's queue; without it, posted UI work such as showing a
     * dialog may not have happened when an assertion runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a PNG of the given size into the cache folder, as a gallery would hand it on. */
    static File png(String name, int width, int height) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The file lands in the app cache folder, and reusing a name overwrites the earlier file.
        File file = new File(context.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single opaque fill gives the image real pixels; PNG is lossless, so the quality value
        // 100 is ignored.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Stores an entry under files/<folder>/<name>/ in the form that saveToDisk writes. */
    static void saved(String folder, String name, String second, String thoughts) throws IOException {
        // For example, saved("things", "Lamp", ...) creates files/things/Lamp, holding a data file
        // and picture0.png.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder + "/" + name);
        dir.mkdirs();
        // The data file holds four lines: a version line, the name, the second field, then
        // thoughts. The first test expects the second field to show as a thing's place or a
        // place's location.
        Files.write(new File(dir, "data").toPath(),
                ("1.1\n" + name + "\n" + second + "\n" + thoughts + "\n").getBytes(StandardCharsets.UTF_8));
        // The picture is written as picture.png in the cache and then moved. Files.move fails if
        // picture0.png already exists, so a given folder and name can be saved only once per test.
        Files.move(png("picture.png", 40, 30).toPath(), new File(dir, "picture0.png").toPath());
    }

    static MainActivity start() {
        // setupActivity takes the activity through create, start and resume; the idle that follows
        // lets work posted during setup finish.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        return main;
    }

    static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        // Advancing one second of looper time, rather than running only the tasks already due,
        // lets delayed work scheduled by the tab change run before cards are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static TextView cardText(MainActivity main, int listId, int position, int textId) {
        RecyclerView list = main.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out,
        // which here surfaces as a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId);
    }

    /** Chooses a menu item as a tap on it in the toolbar's menu does. */
    static void chooseMenuItem(Toolbar toolbar, int itemId) {
        idle();
        // performIdentifierAction returns false when no item has that id, so the assert catches a
        // missing menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // Clicking the button view runs the dialog's listener as a tap would; the idle then lets
        // any resulting activity start or toast be recorded.
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void startShowsTabsWithACardForEachSavedEntry() throws IOException {
        saved("things", "Lamp", "Attic", "Old");
        saved("places", "Park", "North", "Green");
        MainActivity main = start();

        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Things", tabs.getTabAt(0).getText());
        assertEquals("Places", tabs.getTabAt(1).getText());
        assertEquals("Lamp", cardText(main, R.id.thingCardList, 0, R.id.thingName).getText().toString());
        assertEquals("Attic", cardText(main, R.id.thingCardList, 0, R.id.thingPlace).getText().toString());
        selectTab(main, 1);
        assertEquals("Park", cardText(main, R.id.placeCardList, 0, R.id.placeName).getText().toString());
        assertEquals("North", cardText(main, R.id.placeCardList, 0, R.id.placeLocation).getText().toString());
    }

    @Test
    public void fabOpensTheEditorOfTheChosenTab() {
        MainActivity main = start();
        String[] editors = {EditThingActivity.class.getName(), EditPlaceActivity.class.getName()};
        // The order 0, 1, 0 checks that going back to the first tab also switches the editor back.
        for (int tab : new int[] {0, 1, 0}) {
            selectTab(main, tab);
            main.findViewById(R.id.fab).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass sees only the
            // intent from its own click.
            assertEquals(editors[tab], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void helpWhatsNewAndAboutOpenTheirDialogs() {
        MainActivity main = start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        String[] titles = {"Help", "What's New", "About"};
        int[] items = {R.id.action_help, R.id.action_whats_new, R.id.action_about};
        for (int i = 0; i < items.length; i++) {
            chooseMenuItem(toolbar, items[i]);
            assertTrue(latestDialog().isShowing());
            assertEquals(titles[i], shadowOf(latestDialog()).getTitle().toString());
        }
        // After the loop the latest dialog is About, so this checks its message.
        assertEquals("KeepTrackOf\nVersion: 1.1\nBy Alex Sample", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void rateAppOpensTheStoreElseTheWebPageElseWarns() {
        MainActivity main = start();
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        chooseMenuItem(toolbar, R.id.action_rate_app);
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());

        chooseMenuItem(toolbar, R.id.action_rate_app);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Before package checks are turned on, the market intent is recorded as started even
        // though no store app is installed.
        assertEquals("market://details?id=com.rn.keeptrackof", shadowOf(main).getNextStartedActivity().getDataString());

        // Without a store app only a browser takes the page; without either, a toast says so.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String web = "http://play.google.com/store/apps/details?id=com.rn.keeptrackof";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        chooseMenuItem(toolbar, R.id.action_rate_app);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());

        // With the browser removed, neither link resolves, so nothing is recorded as started and
        // the toast text is checked instead.
        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser");
        chooseMenuItem(toolbar, R.id.action_rate_app);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Couldn't launch Google Play! Please open Google Play and locate the app yourself!",
                ShadowToast.getTextOfLatestToast());
    }
}
