/*
 * Backs an expandable contact list in which each name in groups is the key to its child texts in
 * childMap, and each child row has a checkbox. Ticking or unticking a box goes through
 * onCheckedChanged, which stores the state by group and child position in checkStates and adds or
 * removes the child's text in selectedChildren. getChildView must bind a group before isChecked or
 * setChecked touch it, because that group's state array is created there. Both of these fields are
 * static, so every adapter instance shares them.
 */
package com.ixranor.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixranor.android.R;
import com.ixranor.android.util.ResourceLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ContactListAdapter extends BaseExpandableListAdapter implements CompoundButton.OnCheckedChangeListener{
	private Context context;
	private List<String> groups;
	/**
	 * One state array per group position, each created the first time getChildView binds that
	 * group; each constructor call replaces the whole array for every instance.
	 */
	private static SparseBooleanArray[] checkStates;
	/**
	 * Survives new adapters because the constructor never clears it; the same text ticked in two
	 * groups is stored twice.
	 */
	private static List<String> selectedChildren = new ArrayList<String>();
	/**
	 * Every name in groups needs an entry here, or getChild and getChildrenCount throw
	 * NullPointerException.
	 */
	private HashMap<String, List<String>> childMap;

	/**
	 * Chosen by group position modulo 8 in getGroupView, so position 10 uses index 2.
	 */
	private final String[] colors = new String[] { "#cccccc", "#f4ccad", "#b4e2e6", "#e3b1b1", "#9bc5d7", "#c0b8ca",
			"#c4d0aa", "#d8b7b4" };

	private final String[] icons = new String[] { "viraltric_happy", "viraltric_lol", "viraltric_cool",
			"viraltric_tongue", "viraltric_tongue", "viraltric_evil",
			"viraltric_surprised", "viraltric_angel" };

	public ContactListAdapter(Context context, List<String> groups, HashMap<String, List<String>> childMap) {
		this.context = context;
		this.groups = groups;
		this.childMap = childMap;
		// Sized from the group count, so groups must be non-null; every slot stays null until
		// getChildView fills it.
		checkStates = new SparseBooleanArray[getGroupCount()];
	}

	public Object getChild(int groupPosition, int childPosititon) {
		return this.childMap.get(this.groups.get(groupPosition)).get(childPosititon);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final String childText = (String) getChild(groupPosition, childPosition);

		// Inflate only when the list offers no recycled row; a recycled row keeps the previous
		// row's tag and listener until they are reset below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);
		
		CheckBox cb = (CheckBox) convertView.findViewById(ResourceLookup.getResourceId(context, "id", "ContactChildCheckBox"));
		// Positions travel as strings in the tag so the one shared listener can find the row. A
		// recycled box's listener is taken off while setChecked restores the stored state, so the
		// restore is not counted as a new selection.
		BasicNameValuePair tg = new BasicNameValuePair(Integer.toString(groupPosition), Integer.toString(childPosition));
		cb.setTag(tg);
		
		// Positions that were never stored read as false through the default argument of get.
		if (checkStates[groupPosition] == null) {
			checkStates[groupPosition] = new SparseBooleanArray();
			checkStates[groupPosition].put(childPosition, false);
		}
		
		cb.setOnCheckedChangeListener(null);
		cb.setChecked(checkStates[groupPosition].get(childPosition, false));
		cb.setOnCheckedChangeListener(this);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return this.childMap.get(this.groups.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// Named groups and the "" group use different layouts, so the list must not recycle one as the other.
	public int getGroupTypeCount() {
		return 2;
	}

	public int getGroupType(int groupPosition) {
		// The empty name is type 1 and any other name is type 0, which matches the two types
		// counted above.
		return ((String) getGroup(groupPosition)).equals("") ? 1 : 0;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		String headerTitle = "";
		if (!((String) getGroup(groupPosition)).equals("")) {
			headerTitle = (String) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.list_group, null);
			}

			ImageView contactImage = (ImageView) convertView.findViewById(ResourceLookup.getResourceId(context, "id",
					"contacticon"));

			// Icon and colour follow the position, not the name: position 9 takes index 1 of both
			// arrays, giving the second icon and colour #f4ccad.
			int imageRes = ResourceLookup.getResourceId(context, "drawable",
					icons[groupPosition % icons.length]);
			contactImage.setImageResource(imageRes);
			contactImage.setBackgroundColor(Color.parseColor(colors[groupPosition % colors.length]));

			TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
			lblListHeader.setTypeface(Typeface.SANS_SERIF);
			lblListHeader.setText(headerTitle);
		} else {
			// A recycled type-1 row is reused unchanged, since the empty group gets no title, icon
			// or colour.
			if (convertView == null) {

				LayoutInflater infalInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.viraltric_plainlayout, null);

			}
		}

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	public boolean isChecked(int position, int childPosition) {
		// Throws NullPointerException for a group that getChildView has not yet bound.
		return checkStates[position].get(childPosition, false);
	}

	/**
	 * Stores the state and redraws, which rebinds the visible boxes from checkStates; unlike a
	 * tap, this leaves selectedChildren unchanged.
	 */
	public void setChecked(int position, int childPosition, boolean isChecked) {	
	    checkStates[position].put(childPosition, isChecked);
	    System.out.println("hello...........");
	    notifyDataSetChanged();
	}

	public void toggleChecked(int position, int childPosition) {
	    setChecked(position, childPosition, !isChecked(position, childPosition));
	}

	public void addSelected(int position, int childPosition){
		selectedChildren.add((String) getChild(position, childPosition));
	}
	
	
	public void removeSelected(int position, int childPosition){
		// remove(Object) drops the first equal text, so when texts repeat, the earliest entry is
		// the one removed.
		selectedChildren.remove(getChild(position, childPosition));
	}
	
	public static List<String> getSelectedChildren(){
		// Returns the live static list, so callers see any later ticks and unticks.
		return selectedChildren;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		BasicNameValuePair tg = (BasicNameValuePair) buttonView.getTag();
		int groupPos = Integer.parseInt(tg.getName());
		int childPos = Integer.parseInt(tg.getValue());
		checkStates[groupPos].put(childPos, isChecked);
		if(isChecked){
			addSelected(groupPos,childPos);
		} else {
			removeSelected(groupPos, childPos);		
		}
	}




}
