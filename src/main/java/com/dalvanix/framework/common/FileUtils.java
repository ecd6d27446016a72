package com.dalvanix.framework.common;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Creates dir (with its parents) and an empty file named fileName in it; an existing file is
     * kept as it is.
     */
    public static File createFile(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File file = new File(folder, fileName);
        file.createNewFile();
        return file;
    }
}
