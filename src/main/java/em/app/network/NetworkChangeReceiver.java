/*
 * Broadcast receiver that flushes queued request URIs when connectivity is reported. Boot
 * broadcasts are ignored, and a status of 0 only logs. Any other status starts a new thread that
 * holds the application's write lock while it polls the queue until empty and sends each URI with
 * HttpInterfaceImpl.
 */
package em.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import em.app.application.EmApplication;
import em.app.http.HttpInterfaceImpl;
import em.app.log.EmLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;

public class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {

		int status = NetworkUtil.getConnectivityStatusString(context);

		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
			// Boot broadcasts are ignored
	    } else if(status == 0) {
	    	EmLog.verbose("Network not connected");
	    }
	    else {
	    	
	    	// Flush queued impression URIs on a background thread
	    	Thread thread = new Thread(new Runnable() {
                     @Override
                     public void run() {
 	    	
	    			EmLog.debug("Network connected");
	    			HttpInterfaceImpl httginterfaceImpl = new HttpInterfaceImpl(); 
	    			ConcurrentLinkedQueue<String> uriQueue = EmApplication.getInstance().getURIQueue();
					Lock writelock = EmApplication.getInstance().getWriteLock();
					// Holding the lock means two broadcasts arriving close together drain the
					// queue one after the other instead of sending in parallel.
					writelock.lock();
	    			try{
				 	   	while(true)
				 	   	{
				 	   		String uri = uriQueue.poll();
				 	   		
				 	   		if(uri==null)
				 	   		{
				 	   			break;
				 	   		}
				 	   		try {
				 	   			EmLog.debug("Send impression to EM"+uri);

								httginterfaceImpl.sendgetRequest(uri);
							} catch (IOException e) {
								e.printStackTrace();
							}
				 	   	}
	    			}
	    			finally{
						writelock.unlock();
					}
                     }
                          
                          } );

	    	thread.start();
			 
		}
	}
}
