package com.rn.keeptrackof;

import android.graphics.Bitmap;

/**
 * Plain holder for one Place. Its fields can be null, for example the image when picture0.png
 * could not be decoded.
 */
public class Place {
    // The name for this Place
    private String name;
    // The location for this Place
    private String location;
    // The image for this Place
    private Bitmap image;
    // The thoughts/notes for this Place
    private String thoughts;

    // Constructor to initialize private variables
    public Place (String newName, String newLocation, Bitmap newImage, String newThoughts) {
        name = newName;
        location = newLocation;
        image = newImage;
        thoughts = newThoughts;
    }

    // Public accessor methods
    public String getName() { return name; }
    public String getLocation() { return location; }
    /**
     * Can be null. setImageBitmap with null leaves the card's image view empty.
     */
    public Bitmap getImage() { return image; }
    public String getThoughts() { return thoughts; }

    // Public manipulator methods
    public void setName(String newName) {
        name = newName;
    }

    public void setLocation(String newLocation) {
        location = newLocation;
    }

    public void setImage(Bitmap newImage) {
        image = newImage;
    }

    public void setThoughts(String newThoughts) {
        thoughts = newThoughts;
    }
}
