package com.rn.keeptrackof;

import static com.rn.keeptrackof.MainActivityTest.cardText;
import static com.rn.keeptrackof.MainActivityTest.chooseMenuItem;
import static com.rn.keeptrackof.MainActivityTest.idle;
import static com.rn.keeptrackof.MainActivityTest.latestDialog;
import static com.rn.keeptrackof.MainActivityTest.png;
import static com.rn.keeptrackof.MainActivityTest.press;
import static com.rn.keeptrackof.MainActivityTest.saved;
import static com.rn.keeptrackof.MainActivityTest.selectTab;
import static com.rn.keeptrackof.MainActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of the Thing and the Place editor, from the tab of MainActivity where a user starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EditorTest {

    /**
     * Each row runs every test once, for things and then for places. Its values follow the
     * constructor's parameter order, and "{0}" labels each run by its kind.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> kinds() {
        return Arrays.asList(
                new Object[] {"thing", "place", 0, R.id.thingCardList, R.id.thingName, R.id.placeName, R.id.thingThoughts},
                new Object[] {"place", "location", 1, R.id.placeCardList, R.id.placeName, R.id.placeLocation, R.id.placeThoughts});
    }

    private final String kind;
    private final String secondField;
    private final int tab;
    private final int cardList;
    private final int nameField;
    private final int secondId;
    private final int thoughtsField;
    private final String folder;

    public EditorTest(String kind, String secondField, int tab, int cardList, int nameField, int secondId, int thoughtsField) {
        this.kind = kind;
        this.secondField = secondField;
        this.tab = tab;
        this.cardList = cardList;
        this.nameField = nameField;
        this.secondId = secondId;
        this.thoughtsField = thoughtsField;
        // This gives "things" or "places", the folder under getFilesDir that holds one subfolder
        // per entry.
        this.folder = kind + "s";
    }

    private MainActivity main;

    private MainActivity startOnTab() {
        // Each call builds a new MainActivity, which reads the entries from disk again. Calling it
        // again in a test stands for a restart.
        main = start();
        selectTab(main, tab);
        return main;
    }

    private Activity openedEditor() throws ClassNotFoundException {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The class is taken from the intent that main started, so one helper opens either editor.
        // getNextStartedActivity also consumes that intent, and gives null when main started
        // nothing.
        Class<? extends Activity> editor = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(editor, intent).setup().get();
    }

    private Activity openNew() throws ClassNotFoundException {
        main.findViewById(R.id.fab).performClick();
        return openedEditor();
    }

    private Activity openCard(int position) throws ClassNotFoundException {
        RecyclerView list = main.findViewById(cardList);
        // This holder is null for a position that is not laid out, so the position must belong to
        // a shown card.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return openedEditor();
    }

    private String text(Activity editor, int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    private void fill(Activity editor, String name, String second, String thoughts) {
        ((EditText) editor.findViewById(nameField)).setText(name);
        ((EditText) editor.findViewById(secondId)).setText(second);
        ((EditText) editor.findViewById(thoughtsField)).setText(thoughts);
    }

    private Bitmap picture(Activity editor) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** Taps the picture, and the gallery chooser answers with the given file. */
    private void pick(Activity editor, File file) {
        editor.findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The result goes back to the editor as the answer to the chooser, carrying a file Uri for
        // the picked file.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void save(Activity editor) {
        ArrayList<View> found = new ArrayList<>();
        // Save is found by its text, not by an id. The first matching view in the window is the
        // one that gets clicked.
        editor.getWindow().getDecorView().findViewsWithText(found, "Save", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Running the posted work makes the effects of saving, including the card list in main,
        // visible to the asserts.
        idle();
    }

    private void chooseDelete(Activity editor) {
        chooseMenuItem((Toolbar) editor.findViewById(android.support.v7.appcompat.R.id.action_bar), R.id.action_delete);
    }

    private String[] folders() {
        // list gives null when the folder is missing. The sort puts the names in a fixed order for
        // the array asserts.
        String[] names = new File(main.getFilesDir(), folder).list();
        Arrays.sort(names);
        return names;
    }

    private String cardName(int position) {
        return cardText(main, cardList, position, nameField).getText().toString();
    }

    private int cardCount() {
        return ((RecyclerView) main.findViewById(cardList)).getAdapter().getItemCount();
    }

    @Test
    public void addWritesTheEntryAndShowsItsCard() throws Exception {
        startOnTab();
        Activity editor = openNew();
        assertEquals("", text(editor, nameField));
        assertNull(picture(editor));

        fill(editor, "Lamp", "Attic", "Bright\nCheap");
        pick(editor, png("big.png", 3000, 2000));
        // Scaling keeps the aspect ratio at width 1024: 2000 * 1024 / 3000 = 682.67, which rounds
        // to 683.
        assertEquals(1024, picture(editor).getWidth());
        assertEquals(683, picture(editor).getHeight());
        save(editor);

        assertTrue(editor.isFinishing());
        File dir = new File(main.getFilesDir(), folder + "/Lamp");
        // The data file holds the version, the name, the second field and then the thoughts, each
        // ending in "\n". A newline inside the thoughts is kept as it is.
        assertEquals("1.1\nLamp\nAttic\nBright\nCheap\n",
                new String(Files.readAllBytes(new File(dir, "data").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dir, "picture0.png").isFile());
        assertEquals(1, cardCount());
        assertEquals("Lamp", cardName(0));
    }

    @Test
    public void saveRefusesEachMissingOrDuplicateField() throws Exception {
        saved(folder, "Lamp", "Attic", "Old");
        startOnTab();
        Activity editor = openNew();
        // No picture is chosen until after the loop. So the fifth row, with every field valid,
        // reaches the picture check, and the rows show the order in which the checks run.
        String[][] cases = {
                {"", "Attic", "Fine", "Please enter a name for this " + kind + "!"},
                {"Desk", "", "Fine", "Please enter a " + secondField + " for this " + kind + "!"},
                {"Desk", "Attic", "", "Please enter some thoughts about this " + kind + "!"},
                {"Lamp", "Attic", "Fine", "A " + kind + " with this name already exists!"},
                {"Desk", "Attic", "Fine", "Please select an image for this " + kind + "!"},
        };
        for (String[] entry : cases) {
            fill(editor, entry[0], entry[1], entry[2]);
            save(editor);
            assertEquals(entry[3], ShadowToast.getTextOfLatestToast());
        }
        pick(editor, png("small.png", 30, 20));
        // The picture is in place now, so only the name rule can refuse this save.
        fill(editor, "..", "Attic", "Fine");
        save(editor);
        assertEquals("A " + kind + "'s name can't be \".\" or \"..\", or contain \"/\"!", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // No refused save wrote a folder.
        assertArrayEquals(new String[] {"Lamp"}, folders());
        assertEquals(1, cardCount());
    }

    @Test
    public void editFillsTheEditorAndSavesUnderTheSameOrANewName() throws Exception {
        saved(folder, "Lamp", "Attic", "Old");
        startOnTab();
        Activity editor = openCard(0);
        assertEquals("Lamp", text(editor, nameField));
        assertEquals("Attic", text(editor, secondId));
        assertEquals("Old", text(editor, thoughtsField));
        // Saving under the entry's own name is not refused as a duplicate.
        save(editor);
        assertTrue(editor.isFinishing());
        assertArrayEquals(new String[] {"Lamp"}, folders());

        editor = openCard(0);
        fill(editor, "Desk", "Cellar", "New");
        save(editor);
        assertTrue(editor.isFinishing());
        // A save under a new name leaves only the new folder, without the old one.
        assertArrayEquals(new String[] {"Desk"}, folders());
        assertEquals("Desk", cardName(0));
        assertEquals(1, cardCount());

        // A plain file where the new folder goes makes the writes fail: the old entry stays
        Files.write(new File(main.getFilesDir(), folder + "/Shed").toPath(), new byte[0]);
        editor = openCard(0);
        fill(editor, "Shed", "Cellar", "New");
        save(editor);
        // A failed save keeps the editor open.
        assertFalse(editor.isFinishing());
        assertEquals("Desk", cardName(0));
        // The new MainActivity reads from disk, so the old entry is shown to be kept there too.
        startOnTab();
        assertEquals("Desk", cardName(0));
    }

    @Test
    public void deleteAsksFirstAndRemovesTheEntry() throws Exception {
        saved(folder, "Lamp", "Attic", "Old");
        startOnTab();
        Activity unsaved = openNew();
        chooseDelete(unsaved);
        // The kind with its first letter capitalised, as in "Thing".
        assertEquals(kind.substring(0, 1).toUpperCase() + kind.substring(1)
                + " has not been saved yet! Nothing to delete!", ShadowToast.getTextOfLatestToast());

        Activity editor = openCard(0);
        chooseDelete(editor);
        // Choosing the negative button keeps the entry and leaves the editor open.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        assertArrayEquals(new String[] {"Lamp"}, folders());

        chooseDelete(editor);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertArrayEquals(new String[0], folders());
        assertEquals(0, cardCount());
    }

    @Test
    public void backClosesAtOnceOnlyWithoutChanges() throws Exception {
        startOnTab();
        Activity editor = openNew();
        // With no edits, back closes the editor without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        editor = openNew();
        fill(editor, "Lamp", "", "");
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        // The positive button discards the edits unsaved.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertArrayEquals(new String[0], folders());
    }

    @Test
    public void unreadablePictureWarnsAndKeepsTheCurrentOne() throws Exception {
        startOnTab();
        Activity editor = openNew();
        pick(editor, png("small.png", 30, 20));
        Bitmap current = picture(editor);

        File text = new File(main.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        for (File file : new File[] {new File(main.getCacheDir(), "missing.png"), text}) {
            // Resetting makes sure the toast checked comes from this pick, not from an earlier
            // one.
            ShadowToast.reset();
            pick(editor, file);
            assertEquals("Warning: Could not load selected image!", ShadowToast.getTextOfLatestToast());
            // This is the same Bitmap object, so the current picture was neither replaced nor
            // reloaded.
            assertSame(current, picture(editor));
        }
    }

    @Test
    public void thoughtsOverSeveralLinesComeBackAfterARestart() throws Exception {
        startOnTab();
        Activity editor = openNew();
        fill(editor, "Lamp", "Attic", "Bright\nCheap");
        pick(editor, png("small.png", 30, 20));
        save(editor);

        startOnTab();
        // A new MainActivity reads the data file, so thoughts spread over several lines must come
        // back whole from it.
        assertEquals("Bright\nCheap", text(openCard(0), thoughtsField));
    }
}
