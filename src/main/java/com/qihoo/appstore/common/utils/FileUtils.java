/*
 * Checks whether anything exists at a path.
 */
package com.qihoo.appstore.common.utils;

import java.io.File;

public class FileUtils {
   public static boolean exists(String path) {
      return new File(path).exists();
   }
}
