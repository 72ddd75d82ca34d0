/*
 * Stores a street, postal code and city as strings plus a temporary flag, and formats them into
 * display strings of decreasing length. When parcelled, only the three strings are written, so the
 * copy rebuilt by CREATOR has the flag false. The no-argument constructor starts every field
 * empty, so the formatting methods can rely on non-null strings unless a setter or constructor
 * passes null.
 */
package de.alratia.poilocatorlib.structs;

import android.os.Parcel;
import android.os.Parcelable;

public class SimpleAddress implements Parcelable
{
	
	private String _postalCode;
	private String _city;
	private String _street;
	private boolean _isTemporary;
	
	
	public SimpleAddress()
	{
		_postalCode = "";
		_city       = "";
		_street     = "";
		_isTemporary = false;
	}
	
	
	public SimpleAddress(SimpleAddress rhs)
	{
		_postalCode = rhs._postalCode;
		_city       = rhs._city;
		_street     = rhs._street;
		_isTemporary = rhs._isTemporary;
	}
	

	public SimpleAddress(String street, String postalCode, String city)
	{
		_postalCode = postalCode;
		_city       = city;
		_street     = street;
		_isTemporary = false;
	}

	
	public boolean hasValidData()
	{
		// Valid when the postal code or the city is non-empty; a street alone is not enough.
		return !_postalCode.equals("") || !_city.equals("");
	}
	

	public String getPostalCode()
	{
		return _postalCode;
	}
	
	
	public String getCity()
	{
		return _city;
	}
	
	
	public String getStreet()
	{
		return _street;
	}
	
	
	public boolean isTemporary()
	{
		return _isTemporary;
	}
	
	
	public void setPostalCode(String postalCode)
	{
		this._postalCode = postalCode;
	}
	

	public void setCity(String city)
	{
		this._city = city;
	}
	

	public void setStreet(String street)
	{
		this._street = street;
	}
	
	
	public void setIsTemporary(boolean isTemporary)
	{
		this._isTemporary = isTemporary;
	}

	
	@Override
	public String toString()
	{   
		// The street gets its own line when present, and postal code and city share the next line
		// with a space only if both are set, e.g. "Main St 1\n12345 Town".
		return _street + (_street.length() > 0? "\n" : "") + _postalCode + (_postalCode.length() > 0 && _city.length() > 0? " " : "") + _city;
	}

	
	/**
	 * Same as toString but without the postal code.
	 */
	public String toShortString()
	{   
		return _street + (_street.length() > 0? "\n" : "") + _city;
	}


	public String toShortOneLineString()
	{   
		// Line breaks become comma separators, and both capitalised and lower-case forms of the
		// German word for street are abbreviated, e.g. "Ringstraße 5\nTown" gives "Ringstr. 5,
		// Town".
		return toShortString().replaceAll("\n", ", ").replaceAll("Straße", "Str.").replaceAll("straße", "str.");
	}

	
	@Override
	public int describeContents()
	{
		return 0;
	}

	
	public static final Parcelable.Creator<SimpleAddress> CREATOR = new Parcelable.Creator<SimpleAddress>() {

		@Override
		public SimpleAddress createFromParcel(Parcel in)
		{
			// Reads street, postal code, city in the order written, which is also the parameter
			// order of the three-argument constructor.
			return new SimpleAddress(in.readString(), in.readString(), in.readString());
		}

		
		@Override
		public SimpleAddress[] newArray(int size)
		{
			return new SimpleAddress[size];
		}	
	};

	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(_street);
		dest.writeString(_postalCode);
		dest.writeString(_city);
	}
}
