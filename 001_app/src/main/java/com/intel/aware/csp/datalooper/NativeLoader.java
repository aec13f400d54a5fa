/*
 * Loads the app's native JNI libraries once per process. loadNativeModules first loads the patch
 * list, using a copy found on java.library.path when there is one and otherwise copying the
 * library out of the assets into the app's files directory. It then copies and loads the main
 * list, always from the assets. Both steps choose the asset folder libs/<CPU_ABI>, falling back to
 * libs/<CPU_ABI2>, through checkAssetDir, and copy with copyFileFromAssets. A static flag, set
 * only after both lists load, makes later calls return at once.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {
    private static String TAG = "NativeLoader";

    /**
     * Loaded before LIB_FILES. Each name is looked up on java.library.path first and copied from
     * the assets only when no system copy exists.
     */
    private static final String[] PATCH_LIB_FILES = new String[] {
            "libawareserviceclientjni"
    };

    /**
     * Always copied from the assets and loaded from the files directory, even when the system has
     * a copy. Asset names carry no .so suffix; it is added only to the destination name.
     */
    private static final String[] LIB_FILES = new String[]{
            "libawarenativehelperjni",
            "libdtwgesturejni",
    };
    /**
     * Set only after both lists load, so a failed attempt leaves it false and the next
     * loadNativeModules call retries everything.
     */
    private static boolean sNativeModulesLoaded = false;

    private static boolean isTablet(Context context) {
        // Compute screen size
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        // Both sides become whole inches because int division truncates. For example, 2560x1600
        // pixels at 320 dpi gives 8 and 5, a diagonal of about 9.43, so the result is true;
        // 1080x1920 at 480 dpi gives 2 and 4, about 4.47, so false.
        int width = displayMetrics.widthPixels / displayMetrics.densityDpi;
        int height = displayMetrics.heightPixels / displayMetrics.densityDpi;
        double diagonalInches = Math.sqrt(width * width + height * height);
        return (diagonalInches >= 9.0);
    }

    private static boolean copyLibraryFromAsset(Context context, String[] libFiles) {
        boolean ok = false;
        AssetManager assetMgr = context.getAssets();
        try {
            // Prefers the primary ABI folder and falls back to the secondary one; if neither lists
            // any entries, nothing is copied and false is returned.
            String dirname = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(assetMgr, dirname)) {
                dirname = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(assetMgr, dirname)) {
                    return false;
                }
            }
            String destDir = context.getFilesDir().getAbsolutePath();
            // Libraries load in array order; if one fails, those before it stay loaded and the
            // method returns false.
            for (String filename : libFiles) {
                copyFileFromAssets(assetMgr, dirname + File.separator + filename,
                        destDir + File.separator + filename + ".so");
                System.load(destDir + File.separator + filename + ".so");
            }
            ok = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ok;
    }

    private static String findSystemLibPath(String filename) {
        // Directories are tried in the order the property lists them, and the first one holding
        // <name>.so wins; the result is null when none has it.
        String[] libPaths = System.getProperty("java.library.path").split(File.pathSeparator);
        for (String path : libPaths) {
            File lib = new File(path, filename + ".so");
            if (lib.exists()) {
                return lib.getPath();
            }
        }
        return null;
    }

    private static boolean copyPatchLibraryFromAsset(Context context, String[] libFiles) {
        boolean ok = false;
        AssetManager assetMgr = context.getAssets();
        try {
            // The asset folder must exist even when every library will be found on the system
            // path; otherwise false is returned before anything is loaded.
            String dirname = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(assetMgr, dirname)) {
                dirname = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(assetMgr, dirname)) {
                    return false;
                }
            }
            String destDir = context.getFilesDir().getAbsolutePath();
            for (String filename : libFiles) {
                String systemfile = findSystemLibPath(filename);
                // A system copy is loaded in place, and nothing is written to the files directory
                // for that name.
                if (null != systemfile) {
                    System.load(systemfile);
                } else {
                    copyFileFromAssets(assetMgr, dirname + File.separator + filename,
                            destDir + File.separator + filename + ".so");
                    System.load(destDir + File.separator + filename + ".so");
                }
            }
            ok = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ok;
    }


    /**
     * Synchronized together with the static flag so two threads cannot load the libraries twice.
     * Returns false if either list fails, and the main list is not tried when the patch list
     * fails.
     */
    public synchronized static boolean loadNativeModules(Context context) {
        boolean ok = true;
        if (!sNativeModulesLoaded) {
            context.getAssets();
            try {
                if (!copyPatchLibraryFromAsset(context, PATCH_LIB_FILES)) {
                    ok = false;
                } else if (!copyLibraryFromAsset(context, LIB_FILES)) {
                    ok = false;
                } else {
                    context.getFilesDir().getAbsolutePath();

                    sNativeModulesLoaded = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                ok = false;
            }
        }
        return ok;
    }

    private static boolean checkAssetDir(AssetManager mgr, String dir) {
        try {
            String[] files = mgr.list(dir);
            // A null listing, an empty listing and an IOException all count as a missing folder.
            if (files != null && files.length != 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copyFileFromAssets(AssetManager mgr, String sourceFileName,
                                           String destFileName) throws Exception {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = mgr.open(sourceFileName);
            // FileOutputStream truncates any earlier copy at the destination, so each load writes
            // the library afresh.
            outputStream = new FileOutputStream(destFileName);
            inputStream = new BufferedInputStream(inputStream);
            outputStream = new BufferedOutputStream(outputStream);
            byte[] buffer = new byte[1024];
            for (int n = inputStream.read(buffer); n != -1; n = inputStream.read(buffer)) {
                outputStream.write(buffer, 0, n);
            }
            // On success the streams are closed and nulled here, so the finally block closes them
            // only when an exception cut the copy short.
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;
        } catch (Exception e) {
            // Any failure is rethrown wrapped in a plain Exception, which both copy methods catch
            // and turn into a false result.
            throw new Exception(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
