/*
 * Called by DBUpdateTask after an update run ends without cancellation.
 */
package de.alratia.poilocatorlib.db;

public interface DBUpdateTaskListener {
	public void dbUpdateFinished();
}
