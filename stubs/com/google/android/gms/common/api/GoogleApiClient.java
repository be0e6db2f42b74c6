// Stand-in for Google Play services' API client. Nothing talks to Google: nobody is signed in
// until a test calls signIn(accountName, person) (used only by tests; signIn(null, null) signs
// out). connect() reports later on the main thread, as the real client does: with an account
// signed in, onConnected; otherwise onConnectionFailed with a result resolved by choosing an
// account.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.Person;

public class GoogleApiClient {

	private static String signedInAccountName;
	private static Person signedInPerson;

	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener connectionFailedListener;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		connectionCallbacks = builder.connectionCallbacks;
		connectionFailedListener = builder.connectionFailedListener;
	}

	public static void signIn(String accountName, Person person) {
		signedInAccountName = accountName;
		signedInPerson = person;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				if (signedInAccountName != null) {
					connected = true;
					if (connectionCallbacks != null) {
						connectionCallbacks.onConnected(null);
					}
				} else if (connectionFailedListener != null) {
					connectionFailedListener.onConnectionFailed(new ConnectionResult(AccountManager.newChooseAccountIntent(
							null, null, new String[] { "com.google" }, null, null, null, null)));
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}

	public String getAccountName() {
		return connected ? signedInAccountName : null;
	}

	public Person getCurrentPerson() {
		return connected ? signedInPerson : null;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private ConnectionCallbacks connectionCallbacks;
		private OnConnectionFailedListener connectionFailedListener;

		/**
		 * The context is ignored here, unlike Play services, whose builder keeps it to bind to the
		 * service.
		 */
		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
			this.connectionCallbacks = connectionCallbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener connectionFailedListener) {
			this.connectionFailedListener = connectionFailedListener;
			return this;
		}

		/**
		 * Takes a String and ignores it, as addScope does; Play services takes Api and Scope
		 * objects and connects only to what was added.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
