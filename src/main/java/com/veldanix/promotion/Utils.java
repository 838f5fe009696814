/*
 * Static helpers for the promotion code: checking whether a package is installed, streaming an
 * HTTP download, decoding a bitmap from a file, naming a cache file per URL and opening a store
 * page.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean isInstalled = false;
		
		PackageManager pm = context.getPackageManager();
		
		try {
			// getPackageInfo throws when the package is absent; any exception, not only that one,
			// counts as not installed.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (Exception e) {
			isInstalled = false;
		}
				
		return isInstalled;		
	}
	
	public static void copyStream(InputStream is, OutputStream os) {
       final int bufferSize=1024;
       try {
       		byte[] bytes = new byte[bufferSize];
            for (;;) {
              // Copies in 1024-byte chunks until read returns -1; neither stream is closed here,
              // so the caller owns both.
              int count=is.read(bytes, 0, bufferSize);
              if (count==-1) break;
              os.write(bytes, 0, count);
            }
       } catch (Exception ex){
       }
	}

    /**
     * Copies the body of a 200 answer into os; any other answer throws.
     */
    static void download(String url, OutputStream os) throws IOException {
    	HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    	try {
    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
    			throw new IOException("HTTP " + connection.getResponseCode());
    		}
    		InputStream is = connection.getInputStream();
    		copyStream(is, os);
    		is.close();
    	} finally {
    		// Runs whether the copy finished or the status check threw, so the connection is
    		// released on both paths.
    		connection.disconnect();
    	}
    }

    public static Bitmap getBitmap(String path) {
		 // Returns null when the file is missing or cannot be decoded; PromotionActivity checks
		 // for that case.
		 return BitmapFactory.decodeFile(path, new BitmapFactory.Options());
	 }


    public static File getCacheFile(Context context, String url) {
        File cacheDir = context.getCacheDir();
        if(!cacheDir.exists()) {
        	cacheDir.mkdirs();
        }            
        // The name is the URL's hash code as decimal text, possibly negative, so the same URL maps
        // to the same cache file on every call.
        return new File(cacheDir, String.valueOf(url.hashCode()));
    }

    /**
     * Opens the app's store page, or its web page where nothing handles market:// links.
     */
    public static void openStore(Activity activity, String packageName) {
    	try {
    		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    	} catch (ActivityNotFoundException e) {
    		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    	}
	}
}
