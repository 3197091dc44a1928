package com.vallenix.deekshapal.socialChannals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SocialLoginCallback;
import unnamed.SocialSignInfo;
import unnamed.SocialLoginManager;

/**
 * An activity to handle login to Facebook. The result is delivered to the
 * {@link SocialLoginCallback}.
 */
public class FacebookActivity extends AppCompatActivity {

	private SocialLoginCallback listener;
	private LoginButton loginButton;
	private Button button;
	private CallbackManager callbackManager;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// retrieve the socialLoginlistener.
		listener = SocialLoginManager.getInstance();

		// The SDK is initialized before the callback manager and login manager are set up, because
		// both depend on an initialized SDK.
		FacebookSdk.sdkInitialize(this.getApplicationContext());

		// The callback manager must exist before the login manager callback is registered with it
		// and before onActivityResult forwards results to it.
		createCallbackManager();

		// register the callback of the login manager
		registerLoginManagerCallback();


		// intercept incoming purpose and depending on intent call method
		Bundle bundle = getIntent().getExtras();
		// The intent purpose is handled only after the callback is registered, so a login started
		// here reports back to that callback.
		handleIntentPurpose(bundle);
	}

	private void createCallbackManager() {
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Fetches the {@link SocialSignInfo} from the {@link AccessToken} at the
	 * call back.
	 * 
	 * @param accessToken
	 *            {@link AccessToken} for the session.
	 */
	private void requestUserProfile(final AccessToken accessToken) {

		// The completion callback always notifies the listener and finishes. The info is null, and
		// the login reported as failed, when the response has no object or a required field is
		// missing.
		GraphRequest request = GraphRequest.newMeRequest(
		        accessToken,
		        new GraphRequest.GraphJSONObjectCallback() {
				@Override
				public void onCompleted(JSONObject object, GraphResponse response) {
					SocialSignInfo socialInfo = null;
					if(null != object) {
						socialInfo = new SocialSignInfo();
						try {
							socialInfo.setAccessToken(accessToken.getToken());
							// getString throws when a field is absent, for example when email was
							// not granted. The JSONException then discards the whole result, not
							// just that field.
							socialInfo.setSocialId(object.getString("id"));
							socialInfo.setEmailId(object.getString("email"));
							socialInfo.setFirstName(object.getString("first_name"));
							socialInfo.setLastName(object.getString("last_name"));

							// get the extra information.
							String profilePic = extractPictureUrl(object);
							if(null != profilePic)
							socialInfo.setExtraInfo(profilePic);
							// 0 marks the Facebook social type
							socialInfo.setSocialType(0);

						} catch (JSONException e) {
							socialInfo = null;
						}
					}

					// notify the listener and finish.
					if(null != listener) {
						if(null != socialInfo)
							listener.onLoginSuccess(socialInfo);
						else
							listener.onLoginFailed(0);
					}
					// finish the activity
					finish();
				}
			});

		Bundle parameters = new Bundle();
		// Expanding picture{url} nests the value as picture.data.url, which is the path
		// extractPictureUrl walks.
		parameters.putString("fields", "id,name,email,first_name,last_name,picture{url}");
		request.setParameters(parameters);
		request.executeAsync();

	}

	/**
	 * Retrieves the picture url..
	 * @param object JSON object.
	 * @return {@link String} picture url.
	 */
	private String extractPictureUrl(JSONObject object) {

		// This value is returned unchanged when picture, data or url is absent, or when a level
		// has the wrong type and throws.
		String pictureUrl = "";
		try {
			if(object.has("picture")) {
				JSONObject pictureObject = object.getJSONObject("picture");
				if(pictureObject.has("data")) {
					pictureObject = pictureObject.getJSONObject("data");
					if(pictureObject.has("url")) {
						pictureUrl = pictureObject.getString("url");						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return pictureUrl;
	}


	/**
	 * Incept the incoming bundle and determine the method to call.
	 * 
	 * @param bundle
	 *            to retrieve the purpose of the intent.
	 */
	private void handleIntentPurpose(Bundle bundle) {

		// based on the purpose of launching the activity, take the action.
		if (null != bundle) {
			// getInt returns 0 when the key is missing, which matches no case, so the activity
			// stays open with nothing to do.
			int intentPurpose = bundle.getInt("intent_purpose");
			switch (intentPurpose) {
			case 1:
				startFacebookLogin();
				break;

			case 2:
				logout();
				break;
			}
		}

	}

 	/**
 	 * Register the callback of the login button.
 	 */
    private void registerLoginButtonCallback() {
        loginButton.setReadPermissions("user_friends", "email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            	onLoginResult(loginResult);
            }

            /**
             * Handles a successful login.
             * @param result {@link LoginResult} of the login.
             */
            public void onLoginResult(LoginResult result) {
            	Toast.makeText(FacebookActivity.this, "Login successful", Toast.LENGTH_SHORT).show();
			}
            
            @Override
            public void onCancel() {
            	Toast.makeText(FacebookActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
            	Toast.makeText(FacebookActivity.this, "Login error", Toast.LENGTH_SHORT).show();
            }
        });
    }
	/**
	 * Register the callback of the login manager, which requests the user
	 * profile on success and reports a failed login otherwise.
	 */
	private void registerLoginManagerCallback() {
	    // On success this callback fetches the profile. Cancel and error tell the listener that the
	    // login failed and finish the activity.
	    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	            @Override
	            public void onSuccess(LoginResult loginResult) {
	            	onLoginResult(loginResult);
	            }
	            
	            /**
	             * Handles a successful login.
	             * @param result {@link LoginResult} of the login.
	             */
	            public void onLoginResult(LoginResult result) {
	            	// The SDK sets the current access token on a successful login, so it is read
	            	// here rather than taken from the result.
	            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
	            	requestUserProfile(accessToken);
				}

	            @Override
	            public void onCancel() {
	            	if(null != listener)
	            		listener.onLoginFailed(0);
	            	finish();
	            }

	            @Override
	            public void onError(FacebookException exception) {
	            	if(null != listener)
	            		listener.onLoginFailed(0);
	            	finish();
	            }
	    });
	}
	
	/**
	 * Start Facebook based login.
	 */
	private void startFacebookLogin() {
		       List<String> permissionNeeds = new ArrayList<>();
		       permissionNeeds.add("public_profile");
               permissionNeeds.add("email");
               permissionNeeds.add("user_about_me");

		       // The login result comes back through onActivityResult, which hands it to the
		       // callback manager and then to the login manager callback.
		       LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
	}

	/**
	 * Perform logout.
	 */
	private void logout() {
		LoginManager.getInstance().logOut();
		// Logout is reported through onLoginFailed with code 0, the same number used as the
		// Facebook social type.
		listener.onLoginFailed(0);
		finish();
	}

   /** To receive callback from the facebook login intent. */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login manager callback never fires, and the activity stays
        // open after the login UI closes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
	
	public static class PictureHolder {
		private PictureData picture;
		
		public PictureData getPicture() {
			return picture;
		}
		
		public void setPicture(PictureData data) {
			picture = data;
		}
		
		class PictureData {
			@SerializedName("url")
			String url;
			
			public String getUrl(){
				return url;
			}
			
			public void setUrl(String value) {
				this.url = value;
			}
		}
	}
}
