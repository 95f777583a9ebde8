/*
 * Keeps unsent headline impressions in one serialized file in app storage and sends them to the
 * server later. All file work runs as runnables posted to the handler from ThreadManager, so saves
 * and sends run one at a time in the order they are posted. A save merges the new batch with
 * whatever the file already holds and rewrites it. A send reads the file, deletes it and hands the
 * batch to the loader. If that request then fails, modelCommandCompleted saves the batch back, so
 * it is retried on the next send.
 */
package com.torberel.news360app.model.deprecated.model.impressions;

import android.os.Handler;
import android.util.Log;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.tools.ObjectUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImpressionsDataHolder extends BaseDataHolder {
	
	public static final String TAG = "ImpressionsDataHolder";

	private static final String IMPRESSIONS_FOLDER = "news360_impressions";
	private static final String IMPRESSIONS_FILE = "HeadlineImpressions.bin";
	
	public static final String IMPRESSIONS_ATTRIBUTE_SCREEN_SEARCH = "search";
	public static final String IMPRESSIONS_ATTRIBUTE_SCREEN_SAVED = "saved";
	public static final String IMPRESSIONS_ATTRIBUTE_SCREEN_VIDEO = "video";
	
	private static final String IMPRESSIONS_ATTRIBUTE_SCREEN = "screen";
	private static final String IMPRESSIONS_ATTRIBUTE_TAG = "tag";
	private static final String IMPRESSIONS_ATTRIBUTE_EDITION = "edition";
	
	private Handler asyncHandler;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile ImpressionsDataHolder instance;
	
	public static ImpressionsDataHolder getInstance() {
		if (instance == null) {
			synchronized (ImpressionsDataHolder.class) {
				if (instance == null) {
					instance = new ImpressionsDataHolder();
				}
			}
		}
		return instance;
	}
	
	public ImpressionsDataHolder() {
		File impFolder = getImpressionsFolder();
		// The return value is ignored, so a folder that already exists is fine.
		impFolder.mkdir();
		
		asyncHandler = ThreadManager.getAsyncHandler();
	}
	
	public void sendImpressions() {
		performAction(new SendCurrentImpressionsRunnable(), false);
	}
	
	public void saveImpressions(List<String> trackingCodes, List<String> attributes)  {
		// Copies both lists so later changes by the caller cannot alter the queued batch; a null
		// list throws here before anything is queued.
		Impressions newImpressions = new Impressions(new ArrayList<String>(trackingCodes), new ArrayList<String>(attributes));
		performAction(new SaveImpressionsRunnable(newImpressions), false);
	}
	
	private File getImpressionsFolder() {
		// Uses the context inherited from BaseDataHolder.
		return new File(context.getFilesDir(), IMPRESSIONS_FOLDER);
	}
	
	@Override
	public void modelCommandCompleted(AsyncServerCommand command, Exception e) {
		super.modelCommandCompleted(command, e);
		
		// Other commands are handled only by the parent.
		if (command instanceof Impressions) {
			onImpressionsLoaded((Impressions) command, e);
		}
	}
	
	private void onImpressionsLoaded(Impressions impressions, Exception e) {
		// store impressions that failed to send so they are retried later
		if(e != null) {
			// Only failed sends are stored again; a successful send leaves nothing on disk.
			performAction(new SaveImpressionsRunnable(impressions), false);
		}
	}
	
	/**
	 * The first flag puts the runnable at the front of the queue instead of the back; every call
	 * shown passes false, so work runs in posting order.
	 */
	void performAction(Runnable runnable, boolean first) {
		if(first) {
			asyncHandler.postAtFrontOfQueue(runnable);
		}
		else {
			asyncHandler.post(runnable);
		}
	}
	
	/**
	 * Builds a "name:value" attribute, e.g. getScreenAttribute(IMPRESSIONS_ATTRIBUTE_SCREEN_SAVED)
	 * gives "screen:saved" and getTagAttribute(42) gives "tag:42".
	 */
	public static String getScreenAttribute(String screen) {
		return IMPRESSIONS_ATTRIBUTE_SCREEN + ":" + screen;
	}
	
	public static String getTagAttribute(long tag) {
		return IMPRESSIONS_ATTRIBUTE_TAG + ":" + tag;
	}
	
	public static String getEditionAttribute(long edition) {
		return IMPRESSIONS_ATTRIBUTE_EDITION + ":" + edition;
	}
	
	class SaveImpressionsRunnable implements Runnable {

		private Impressions newImpressions;
		
		public SaveImpressionsRunnable(Impressions newImpressions) {
			this.newImpressions = newImpressions;
		}
		
		@Override
		public void run(){
			File impFile = new File(getImpressionsFolder(), IMPRESSIONS_FILE);
			Impressions oldImpressions = null;
			
			if(impFile.exists()) {
				int len = (int) impFile.length();
				byte result[] = new byte[len];
			    BufferedInputStream buf = null;
			    try {
			    	buf = new BufferedInputStream(new FileInputStream(impFile));
			    	buf.read(result);
			    	buf.close();
			    	// If reading or casting throws, oldImpressions stays null and the file is
			    	// overwritten with only the new batch.
			    	oldImpressions = (Impressions)ObjectUtil.bytesToObject(result);
		        } catch (Exception e) {
		            Log.e(TAG, "SaveImpressionsRunnable error: ", e);
		        }
			    finally {
			    	if(buf != null) {
				    	try {
							buf.close();
						} catch (IOException e) {
							Log.e(TAG, "SaveImpressionsRunnable error: ", e);
						}
			    	}
			    }
			}
			
			if(oldImpressions != null) {
				// The new batch's codes come first and the stored ones are appended after them,
				// e.g. new [a] plus stored [b, c] gives [a, b, c].
				newImpressions.addDataFrom(oldImpressions);
			}
			
			byte[] bytesArray = ObjectUtil.objectToBytes(newImpressions);
			Log.d(TAG, "Async queue: SaveImpressionsRunnable.run(), size: " + bytesArray.length + " bytes");
			
			BufferedOutputStream buf = null;
			try {
				// FileOutputStream truncates the file, so it ends up holding exactly the merged
				// batch.
				buf = new BufferedOutputStream(new FileOutputStream(impFile));
				buf.write(bytesArray);
				buf.flush();
				buf.close();
	        } catch (Exception e) {
	            Log.e(TAG, "SaveImpressionsRunnable error: ", e);
	        }
			finally {
		    	if(buf != null) {
			    	try {
			    		buf.close();
					} catch (IOException e) {
						Log.e(TAG, "SaveImpressionsRunnable error: ", e);
					}
		    	}
		    }
			
			Log.d(TAG, "Async queue: SaveImpressionsRunnable completed,");
		}
	}
	
	class SendCurrentImpressionsRunnable implements Runnable {

		public SendCurrentImpressionsRunnable() {
		}

		@Override
		public void run() {
			File impFile = new File(getImpressionsFolder(), IMPRESSIONS_FILE);
			
			if(impFile.exists()) {
				int len = (int) impFile.length();
				byte result[] = new byte[len];
				
				BufferedInputStream buf = null;
			    try {
					buf = new BufferedInputStream(new FileInputStream(impFile));
					buf.read(result);
				    buf.close();
				    Impressions oldImpressions = (Impressions)ObjectUtil.bytesToObject(result);
				    // The file is deleted only after it deserializes, so a read or cast failure
				    // leaves it in place for the next send.
				    impFile.delete();
				    
				    if(oldImpressions != null)
				    {
				    	// The batch now exists only in memory; if the request fails,
				    	// onImpressionsLoaded writes it back to the file.
				    	getLoader().doLoad(oldImpressions);
				    }
			    } catch (Exception e) {
		            Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
		        }
			    finally {
			    	if(buf != null) {
				    	try {
							buf.close();
						} catch (IOException e) {
							Log.e(TAG, "SendCurrentImpressionsRunnable error: ", e);
						}
			    	}
			    }
			}
		}
	}
}
