/*
 * Gathers image files modified inside a time window from a directory tree and shrinks large JPEGs
 * into temporary copies so that an upload stays small. collectImages walks folders recursively and
 * appends matching paths to the caller's Vector. It skips the app's own base directory, folders
 * that hold a .nomedia marker, and hidden entries. For every path it adds, it records the source
 * file's modification time in modifiedTimes, which callers read afterwards. Setting cancelled
 * stops the walk at the next file or subfolder check.
 */
package app.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import app.config.AppConfig;
import app.core.AppCore;
import app.util.TextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ImageCollector {
   /**
    * Field initializers run before the constructor body, so this is already set when excludedRoot
    * is derived from it.
    */
   String baseDir = AppCore.getInstance().getBaseDir();
   /**
    * Maps each collected path, whether a resized copy or an original, to the source file's
    * modification time in milliseconds; callers may add their own entries.
    */
   Map modifiedTimes;
   /**
    * Checked between entries; once it is true, the current folder's file loop breaks and the
    * subfolder loop returns.
    */
   boolean cancelled;
   String excludedRoot;
   String tmpDir;

   /**
    * Decodes twice: first only the bounds, to read the dimensions without allocating pixels, then
    * the full image with a power-of-two subsample. Example with maxSize 1100 and a larger side of
    * 4000: log(1100/4000)/log(0.5) is about 1.86, which rounds to 2, so the sample size is 4 and
    * the decoded larger side is 1000.
    */
   private static Bitmap decodeScaled(String fileName, int maxSize) throws IOException {
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      int sampleSize = 1;
      bounds.inJustDecodeBounds = true;
      FileInputStream boundsStream = new FileInputStream(fileName);
      BitmapFactory.decodeStream(boundsStream, null, bounds);
      boundsStream.close();
      // If both sides fit, the sample size stays 1 and the image decodes at full size.
      if (bounds.outHeight > maxSize || bounds.outWidth > maxSize) {
         // Power of two sample size that brings the larger side close to maxSize
         sampleSize = (int) Math.pow(2.0D, (double) ((int) Math.round(Math.log((double) maxSize / (double) Math.max(bounds.outHeight, bounds.outWidth)) / Math.log(0.5D))));
      }

      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      FileInputStream stream = new FileInputStream(fileName);
      Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
      stream.close();
      return bitmap;
   }

   /**
    * Decodes at up to twice maxSize, scales the image so its longer side equals maxSize while
    * keeping the aspect ratio, and writes a JPEG at quality 80 to target. Returns true only when a
    * file was written; it returns false when the image already fits or on an IOException. Example
    * with maxSize 550 and a decoded 1000x750 image: the width is longer, so the new size is
    * 550x412, since 750*550/1000 truncates to 412.
    */
   static boolean resizeImage(String source, String target, int maxSize) {
      Bitmap original = null;
      Bitmap scaled = null;
      boolean resized = false;
      try {
         original = decodeScaled(source, maxSize << 1);
         int width = original.getWidth();
         int height = original.getHeight();
         int newWidth;
         int newHeight;
         if (width > height) {
            if (width > maxSize) {
               newWidth = maxSize;
               newHeight = height * maxSize / width;
            } else {
               newWidth = 0;
               newHeight = 0;
            }
         } else if (height > maxSize) {
            newWidth = width * maxSize / height;
            newHeight = maxSize;
         } else {
            newWidth = 0;
            newHeight = 0;
         }

         // Images within the limit are used as they are
         if (newWidth <= 0 || newHeight <= 0) {
            return false;
         }

         scaled = Bitmap.createScaledBitmap(original, newWidth, newHeight, true);
         FileOutputStream out = new FileOutputStream(target);
         scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
         out.close();
         resized = true;
      } catch (IOException e) {
         Log.e(AppConfig.appName, "MediaSearcher.resizeImage", e);
      } finally {
         // Both bitmaps are recycled in finally, which frees their pixel memory even when scaling
         // or writing failed.
         if (original != null) {
            original.recycle();
         }

         if (scaled != null) {
            scaled.recycle();
         }
      }

      return resized;
   }

   /**
    * Returns the same Vector it was given, with new paths appended; a null or empty dir adds
    * nothing. A folder's files are handled before its non-hidden subfolders are descended into.
    */
   public Vector collectImages(Vector images, String dir, long from, long to, boolean recursive) {
      if(dir != null && dir.length() != 0) {
         // Collapses doubled separators and drops one trailing separator, so "/sdcard//DCIM/"
         // becomes "/sdcard/DCIM".
         String normalized = dir.replace("//", "/").replace("\\\\", "\\");
         String path = normalized.endsWith(File.separator) ? normalized.substring(0, normalized.length() - 1) : normalized;

         // This is a prefix match, so every folder under the app's base directory is skipped.
         if(path.startsWith(this.excludedRoot)) {
            return images;
         }

         File folder = new File(path);
         if((new File(folder, ".nomedia")).exists()) {
            return images;
         }

         try {
            String[] names = folder.list();
            if(names != null) {
               for(String name : names) {
                  if(name != null) {
                     String filePath = path + File.separatorChar + name;
                     File file = new File(filePath);
                     if(file.isFile()) {
                        if(this.cancelled) {
                           break;
                        }

                        if(!name.startsWith(".")) {
                           String lowerName = name.toLowerCase();
                           if(lowerName.endsWith(".jpg") || lowerName.endsWith(".png")) {
                              try {
                                 long lastModified = file.lastModified();
                                 // The window is inclusive at both ends. The duplicate check is
                                 // made against the original path, so files the caller listed
                                 // earlier are not added twice.
                                 if(lastModified >= from && lastModified <= to && !images.contains(filePath)) {
                                    if(lowerName.endsWith(".jpg")) {
                                       String fileName = new File(filePath).getName();
                                       // Drops the four-character ".jpg" extension and adds the
                                       // fixed suffix inside tmpDir, so "IMG_1.jpg" becomes
                                       // "IMG_1" followed by the suffix.
                                       String resizedPath = this.tmpDir + File.separatorChar + fileName.substring(0, fileName.length() - 4) + "_SSzRunGPS.jpg";
                                       if(resizeImage(filePath, resizedPath, 550)) {
                                          // The copy takes over the source's timestamp. When no
                                          // resize was needed or it failed, the original path is
                                          // added instead.
                                          new File(resizedPath).setLastModified(file.lastModified());
                                          filePath = resizedPath;
                                       }
                                    }

                                    images.add(filePath);
                                    this.modifiedTimes.put(filePath, file.lastModified());
                                 }
                              } catch (Exception e) {
                                 e.printStackTrace();
                              }
                           }
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            // A second listing of the same folder looks only for subfolders, so that files are
            // collected before any recursion.
            String[] names = (new File(path)).list();
            if(names != null) {
               for(String name : names) {
                  if(!name.startsWith(".")) {
                     String subDir = path + File.separatorChar + name;
                     if((new File(subDir)).isDirectory()) {
                        if(this.cancelled) {
                           return images;
                        }

                        this.collectImages(images, subDir, from, to, recursive);
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return images;
   }

   public ImageCollector() {
      AppCore core = AppCore.getInstance();
      // Resized copies are written into this tmp folder under the base directory, which is created
      // up front.
      String dir = TextBuilder.joinPath(new StringBuilder().append(core.getBaseDir()), File.separatorChar, "tmp");
      (new File(dir)).mkdirs();
      this.tmpDir = dir;
      // Drops the last character of baseDir; collectImages refuses to enter any path that starts
      // with the result.
      this.excludedRoot = this.baseDir.substring(0, this.baseDir.length() - 1);
      this.cancelled = false;
      this.modifiedTimes = new HashMap();
   }
}
