/*
 * Builds a lounge page from seven launch values stored as fragment arguments. onCreateView shows
 * only the name and the hashtag, so name "Show" and tag "sh" give "Lounge: Show #sh". The schedule
 * id and launch page type stay in the arguments, where ProgHomeTest reads them back unchanged.
 */
package com.synoto.icouch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The program's lounge page: shows what it was given.
 */
public class FragmentLounge extends Fragment {

	public static FragmentLounge newInstance(int index, String scheduleId, String progId, String hashTag, String progName, String category, int launchPageType) {
		FragmentLounge fragment = new FragmentLounge();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putString("scheduleId", scheduleId);
		args.putString("progId", progId);
		args.putString("hashTag", hashTag);
		args.putString("progName", progName);
		args.putString("category", category);
		args.putInt("launchPageType", launchPageType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txtLounge = new TextView(getActivity());
		// A key that was never put yields null, and string concatenation prints it as the text
		// "null".
		Bundle args = getArguments();
		txtLounge.setText("Lounge: " + args.getString("progName") + " #" + args.getString("hashTag"));
		return txtLounge;
	}
}
