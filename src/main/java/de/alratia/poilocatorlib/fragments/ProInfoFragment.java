/*
 * Inflates the PRO edition's info layout and makes its button open the link_to_pro_version string
 * with ACTION_VIEW, so the system hands that URI to an app that can view it.
 */
package de.alratia.poilocatorlib.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.alratia.poilocatorlib.R;

/**
 * Explains the PRO edition, with a button to it in the store.
 */
public class ProInfoFragment extends Fragment
{
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Passing false keeps the inflater from adding the view to container, because the fragment
		// manager attaches the returned view itself.
		final View v = inflater.inflate(R.layout.layout_fragment_pro_info, container, false);

		v.findViewById(R.id.proinfoProButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_pro_version))));
			}
		});

		return v;
	}
}
