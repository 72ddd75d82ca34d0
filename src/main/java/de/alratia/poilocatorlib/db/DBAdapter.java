/*
 * Keeps the app's points of interest and city names in a local SQLite database and answers
 * location and city-prefix queries on it. The constructor opens the database through the nested
 * helper. On first creation the helper builds both tables from the asset files pois.txt and
 * cities.txt and stores DATABASE_VERSION under "prefsDBVersion"; on a version change it drops and
 * rebuilds them. Online updates follow a fixed call order: prepareForUpdateOperation opens a
 * transaction, postUpdateRecord applies one record per call, setUpdateOperationSuccessful marks
 * it, and endUpdateOperation commits or rolls back. Each applied record raises the stored version
 * at once, outside that transaction.
 */
package de.alratia.poilocatorlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import de.alratia.poilocatorlib.constants.Constants;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.structs.AddressLocation;
import de.alratia.poilocatorlib.structs.POI;
import de.alratia.poilocatorlib.structs.SimpleAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Datenbank Adapter
 */
public class DBAdapter
{
    /**
     * The CREATE statements list these columns in this order, so in the POI table _id is column 1
     * and name to lon are columns 2 to 8; every positional insert below binds by that numbering.
     */
    public static final String KEY_ROWID = "_id"; /** id */
    public static final String KEY_NAME = "name"; /** poi, city */
    public static final String KEY_STREET = "street"; /** poi */
    public static final String KEY_CITY = "city"; /** poi */
    public static final String KEY_POSTAL_CODE = "postalCode"; /** poi */
    public static final String KEY_INFO = "info"; /** poi */
    public static final String KEY_LAT = "lat"; /** poi */
    public static final String KEY_LON = "lon"; /** poi */

    /** Name der POI Tabelle */
    private static final String DATABASE_POI_TABLE = "pois";
    /** Name der Staedtetabelle */
    private static final String DATABASE_CITIES_TABLE = "cities";

    /** DB Name */
    private static final String DATABASE_NAME = "data";
    /** DB Version */
    private static final int DATABASE_VERSION = 1047;

    /**
     * _context is used to read the result limit from the preferences; _db is opened once in the
     * constructor and serves every query and the update transaction.
     */
    private Context _context = null;
    private SQLiteDatabase _db = null;
    
    /**
     * Column order here fixes the meaning of the eight placeholders in INSERT INTO pois VALUES
     * (...): the first, for _id, is left unbound, so SQLite stores NULL and the integer primary
     * key is assigned automatically.
     */
    private static final String DATABASE_POI_TABLE_CREATE =
        "create table " + DATABASE_POI_TABLE + " ("+
    		KEY_ROWID + " integer primary key autoincrement, " +
        	KEY_NAME + " text not null, " +
        	KEY_STREET + " text not null, " +
        	KEY_CITY + " text not null, " +
        	KEY_POSTAL_CODE + " text not null, " +
        	KEY_INFO + " text not null, " +
            KEY_LAT + " double not null, " +
    	    KEY_LON + " double not null);";

    /**
     * Used only by onUpgrade, which drops and rebuilds the tables.
     */
    private static final String DATABASE_POI_TABLE_DROP = "DROP TABLE IF EXISTS " + DATABASE_POI_TABLE;
    
    
    /**
     * Holds only a name per row; its inserts bind placeholder 2 and leave the id to SQLite.
     */
    private static final String DATABASE_CITIES_TABLE_CREATE =
        "create table " + DATABASE_CITIES_TABLE + " ("+
    		KEY_ROWID + " integer primary key autoincrement, " +
        	KEY_NAME + " text not null);";

    private static final String DATABASE_CITIES_TABLE_DROP = "DROP TABLE IF EXISTS " + DATABASE_CITIES_TABLE;
    
    /**
     * Getting the writable database may first run the helper's onCreate or onUpgrade, which read
     * the asset files and write preferences, so the first construction after install or a version
     * change does all of that work on the calling thread.
     */
    public DBAdapter(Context ctx)
    { 
        _context = ctx;
        _db = (new POIDatabaseHelper(_context)).getWritableDatabase();
    }

    /** 
     * Liefert die POIs im Umkreis von MAX_POI_KM_DIFF km um den Standort, sortiert
     * und auf die maximale Ergebnisanzahl aus den Einstellungen begrenzt.
     */
    public ArrayList<POI> fetchPOIsNearLocation(AddressLocation currentLocation)
    { 
    	/* Determine how many km on this earth approximately equal to one longitude or latitude degree */
        double kmPerLatitudeDegree = 111d;
        // One degree of longitude shrinks with the cosine of the latitude: at 60 degrees the
        // cosine is 0.5, giving 55.5 km per degree, and near the poles the value approaches zero.
        double kmPerLongitudeDegree = kmPerLatitudeDegree * Math.cos(
        	Math.toRadians(currentLocation.getLatitude()));
    	
    	/* In which degree boundaries could the searched POIs lie? */
        double latitudeDiffSearch = Constants.MAX_POI_KM_DIFF / kmPerLatitudeDegree;
        // Half-widths of the search box: 50 / 111 gives about 0.45 degrees of latitude everywhere,
        // while at 60 degrees latitude 50 / 55.5 gives about 0.90 degrees of longitude.
        double longitudeDiffSearch = Constants.MAX_POI_KM_DIFF / kmPerLongitudeDegree;
        
        // Distinct query on a rectangle with strict bounds, not a circle, so corners up to about
        // 70 km away (50 times the square root of two) pass, and no later step filters by
        // distance; the bounds are passed as decimal strings of the computed doubles.
        Cursor cur = _db.query(true, DATABASE_POI_TABLE,
        	new String[] { KEY_NAME, KEY_STREET, KEY_CITY, KEY_POSTAL_CODE, KEY_INFO, KEY_LAT, KEY_LON },
			KEY_LAT + " > ? AND " + KEY_LAT + " < ? AND " +
			KEY_LON + " > ? AND " + KEY_LON + " < ?",
			new String[] { currentLocation.getLatitude() - latitudeDiffSearch + "",
                           currentLocation.getLatitude() + latitudeDiffSearch + "",
                           currentLocation.getLongitude() - longitudeDiffSearch + "",
                           currentLocation.getLongitude() + longitudeDiffSearch + "" },
      		null, null, null, null);
        
        // The TreeSet orders POIs by POI's own comparison and keeps only one of any POIs that
        // compare equal, so duplicates under that ordering are dropped.
        TreeSet<POI> pois = new TreeSet<POI>();        
        if (cur != null)
        {
	        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
	        // skipped and an empty set results.
	        cur.moveToFirst();
	        while (!cur.isAfterLast())
	        {
	        	// Column indexes follow the projection order above: 0 is name through 6 for lon.
	        	String name = cur.getString(0);
                String street = cur.getString(1);
                String city = cur.getString(2);
                String postalCode = cur.getString(3);
                String info = cur.getString(4);
                double lat = cur.getDouble(5);
                double lon = cur.getDouble(6);
	        	
	        	Location l = new Location("db");
	        	l.setLatitude(lat);
	        	l.setLongitude(lon);

				SimpleAddress a = new SimpleAddress(street, postalCode, city);
				
				AddressLocation a_loc = new AddressLocation(l, a);
	        		        	
	        	/* Distanz zur aktuellen Position */
	        	double distance = currentLocation.distanceTo(a_loc);
	        	
	        	/* Richtung (in Grad wrt. N=0) zur aktuellen Position */
	        	float bearing = currentLocation.bearingTo(a_loc);       	
	        	 
	        	pois.add(new POI(name, a_loc, distance, bearing, info));

	        	cur.moveToNext();
	        }
	        cur.close();
        } 
        // Walks the set in sorted order, and the post-increment checks the count before this POI
        // is taken. With a limit of 3, the fourth POI sees count 3 and headSet returns the three
        // before it; with fewer than four POIs the loop ends and all are returned. A limit of zero
        // or below returns an empty list.
        int count = 0;
        for (POI p : pois)
        {
        	if (count++ >= PreferenceHelper.getMaxResults(_context))
        	{
        		return new ArrayList<POI>(pois.headSet(p));
        	}
        }
        return new ArrayList<POI>(pois);
    }
    
    /**
     * Liefert Cursor mit allen Staedten deren Namen mit dem uebergebenen String beginnen,
     * bei leerem String alle Staedte
     */
    public Cursor fetchCities(CharSequence potCityName)
    {
        // A non-empty prefix is matched with LIKE prefix%, where SQLite's LIKE ignores ASCII case
        // and any % or _ in the input also acts as a wildcard; null or empty returns every city.
        // The caller owns the returned cursor and must close it.
        if (potCityName != null && potCityName.length() != 0){
        	return _db.query(true, DATABASE_CITIES_TABLE, new String[] { KEY_ROWID, KEY_NAME }, 
                    KEY_NAME + " LIKE ?", new String[] { potCityName.toString() + "%" }, null, null, null, 
                    null);
        }
        else{
        	return _db.query(true, DATABASE_CITIES_TABLE, new String[] { KEY_ROWID, KEY_NAME }, 
                    null, null, null, null, null, 
                    null);
        }
    }
        
    /**
     * Erlaubt Initialisierung des Datenbank Update Prozesses
     */
    public void prepareForUpdateOperation()
    { 
        // Starts a transaction on the shared connection; every call must be followed by
        // endUpdateOperation, and only a setUpdateOperationSuccessful in between makes the posted
        // records persist.
        _db.beginTransaction();
    }
    
    /**
     * Erlaubt das Anhaengen von DB Eintraegen in Updateform
     * 
     * @param dbUpdateRecord <Aktuelle DB Version>;<Operation>;<Feld0>;...;<FeldN>
     * @return If the supplied record has been posted successfully
     * @throws IllegalArgumentException
     */
    public boolean postUpdateRecord(String dbUpdateRecord, SharedPreferences prefsDB) throws IllegalArgumentException
    {
    	boolean updateRecordPosted = true;

    	// Fields are version, operation, name, street, city, postal code, info, latitude and
    	// longitude; split drops trailing empty strings, so a record ending in an empty longitude
    	// counts fewer than nine fields and is rejected.
    	String[] dbUpdateRecordArgs = dbUpdateRecord.split(";");
    	int nFields = 9;
    	
    	if (dbUpdateRecordArgs.length != nFields)
    		throw new IllegalArgumentException("DB Update Record: invalid number of values (must " +
    			"be exactly " + nFields + ") (" + dbUpdateRecord + ")");
    	
    	/** Nur Updates mit hoeherer DB Version uebernehmen */
    	int updateDBVersion = Integer.parseInt(dbUpdateRecordArgs[0]);
    	// A malformed version throws NumberFormatException, itself an IllegalArgumentException,
    	// and with no stored version the built-in DATABASE_VERSION counts. Each applied record
    	// stores its own version, so versions must rise strictly from record to record: after 1048
    	// is applied, a second record numbered 1048 is skipped and returns false.
    	int globalDBVersion = prefsDB.getInt("prefsDBVersion", DATABASE_VERSION);
    	if (updateDBVersion > globalDBVersion)
    	{
    		/** Fuege neues Element in DB hinzu */ 
    		if (dbUpdateRecordArgs[1].equals("+"))
    		{
    			// Compiled anew for each record; the first placeholder stays unbound so the id is
    			// assigned automatically.
    			SQLiteStatement insertStatement = _db.compileStatement("INSERT INTO " + 
    				DATABASE_POI_TABLE + " VALUES (?,?,?,?,?,?,?,?)");
    			
    			int index = 2;
    			double lat = 0d, lon = 0d;
    			// Record fields 2 to 8 line up with table columns 2 to 8, so each field index is
    			// also its bind index; a non-numeric latitude or longitude throws
    			// NumberFormatException before anything is inserted.
    			for (int i = index; i < dbUpdateRecordArgs.length; i++)
    			{
    				switch (i)
    				{
    				case 2: /** KEY_NAME */
    					insertStatement.bindString(2, 
    						dbUpdateRecordArgs[i]);
    					break;
    				case 3: /** KEY_STREET */
    					insertStatement.bindString(3, 
							dbUpdateRecordArgs[i]);
    					break;
    				case 4: /** KEY_CITY */
    					insertStatement.bindString(4, 
							dbUpdateRecordArgs[i]);
    					break;
    				case 5: /** KEY_POSTAL_CODE */
    					insertStatement.bindString(5, 
							dbUpdateRecordArgs[i]);
    					break;
    				case 6: /** KEY_INFO */
    					insertStatement.bindString(6, 
							dbUpdateRecordArgs[i]);
    					break;
    				case 7: /** KEY_LAT */
    					lat = Double.parseDouble(dbUpdateRecordArgs[i]);
    					insertStatement.bindDouble(7, 
							lat);
    					break;
    				case 8: /** KEY_LON */
    					lon = Double.parseDouble(dbUpdateRecordArgs[i]);
    					insertStatement.bindDouble(8, 
							lon);
    					break;  				}
    			}
    			/** Nimm an, dass die Table KEY_ROWID munter automatisch vergibt. */
    			if (insertStatement.executeInsert() == -1)
    			{
    				// executeInsert returns -1 when the row could not be inserted; the exception
    				// ends the caller's whole update.
    				throw new IllegalArgumentException("DB Update Record: Could not insert " +
    					"record with db version # (" + dbUpdateRecord + ")");
    			}   			
    		
    			/** Nun die globale DB Version aktualisieren fuer neuere Updateversuche */
    			SharedPreferences.Editor prefsDBEditor = prefsDB.edit();
    		    // The version is committed to the preferences right away and is not part of the
    		    // SQL transaction, so if that transaction is later rolled back the caller has to
    		    // restore the old value.
    		    prefsDBEditor.putInt("prefsDBVersion", updateDBVersion);
    		    prefsDBEditor.commit();
    		}
    		/** Entferne ein Element aus der DB */ 
    		else if (dbUpdateRecordArgs[1].equals("-"))
    		{
    			// Deletes by exact match on all seven stored columns, including equality of the
    			// latitude and longitude doubles; every identical row is removed, and a record
    			// that matches no row throws below.
    			SQLiteStatement deleteStatement = _db.compileStatement("DELETE FROM " + 
    				DATABASE_POI_TABLE + " WHERE " + KEY_NAME + "=? AND " + KEY_STREET + "=? AND " +
    				KEY_CITY + "=? AND " + KEY_POSTAL_CODE + "=? AND " + KEY_INFO + "=? AND " + 
    				KEY_LAT + "=? AND " + KEY_LON + "=?");
    			double lat = Double.parseDouble(dbUpdateRecordArgs[7]);
    			double lon = Double.parseDouble(dbUpdateRecordArgs[8]);    			
    			
    			deleteStatement.bindString(1, dbUpdateRecordArgs[2]);
    			deleteStatement.bindString(2, dbUpdateRecordArgs[3]);
    			deleteStatement.bindString(3, dbUpdateRecordArgs[4]);
    			deleteStatement.bindString(4, dbUpdateRecordArgs[5]);
    			deleteStatement.bindString(5, dbUpdateRecordArgs[6]);
    			deleteStatement.bindDouble(6, lat);
    			deleteStatement.bindDouble(7, lon);
    			
    			if (deleteStatement.executeUpdateDelete() == 0)
    			{
    				throw new IllegalArgumentException("DB Update Record: Could not delete " +
						"record with db version # (" + dbUpdateRecord + ")");
    			}
    			
    			
    			/** Nun die globale DB Version aktualisieren fuer neuere Updateversuche */
    			SharedPreferences.Editor prefsDBEditor = prefsDB.edit();
    		    // Same immediate preference commit as for inserts, outside the SQL transaction.
    		    prefsDBEditor.putInt("prefsDBVersion", updateDBVersion);
    		    prefsDBEditor.commit();
    			
    		}
    		else
    		{
    			// Any operation other than + or - aborts with an exception rather than being
    			// skipped.
    			throw new IllegalArgumentException("DB Update Record: only insert (+) and " +
    				"remove (-) are currently supported! (" + dbUpdateRecord + ")");
    		}
    	}
    	else
    		updateRecordPosted = false;
    	    	
    	// True only when the record's version exceeded the stored one and its operation was
    	// applied; older records return false without touching the database.
    	return updateRecordPosted;
    }

    /**
     * Markiert die Updateoperation als erfolgreich
     */
    public void setUpdateOperationSuccessful()
    {
    	// Must come after the last posted record and before endUpdateOperation; without it the
    	// transaction is rolled back.
    	_db.setTransactionSuccessful();
    }
    
    /**
     * Beendet Updateoperation
     */
    public void endUpdateOperation()
    {
    	// Commits if the transaction was marked successful, otherwise rolls back every record
    	// posted since prepareForUpdateOperation; the preference version is not restored here.
    	_db.endTransaction();
    }  
    
    /**
     * Returns DB Version
     */
    public int getDBVersion(SharedPreferences prefsDB)
    {
    	// Falls back to DATABASE_VERSION when no version has been stored yet or the key was
    	// removed.
    	return prefsDB.getInt("prefsDBVersion", DATABASE_VERSION);
    }
    
    
    /**
     * Creates the schema, rebuilds it on a version change and fills it from the app's asset files.
     */
    private static class POIDatabaseHelper extends SQLiteOpenHelper
    {
    	/**
    	 * Needed for asset access and for the preferences written in onCreate.
    	 */
    	private Context _context = null;
    	
    	/**
         * Liest die Datensaetze einer Tabelle aus der Asset Textdatei
         * "<table>.txt" und schreibt diese in die Datenbank
         */
        private void readAssetFileForTable(SQLiteDatabase db, String table)
        {
        	BufferedReader dataReader = null;
        	try
        	{
        		// Wraps all inserts of one file in a transaction. An IOException, such as a
        		// missing asset, is only printed, and the transaction then ends without being
        		// marked successful, discarding that file's rows; parse errors in a line are not
        		// caught and leave the method after the finally block.
        		db.beginTransaction();
	            dataReader = new BufferedReader(new InputStreamReader(
	            		_context.getAssets().open(table + ".txt")));

        		String line = null;
	            	             
	            // One compiled statement is reused for every line; each line rebinds all of its
	            // placeholders, so no values carry over from the previous row.
	            SQLiteStatement insertStatement = getInsertStatementForTable(db, table);
	            while((line = dataReader.readLine()) != null)
	            {
	            	bindArgsToInsertStatement(table, line, insertStatement);
	            	insertStatement.executeInsert();
	            }
	            db.setTransactionSuccessful();	          
        	}
        	catch (IOException e)
        	{
        		e.printStackTrace();
        	}
        	finally 
        	{
        		db.endTransaction();
        		if (dataReader != null)
        		{
        			try
        			{
        				dataReader.close();
        			}
        			catch (IOException e)
	            	{
	            		e.printStackTrace();
	            	}
        		}
        	}
        }
        
        private SQLiteStatement getInsertStatementForTable(SQLiteDatabase db, String table)
        {
        	// Returns null for any table name other than the two known ones.
        	SQLiteStatement insertStatement = null;
        	if (table.equals(DATABASE_POI_TABLE))
        	{
        	    insertStatement = db.compileStatement("INSERT INTO " + 
        	    	DATABASE_POI_TABLE + " VALUES (?,?,?,?,?,?,?,?)");
        	}
        	else if (table.equals(DATABASE_CITIES_TABLE))
        	{
        		insertStatement = db.compileStatement("INSERT INTO " + 
        	    	DATABASE_CITIES_TABLE + " VALUES (?,?)");
        	}
        	return insertStatement;
        }
        
        private void bindArgsToInsertStatement(String table, String line, SQLiteStatement insertStatement)
        {
        	// Asset lines are semicolon-separated; a POI line has seven fields and a city line
        	// uses only its first.
        	String[] sArgs = line.split(";");
        	if (table.equals(DATABASE_POI_TABLE))
        	{
        		bindPOIArgs(sArgs, insertStatement);
        	}
        	else if (table.equals(DATABASE_CITIES_TABLE))
        	{
        		bindCityArgs(sArgs, insertStatement);
        	}
        }
        
        private void bindPOIArgs(String[] sArgs, SQLiteStatement insertStatement)
        {
        	// Asset fields 0 to 6 map to columns 2 to 8, leaving the id placeholder unbound.
        	insertStatement.bindString(2, sArgs[0]);
            insertStatement.bindString(3, sArgs[1]);
            insertStatement.bindString(4, sArgs[2]);
            insertStatement.bindString(5, sArgs[3]);
            insertStatement.bindString(6, sArgs[4]);
            insertStatement.bindDouble(7,  Double.parseDouble(sArgs[5]));
            insertStatement.bindDouble(8,  Double.parseDouble(sArgs[6]));
        }
        
        private void bindCityArgs(String[] sArgs, SQLiteStatement insertStatement)
        {
        	insertStatement.bindString(2, sArgs[0]);
        }
        
		POIDatabaseHelper(Context ctx)
        { 
            // The version passed here is compared with the one stored in the database file to
            // choose between onCreate and onUpgrade.
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
            _context = ctx;
        }
        
        @Override
        public void onCreate(SQLiteDatabase db)
        { 
        	/* POIs */
            db.execSQL(DATABASE_POI_TABLE_CREATE);
            /* Cities */
            db.execSQL(DATABASE_CITIES_TABLE_CREATE);
            
            // The tables must exist before the asset rows are inserted.
            readAssetFileForTable(db, DATABASE_POI_TABLE);
            readAssetFileForTable(db, DATABASE_CITIES_TABLE);
            
            /**
             * Nun auch die globale DB Version aktualisieren fuer
             * spaetere Updateversuche.
             */
            SharedPreferences prefsDB = PreferenceHelper.getPrefsForDBInfos(_context);
            // Resetting the stored version to DATABASE_VERSION means that after a rebuild every
            // online update record above it, for example 1048 when the built-in version is 1047,
            // is applied again on top of the fresh asset data.
            SharedPreferences.Editor prefsDBEditor = prefsDB.edit();
            prefsDBEditor.putInt("prefsDBVersion", DATABASE_VERSION);
            prefsDBEditor.commit();
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        { 
        		  /** 
        	         * Werfe alte Tabelle(n) weg (auch die alte Tabelle "poi") und baue
        	         * sie neu mit Standarddaten auf.
        	         */
		          db.execSQL("DROP TABLE IF EXISTS poi");
		          // Dropping the tables discards every row added or removed by online updates
		          // before onCreate rebuilds them from the assets.
		          db.execSQL(DATABASE_POI_TABLE_DROP);
		          db.execSQL(DATABASE_CITIES_TABLE_DROP);
		          onCreate(db);        		
        }
    }
}
