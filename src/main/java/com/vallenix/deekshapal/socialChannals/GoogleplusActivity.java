package com.vallenix.deekshapal.socialChannals;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.SocialLoginCallback;
import unnamed.SocialSignInfo;
import unnamed.SocialLoginManager;

/**
 * An activity that handles login via Google Plus. The details are delivered
 * to the {@link SocialLoginCallback}.
 * 
 *  It resolves sign-in errors, retrieves basic profile information for the
 *  signed-in user and supports signing out.
 *  
 */
public class GoogleplusActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
	    GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "MainActivity";
	
	/**
	 * Request codes let onActivityResult tell a connection resolution (1) apart from token consent
	 * (2).
	 */
	private static final int REQUEST_RESOLVE_ERROR = 1;
	private static final int REQUEST_AUTHORIZE = 2;
	/**
	 * Both resolve flags are saved and restored so that a recreated activity does not start a
	 * second resolution while one is in progress.
	 */
	private static final String KEY_IS_RESOLVING = "is_resolving";
	private static final String KEY_SHOULD_RESOLVE = "should_resolve";
	private ProgressDialog progressDialog;
	private TextView statusView;
	private GoogleApiClient apiClient;
	private boolean isResolving = false;
	private boolean shouldResolve = false;
	private SocialLoginCallback listener;


	/**
	 * pending action to notify on return.
	 */
	private static PendingAction pendingAction = PendingAction.NONE;
	
    enum PendingAction {
        NONE,
        LOGIN,
        LOGOUT
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		// retrieve the listener.
		listener = SocialLoginManager.getInstance();
		
	    if (savedInstanceState != null) {
	      isResolving = savedInstanceState.getBoolean(KEY_IS_RESOLVING);
	      shouldResolve = savedInstanceState.getBoolean(KEY_SHOULD_RESOLVE);
	    }
	    
	    // incept the incoming intent, assuming the intent is already set.
	    Bundle bundle = getIntent().getExtras();
	    // The purpose is only recorded here. onConnected acts on it once the client connects.
	    handleIntentPurpose(bundle);

	    // Build GoogleApiClient with access to basic profile
	    apiClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this).addApi(Plus.API).addScope(new Scope("profile"))
	        .addScope(new Scope("email")).build();

	    // The dialog is hidden in handleToken after a successful token fetch, or when the sign-in ends.
	    showProgress("Loading Google Plus");
	  }

	/**
	 * Incept the incoming intent and determine the purpose.
	 * @param bundle to incept the incoming purpose.
	 */
	private void handleIntentPurpose(Bundle bundle) {
		// based on the purpose of launching the activity, take the action.
		if (null != bundle) {
			int intentPurpose = bundle.getInt("intent_purpose");
			switch (intentPurpose) {
			case 1:
				pendingAction = PendingAction.LOGIN;
				break;

			case 2:
				pendingAction = PendingAction.LOGOUT;
				break;
			}
		}
	}

	/**
	 * The token is fetched only when the caller passes true and Plus returns a current person for
	 * the connected client.
	 */
	private void tryLoadPerson(boolean isPendingTask) {

		if(isPendingTask) {
			Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
		
		    if (currentPerson != null) {
		    	fetchAccessToken();
		    } 
		}
	}

	private void showProgress(String message) {
		if (null == progressDialog)
			progressDialog = new ProgressDialog(GoogleplusActivity.this);

		progressDialog.setMessage(message);
		progressDialog.show();
	}

	private void hideProgress() {
		if (null != progressDialog)
			progressDialog.dismiss();
	}

	/**
	 * Fetches the OAuth token in the background and reports the profile of
	 * the signed-in user to the listener.
	 */
	private void fetchAccessToken() {

		
		// getAccountName needs a connected client. When this returns early, the next onConnected
		// runs the LOGIN path again.
		if(apiClient.isConnected()==false)
			return;
	    // The account name and person are read on the main thread before the background work
	    // starts, while the client is connected: onStop may disconnect it before the token comes.
	    final String emailAddress = Plus.AccountApi.getAccountName(apiClient);
	    final Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);


		AsyncTask task;
		task = new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return getTokenInBackground((Void[]) params);
			}

			protected String getTokenInBackground(Void... params) {
				String token = null;
				HttpURLConnection connection = null;
				try {
					String SCOPES = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read";
					// We can retrieve the token to check via
					// tokeninfo or to validate on the server machine.
					final String G_PLUS_SCOPE = "https://www.googleapis.com/plus/v1/people/me";

					URL url = new URL(G_PLUS_SCOPE);
					// GoogleAuthUtil.getToken blocks, so it must run off the main thread. The
					// scope string is "oauth2:" followed by scopes separated by spaces.
					token = GoogleAuthUtil.getToken(GoogleplusActivity.this, emailAddress,
							SCOPES);
				} catch (UserRecoverableAuthException userAuthEx) {
					// Start the user recoverable action using the intent
					// returned by
					// getIntent()
					startActivityForResult(
							userAuthEx.getIntent(),
							REQUEST_AUTHORIZE);
					isResolving = true;
					return null;
				} catch (Exception e) {
					// Any other failure yields null, which handleToken reports as a failed sign-in.
					return null;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				return token;
			}

			@Override
			protected void onPostExecute(Object result) {
				String token = (String) result;

				handleToken(token);
			};

			// This runs on the main thread after the task completes. A null token ends the sign-in
			// as failed, unless the consent screen was opened for it.
			private void handleToken(String token) {
				// need to intercept the token.

				if (token != null) {
					Person.Name personName = currentPerson.getName();
					String firstName = personName.getGivenName();
					String lastName = personName.getFamilyName();
					String id = currentPerson.getId();
					// The picture URL falls back to an empty string when the image has no URL.
					String profilePictureUrl = currentPerson.getImage()
							.hasUrl() ? currentPerson.getImage().getUrl() : "";

					final SocialSignInfo socialInfo = new SocialSignInfo();
					// 2 marks the Google Plus social type
					socialInfo.setSocialType(2);
					socialInfo.setAccessToken(token);
					socialInfo.setLastName(lastName);
					socialInfo.setFirstName(firstName);
					socialInfo.setEmailId(emailAddress);
					socialInfo.setSocialId(id);
					socialInfo.setExtraInfo(profilePictureUrl);

					// notify the callback
					if(null != listener)
					listener.onLoginSuccess(socialInfo);

					// hide progress dialog
					hideProgress();
					// finish the activity.
					finish();
				} else if (!isResolving) {
					endSignIn();
				}
			}
		};
		task.execute(new Void[0]);
		
	}

	@Override
	protected void onStart() {
	    super.onStart();

	    // The client connects in onStart and disconnects in onStop, so each visible period gets a
	    // fresh connection.
	    apiClient.connect();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Check that the Google Play services APK is installed and up to date.
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int errorCode = apiAvailability.isGooglePlayServicesAvailable(this);
	    
	    if (errorCode != ConnectionResult.SUCCESS) {
	      // The Play services error code is also passed as the request code.
	      Dialog errorDialog = apiAvailability.getErrorDialog(this, errorCode, errorCode,
	          new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface dialog) {
	              shouldResolve = false;
	              endSignIn();
	            }
	          });
	      // Play services gives no dialog for an error the user cannot resolve.
	      if (errorDialog != null)
	        errorDialog.show();
	    }
	  }

	  @Override
	  protected void onStop() {
	    super.onStop();
	    apiClient.disconnect();
	  }

	  @Override
	  protected void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    savedInstanceState.putBoolean(KEY_IS_RESOLVING, isResolving);
	    savedInstanceState.putBoolean(KEY_SHOULD_RESOLVE, shouldResolve);
	  }

	  @Override
	  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	    super.onActivityResult(requestCode, responseCode, intent);
	    if (requestCode == REQUEST_RESOLVE_ERROR 
	    		&& responseCode != RESULT_OK) {
	    	
	      shouldResolve = false;
	      endSignIn();
	      
	    } 

	    if( requestCode == REQUEST_AUTHORIZE) {
	    	if (responseCode == RESULT_OK) {
		        fetchAccessToken();
		    } else {
		        // The user declined consent, so the sign-in ends rather than asking again.
		        endSignIn();
		    }
	    	
	    	isResolving = false;
	    }

	    // For every request code this clears isResolving and reconnects, so onConnected can run
	    // the pending action again, unless the sign-in has ended.
	    isResolving = false;
	    apiClient.connect();
	  }

	  @Override
	  public void onConnected(Bundle connectionHint) {
	    shouldResolve = false;

	    // The profile is loaded only when no resolution or consent screen is in progress.
	    if(pendingAction == PendingAction.LOGIN
	    		&& isResolving == false)
	    	tryLoadPerson(true);
	    
	    if(pendingAction == PendingAction.LOGOUT) {
	    	signOut();
	    	// LOGOUT is reset after signing out so that a later connection does not sign out
	    	// again.
	    	pendingAction = PendingAction.NONE;
	    }
	  }

	  @Override
	  public void onConnectionSuspended(int cause) {}

	  /**
	   * This flag makes the fallback resolution below run at most once per activity instance.
	   */
	  private boolean failureReported = false;
	  @Override
	  public void onConnectionFailed(ConnectionResult result) {
	    if (!isResolving && shouldResolve) {
	      if (result.hasResolution()) {
	        try {
	          result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
	          // isResolving blocks further failures from launching another resolution while this
	          // one is shown.
	          isResolving = true;
	        } catch (IntentSender.SendIntentException e) {
	          // The resolution intent could not be sent, so the client reconnects to get an
	          // up-to-date ConnectionResult.
	          isResolving = false;
	          apiClient.connect();
	        }
	      } else {
		        // Could not resolve the connection result, show the user an
		        // error dialog.
	    	  showConnectionError(result);
	      } 
	    } else if(failureReported == false) {
		    failureReported = true;
	    	startConnectionResolution(result);
	    }
	  }
	  

	  /**
	   * Shows an error dialog if the Play services error can be resolved by
	   * the user, otherwise a toast.
	   * 
	   * @param errorResult
	   *            the failed connection result.
	   */
	  private void showConnectionError(ConnectionResult errorResult) {
	    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
	    // The failed result's own code picks the dialog or the message.
	    int errorCode = errorResult.getErrorCode();
	    if (errorCode != ConnectionResult.SUCCESS) {
	      // Attempt to resolve the error. 
	      if (googleApiAvailability.isUserResolvableError(errorCode)) {
	    	  Dialog errorDialog = googleApiAvailability.getErrorDialog(this, errorCode,
		          REQUEST_RESOLVE_ERROR, new DialogInterface.OnCancelListener() {
		            @Override
		            public void onCancel(DialogInterface dialog) {
		              shouldResolve = false;
		              endSignIn();
		            }
		          });
		      
		      errorDialog.show();
	      }
	      else {
		      Toast.makeText(this, googleApiAvailability.getErrorString(errorCode), Toast.LENGTH_SHORT).show();
		      // The error cannot be resolved, so resolving stops here and the sign-in ends.
		      shouldResolve = false;
		      endSignIn();
	      }
	    } 
	  }
	
	/**
	 * If the connection is failed, then this method is used to perform the restart
	 * behavior.
	 * @param result {@link ConnectionResult} intercepted.
	 */
	public void startConnectionResolution(ConnectionResult result) {

		// shouldResolve is forced on, so the check below passes unless a resolution is already in
		// progress.
		this.shouldResolve = true;

		if(!isResolving && shouldResolve ) {
			if (!result.hasResolution()) {
				// Nothing can be launched for this failure (a network error, say), so the user is
				// shown the error instead.
				showConnectionError(result);
				return;
			}
			// Start the resolution of the connection result.
			try {
				result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
				isResolving = true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				isResolving = false;
				apiClient.connect();
			}
		}
	}

	/**
	 * This is the entry point used to perform action.
	 */
	private void signIn() {
	    shouldResolve = true;
	    apiClient.connect();
	}

	/**
	 * Ends a sign-in that failed or was declined, with nothing left pending, and tells the listener.
	 */
	private void endSignIn() {
		pendingAction = PendingAction.NONE;
		hideProgress();
		finish();
		if(null != listener)
			listener.onLoginFailed(2);
	}

	/**
	 * Perform sign out and clear the client registry.
	 */
	private void signOut() {
		// clearDefaultAccount needs a connected client. Otherwise the activity only finishes and
		// reports.
		if(apiClient.isConnected()) {
		    // We clear the default account which removes the pairing and the data from Google 
		    // Play Services.
		    Plus.AccountApi.clearDefaultAccount(apiClient);
		    apiClient.disconnect();
		}
		
		// finish the activtiy
		finish();
		// Sign-out is reported through onLoginFailed with code 2, the same number used as the
		// Google Plus social type.
		if(null != listener)
			listener.onLoginFailed(2);
	}
}
