/*
 * Holds an integer id paired with a location type, which is stored in shared preferences under two
 * fixed keys and passed between components as a Parcelable. The preferences store the type as its
 * ordinal, while the parcel writes it as a serialized enum, so the two paths encode the same field
 * differently. Equality requires both the id and the type to match.
 */
package de.alratia.poilocatorlib.structs;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import de.alratia.poilocatorlib.structs.Enums.LocationType;

// saved in preferences and supplied as parcel
public class LocationInfo implements Parcelable
{
	private int _id;
	private LocationType _locationType;

	
	public LocationInfo(int id, LocationType locationType)
	{
		_id = id;
		_locationType = locationType;
	}
	
	
	public LocationInfo(LocationInfo rhs)
	{
		_id = rhs._id;
		_locationType = rhs._locationType;
	}
	
	
	public void setLocationType(LocationType locationType)
	{
		_locationType = locationType;
	}
	
	
	public LocationType getLocationType()
	{
		return _locationType;
	}
	
	
	public void setID(int id)
	{
		_id = id;
	}
	
	
	public void incID()
	{
		++_id;
	}
	
	
	public int getID()
	{
		return _id;
	}

	
	public void saveInPrefs(SharedPreferences prefs)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentLocationId", _id);
		// Stored as the ordinal, so reordering the LocationType constants changes what previously
		// saved values mean on load.
		editor.putInt("currentLocationType", _locationType.ordinal());
		editor.commit();
	}
	
	
	public static LocationInfo loadFromPrefs(SharedPreferences prefs)
	{
		int id = prefs.getInt("currentLocationId", 0);
		// With nothing saved this yields id 0 and the first constant, eUserLocation; a stored
		// ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		LocationType locationType = LocationType.values()[ prefs.getInt("currentLocationType", 0) ];
		
		return new LocationInfo(id, locationType);
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		boolean ret  = false;
		if (o instanceof LocationInfo)
		{
			LocationInfo li = (LocationInfo)o; 
			ret =  li._locationType == _locationType && li._id == _id;
		}
		
		return ret;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	
	public static final Parcelable.Creator<LocationInfo> CREATOR = new Parcelable.Creator<LocationInfo>() {

		@Override
		public LocationInfo createFromParcel(Parcel in)
		{
			// Reads in the order writeToParcel writes: the int id first, then the serialized type.
			return new LocationInfo(in.readInt(), (LocationType)in.readSerializable());
		}

		
		@Override
		public LocationInfo[] newArray(int size)
		{
			return new LocationInfo[size];
		}	
	};

	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(_id);
		dest.writeSerializable(_locationType);
	}



}
