/*
 * Holds one point of interest: name, address location, precomputed distance, bearing and an extra
 * info text, passed between components as a Parcelable. Instances sort nearest first by distance,
 * with the name breaking ties. They render as multi-line text made of the name, the optional info
 * and the address.
 */
package de.alratia.poilocatorlib.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class POI implements Comparable<POI>, Parcelable
{
	private String          name;   // POI name
	private AddressLocation addressLocation;
	private double          distance;
	private float           bearing;
	private String          info;


	public POI(String POIName, AddressLocation addressLocation, double distance, float bearing, String info)
	{
		this.name            = POIName;
		this.addressLocation = addressLocation;
		this.distance        = distance;
		this.bearing         = bearing;
		this.info            = info;
	}

	
	public String getName()
	{
		return name;
	}
	
	
	public AddressLocation getAddressLocation()
	{
		return addressLocation;
	}
	

	public double getDistance()
	{
		return distance;
	}

		
	public double getDistanceInKm()
	{
		// Rounds the stored distance to tenths of a kilometre, treating it as metres: 1234 gives
		// round(12.34) = 12, then 1.2.
		return Math.round(distance / 100.0) / 10.0;
	}
	

	public float getBearing()
	{
		return bearing;
	}
	
	
	public String getInfo()
	{
		return info;
	}
	
	
	@Override
	public String  toString()
	{
		// The info line appears in parentheses only when info is non-empty; info, the location and
		// its address must all be non-null here.
		return name + (info.length() > 0? "\n(" + info + ")" : "") + "\n" + addressLocation.getAddress().toString();
	}

	
	@Override
	public int compareTo(POI comparePOI)
	{
		// Equal distances fall back to comparing names, so two POIs at the same distance are
		// ordered by name.
		return distance < comparePOI.distance? -1 :
			   distance > comparePOI.distance?  1 :
			   name.compareTo(comparePOI.name);
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	
	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {

		@Override
		public POI createFromParcel(Parcel in)
		{
			// Java evaluates the arguments left to right, which matches the write order: name,
			// location, distance, bearing, info.
			return new POI(in.readString(), (AddressLocation) in.readParcelable(AddressLocation.class.getClassLoader()), in.readDouble(), in.readFloat(), in.readString());
		}

		
		@Override
		public POI[] newArray(int size)
		{
			return new POI[size];
		}	
	};

	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeParcelable(addressLocation, flags);
		dest.writeDouble(distance);
		dest.writeFloat(bearing);
		dest.writeString(info);
	}
}
