/*
 * Builds one program's followers page. newInstance packs the program id and name into the
 * fragment's arguments, and onCreateView later reads only the name back to fill a single text
 * view, e.g. "Followers: Show". The id is stored but never read here.
 */
package com.synoto.icouch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The program's followers page: shows what it was given.
 */
public class FragmentFollowers extends Fragment {

	/**
	 * The values go through setArguments rather than fields, so the framework can hand them back
	 * when it recreates the fragment after a configuration change.
	 */
	public static FragmentFollowers newInstance(String progId, String progName) {
		FragmentFollowers fragment = new FragmentFollowers();
		Bundle args = new Bundle();
		args.putString("progId", progId);
		args.putString("progName", progName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txtFollowers = new TextView(getActivity());
		txtFollowers.setText("Followers: " + getArguments().getString("progName"));
		return txtFollowers;
	}
}
