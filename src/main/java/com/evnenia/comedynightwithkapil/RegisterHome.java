/*
 * Lets the user leave a registration screen through Facebook login, Google+ sign-in, or a skip
 * button. On the Facebook path, a tap configures SimpleFacebook and logs in; results arrive
 * through onActivityResult, onLogin fetches the profile, and its completion stores the id and
 * token in shared preferences before starting SignUp with registervia 2. On the Google+ path, a
 * tap connects the GoogleApiClient and raises mSignInClicked. Failures that have a resolution open
 * Google's UI under RC_SIGN_IN, and a successful connection reads the current person and starts
 * SignUp with registervia 3. One ProgressDialog is shown when either path starts and is dismissed
 * by its success and failure branches.
 */
package com.evnenia.comedynightwithkapil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoto.icouch.util.CustomFont;
import com.synoto.icouch.util.Log;
import com.synoto.icouch.util.Util;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

/**
 * The activity is its own click listener and its own Google API callback target, so clicks and
 * connection events all land on the instance methods below.
 */
public class RegisterHome extends TrackedActionBarActivity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private Typeface typeface = null;
	/**
	 * Set in onCreate to the newest instance. finishActivity and connectViaFacebook reach the
	 * screen through it, so it is null until onCreate has run.
	 */
	private static RegisterHome activity = null;
	/**
	 * Shared by both sign-in paths: built in onCreate, shown when a login starts, and dismissed by
	 * the handlers that end that login.
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * Below Google plus sign in member variable declaration start
	 */
	/* Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 0;

	/* Client used to interact with Google APIs. */
	private GoogleApiClient mGoogleApiClient;

	/*
	 * A flag indicating that a PendingIntent is in progress and prevents us
	 * from starting further intents.
	 */
	private boolean mIntentInProgress;

	/* Track whether the sign-in button has been clicked so that we know to resolve all issues preventing sign-in
	 * without waiting.
	 */
	private boolean mSignInClicked;

	/*
	 * Store the connection result from onConnectionFailed callbacks so that we
	 * can resolve them when the user clicks sign-in.
	 */
	private ConnectionResult mConnectionResult;

	private static String TAG = "RegisterHome : ";
	/**
	 * Below Google plus sign in member variable declaration end
	 */

	/**
	 * Below facebook member variable start
	 */
	private SimpleFacebook mSimpleFacebook;
	/**
	 * Every failure branch here only logs and closes the dialog. Only onLogin carries the flow on,
	 * to the profile request.
	 */
	private OnLoginListener mOnLoginListener = new OnLoginListener() {
		@Override
		public void onFail(String reason) {
			Log.e(TAG, "Failed to login: " + reason);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened- Exception: " + throwable.getMessage(), throwable);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onThinking() {
		}

		@Override
		public void onLogin() {
			try {
				// The profile request answers through onProfileListener, whose onComplete hands
				// the result to connectViaFacebook.
				mSimpleFacebook.getProfile(onProfileListener);
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		}

		@Override
		public void onNotAcceptingPermissions(Permission.Type type) {
			Log.e(TAG, "You didn't accept permissions");
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	};
	/**
	 * Below facebook member variable end
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or each lookup returns null and
		// the setup throws into the catch.
		setContentView(R.layout.register_home);
		try {
			activity = this;
			typeface = CustomFont.get(getApplicationContext());
			// The dialog is tied to this activity instance, so it must be dismissed before another
			// screen is started.
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage("Loading...");
			ActionBar actionBar = getSupportActionBar();
			actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(getResources().getString(R.string.ab_title_register));

			TextView txtOR = (TextView) findViewById(R.id.txt_or);
			txtOR.setTypeface(typeface);
			TextView txtViaFb = (TextView) findViewById(R.id.txt_or1);
			txtViaFb.setTypeface(typeface);

			ImageView imgViaFb = (ImageView) findViewById(R.id.img_fb_connect);
			imgViaFb.setOnClickListener(this);

			SignInButton btnViaGoogle = (SignInButton) findViewById(R.id.img_reg_via_google_plus);
			btnViaGoogle.setOnClickListener(this);
			Button btnSkip = (Button) findViewById(R.id.btn_skip);
			btnSkip.setTypeface(typeface);
			btnSkip.setOnClickListener(this);

			/**
			 * Google plus register start here
			 */
			// Initializing google plus api client
			mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE).build();
			/**
			 * Google plus register end here
			 */

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the three view ids given this listener in onCreate; any other id is
		// ignored.
		switch (view.getId()) {
		case R.id.img_fb_connect:
			try {
				connectFBWithBasicPermissions();
				FlurryAgent.logEvent("Connect Via Facebok");
			} catch (Exception e) {
				Log.e(TAG, e);
			}
			break;
		case R.id.img_reg_via_google_plus:
			FlurryAgent.logEvent("RegisterViaGooglePlus Click");
			// connect() is asynchronous, so signInWithGplus raises mSignInClicked before
			// onConnected or onConnectionFailed can run. Because the client is then connecting,
			// the resolution waits for the failure callback instead of starting at once.
			mGoogleApiClient.connect();
			signInWithGplus();
			break;
		case R.id.btn_skip:
			finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Static so the screen can be closed without an instance reference. It does nothing while
	 * activity is null and catches Error as well as Exception.
	 */
	public static void finishActivity() {
		try {
			if (activity != null) {
				activity.finish();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.main, menu);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		// The menu is inflated first, then the default handling decides whether it is shown.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The action bar home arrow, enabled in onCreate, closes this screen.
			finish();
			break;
		default:
			break;
		}
		// Returning true reports every item as handled, including ids that match no case.
		return true;
	}

	/**
	 * Facebook Connect start Here
	 */

	private void connectFBWithBasicPermissions() {
		try {
			// set the App ID, namespace, permissions and others arguments via
			// Configuration
			Permission[] permissions = new Permission[] { Permission.PUBLIC_PROFILE, Permission.USER_FRIENDS,
					Permission.EMAIL };
			// The app id comes from resources and the permissions requested are public profile,
			// friends and email.
			SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
					.setAppId(getResources().getString(R.string.fb_app_id)).setNamespace("").setPermissions(permissions)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS).setAskForAllPermissionsAtOnce(false).build();

			// The configuration is set globally before getInstance and login, so the instance used
			// for login is built with it.
			SimpleFacebook.setConfiguration(configuration);
			// lets login
			mSimpleFacebook = SimpleFacebook.getInstance(RegisterHome.this);
			mSimpleFacebook.login(mOnLoginListener);
			// Shown after login has been launched. mOnLoginListener or onProfileListener closes it
			// when the flow ends.
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} catch (Error e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Log.e(TAG, "onActivityResult");
			// Request code 0 marks results from Google's resolution UI. Any other code goes to
			// SimpleFacebook, which relies on mSimpleFacebook having been set by onResume or by
			// the Facebook click.
			if (requestCode == RC_SIGN_IN) {
				// A cancelled or failed resolution clears the click flag and closes the loading
				// dialog. The next onConnectionFailed then only stores its result instead of
				// reopening the resolution dialog in a loop.
				if (resultCode != RESULT_OK) {
					mSignInClicked = false;
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}

				// Clearing the flag lets onConnectionFailed store and act on new results again.
				mIntentInProgress = false;

				// Reconnects after the resolution. If the user approved, mSignInClicked is still
				// true, so onConnected goes on to read the profile.
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			} else {
				Log.e(TAG, "FB getActive Session called");
				mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onResume() {
		// Fetches the Facebook helper on each resume, so onActivityResult has an instance to
		// forward to even when the Facebook button was never tapped.
		super.onResume();
		// Re-attach the Facebook helper to this activity instance
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}

	/**
	 * Second stage of the Facebook flow. Its failures close the dialog; completion continues with
	 * the session held by mSimpleFacebook at that moment.
	 */
	final OnProfileListener onProfileListener = new OnProfileListener() {

		@Override
		public void onFail(String reason) {
			Log.w(TAG, reason);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onException(Throwable throwable) {
			Log.e(TAG, "Bad thing happened", throwable);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onThinking() {
			Log.i(TAG, "Thinking...");
		}

		@Override
		public void onComplete(Profile profile) {
			connectViaFacebook(mSimpleFacebook.getSession(), profile);
		}
	};

	private void connectViaFacebook(Session session, Profile profile) {
		try {
			Log.e(TAG, "Required permissions granted");
			// Private preferences file shared with whatever later reads the Facebook id and token.
			SharedPreferences sharedPref = activity.getSharedPreferences("CNWKSharedPref", Context.MODE_PRIVATE);
			Log.e(TAG, "FB Final Response: " + profile.toString());
			String userName = profile.getUsername();
			String email = profile.getEmail();
			// The picture address is built from the session's access token, so it is valid only as
			// long as that token is.
			String imgPath = "https://graph.facebook.com/me/picture?type=large&method=GET&access_token="
					+ session.getAccessToken();
			Log.e(TAG, "Email: " + email);
			Log.e(TAG, "userName: " + userName);
			Log.e(TAG, "Name: " + profile.getFirstName() + " " + profile.getLastName());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("facebookUserId", profile.getId());
			editor.putString("facebookAccessToken", session.getAccessToken());
			// commit writes synchronously, so the values are stored before SignUp starts.
			editor.commit();

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			Intent signUpIntent = new Intent(activity, SignUp.class);
			// registervia tells SignUp which path was used: 2 here for Facebook and 3 in
			// getProfileInformation for Google+.
			signUpIntent.putExtra("registervia", 2);
			signUpIntent.putExtra("fbId", profile.getId());
			signUpIntent.putExtra("fbUserName", userName);
			// Names are joined with a space. With Java string concatenation, a null first name
			// gives "null Smith".
			signUpIntent.putExtra("userName", profile.getFirstName() + " " + profile.getLastName());
			signUpIntent.putExtra("email", email);
			signUpIntent.putExtra("userImagePath", imgPath);

			activity.startActivity(signUpIntent);

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			FlurryAgent.logEvent("RegisterHome Page");
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a finished connection is closed; mIntentInProgress and mSignInClicked keep their
		// values across the stop.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Google plus register start from here
	 */
	/**
	 * Method to resolve any signin errors
	 * */
	private void resolveSignInError() {
		try {
			// Nothing happens until a failure has been stored. A first tap that arrives before any
			// onConnectionFailed leaves mSignInClicked set, so the later failure callback performs
			// the resolution.
			if (mConnectionResult != null) {
				if (mConnectionResult.hasResolution()) {
					try {
						mIntentInProgress = true;
						// The flag is raised before launching, so failures that arrive while
						// Google's UI is open are ignored. The outcome comes back through
						// onActivityResult with RC_SIGN_IN.
						mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
					} catch (IntentSender.SendIntentException e) {
						mIntentInProgress = false;
						// If the resolution intent cannot be sent, the flag is cleared and a new
						// connection attempt produces another onConnected or onConnectionFailed.
						mGoogleApiClient.connect();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		try {
			// A result with no resolution ends a sign-in the user started: the dialog closes and
			// an error is shown.
			if (!result.hasResolution()) {
				if (mSignInClicked) {
					mSignInClicked = false;
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					Util.showToast(this, "Oops! Something went wrong, Please try again");
				}
			} else {
				// While a resolution is showing, new failure results are dropped rather than
				// stored.
				if (!mIntentInProgress) {
					// Store the ConnectionResult for later usage
					mConnectionResult = result;

					if (mSignInClicked) {
						// The user has already clicked 'sign-in' so we attempt to
						// resolve all
						// errors until the user is signed in, or they cancel.
						resolveSignInError();
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			// Get user's information
			if (mSignInClicked) {
				mSignInClicked = false;
				Log.e(TAG, "User is connected!");
				getProfileInformation();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Shows the dialog and marks the request. It resolves right away only when the client is not
	 * connecting, which is when a stored failure is what is waiting.
	 */
	private void signInWithGplus() {
		try {
			mProgressDialog.show();
			mSignInClicked = true;
			if (!mGoogleApiClient.isConnecting()) {
				resolveSignInError();
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Fetching user's information name, email, profile pic
	 * */
	private void getProfileInformation() {
		String imgPath = null;
		String email = null;
		String userName = null;
		String googleplusId = null;
		int gender = 0;
		try {
			// A null person ends the attempt with the dialog closed and a toast.
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				if (currentPerson != null) {
					Log.e(TAG, "currentPerson: google plus- " + currentPerson.toString());
				}
				userName = currentPerson.getDisplayName();
				imgPath = currentPerson.getImage().getUrl();
				// The email is the signed-in account name, not a field of the person.
				email = Plus.AccountApi.getAccountName(mGoogleApiClient);
				googleplusId = currentPerson.getId();
				// For example, a service value of 0 maps to 2, 1 maps to 1, and any other value
				// maps to 0.
				int genderFromService = currentPerson.getGender();
				// Map the Google+ gender value to the app's own gender code
				if (genderFromService == 0) {
					gender = 2;
				} else if (genderFromService == 1) {
					gender = 1;
				} else {
					gender = 0;
				}

				Intent signUpIntent = new Intent(this, SignUp.class);
				signUpIntent.putExtra("registervia", 3);
				signUpIntent.putExtra("userName", userName);
				signUpIntent.putExtra("email", email);
				signUpIntent.putExtra("userImagePath", imgPath);
				signUpIntent.putExtra("googlePlusId", googleplusId);
				signUpIntent.putExtra("gender", gender);

				// The dialog is closed before SignUp starts, as on the Facebook path.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				startActivity(signUpIntent);
			} else {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Util.showToast(this, "Oops! Something went wrong, Please try again");
				Log.e(TAG, "Person information is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		try {
			// A suspended connection is retried at once; mSignInClicked decides whether the next
			// onConnected reads the profile.
			mGoogleApiClient.connect();
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Google plus register end here
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After any configuration change, the screen is pinned back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
