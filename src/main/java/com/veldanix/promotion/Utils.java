package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
	
	/**
	 * Any exception from getPackageInfo, such as NameNotFoundException, counts as not installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled = false;
		
		PackageManager pm = context.getPackageManager();
		
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (Exception e) {
			isInstalled = false;
		}
				
		return isInstalled;		
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. An exception ends the copy without being
	 * reported. Neither stream is closed here.
	 */
	public static void copyStream(InputStream is, OutputStream os) {
       final int bufferSize=1024;
       try {
       		byte[] bytes = new byte[bufferSize];
            for (;;) {
              int count=is.read(bytes, 0, bufferSize);
              if (count==-1) break;
              os.write(bytes, 0, count);
            }
       } catch (Exception ex){
       }
	}

    public static Bitmap getBitmap(String path) {
		 // Returns null if the file is missing or cannot be decoded.
		 return BitmapFactory.decodeFile(path, new BitmapFactory.Options());
	 }


    public static File getCacheFile(Context context, String url) {
        File cacheDir = context.getCacheDir();
        if(!cacheDir.exists()) {
        	cacheDir.mkdirs();
        }            
        // The file is named by the URL's hashCode, which may be negative. URLs with equal hashes
        // share one file.
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        return f;
    }

    public static void openStore(Activity activity, String packageName) {
	}
}
