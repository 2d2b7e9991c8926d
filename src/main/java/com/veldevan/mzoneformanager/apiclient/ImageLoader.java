/*
 * Returns a bitmap for an image path, first from a PNG file cache named after the path's hash,
 * otherwise by downloading it. Downloads go through RestClientService, so the path is appended to
 * the configured server's API prefix and sent with the same credentials. Each decoded download is
 * written back to the cache file for the next call.
 */
package com.veldevan.mzoneformanager.apiclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageLoader {
	
	public Bitmap getBitmap(File cacheDir, String imageUrl, boolean useCacheOnly) {
		Bitmap bitmap = null;
		// The key is only the string's hashCode. Two paths with the same hash share one file, and
		// a negative hash gives names like "-42.png".
		String filename = String.valueOf(imageUrl.hashCode()) + ".png";
	    File f = new File(cacheDir, filename);

	    // Is the bitmap in our cache?
	    if (f.exists()) {
	        try {
	            FileInputStream fis = new FileInputStream(f);
	            bitmap = BitmapFactory.decodeStream(fis);
	            fis.close();
	            return bitmap;
	        } catch (IOException e) {
	        }
	    }

	    // With useCacheOnly, a cache miss returns null before any network access.
	    if (useCacheOnly)
	    	return null;
	    
	    // Not in cache, so download from URL
	    RestClientService client = new RestClientService();
	    // resultAsString false makes the service hand back the open entity stream unread.
	    // FORCE_REFRESH skips the API response cache, and stream results are never stored in that
	    // cache.
	    ServiceResponse response = client.execute(imageUrl, ResponseMode.FORCE_REFRESH, RequestMethod.GET, null, false);

	    if (response.isSuccess() && response.resultStream != null) {
	    	response.resultStream.mark(0);
	        bitmap = BitmapFactory.decodeStream(response.resultStream);

	        
	        if (bitmap != null) {
	        	try {
	            	OutputStream os = new FileOutputStream(f);
	            	// PNG is lossless, so Android ignores the quality value of 90.
	            	bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
	            	os.flush();
	            	os.close();
	        	} catch (Exception ex) {
	        		Log.v("DEBUG", "Exception while saving image to cache: " + ex.getMessage());
	        	}
	        }
	    } else {
	    	// getErrorMessage returns a string resource id, so the log shows that number.
	    	Log.v("DEBUG", "API request failed: " + response.getErrorMessage());
	    }

	    // Null when the download failed or the bytes did not decode.
	    return bitmap;
	}
}
