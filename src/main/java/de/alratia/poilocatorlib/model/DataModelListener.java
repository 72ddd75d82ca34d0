/*
 * Callbacks DataModel sends for data changes and compass azimuth updates.
 */
package de.alratia.poilocatorlib.model;

public interface DataModelListener {
	
	void onModelChanged();
	
	void onSensorChanged(float newAzimut);
	
}
