/*
 * Runs a database update in the background. It downloads the update file from the URL supplied by
 * PackageHelper and feeds each line to DataModel's postUpdateRecord inside one transaction. It
 * returns a pair of the applied-record count and an error message, with -1 for network failures
 * and -2 for other errors. The static starters keep a reference to the latest task and cancel the
 * previous one first. A manual update shows a cancelable progress dialog and then a result dialog,
 * and every run that is not cancelled refreshes the POIs and notifies the listener.
 */
package de.alratia.poilocatorlib.db;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Pair;

import de.alratia.poilocatorlib.helpers.PackageHelper;
import de.alratia.poilocatorlib.helpers.PreferenceHelper;
import de.alratia.poilocatorlib.io.UpdateFileReader;
import de.alratia.poilocatorlib.model.DataModel;
import de.alratia.poilocatorlib.structs.Enums;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class DBUpdateTask extends AsyncTask<Void, Void, Pair<Integer, String>>
{
	/**
	 * Latest task started through the static methods; it is cleared when that task finishes or is
	 * cancelled.
	 */
	private static DBUpdateTask _currentDBUpdateTask = null;
	
	private Enums.DBUpdateType mDBUpdateType = null;
	private Context mContext = null;
	private Dialog mDialog = null;
	private DBUpdateTaskListener mDBUpdateTaskListener = null;
		
	public DBUpdateTask(Context ctx, Enums.DBUpdateType updateType, DBUpdateTaskListener listener)
	{
		mContext = ctx;
		mDBUpdateType = updateType;
		mDBUpdateTaskListener = listener;
	} 
	
	/**
	 * cancel(true) only requests cancellation and does not wait: the old task's loop stops at its
	 * next isCancelled check.
	 */
	public static void startDBUpdateTask(Context ctx, Enums.DBUpdateType updateType)
	{
		/** Wenn gerade ein Update laeuft diesen abbrechen */
		stopDBUpdateTask();		
		_currentDBUpdateTask = new DBUpdateTask(ctx, updateType, null);
		_currentDBUpdateTask.execute();		
	}
	
	public static void startDBUpdateTask(Context ctx, Enums.DBUpdateType updateType, 
		DBUpdateTaskListener listener)
	{
		/** Wenn gerade ein Update laeuft diesen abbrechen */
		stopDBUpdateTask();				
		_currentDBUpdateTask = new DBUpdateTask(ctx, updateType, listener);
		_currentDBUpdateTask.execute();		
	}
	
	public static void stopDBUpdateTask()
	{
		if (_currentDBUpdateTask != null)
			_currentDBUpdateTask.cancel(true);
	}
	
	public Enums.DBUpdateType getDBUpdateType()
	{
		return mDBUpdateType;
	}
	
	@Override
	protected void onPreExecute()
	{		
		super.onPreExecute();
		
		// Only manual updates show progress; cancelling the dialog cancels the task.
		if (mDBUpdateType == Enums.DBUpdateType.eManual)
		{
			mDialog = ProgressDialog.show(mContext, "Aktualisierung", "Die Datenbank wird aktualisiert. " +
				"Bitte warten...", true, true);
	        mDialog.setCancelable(true);
	        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	                DBUpdateTask.this.cancel(true);
	            }
	        });
		}
	}

	@Override
	protected Pair<Integer, String> doInBackground(Void... args) 
	{
		SharedPreferences prefsDB = PreferenceHelper.getPrefsForDBInfos(mContext);
		int updateCount = 0;
		UpdateFileReader dbUpdateFileReader = null;
		// -1 marks an absent key, which rollBackPrefsEntry turns back into a removal.
		int prefsDBVersionBeforeUpdateOperation = prefsDB.getInt("prefsDBVersion", -1);

		
		try 
		{
			/** Rufe DB Update Daten ab */ 
			
			DataModel.getInstance().prepareForUpdateOperation();

			// The transaction is opened before any network access, so the finally block's
			// endUpdateOperation pairs with it even when connecting fails.
			URL updateURL = new URL(PackageHelper.getDBUpdateURL(mContext));
			URLConnection dbUpdateConnection = updateURL.openConnection();
			dbUpdateConnection.connect();
			
			/** Update Datei zeilenweise lesen */
			dbUpdateFileReader = new UpdateFileReader(new InputStreamReader(
				updateURL.openStream(), "UTF-8"));
			
			String dbUpdateOperation;
			
			/** Nehme Updates nur an und fuehre sie aus falls die globale letzte
			 * DB Version unter der Update Version liegt */
			while ((dbUpdateOperation = dbUpdateFileReader.readLine()) != null && !isCancelled())
			{			
				/** Zaehle nur tatsaechlich uebernommene Update Records */
				if (DataModel.getInstance().postUpdateRecord(dbUpdateOperation, prefsDB))
				{
					// Records skipped for an old version are not counted; a record that throws
					// aborts the whole run through the catch below, so the transaction ends
					// unmarked and is rolled back.
					updateCount++;
				}
			}
			
			// A cancelled run is never marked successful, so its transaction rolls back, and the
			// preference version, raised per record, is restored to match.
			if (!isCancelled())
			{
				DataModel.getInstance().setUpdateOperationSuccessful();
				
				SharedPreferences.Editor prefsDBEditor = prefsDB.edit();
			    prefsDBEditor.putLong("prefsDBUpdateDate", System.currentTimeMillis());
			    prefsDBEditor.commit();
			}
			else
			{
				rollBackPrefsEntry(prefsDB, prefsDBVersionBeforeUpdateOperation);
			}
			
			
			
			return new Pair<Integer, String>(updateCount, "");
		}
		catch(Exception ex)
		{
			// postUpdateRecord commits the version per record outside the transaction, so it must
			// be restored whenever the transaction will roll back.
			rollBackPrefsEntry(prefsDB, prefsDBVersionBeforeUpdateOperation);
			
			/** IOException: Netzwerkfehler, sonst allgemeiner Fehler */
			if (ex instanceof IOException)
			{
				return new Pair<Integer, String>(-1, ex.getMessage());				
			}
			else
			{
				return new Pair<Integer, String>(-2, ex.getMessage());
			}
		}
		finally
		{
			/**
			 * Update Operation beenden und Aufraeumen 
			 */
			DataModel.getInstance().endUpdateOperation();
			
			// Reached on success, cancellation and error alike; the endUpdateOperation above
			// commits only when setUpdateOperationSuccessful was reached.
			if (dbUpdateFileReader != null)
			{
				try 
				{
					dbUpdateFileReader.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}				
	}
	
	
	/**
	 * AsyncTask calls this only for runs that were not cancelled; cancelled runs go to
	 * onCancelled, so they neither refresh the POIs nor notify the listener.
	 */
	@Override
	protected void onPostExecute(Pair<Integer, String> result)
	{
		super.onPostExecute(result);

        if (mDialog != null)
		{
			mDialog.dismiss();
		}
		
		if (mDBUpdateType == Enums.DBUpdateType.eManual)
		{
			AlertDialog.Builder updateResultDialogBuilder = new AlertDialog.Builder(mContext);
			// Negative codes are errors; a count picks the plural, singular or up-to-date text, so
			// 3 gives the plural message and 1 the singular.
			updateResultDialogBuilder.setTitle(result.first < 0 ? "Fehler" : "Aktualisierung abgeschlossen");
			
			if (result.first > 1)
			{			
				updateResultDialogBuilder.setMessage("Es wurden " + result.first + " Datensätze aktualisiert!");
			}
			else if (result.first > 0)
			{
				updateResultDialogBuilder.setMessage("Es wurde " + result.first + " Datensatz aktualisiert!");
			}
			else if (result.first == 0)
			{
				updateResultDialogBuilder.setMessage("Es wurden keine Updates gefunden. Die Datenbank ist aktuell!");					
			}
			else if (result.first == -1)
			{
				updateResultDialogBuilder.setMessage("Bei der Aktualisierung ist ein Fehler aufgetreten. " + 
						"Es konnte keine Netzwerkverbindung aufgebaut werden, bitte prüfe die Internetverbindung! " +
						"(Details: " + result.second + ")");
			}
			else /** Exception! */
			{
				updateResultDialogBuilder.setMessage("Bei der Aktualisierung ist ein Fehler aufgetreten. " +
					"Sollte dieses Problem öfter auftreten, schreibe uns bitte eine kurze Nachricht. " +
					"Vielen Dank! (Details: " + result.second + ")");
			}
			updateResultDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog updateResultDialog = updateResultDialogBuilder.create();
			updateResultDialog.show();			
		}
		// Automatic updates skip the dialogs but still refresh the POIs and notify the listener.
		DataModel.getInstance().forceUpdatePOIs();
        if (mDBUpdateTaskListener != null)
        	mDBUpdateTaskListener.dbUpdateFinished();
        
		_currentDBUpdateTask = null;
	} 
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (mDialog != null)
		{
			mDialog.dismiss();
		}
		// A task cancelled by a newer one must not clear the reference to that newer task.
		if (_currentDBUpdateTask == this)
			_currentDBUpdateTask = null;
	}
	
	/*
	 * Setzt die DB Version in den Preferences auf den Stand vor dem Update zurueck
	 */
	private void rollBackPrefsEntry(SharedPreferences prefsDB, int prefsDBVersionBeforeUpdateOperation)
	{
		// If no version was stored before the update, the key is removed, so later reads fall back
		// to DATABASE_VERSION again.
		SharedPreferences.Editor prefsDBEditor = prefsDB.edit();
		
		if (prefsDBVersionBeforeUpdateOperation != -1)
	    	prefsDBEditor.putInt("prefsDBVersion", prefsDBVersionBeforeUpdateOperation);
	    else
	    	prefsDBEditor.remove("prefsDBVersion");
	    prefsDBEditor.commit();
	}
}
