/*
 * Uploads a sampled copy of a raw ad response to the creative-info endpoint, along with app, SDK
 * and user identifiers. report first checks a flag on the shared instance and a random draw. It
 * then starts a new thread that writes the text to a cache file and posts it as a multipart form.
 * The file is deleted whether or not the upload succeeds.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.SafeDK;
import com.safedk.android.network.MultipartUtility;
import com.safedk.android.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CreativeJsonReporter {
	private static final String TAG = "CreativeJsonReporter";
	private static final String USER_ID = "userId";
	private static final String SDK = "sdk";
	private static final String FILE = "file";
	private static final String APP_ID = "app_id";
	private static final String ENCODING = "UTF-8";
    private static final int TIMEOUT = 100000;
    private static final String URL_SUFFIX = "/api/v1/apps/creative_info/";
    
	public static final void report(final String obj,final String sdk){
		if (!SafeDK.getInstance().shouldSendJsonWhenNoCreativeId()) {
			return;
		}
		
		// nextInt(100) gives 0 to 99 and only 0 and 1 pass, so about 2 reports in 100 are sent;
		// for example, a draw of 1 continues and a draw of 2 returns.
		int prob = (new Random()).nextInt(100);
		if (prob > 1) {
			return;
		}
		
		(new Thread(new Runnable(){
			

			public void run() {
				try{
					SafeDK safedkInstance = SafeDK.getInstance();
					// The endpoint path is appended to the base API URL taken from the shared
					// instance.
					String requestUrl = safedkInstance.getApiURL() + URL_SUFFIX;
					Logger.d(TAG, "Reporting to " + requestUrl);
					String filename = saveToFile(obj);
					if(filename==null){
						Logger.d(TAG, "failed to save to file - aborting");
						return;
					}
					// Set before the connection opens, so the file is deleted even when that fails.
					File file = new File(filename);
					try{
						Logger.d(TAG, "saved file to "+filename);
						String charset = ENCODING;
						Map<String, String> headers = new HashMap<String, String>();
						// The form carries the file under "file", then app_id, sdk and userId;
						// finish completes the request before the response code is read.
						MultipartUtility multipart = new MultipartUtility("POST", 
								requestUrl, charset, TIMEOUT, headers);
						multipart.addFilePart(FILE, file);
						multipart.addFormField(APP_ID, safedkInstance.getAppUid());
	        			multipart.addFormField(SDK, sdk);
	        			multipart.addFormField(USER_ID, safedkInstance.getUserId());
	        			multipart.finish();
	        			Logger.d(TAG,"Response code "+multipart.getResponseCode());
					}finally{
						if(file!=null){
							file.delete();
							Logger.d(TAG,"Deleted file "+filename);
						}
					}
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} catch(Throwable e){
					// Failures are only logged, and the nested try keeps even a logging failure
					// inside this thread.
					try{
					Logger.e(TAG, "failed to report to server "+e.getMessage());
					}catch(Throwable th){
					}	
				}
				
			}


			}
		)).start();
	}

	/**
	 * Returns the path of the written file, or null if opening or writing throws; the text is
	 * encoded as UTF-8.
	 */
	private static String saveToFile(String obj) {
		// The name is the current millisecond and the id of the report's own thread, so two
		// reports saving in the same millisecond write separate files.
		String filename = SafeDK.getInstance().getApplicationContext().getCacheDir().getAbsolutePath()+
				File.separator+System.currentTimeMillis()+"_"+Thread.currentThread().getId()+".json";
				
		BufferedWriter writer = null;
		try {
		    writer = new BufferedWriter(new OutputStreamWriter(
		          new FileOutputStream(filename), ENCODING));
		    writer.write(obj);
		} catch (Throwable t) {
			Logger.e(TAG, "failed to save to file "+t.getMessage());
			return null;
		} finally {
			// Closing flushes the buffered text; an error on close is ignored and the path is
			// still returned.
			if(writer!=null){
				 try {
					writer.close();
				} catch (Throwable t) {
				}
			}
		}
		
		return filename;
	}


}
