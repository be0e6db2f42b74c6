package com.ixranor.android.download;

public class EventRecord {

	private int level;
	private long timestamp;
	private String label;
	private boolean enabled = false;

	public EventRecord(int level, String label) {
		this.level = level;
		this.label = label;
	}

	
	public EventRecord(int level, String label, boolean enabled) {
		this.level = level;
		this.label = label;
		this.enabled = enabled;
	}
	
	public EventRecord(long timestamp, int level, String label) {
		this.level = level;
		this.label = label;
		this.timestamp = timestamp;
	}
	
	public EventRecord(long timestamp, int level, String label, boolean enabled) {
		this.level = level;
		this.label = label;
		this.timestamp = timestamp;
		this.enabled = enabled;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
