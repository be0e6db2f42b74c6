/*
 * A plain holder of a type code, an id, a string payload and an enabled flag that nothing here
 * reads or checks. Constructors without an id leave it at 0, and those without enabled leave it
 * false.
 */
package com.ixranor.android.download;

public class Packet {

	private int type;
	private long id;
	private String data;
	private boolean enabled = false;

	public Packet(int type, String data) {
		this.type = type;
		this.data = data;
	}

	
	public Packet(int type, String data, boolean enabled) {
		this.type = type;
		this.data = data;
		this.enabled = enabled;
	}
	
	public Packet(long id, int type, String data) {
		this.type = type;
		this.data = data;
		this.id = id;
	}
	
	public Packet(long id, int type, String data, boolean enabled) {
		this.type = type;
		this.data = data;
		this.id = id;
		this.enabled = enabled;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
	 * the field.
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
