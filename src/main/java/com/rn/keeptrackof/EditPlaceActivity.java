package com.rn.keeptrackof;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
 * Edits one entry of MainActivity.placeList, or adds a new one, and keeps the list, the adapter
 * and the folder under files/places/<name> matching.
 */
public class EditPlaceActivity extends AppCompatActivity {
    /**
     * True only when the intent carried "placeIndex". Delete, the back-button comparison and the
     * removal of the old folder all rely on it.
     */
    boolean editingExisting;
    /**
     * Holds -1 for a new place. The duplicate-name check compares each index i against it, so -1
     * lets no entry be skipped.
     */
    int existingPlaceIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_place);

        // Make the keyboard stay hidden unless the user explicitly requests it
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Check if we are editing an existing place
        editingExisting = false;
        existingPlaceIndex = -1;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("placeIndex")) {
            // Retrieve the place information from the bundle and display it
            int i = bundle.getInt("placeIndex");
            // The index is used as given, so it must be valid for placeList. An index outside the
            // list throws here.
            Place p = MainActivity.placeList.get(i);
            editingExisting = true;
            existingPlaceIndex = i;

            EditText placeNameView = findViewById(R.id.placeName);
            EditText placeLocationView = findViewById(R.id.placeLocation);
            ImageView imageView = findViewById(R.id.image);
            EditText placeThoughtsView = findViewById(R.id.placeThoughts);

            placeNameView.setText(p.getName());
            placeLocationView.setText(p.getLocation());
            imageView.setImageBitmap(p.getImage());
            placeThoughtsView.setText(p.getThoughts());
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
        // Get entered place information
        EditText placeNameView = findViewById(R.id.placeName);
        EditText placeLocationView = findViewById(R.id.placeLocation);
        ImageView imageView = findViewById(R.id.image);
        EditText placeThoughtsView = findViewById(R.id.placeThoughts);
        String placeName = placeNameView.getText().toString();
        String placeLocation = placeLocationView.getText().toString();
        String placeThoughts = placeThoughtsView.getText().toString();

        // Check if any changes have been made
        boolean changesHaveBeenMade = false;
        if (editingExisting) {
            // An existing place has been edited
            Bitmap imgFromImageView = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            Place originalPlace = MainActivity.placeList.get(existingPlaceIndex);

            // The images are compared with Bitmap.equals, which is reference equality, so choosing
            // a new image always counts as a change, even if the pixels match.
            if (!originalPlace.getName().equals(placeName) || !originalPlace.getLocation().equals(placeLocation)
                    || !originalPlace.getThoughts().equals(placeThoughts) || !originalPlace.getImage().equals(imgFromImageView) ) {
                changesHaveBeenMade = true;
            }
        } else {
            // A new place is being added - check if any fields are not blank
            if (!placeName.equals("") || !placeLocation.equals("") || !placeThoughts.equals("") || imageView.getDrawable() != null) {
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
        discardChangesPopup.setMessage("Are you sure you want to discard the changes you have made? This operation cannot be undone. If you are editing an existing place, no changes will be made to it.");
        // Only finish() runs here. The list, the adapter and the disk stay as they are, so leaving
        // discards edits without writing them.
        discardChangesPopup.setPositiveButton("Yes - Discard Changes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // A null listener just closes the dialog and keeps the user in the editor.
        discardChangesPopup.setNegativeButton("Cancel", null);
        discardChangesPopup.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_edit_place, menu);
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
                Toast.makeText(this, "Place has not been saved yet! Nothing to delete!", Toast.LENGTH_LONG).show();
            }
        } else {
            outputValue = super.onOptionsItemSelected(item);
        }

        return outputValue;
    }

    /**
     * Shows a popup that asks if the user wants to delete this place
     */
    private void deletePopup() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setTitle("Delete Place");
        deleteDialog.setMessage("Are you sure you want to delete this place? This operation cannot be undone.");
        deleteDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Delete the data from storage
                String oldPlaceName = MainActivity.placeList.get(existingPlaceIndex).getName();
                File oldDataDirectory = new File(getFilesDir() + File.separator + "places" + File.separator + oldPlaceName);
                deleteRecursively(oldDataDirectory);

                // Delete the data from the placeList
                MainActivity.placeList.remove(existingPlaceIndex);

                // Update the RecyclerView adapter
                PlacesFragment.placeAdapter.notifyItemRemoved(existingPlaceIndex);

                // Finish the activity
                finish();
            }
        });
        deleteDialog.setNegativeButton("Cancel", null);
        deleteDialog.show();
    }

    /**
     * The result comes back in onActivityResult under the request code ImageSystem.SELECT_IMAGE.
     */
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
     * Checks the name, location and thoughts for blanks, then the name for duplicates, then the
     * image. Only then does it write to disk and update the list. Each failure shows a toast and
     * changes nothing.
     */
    public void applyChanges(View view) {
        EditText placeNameView = findViewById(R.id.placeName);
        EditText placeLocationView = findViewById(R.id.placeLocation);
        ImageView imageView = findViewById(R.id.image);
        EditText placeThoughtsView = findViewById(R.id.placeThoughts);
        String placeName = placeNameView.getText().toString();
        String placeLocation = placeLocationView.getText().toString();
        String placeThoughts = placeThoughtsView.getText().toString();

        // Check that all of the required text fields are filled in
        if (placeName.equals("")) {
            Toast.makeText(this, "Please enter a name for this place!", Toast.LENGTH_LONG).show();
        } else if (placeLocation.equals("")) {
            Toast.makeText(this, "Please enter a location for this place!", Toast.LENGTH_LONG).show();
        } else if (placeThoughts.equals("")) {
            Toast.makeText(this, "Please enter some thoughts about this place!", Toast.LENGTH_LONG).show();
        } else if (placeName.equals(".") || placeName.equals("..") || placeName.contains(File.separator)) {
            // The name is the folder's name under files/places, so it must stay inside that folder
            Toast.makeText(this, "A place's name can't be \".\" or \"..\", or contain \"/\"!", Toast.LENGTH_LONG).show();
        } else {
            // Check for duplicate names
            for (int i=0; i<MainActivity.placeList.size(); i++) {
                // Skips this place's own index, so saving an existing place under its current name
                // does not count as a duplicate.
                if (i != existingPlaceIndex && MainActivity.placeList.get(i).getName().equals(placeName)) {
                    Toast.makeText(this, "A place with this name already exists!", Toast.LENGTH_LONG).show();
                    // Abort operation
                    return;
                }
            }

            // Check if an image has been selected
            if (imageView.getDrawable() == null) {
                Toast.makeText(this, "Please select an image for this place!", Toast.LENGTH_LONG).show();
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

            // If we are editing an existing place, find its index and update it.
            // Otherwise, add the field to the placeList ArrayList
            if (editingExisting) {
                MainActivity.placeList.get(existingPlaceIndex).setName(placeName);
                MainActivity.placeList.get(existingPlaceIndex).setLocation(placeLocation);
                MainActivity.placeList.get(existingPlaceIndex).setImage(imgFromImageView);
                MainActivity.placeList.get(existingPlaceIndex).setThoughts(placeThoughts);

                PlacesFragment.placeAdapter.notifyItemChanged(existingPlaceIndex);
            } else {
                MainActivity.placeList.add(new Place(placeName, placeLocation, imgFromImageView, placeThoughts));

                // New places are appended, so the inserted position is the last index.
                PlacesFragment.placeAdapter.notifyItemInserted(MainActivity.placeList.size()-1);
            }

            finish();
        }
    }

    /**
     * Saves this place to the application's private storage object
     *
     * @return true if both the image and the data were written
     */
    boolean saveToDisk() {
        // Save this place to disk
        EditText placeNameView = findViewById(R.id.placeName);
        EditText placeLocationView = findViewById(R.id.placeLocation);
        ImageView imageView = findViewById(R.id.image);
        EditText placeThoughtsView = findViewById(R.id.placeThoughts);
        String placeName = placeNameView.getText().toString();
        String placeLocation = placeLocationView.getText().toString();
        String placeThoughts = placeThoughtsView.getText().toString();
        Bitmap imgFromImageView = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

        File placeDirectory = new File(getFilesDir() + File.separator + "places" + File.separator + placeName);
        // The return value is ignored. If the folder can't be made, the writes below fail, show the
        // warning toasts and make this return false.
        placeDirectory.mkdirs();

        // Save image to disk
        boolean saved = true;
        File imageFile = new File(getFilesDir() + File.separator + "places" + File.separator + placeName + File.separator + "picture0.png");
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
            place name goes here
            place location goes here
            place thoughts go here
         */
        File dataFile = new File(getFilesDir() + File.separator + "places" + File.separator + placeName + File.separator + "data");
        try (FileOutputStream fOut = new FileOutputStream(dataFile)) {

            // Each field is followed by one newline. A name, location or thoughts text that itself
            // contains newlines adds extra lines to the file.
            fOut.write((MainActivity.APP_VERSION + "").getBytes());
            fOut.write("\n".getBytes());
            fOut.write(placeName.getBytes());
            fOut.write("\n".getBytes());
            fOut.write(placeLocation.getBytes());
            fOut.write("\n".getBytes());
            fOut.write(placeThoughts.getBytes());
            fOut.write("\n".getBytes());

            fOut.flush();
        } catch (Exception e) {
            saved = false;
            Toast.makeText(this, "Warning: Unable to save place data to disk!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Removes the old folder only once the new one is written, so that a failed write under a
        // new name loses nothing. An unchanged name has just been rewritten in place.
        if (saved && editingExisting) {
            // Delete existing place, if the name has been changed
            String oldPlaceName = MainActivity.placeList.get(existingPlaceIndex).getName();
            File oldDataDirectory = new File(getFilesDir() + File.separator + "places" + File.separator + oldPlaceName);
            if (!oldPlaceName.equals(placeName)) {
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
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null if the directory can't be listed, and that would throw here.
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
    }
}
