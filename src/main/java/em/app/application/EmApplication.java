/*
 * Application that holds tracking state shared across the app: a visit id, a duration, and a
 * thread-safe queue of request URIs waiting to be sent. The write lock is handed out to callers so
 * that only one thread at a time drains the queue, while adding to the queue takes no lock.
 */
package em.app.application;

import android.app.Application;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EmApplication extends Application {

	private String visitId;

	private String duration;

	private ConcurrentLinkedQueue<String> uriQueue;

	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private final Lock writeLock = readWriteLock.writeLock();

	private static EmApplication mInstance = null;


	
	public EmApplication()
	{
		super();
		uriQueue = new ConcurrentLinkedQueue<String>();

	}

	public void addToURIQueue(String uri)
	{
		uriQueue.add(uri);
	}
	


	public String getVisitId() {
		return visitId;
	}

	public void setVisitId(String visitId) {
		this.visitId = visitId;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
	public ConcurrentLinkedQueue<String> getURIQueue() { return uriQueue;}

	public Lock getWriteLock()
	{
		return  writeLock;
	}

	/**
	 * Lazily creates the instance on the first call; synchronization keeps concurrent first calls
	 * from creating two.
	 */
	public static synchronized EmApplication getInstance()
	{
		if(null == mInstance){
			mInstance = new EmApplication();
		}
		return mInstance;
	}
}
