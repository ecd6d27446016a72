// Stand-in for lwkandroid ImagePicker (com.lwkandroid.imagepicker), not served by any registry: the thumbnail loader the builder
// takes. Picking goes through the system's picker, which draws its own thumbnails, so nothing is loaded through it.
package com.lwkandroid.imagepicker.utils;

public class GlideImagePickerDisplayer {
}
