package com.rn.keeptrackof;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import java.io.FileDescriptor;

public class ImageSystem {
    public static final int SELECT_IMAGE = 1;
    /**
     * The longer side of every picked image is scaled to this size, up or down.
     */
    public static final int MAX_IMAGE_DIMENSION = 1024;

    /**
     * Processes the incoming activity result into an image. The result is resized.
     * If an error occurs here, a message to the user is displayed via a Toast
     *
     * @param selectedImage The URI of the image that the user selected
     * @param context The activity context
     * @return The result if it was successful, otherwise null
     */
    public static Bitmap processResultIntoImage(Uri selectedImage, Context context) {
        // Convert the URI into the actual image
        // Resize the image so that its longer side is MAX_IMAGE_DIMENSION pixels
        Bitmap bitmapFromFile = getBitmapFromUri(selectedImage, context);
        if (bitmapFromFile == null) {
            return null;
        } else {
            // Square images take this branch. A 3000x2000 image becomes 1024 by
            // round(2000*1024/3000) = 683.
            if (bitmapFromFile.getWidth() >= bitmapFromFile.getHeight()) {
                int resizedHeight = Math.round(bitmapFromFile.getHeight() * (((float)MAX_IMAGE_DIMENSION)/bitmapFromFile.getWidth()));
                return Bitmap.createScaledBitmap(bitmapFromFile, MAX_IMAGE_DIMENSION, resizedHeight, false);
            } else {
                int resizedWidth = Math.round(bitmapFromFile.getWidth() * (((float)MAX_IMAGE_DIMENSION)/bitmapFromFile.getHeight()));
                // A 500x1000 image becomes round(500*1.024) = 512 by 1024, so smaller images are
                // enlarged.
                return Bitmap.createScaledBitmap(bitmapFromFile, resizedWidth, MAX_IMAGE_DIMENSION, false);
            }
        }
    }

    /**
     * Retrieves a bitmap from a URI
     *
     * @param selectedFileUri URI of the file
     * @return The retrieved bitmap on success, null on failure (will display popup to user)
     */
    private static Bitmap getBitmapFromUri(Uri selectedFileUri, Context context) {

        try {
            // Any exception here, including a null descriptor, is caught below, and the method
            // returns null after a toast.
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // decodeFileDescriptor returns null for data it can't decode; that null gets the
            // toast below too.
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            if (image != null) {
                return image;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Toast.makeText(context, "Warning: Could not load selected image!", Toast.LENGTH_LONG).show();
        return null;
    }
}
