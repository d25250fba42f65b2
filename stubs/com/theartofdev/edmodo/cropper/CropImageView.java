/*
 * Stand-in for Android Image Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served here).
 * The app only uses its Guidelines enum; no crop view is drawn by this stand-in.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    /** When the crop guidelines show. */
    public enum Guidelines {
        ON
    }
}
