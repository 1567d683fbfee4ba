package com.rn.keeptrackof;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with one tab for Things and one for Places. It owns the static lists that the
 * fragments and edit screens read by index.
 */
public class MainActivity extends AppCompatActivity {

    // App version number
    public static float APP_VERSION = 1.1f;

    // List of all the stored Thing objects
    public static List<Thing> thingList;
    // List of all the stored Place objects
    public static List<Place> placeList;

    // Utility tool bar
    Toolbar toolbar;
    // View pager to hold fragments
    ViewPager viewPager;
    // Our custom class for the adapter associated with the view pager
    MyPagerAdapter pagerAdapter;
    // Tab layout for fragments; also associated with the view pager
    TabLayout tabLayout;

    // Main activity on create handler
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Get the toolbar reference and setup up the tool bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Places load before Things and both lists are filled before the pager is built, so the
        // fragment adapters never read a null list when they first size themselves.
        loadAllPlaces();
        loadAllThings();

        // Reference of the view pager
        viewPager = findViewById(R.id.viewPager);
        setUpViewPager();

        // Reference of the tab layout
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * This method takes multiple fragments and instantiates tabs for each fragment in the activity
     */
    void setUpViewPager() {
        // Get a reference to the custom PagerAdapter class
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        // Create Things fragment and add it to the view pager
        ThingsFragment thingsFragment = new ThingsFragment();
        pagerAdapter.addFragment(thingsFragment, "Things");

        // Create Places fragment and add it to the view pager
        PlacesFragment placesFragment = new PlacesFragment();
        pagerAdapter.addFragment(placesFragment, "Places");


        viewPager.setAdapter(pagerAdapter);

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The FAB
                final FloatingActionButton fab = findViewById(R.id.fab);
                // When viewpager scrolls to another page, control the FAB
                if (positionOffset <= 0.25f) {
                    fab.show();
                }
                else
                {
                    fab.hide();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The FAB
                final FloatingActionButton fab = findViewById(R.id.fab);
                /* Change the FAB click events based on which fragment
                screen is active */
                if (position == 0) {
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addThing(view);
                        }
                    });
                }
                else if (position == 1) {
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addPlace(view);
                        }
                    });
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        // Add the listener to the view pager
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The listener only fires on later page changes, so it is called by hand here to wire the
        // FAB to addThing for the first page shown.
        pageChangeListener.onPageSelected(0);
    }

    // Creates the menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // Handles menu buttons pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Only the default branch can return false; every known menu id counts as handled.
        boolean consumeAction = true;

        switch (id) {
            case R.id.action_help:
                helpPopup();
                break;
            case R.id.action_rate_app:
                rateAppPopup();
                break;
            case R.id.action_whats_new:
                whatsNewPopup();
                break;
            case R.id.action_about:
                aboutPopup();
                break;
            default:
                consumeAction = super.onOptionsItemSelected(item);
        }

        return consumeAction;
    }

    // Displays help dialog
    private void helpPopup() {

        AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);

        helpDialog.setTitle("Help");
        helpDialog.setMessage("Click the + icon to add a new thing or place." +
                " Later, when you want to remember what you thought of a certain thing or place," +
                " simply open this app and find the entry you made.");
        helpDialog.setPositiveButton("OK", null);

        helpDialog.show();
    }

    // Asks user if they want to rate app
    private void rateAppPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate This App")
                .setMessage("If you enjoyed using the app, or have suggestions for features, " +
                        "please leave a rating/review on Google Play!")
                .setPositiveButton("Rate App", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Get the name of this app's package
                        String myAppName = getBaseContext().getPackageName();
                        try {
                            // Try to open the Google Play app
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    // Send package name as a parameter to Google Play
                                    Uri.parse("market://details?id=" + myAppName)));

                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();

                            // Google Play couldn't be launched, try web version
                            try {
                                // Use package name as a parameter in the URL
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id="
                                                + myAppName)));
                            } catch (ActivityNotFoundException anfe2) {
                                anfe2.printStackTrace();
                                // Both methods of launching Google Play failed, display error toast
                                Toast.makeText(getBaseContext(),
                                        "Couldn't launch Google Play! Please open Google Play and " +
                                                "locate the app yourself!",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                })
                .setNegativeButton("No Thanks", null);

        // Must be built before it can be shown
        builder.create().show();
    }

    // Displays notable updates in current version
    private void whatsNewPopup() {

        AlertDialog.Builder whatsNewDialog = new AlertDialog.Builder(this);

        whatsNewDialog.setTitle("What's New");
        whatsNewDialog.setMessage("v1.1 (January 16 2016)" +
                "\n- Fixed several major and minor bugs" +
                "\n- Improved animations and transitions" +
                "\n- Better compatability with older Android versions" +
                "\n- Increased image quality" +
                "\n\nv1.0 (January 9 2016)" +
                "\n- Initial release"
        );
        whatsNewDialog.setPositiveButton("OK", null);

        whatsNewDialog.show();
    }

    private void aboutPopup() {

        AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);

        aboutDialog.setTitle("About");
        aboutDialog.setMessage("KeepTrackOf\nVersion: " +
                String.format("%.1f", APP_VERSION) +
                "\nBy Alex Sample");
        aboutDialog.setPositiveButton("OK", null);

        aboutDialog.show();
    }

    // Populates the Thing list with previously saved Things stored in internal storage
    void loadAllThings() {
        // Create new list of Things
        thingList = new ArrayList<>();

        // Get the 'things' directory
        File thingDirectory = new File(getFilesDir() + File.separator + "things");

        // Check to see if the 'things' directory exists
        if (!thingDirectory.exists()) {
            Log.d("things", "Things folder does not exist! Attempting to create it.");
            thingDirectory.mkdirs();

            if (!thingDirectory.isDirectory()) {
                Log.d("things", "Unable to create Things folder!");
            }
        }
        else {
            // Create list of all Thing folders
            File[] thingFolders = thingDirectory.listFiles();

            // listFiles returns null on an I/O error; the list is then simply left empty.
            if (thingFolders != null) {
                // Go through each Thing folder
                for (File thingFolder : thingFolders) {
                    // Make sure current file is really a folder
                    if (thingFolder.isDirectory()) {
                        try {
                            // Get path to data text file
                            File thingDataFile = new File(thingFolder.getPath() + File.separator + "data");
                            // Open data file
                            FileInputStream fis = new FileInputStream(thingDataFile);
                            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                            // Read and check the version number; its value is not used
                            Float.parseFloat(br.readLine());

                            // Get name
                            String thingName = br.readLine();
                            // Get place
                            String thingPlace = br.readLine();
                            // Get all thoughts, which run to the end of the file
                            String thingThoughts = br.readLine();
                            for (String line; (line = br.readLine()) != null; ) {
                                thingThoughts += "\n" + line;
                            }
                            // Closing the reader closes the data file too
                            br.close();

                            // Get the default image of this Thing
                            Bitmap thingImage =
                                    BitmapFactory.decodeFile(thingFolder.getPath() + File.separator +
                                            "picture0.png");

                            // Add Thing object to the list
                            thingList.add(new Thing(thingName, thingPlace, thingImage, thingThoughts));
                        } catch (Exception e) {
                            Toast.makeText(this, "Warning: error while reading Thing data!",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
    // Populates the Place list with previously saved Places stored in internal storage
    void loadAllPlaces() {
        // Create new list of Places
        placeList = new ArrayList<>();

        // Get the 'places' directory
        File placeDirectory = new File(getFilesDir() + File.separator + "places");

        // Check to see if the 'places' directory exists
        if (!placeDirectory.exists()) {
            Log.d("things", "Places folder does not exist! Attempting to create it.");
            placeDirectory.mkdirs();

            if (!placeDirectory.isDirectory()) {
                Log.d("things", "Unable to create Places folder!");
            }
        }
        else {
            // Create list of all Place folders
            File[] placeFolders = placeDirectory.listFiles();

            if (placeFolders != null) {
                // Go through each Place folder
                for (File placeFolder : placeFolders) {
                    // Make sure current file is really a folder
                    if (placeFolder.isDirectory()) {
                        try {
                            // Get path to data text file
                            File placeDataFile = new File(placeFolder.getPath() + File.separator + "data");
                            FileInputStream fis = new FileInputStream(placeDataFile);
                            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                            // Read and check the version number; its value is not used
                            Float.parseFloat(br.readLine());

                            // First get the name
                            String placeName = br.readLine();
                            // Now get the location
                            String placeLocation = br.readLine();
                            // Get any other notes/thoughts, which run to the end of the file
                            String placeNotes = br.readLine();
                            for (String line; (line = br.readLine()) != null; ) {
                                placeNotes += "\n" + line;
                            }
                            // Closing the reader closes the data file too
                            br.close();

                            // Get the default image of this Place
                            Bitmap placeImage =
                                    BitmapFactory.decodeFile(placeFolder.getPath() + File.separator +
                                            "picture0.png");

                            // Add this Place object to the list
                            placeList.add(new Place(placeName, placeLocation, placeImage,
                                    placeNotes));
                        } catch (Exception e) {
                            Toast.makeText(this, "Warning: error while reading Place data!",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * PagerAdapter Class Declarations
     */

    // The PagerAdapter class
    public static class MyPagerAdapter extends FragmentPagerAdapter {

        // The lists of fragment objects and fragment titles
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        // Constructor for the FragmentPagerAdapter class
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Adds fragment to list
        public void addFragment(Fragment fragment, String title) {
            // Tab position is the order of the calls, and the FAB wiring relies on Things being 0
            // and Places 1.
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        // When a fragment is requested, this method will return the specified Fragment from
        // fragmentList
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        // Title for this fragment; it comes from fragmentTitleList
        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }

        // The count of number of fragments in the pager
        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Utility and Helper Methods
     */

    // Function to swap TO EditThingActivity
    public static void addThing(View view) {
        // Change to edit activity
        Intent intent = new Intent(view.getContext(), EditThingActivity.class);
        view.getContext().startActivity(intent);
    }

    // Function to swap TO EditThingActivity
    public static void editThing(View view, int thingIndex) {
        // Change to edit activity
        Intent intent = new Intent(view.getContext(), EditThingActivity.class);
        // Provide index if there is a selected index
        if (thingIndex != -1) {
            intent.putExtra("thingIndex", thingIndex);
        }
        view.getContext().startActivity(intent);
    }

    // Function to swap TO EditPlaceActivity
    public static void addPlace(View view) {
        // Change to edit activity
        Intent intent = new Intent(view.getContext(), EditPlaceActivity.class);
        view.getContext().startActivity(intent);
    }

    // Function to swap TO EditPlaceActivity
    public static void editPlace(View view, int placeIndex) {
        // Change to edit activity
        Intent intent = new Intent(view.getContext(), EditPlaceActivity.class);
        // Provide index if there is a selected index
        if (placeIndex != -1) {
            intent.putExtra("placeIndex", placeIndex);
        }
        view.getContext().startActivity(intent);
    }
}
