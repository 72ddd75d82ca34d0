/*
 * Shows the PRO-version information screen; before loading its layout it initializes the shared
 * DataModel and the global map view, and it maps the action-bar home button to back navigation.
 */
package de.alratia.poilocatorlib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import de.alratia.poilocatorlib.R;
import de.alratia.poilocatorlib.helpers.MapHelper;
import de.alratia.poilocatorlib.model.DataModel;

public class ProInfoActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DataModel.initInstance(getApplicationContext());
		MapHelper.initGlobalMapView(this);

		getActionBar().setTitle("Infos zur PRO-Version");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.layout_activity_pro_info);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Only the home item is handled; any other item returns false without asking the
    	// superclass.
    	boolean handled = false;
        switch (item.getItemId())
        {
        	case android.R.id.home:
        		this.onBackPressed();
        		handled = true;
        }
        return handled;
    }
}
