package com.jalberix.ordermanagement.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Photo compressor which helps to reduce image size with minimal quality lost
 */
public class ImageCompressor {

    private int maxBytes;
    private int maxPixels;
    private int quality; // JPEG quality from 0 to 100
    private byte[] imageData;
    private int rotation;

    /**
     * Constructor
     *
     * @param imageData   image to compress
     * @param maxPixels   max pixels (width * height) in final image
     * @param quality     in JPEG compression scale, 100 is the best quality
     * @param maxBytes    max image size
     * @param rotationDeg image rotation in degrees
     */
    public ImageCompressor (byte[] imageData, int maxPixels, int quality, int maxBytes, int rotationDeg) {
        this.imageData = imageData;
        this.quality = quality;
        this.maxPixels = maxPixels;
        this.maxBytes = maxBytes;
        this.rotation = rotationDeg;
    }

    private void compressToSize (int targetSize) {
        int counter = 0;

        // Each pass lowers quality by 3 (minimum 1) and the pixel budget by 100000 (minimum 100);
        // it stops after about 52 passes even if the size is still too large.
        while (imageData.length > targetSize) {
            // Try to decrease compression quality
            quality -= 3;
            quality = quality <= 0 ? 1 : quality;

            // Try to decrease image dimensions
            maxPixels -= 100000;
            maxPixels = maxPixels <= 99 ? 100 : maxPixels;
            scaleToPixels (maxPixels);

            if (counter++ > 50) {
                break;
            }
        }
    }

    /**
     * Resize and subsample image preserving original aspect ratio
     *
     * @param sizeInPixels target pixel count (width * height)
     */
    private void scaleToPixels (int sizeInPixels) {
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options ();
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray (imageData, 0, imageData.length, bmpOptions);

        int inSampleSize = 1;
        // Finds the first sample size whose pixel count is within the budget, then backs off by
        // one so the subsampled image stays larger and is scaled down exactly afterward.
        while ((bmpOptions.outWidth * bmpOptions.outHeight * (1 / Math.pow (inSampleSize, 2))) >
                sizeInPixels) {
            inSampleSize++;
        }

        // When the image already fits the budget nothing is re-encoded, so quality changes do not
        // apply.
        if (inSampleSize > 1) {
            inSampleSize--;

            BitmapFactory.Options options = new BitmapFactory.Options ();
            options.inSampleSize = inSampleSize;

            Bitmap subsampledBitmap = BitmapFactory.decodeByteArray (imageData, 0, imageData.length, options);
            // Keep aspect ratio
            int photoHeight = subsampledBitmap.getHeight ();
            int photoWidth  = subsampledBitmap.getWidth ();
            double aspectRatio = photoWidth / (double) photoHeight;
            // Height and width chosen so width*height is about sizeInPixels with the same ratio,
            // e.g. 1,200,000 at 4:3 gives about 949 by 1264.
            double requiredHeight = Math.sqrt ((double) sizeInPixels / aspectRatio);
            int requiredWidth = (int) (requiredHeight / photoHeight * photoWidth);


            subsampledBitmap = Bitmap.createScaledBitmap (subsampledBitmap, requiredWidth, (int) requiredHeight, true);

            ByteArrayOutputStream stream = new ByteArrayOutputStream ();
            subsampledBitmap.compress (Bitmap.CompressFormat.JPEG, quality, stream);
            subsampledBitmap.recycle ();
            imageData = stream.toByteArray ();
        }
    }

    /**
     * Rotate compressed image if needed
     */
    private void rotate () {
        Matrix matrix = new Matrix ();
        matrix.preRotate (rotation);

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options ();
        bmpOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray (imageData, 0, imageData.length, bmpOptions);

        Bitmap bitmap = BitmapFactory.decodeByteArray (imageData, 0, imageData.length);
        bitmap = Bitmap.createBitmap (bitmap, 0, 0, bmpOptions.outWidth, bmpOptions.outHeight, matrix, true);

        ByteArrayOutputStream stream = new ByteArrayOutputStream ();
        bitmap.compress (Bitmap.CompressFormat.JPEG, quality, stream);
        bitmap.recycle ();
        imageData = stream.toByteArray ();
    }

    /**
     * Compresses image according to parameters received in constructor.
     * Also it rotates image if needed.
     *
     * @return byte array of compressed image
     */
    public byte[] getCompressedData () {
        if (imageData.length > maxBytes) {
            scaleToPixels (maxPixels);
            if (imageData.length > maxBytes) {
                compressToSize (maxBytes);
            }
        }

        // Rotation runs after compression and re-encodes the image as JPEG, so the output can end
        // up slightly above maxBytes.
        if (rotation != 0) {
            rotate ();
        }

        return imageData;
    }

}
