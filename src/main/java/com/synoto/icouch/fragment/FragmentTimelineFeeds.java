/*
 * Builds a feeds page. newInstance stores the index, feed type, program id, page type and
 * program-feed flag as typed arguments, and onCreateView renders only the program id into one text
 * view, e.g. "Feeds: p1". ProgHomeTest looks for this type among the activity's fragments.
 */
package com.synoto.icouch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The program's feeds page: shows what it was given.
 */
public class FragmentTimelineFeeds extends Fragment {

	/**
	 * The ints and the boolean are stored as typed Bundle entries, so readers must use getInt and
	 * getBoolean with these same keys.
	 */
	public static FragmentTimelineFeeds newInstance(int index, int feedType, String progId, int pageType, boolean isProgFeed) {
		FragmentTimelineFeeds fragment = new FragmentTimelineFeeds();
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("feedType", feedType);
		args.putString("progId", progId);
		args.putInt("pageType", pageType);
		args.putBoolean("isProgFeed", isProgFeed);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView txtFeeds = new TextView(getActivity());
		txtFeeds.setText("Feeds: " + getArguments().getString("progId"));
		return txtFeeds;
	}
}
