// Stand-in for simple-fb's permissions: the ones the app asks for at login, and the kind of
// permission a refusal names.
package com.sromku.simple.fb;

public enum Permission {
	PUBLIC_PROFILE, USER_FRIENDS, EMAIL;

	public enum Type {
		READ, PUBLISH
	}
}
