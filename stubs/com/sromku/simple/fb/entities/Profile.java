// Stand-in for simple-fb's profile: the signed-in user's details, built by a test that signs the
// user in.
package com.sromku.simple.fb.entities;

public class Profile {

	private final String id;
	private final String username;
	private final String firstName;
	private final String lastName;
	private final String email;

	public Profile(String id, String username, String firstName, String lastName, String email) {
		this.id = id;
		this.username = username;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}
}
