// Stand-in for the Google+ API of Google Play services: the API and scope names a client asks for,
// and the signed-in person and account name, read from a connected client (null otherwise).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final String API = "Plus.API";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	private Plus() {
	}

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.getCurrentPerson();
		}
	}

	public static final class Account {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}
}
