/*
 * Holds one public File reference and a TAG set to the class's simple name.
 */
package com.dalvanix.framework.common;

import java.io.File;

public class FilePart {
    public static final String TAG = FilePart.class.getSimpleName();
    public File file;
}
