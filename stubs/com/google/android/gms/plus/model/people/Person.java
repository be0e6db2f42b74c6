// Stand-in for a Google+ person of Google Play services: the signed-in user's details, built by a
// test that signs the user in. Gender is 0 male, 1 female, 2 other.
package com.google.android.gms.plus.model.people;

public class Person {

	private final String id;
	private final String displayName;
	private final int gender;
	private final Image image;

	public Person(String id, String displayName, int gender, String imageUrl) {
		this.id = id;
		this.displayName = displayName;
		this.gender = gender;
		this.image = new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getGender() {
		return gender;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
