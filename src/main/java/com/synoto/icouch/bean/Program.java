/*
 * Fixed apart from participation and partCount, it travels between screens by writing its seven
 * fields to a Parcel and reading them back in the same order. The boolean crosses as an int, 1 for
 * true and 0 for false. CREATOR rebuilds each object through the private Parcel constructor.
 */
package com.synoto.icouch.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A program (show) of the app, handed between screens as a Parcelable.
 */
public class Program implements Parcelable {

	private String id;
	private String name;
	private String category;
	private String scheduleId;
	private String hashTag;
	private boolean participation;
	private int partCount;

	public Program(String id, String name, String category, String scheduleId, String hashTag, boolean participation, int partCount) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.scheduleId = scheduleId;
		this.hashTag = hashTag;
		this.participation = participation;
		this.partCount = partCount;
	}

	private Program(Parcel in) {
		// Java evaluates arguments left to right, so the reads match writeToParcel's writes one
		// for one; reordering either side would shift every later field.
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt() == 1, in.readInt());
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public String getHashTag() {
		return hashTag;
	}

	public boolean isParticipation() {
		return participation;
	}

	public void setParticipation(boolean participation) {
		this.participation = participation;
	}

	public int getPartCount() {
		return partCount;
	}

	public void setPartCount(int partCount) {
		this.partCount = partCount;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(scheduleId);
		dest.writeString(hashTag);
		dest.writeInt(participation ? 1 : 0);
		dest.writeInt(partCount);
	}

	public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {

		@Override
		public Program createFromParcel(Parcel in) {
			return new Program(in);
		}

		@Override
		public Program[] newArray(int size) {
			return new Program[size];
		}
	};
}
