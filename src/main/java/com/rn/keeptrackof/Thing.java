package com.rn.keeptrackof;

import android.graphics.Bitmap;

/**
 * Plain holder for one Thing. The place is stored as text, not as a link to a Place object.
 */
public class Thing {
    // The name of this Thing
    private String name;
    // The Place for this Thing
    private String place;
    // The image of this Thing
    private Bitmap image;
    // The thoughts for this Thing
    private String thoughts;

    // Constructor to initialize private variables
    public Thing (String newName, String newPlace, Bitmap newImage, String newThoughts) {
        name = newName;
        place = newPlace;
        image = newImage;
        thoughts = newThoughts;
    }

    // Public accessor methods
    public String getName() { return name; }
    public String getPlace() { return place; }
    /**
     * Can be null when the saved picture was missing or could not be decoded.
     */
    public Bitmap getImage() { return image; }
    public String getThoughts() { return thoughts; }

    // Public manipulator methods
    public void setName(String newName) {
        name = newName;
    }

    public void setPlace(String newPlace) {
        place = newPlace;
    }

    public void setImage(Bitmap newImage) {
        image = newImage;
    }

    public void setThoughts(String newThoughts) {
        thoughts = newThoughts;
    }
}
