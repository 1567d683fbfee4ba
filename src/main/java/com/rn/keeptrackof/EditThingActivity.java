package com.rn.keeptrackof;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Edits one entry of MainActivity.thingList, or adds a new one, and keeps the list, the adapter
 * and the folder under files/things/<name> matching.
 */
public class EditThingActivity extends AppCompatActivity {
    /**
     * True only when the intent carried "thingIndex". Delete, the back-button comparison and the
     * removal of the old folder all rely on it.
     */
    boolean editingExisting;
    /**
     * Holds -1 for a new thing. The duplicate-name check compares each index i against it, so -1
     * lets no entry be skipped.
     */
    int existingThingIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_thing);

        // Make the keyboard stay hidden unless the user explicitly requests it
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Check if we are editing an existing thing
        editingExisting = false;
        existingThingIndex = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("thingIndex")) {
            // Retrieve the thing information from the bundle and display it
            int i = bundle.getInt("thingIndex");
            // The index is used as given, so it must be valid for thingList. An index outside the
            // list throws here.
            Thing t = MainActivity.thingList.get(i);
            editingExisting = true;
            existingThingIndex = i;

            EditText thingNameView = findViewById(R.id.thingName);
            // The thing's place is shown in the view with the id placeName, in this activity's
            // layout.
            EditText thingPlaceView = findViewById(R.id.placeName);
            ImageView imageView = findViewById(R.id.image);
            EditText thingThoughtsView = findViewById(R.id.thingThoughts);

            thingNameView.setText(t.getName());
            thingPlaceView.setText(t.getPlace());
            imageView.setImageBitmap(t.getImage());
            thingThoughtsView.setText(t.getThoughts());
        }

        // Load advertisement
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Called when the user presses the back button
     */
    @Override
    public void onBackPressed() {
        // Get entered thing information
        EditText thingNameView = findViewById(R.id.thingName);
        EditText thingPlaceView = findViewById(R.id.placeName);
        ImageView imageView = findViewById(R.id.image);
        EditText thingThoughtsView = findViewById(R.id.thingThoughts);
        String thingName = thingNameView.getText().toString();
        String thingPlace = thingPlaceView.getText().toString();
        String thingThoughts = thingThoughtsView.getText().toString();

        // Check if any changes have been made
        boolean changesHaveBeenMade = false;
        if (editingExisting) {
            // An existing thing has been edited
            Bitmap imgFromImageView = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            Thing originalThing = MainActivity.thingList.get(existingThingIndex);

            // The images are compared with Bitmap.equals, which is reference equality, so choosing
            // a new image always counts as a change, even if the pixels match.
            if (!originalThing.getName().equals(thingName) || !originalThing.getPlace().equals(thingPlace)
                    || !originalThing.getThoughts().equals(thingThoughts) || !originalThing.getImage().equals(imgFromImageView) ) {
                changesHaveBeenMade = true;
            }
        } else {
            // A new thing is being added - check if any fields are not blank
            if (!thingName.equals("") || !thingPlace.equals("") || !thingThoughts.equals("") || imageView.getDrawable() != null) {
                changesHaveBeenMade = true;
            }
        }

        if (changesHaveBeenMade) {
            discardChangesPopup();
        } else {
            finish();
        }
    }

    /**
     * Displays a popup to the user, which allows them to discard changes and exit the activity
     */
    private void discardChangesPopup() {
        // Create dialog
        AlertDialog.Builder discardChangesPopup = new AlertDialog.Builder(this);
        discardChangesPopup.setTitle("Discard Changes");
        discardChangesPopup.setMessage("Are you sure you want to discard the changes you have made? This operation cannot be undone. If you are editing an existing thing, no changes will be made to it.");
        // Only finish() runs here. The list, the adapter and the disk stay as they are.
        discardChangesPopup.setPositiveButton("Yes - Discard Changes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        discardChangesPopup.setNegativeButton("Cancel", null);
        discardChangesPopup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_edit_thing, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the delete item is handled, even if only a toast is shown. Every other
        // item goes to the superclass.
        boolean outputValue = true;
        if (item.getItemId() == R.id.action_delete) {
            if (editingExisting) {
                deletePopup();
            } else {
                Toast.makeText(this, "Thing has not been saved yet! Nothing to delete!", Toast.LENGTH_LONG).show();
            }
        } else {
            outputValue = super.onOptionsItemSelected(item);
        }

        return outputValue;
    }

    /**
     * Shows a popup that asks if the user wants to delete this thing
     */
    private void deletePopup() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete Thing");
        deleteDialog.setMessage("Are you sure you want to delete this thing? This operation cannot be undone.");
        deleteDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Delete the data from storage
                String oldThingName = MainActivity.thingList.get(existingThingIndex).getName();
                File oldDataDirectory = new File(getFilesDir() + File.separator + "things" + File.separator + oldThingName);
                deleteRecursively(oldDataDirectory);

                // Delete the data from the thingList
                MainActivity.thingList.remove(existingThingIndex);

                // Update the RecyclerView adapter
                ThingsFragment.thingAdapter.notifyItemRemoved(existingThingIndex);

                // Finish the activity
                finish();
            }
        });
        deleteDialog.setNegativeButton("Cancel", null);
        deleteDialog.show();
    }

    public void addImageFromGallery(View view) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Image"), ImageSystem.SELECT_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // A cancelled pick, another request code or a null intent is ignored, and the current
        // image stays.
        if (requestCode == ImageSystem.SELECT_IMAGE && resultCode == RESULT_OK && imageReturnedIntent != null) {
            // Retrieve the URI of the image that the user selected
            Uri selectedImage = imageReturnedIntent.getData();

            Bitmap compressedBitmapImage = ImageSystem.processResultIntoImage(selectedImage, this);

            // A null bitmap means ImageSystem already showed a toast, so the previous image is
            // kept.
            if (compressedBitmapImage != null) {
                // Display the resized image to the user
                ImageView imageLayout = findViewById(R.id.image);
                imageLayout.setImageBitmap(compressedBitmapImage);
            }
        }
    }

    /**
     * Checks the name, place and thoughts for blanks, then the name for duplicates, then the
     * image. Only then does it write to disk and update the list.
     */
    public void applyChanges(View view) {
        EditText thingNameView = findViewById(R.id.thingName);
        EditText thingPlaceView = findViewById(R.id.placeName);
        ImageView imageView = findViewById(R.id.image);
        EditText thingThoughtsView = findViewById(R.id.thingThoughts);
        String thingName = thingNameView.getText().toString();
        String thingPlace = thingPlaceView.getText().toString();
        String thingThoughts = thingThoughtsView.getText().toString();

        // Check that all of the required text fields are filled in
        if (thingName.equals("")) {
            Toast.makeText(this, "Please enter a name for this thing!", Toast.LENGTH_LONG).show();
        } else if (thingPlace.equals("")) {
            Toast.makeText(this, "Please enter a place for this thing!", Toast.LENGTH_LONG).show();
        } else if (thingThoughts.equals("")) {
            Toast.makeText(this, "Please enter some thoughts about this thing!", Toast.LENGTH_LONG).show();
        } else if (thingName.equals(".") || thingName.equals("..") || thingName.contains(File.separator)) {
            // The name is the folder's name under files/things, so it must stay inside that folder
            Toast.makeText(this, "A thing's name can't be \".\" or \"..\", or contain \"/\"!", Toast.LENGTH_LONG).show();
        } else {
            // Check for duplicate names
            for (int i=0; i< MainActivity.thingList.size(); i++) {
                // Skips this thing's own index, so saving an existing thing under its current name
                // does not count as a duplicate.
                if (i != existingThingIndex && MainActivity.thingList.get(i).getName().equals(thingName)) {
                    Toast.makeText(this, "A thing with this name already exists!", Toast.LENGTH_LONG).show();
                    // Abort operation
                    return;
                }
            }

            // Check if an image has been selected
            if (imageView.getDrawable() == null) {
                Toast.makeText(this, "Please select an image for this thing!", Toast.LENGTH_LONG).show();
                // Abort operation
                return;
            }

            // Having stored these values, put them on disk
            Bitmap imgFromImageView = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
            // Must run before the list entry is updated. saveToDisk finds the old folder by the
            // name still stored in the list. A failed write has shown its toast, and keeps the
            // editor open with the list and the old folder as they were.
            if (!saveToDisk()) {
                return;
            }

            // If we are editing an existing thing, find its index and update it.
            // Otherwise, add the field to the thingList ArrayList
            if (editingExisting) {
                MainActivity.thingList.get(existingThingIndex).setName(thingName);
                MainActivity.thingList.get(existingThingIndex).setPlace(thingPlace);
                MainActivity.thingList.get(existingThingIndex).setImage(imgFromImageView);
                MainActivity.thingList.get(existingThingIndex).setThoughts(thingThoughts);

                ThingsFragment.thingAdapter.notifyItemChanged(existingThingIndex);
            } else {
                MainActivity.thingList.add(new Thing(thingName, thingPlace, imgFromImageView, thingThoughts));

                // New things are appended, so the inserted position is the last index.
                ThingsFragment.thingAdapter.notifyItemInserted(MainActivity.thingList.size()-1);
            }

            finish();
        }
    }

    /**
     * Saves this thing to the application's private storage object
     *
     * @return true if both the image and the data were written
     */
    boolean saveToDisk() {
        // Save this thing to disk
        EditText thingNameView = findViewById(R.id.thingName);
        EditText thingPlaceView = findViewById(R.id.placeName);
        ImageView imageView = findViewById(R.id.image);
        EditText thingThoughtsView = findViewById(R.id.thingThoughts);
        String thingName = thingNameView.getText().toString();
        String thingPlace = thingPlaceView.getText().toString();
        String thingThoughts = thingThoughtsView.getText().toString();
        Bitmap imgFromImageView = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        File thingDirectory = new File(getFilesDir() + File.separator + "things" + File.separator + thingName);
        // The return value is ignored. If the folder can't be made, the writes below fail, show the
        // warning toasts and make this return false.
        thingDirectory.mkdirs();

        // Save image to disk
        boolean saved = true;
        File imageFile = new File(getFilesDir() + File.separator + "things" + File.separator + thingName + File.separator + "picture0.png");
        try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value 85 has no effect for this format.
            imgFromImageView.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
        } catch (Exception e) {
            saved = false;
            Toast.makeText(this, "Warning: Unable to save image to disk!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Save data to disk
        // Saved as a text file with the following format:
        /*
            app version number goes here
            thing name goes here
            thing place goes here
            thing thoughts go here
         */
        File dataFile = new File(getFilesDir() + File.separator + "things" + File.separator + thingName + File.separator + "data");
        try (FileOutputStream fOut = new FileOutputStream(dataFile)) {

            // Each field is followed by one newline. Text that itself contains newlines adds extra
            // lines to the file.
            fOut.write((MainActivity.APP_VERSION + "").getBytes());
            fOut.write("\n".getBytes());
            fOut.write(thingName.getBytes());
            fOut.write("\n".getBytes());
            fOut.write(thingPlace.getBytes());
            fOut.write("\n".getBytes());
            fOut.write(thingThoughts.getBytes());
            fOut.write("\n".getBytes());

            fOut.flush();
        } catch (Exception e) {
            saved = false;
            Toast.makeText(this, "Warning: Unable to save thing data to disk!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Removes the old folder only once the new one is written, so that a failed write under a
        // new name loses nothing. An unchanged name has just been rewritten in place.
        if (saved && editingExisting) {
            // Delete existing thing, if the name has been changed
            String oldThingName = MainActivity.thingList.get(existingThingIndex).getName();
            File oldDataDirectory = new File(getFilesDir() + File.separator + "things" + File.separator + oldThingName);
            if (!oldThingName.equals(thingName)) {
                deleteRecursively(oldDataDirectory);
            }
        }
        return saved;
    }

    /**
     * Deletes the specified file or recursively deletes a directory
     *
     * @param fileOrDirectory file or directory to delete
     */
    void deleteRecursively(File fileOrDirectory) {
        Log.d("eh", "deleting: "+fileOrDirectory.getAbsolutePath());
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null if the directory can't be listed, and that would throw here.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }
}
