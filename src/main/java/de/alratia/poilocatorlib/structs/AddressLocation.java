package de.alratia.poilocatorlib.structs;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;

import de.alratia.poilocatorlib.constants.Constants;

/**
 * Location extended with a postal address. Distances are in meters, accuracy is a radius in meters
 * (smaller is better), times are in milliseconds.
 */
public class AddressLocation extends Location implements Parcelable
{
	private SimpleAddress _address;


	public AddressLocation(Location location)
	{
		super(location);
		this._address = new SimpleAddress();
	}

	
	/**
	 * The position starts empty, so coordinates, time and accuracy stay at their defaults until
	 * set.
	 */
	public AddressLocation(SimpleAddress address)
	{
		super(new Location(""));
		this._address = address;
	}

	
	public AddressLocation(Location location, SimpleAddress address)
	{
		super(location);
		this._address = address;
	}

	
	public SimpleAddress getAddress()
	{
		return _address;
	}
	
	
	public void setAddress(SimpleAddress address)
	{
		this._address = address;
	}

	
	/**
	 * Nearby means under 100 m apart. Far away means over 5000 m apart.
	 */
	public boolean isNearBy(AddressLocation compareLocation)
	{
		return distanceTo(compareLocation) < Constants.DISTANCE_NEAR_BY_THRESHOLD;
	}

	
	public boolean isFarAwayFrom(AddressLocation compareLocation)
	{
		return distanceTo(compareLocation) > Constants.DISTANCE_FAR_AWAY_THRESHOLD;
	}

	
	/**
	 * A fix without an accuracy value is never accurate enough.
	 */
	public boolean isAccurateEnough()
	{
		boolean ret = hasAccuracy();     // has_accuracy ?  
		if (ret)
		{  
			ret = getAccuracy() < Constants.ACCURACY_THRESHOLD;   // is accurate ?
		}
		return ret; 
	}

	
	/**
	 * Both accuracies are truncated to whole meters first, so 19.1 and 19.9 count as equal.
	 */
	public boolean isMoreAccurateThan(AddressLocation compareLocation)
	{
		return (int) getAccuracy() < (int) compareLocation.getAccuracy();
	}

	
	public boolean hasSameAccuracy(AddressLocation compareLocation)
	{
		return (int) getAccuracy() == (int) compareLocation.getAccuracy();
	}

	
	/**
	 * Newer requires a lead of more than one second; significantly newer requires more than 60
	 * seconds.
	 */
	public boolean isNewerThan(AddressLocation compareLocation)
	{
		// Note: 1 second difference for being considered newer
		return getTime() > compareLocation.getTime() + Constants.ONE_SECOND_MS;
	}

	
	public boolean isSignificantlyNewerThan(AddressLocation compareLocation)
	{
		return getTime() > compareLocation.getTime() + Constants.ONE_MINUTE_MS;
	}

	
	/**
	 * Compares against wall-clock time, so the fix time must be in the same epoch milliseconds.
	 */
	public boolean isOutdated()
	{
		return System.currentTimeMillis() > getTime() + Constants.ONE_MINUTE_MS;
	}

	
	/**
	 * GeoPoint takes microdegrees, e.g. 52.5° becomes 52500000, truncated toward zero.
	 */
	public GeoPoint toGeoPoint()
	{
		return new GeoPoint((int) (getLatitude() * 1e6), (int) (getLongitude() * 1e6));
	}


	/**
	 * Checks run in order: age first, then accuracy, then a small age lead. A fix more than a
	 * minute newer wins even if it is less accurate; one more than a minute older loses even if it
	 * is more accurate.
	 */
	public boolean isBetterThan(AddressLocation compareLocation)
	{
		boolean ret = false;
		if (compareLocation == null)
		{
			// A new location is always better than no location
			ret = true;
		}

		else
		{
			// Check whether the new location fix is significantly newer
			if (isSignificantlyNewerThan(compareLocation))
			{
				ret = true;
			}

			// A significantly older fix is stale, however accurate
			else if (compareLocation.isSignificantlyNewerThan(this))
			{
				ret = false;
			}

			// Check whether this location is more accurate than compareLocation
			else if (isMoreAccurateThan(compareLocation))
			{
				ret = true;
			}

			// if they are (nearly) equally accurate: is it newer?
			else if ( (hasSameAccuracy(compareLocation) || isAccurateEnough()) && isNewerThan(compareLocation))
			{
				ret = true;
			}
		}
		
		return ret;
	}

	
	@Override
	public int describeContents()
	{
		return 0;
	}


	public static final Parcelable.Creator<AddressLocation> CREATOR = new Parcelable.Creator<AddressLocation>() {

		@Override
		public AddressLocation createFromParcel(Parcel in)
		{
			// Reads the Location fields first and then the address, matching the order written in
			// writeToParcel.
			return new AddressLocation(Location.CREATOR.createFromParcel(in), (SimpleAddress) in.readParcelable(SimpleAddress.class.getClassLoader()));
		}


		@Override
		public AddressLocation[] newArray(int size)
		{
			return new AddressLocation[size];
		}
	};


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The superclass data must come first, because createFromParcel reads it before the
		// address.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(_address, flags);
	}

}
