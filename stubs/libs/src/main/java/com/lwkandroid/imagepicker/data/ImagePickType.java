// Stand-in for lwkandroid ImagePicker (com.lwkandroid.imagepicker), not served by any registry: one image or several.
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    SINGLE, MUTIL
}
