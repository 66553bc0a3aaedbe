/*
 * Wraps the Facebook Android SDK for login, profile lookup, friend-list fetch and game-request
 * invites on behalf of the engine. initFacebook must run first: it initializes the SDK, builds the
 * callback manager, the login, profile and token listeners and the request dialog, then calls
 * onResume, which runs checkLoggedIn. Login success, token changes and profile changes all lead to
 * setProfile, which reports name and id to the engine's network manager and, while connected is
 * false, calls onFacebookConnected. That starts a background task that fetches the invitable
 * friends, turns them into GraphUserNq entries for the engine initializer, then requests the
 * user's own fields. The activity must forward onActivityResult so the SDK callbacks fire.
 */
package com.briradex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.orm.GraphUserNq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookHelper
{
	/**
	 * initialized is set in initFacebook and gates onResume and checkLoggedIn; connected is set by
	 * onFacebookConnected and is not cleared here, so the friend fetch starts at most once per
	 * instance.
	 */
	boolean 												initialized, connected; 
	private boolean 										facebookFriendsListsRetrieved; 
	private Handler 										facebookConnectionRetryHandler;
	
	private SharedPreferences 								fbPrefs;
	
	private ProfileTracker 									profileTracker;
	private AccessTokenTracker 								accessTokenTracker;
	
	Context  												mContext;
	MainActivity 											mainActivity;
	EngineController 										game; 
	/**
	 * Read permissions passed to every login call; assigned in initFacebook.
	 */
	Collection<String>										permissions; 
	
	GameRequestDialog 										requestDialog;
	
	FacebookCallback 										loginCallback;
	LoginManager 											loginManager; 
	CallbackManager											callbackManager;
	/**
	 * Last profile passed to setProfile; may be null before the SDK has a profile or after logout.
	 */
	Profile													currentProfile;
	
	GraphRequest.Callback									friendRequestCallback;
	  
	/**
	 * Only the engine is kept; the context, activity and all SDK objects are assigned later by
	 * initFacebook or onStart.
	 */
	public FacebookHelper(EngineController game, Context context)
	{
		this.game = game;
	}
	
	/**
	 * Refreshes the activity and context, then hands the result to callbackManager, which
	 * dispatches it to both the login callback and the game request dialog callback registered in
	 * initCallbacks, so initCallbacks must have run.
	 */
	public void onActivityResult(MainActivity activity, int requestCode, int resultCode, Intent data)
	{
		mainActivity 	= activity; 
		mContext 		= mainActivity.getApplicationContext();
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A null profile or a missing net manager only updates currentProfile; otherwise the name and
	 * id are reported and the friend fetch starts once.
	 */
	private void setProfile(Profile profile)
	{
		currentProfile = profile; 
		if (currentProfile != null && game.netManager != null)
		{
			game.netManager.facebookUserInfoGotten(currentProfile.getName(), currentProfile.getId());
			if (connected == false)
			{
				onFacebookConnected();
			}
		}
	}
	
	/**
	 * sdkInitialize runs before initCallbacks because the managers and trackers created there use
	 * the SDK; initialized is set before onResume so checkLoggedIn does not return early.
	 */
	public void initFacebook(Bundle savedInstanceState, Context context, MainActivity activity)
	{
		mContext 		= context; 
		mainActivity 	= activity; 
		initialized 	= true; 
		Log.i("GUM", "FacebookHelper initFacebook");
		FacebookSdk.sdkInitialize(mContext);
		initCallbacks();
		permissions = Arrays.asList("public_profile", "user_friends");
		onResume();
	}
	
	/**
	 * Creates the SDK objects in one place; both the login callback and the request dialog
	 * register on the same callbackManager, so onActivityResult serves both.
	 */
	private void initCallbacks()
	{
		callbackManager = CallbackManager.Factory.create();
		loginManager 	= LoginManager.getInstance();
		loginCallback =  new FacebookCallback<LoginResult>() 
		{
			@Override
			public void onSuccess(LoginResult loginResult) 
			{ 
				// The profile fetch completes asynchronously, so getCurrentProfile may still hold
				// an older value or null here; the profileTracker below passes the fetched profile
				// to setProfile when it arrives.
				Profile.fetchProfileForCurrentAccessToken();
				setProfile(Profile.getCurrentProfile());
			}
			
			@Override
			public void onCancel() 
			{ 
				Log.i("GUM", "FacebookHelper loginCallback onCancel"); 
				Toast.makeText(mainActivity.getApplicationContext(), "facebook login cancelled", Toast.LENGTH_SHORT).show();
				game.stopWaitingOverlay();
			}
			
			@Override
			public void onError(FacebookException error) 
			{ 
				Log.i("GUM", "FacebookHelper loginCallback onError"); 
				Toast.makeText(mainActivity.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
				game.stopWaitingOverlay();
			}
		};
		loginManager.registerCallback(callbackManager, loginCallback);
		
		// Each profile change, including the change to null on logout, goes through setProfile.
		profileTracker = new ProfileTracker() 
		{
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) 
		    {
		    	setProfile(currentProfile);
		    }
		};
		
		// Each token change re-runs checkLoggedIn; a token that becomes null starts a new login
		// while the auth type is FACEBOOK.
		accessTokenTracker = new AccessTokenTracker() 
		{
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
					AccessToken currentAccessToken) 
			{
				checkLoggedIn();
			}
		}; 
		
		// The dialog is bound to the activity known at init time, not to later ones set by
		// onStart.
		requestDialog = new GameRequestDialog(mainActivity);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		{
		    public void onSuccess(GameRequestDialog.Result result) 
		    {
		    	String id = result.getRequestId();
		    	Toast.makeText(mainActivity.getApplicationContext(), "Invite successful!", Toast.LENGTH_SHORT).show();
		    }
	
		    public void onCancel() 
		    {
		        Toast.makeText(mainActivity.getApplicationContext(), "Cancelled facebook share", Toast.LENGTH_SHORT).show();
		    }
	
		    public void onError(FacebookException error) 
		    {
		    	Toast.makeText(mainActivity.getApplicationContext(), "Error in facebook share", Toast.LENGTH_SHORT).show();
		    }  
		});
		
		// Shared by requestFacebookFriendsList so each friends response is parsed by
		// onFriendsResponse.
		friendRequestCallback =  new GraphRequest.Callback() 
		{
	        @Override
	        public void onCompleted(GraphResponse graphResponse) 
	        {
	        	onFriendsResponse(graphResponse);
	        }
	    };  
	}
	
	public void onStart(MainActivity activity, Context context)
	{
		mContext = context; 
		mainActivity = activity; 
	}
	
	/**
	 * Returns early until initFacebook has set initialized.
	 */
	public void onResume() 
	{
		Log.i("GUM", "FacebookHelper onResume");
		if (initialized == false)
		{
			Log.i("GUM", "FacebookHelper onResume not initialized, returning");
			return;
		}
		checkLoggedIn();
	}
	
	public void onSaveInstanceState(Bundle outState) 
	{
		
	}
	 
	/**
	 * Requires initFacebook to have run, since the trackers are created in initCallbacks.
	 */
	public void onDestroy()
	{
		profileTracker.stopTracking();
		accessTokenTracker.stopTracking();
	} 

	public void loginClicked() 
	{
		loginManager.logInWithReadPermissions(mainActivity, permissions);
	}
	
	public void logoutClicked() 
	{
		// Clearing the token triggers accessTokenTracker and therefore checkLoggedIn.
		loginManager.logOut();
	}
	
	public void doShare(String id) 
	{
		 
	}
	  
	/**
	 * Acts only when the engine's auth type is FACEBOOK: without a token it starts a login,
	 * otherwise it refreshes the profile; the block after the try reports currentProfile again, so
	 * the net manager receives name and id on each check that has a profile.
	 */
	public void checkLoggedIn()
	{
		if (initialized == true && game != null && game.connectionManager != null && game.connectionManager.getAuthType() != null)
		{
			if (game.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK)
			{
				Log.i("GUM", "FacebookHelper checkLoggedIn no facebook authType, returning");
				return;
			}
			try
			{
				if (AccessToken.getCurrentAccessToken() == null)
				{
					Log.i("GUM", "FacebookHelper checkLoggedIn token null, calling login");
					loginManager.logInWithReadPermissions(mainActivity, permissions);
				}
				else
				{
					Profile.fetchProfileForCurrentAccessToken();
					setProfile(Profile.getCurrentProfile());
				}
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
			}
			if (currentProfile != null && game.netManager != null)
			{
				game.netManager.facebookUserInfoGotten(currentProfile.getName(), currentProfile.getId());
				if (connected == false)
				{
					onFacebookConnected();
				}
			}
		}
	}
	
	public void onFacebookConnected() 
	{
		// connected is set before the task starts so profile updates arriving meanwhile do not
		// start a second fetch.
		connected = true;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void...params)
            {
                try
                {
                	// executeAndWait blocks, which is why both requests run inside doInBackground;
                	// the friends request finishes before the me request starts.
                	requestFacebookFriendsList();
                	requestMe();
                	return "DONE"; 
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            protected void onPostExecute(String result)
            {
            	if (result != null)
            	{
            		if (result.equals("DONE"))
            		{
            			  
            		}
            	}
            }
        };
        task.execute();
	}

	/**
	 * Asks for id, name and link of the current user; the response is only logged.
	 */
	private void requestMe() 
	{
		GraphRequest request = GraphRequest.newMeRequest(
		        AccessToken.getCurrentAccessToken(),
		        new GraphRequest.GraphJSONObjectCallback() 
		        {
		            @Override
		            public void onCompleted(JSONObject object, GraphResponse response) 
		            {
		                Log.i("GUM", "FacebookHelper requestMe() RESPONSE");
		            }
		        });
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link");
		request.setParameters(parameters);
		request.executeAndWait();
	}
	
	/**
	 * Keeps each data entry that has both name and id with a non-empty id; an entry missing either
	 * is skipped by the inner catch. Example: data [{"id":"1","name":"A"},{"name":"B"}] yields one
	 * GraphUserNq (A, 1). A response with no JSON body throws inside the outer try, so
	 * initFriendsList is not called.
	 */
	private void onFriendsResponse(GraphResponse response)
	{
		try
		{
			List<GraphUserNq> facebookFriendList = new ArrayList<GraphUserNq>();
			JSONObject 		respObj = response.getJSONObject();
			JSONArray 		alist 	= respObj.getJSONArray("data");
			for (int i = 0; i < alist.length(); i++)
			{
				JSONObject jsonObject = alist.getJSONObject(i);
				String name  = null;
				String fbId  = null;
				try
				{
					name 	= jsonObject.getString("name");
					fbId 	= jsonObject.getString("id");
				}
				catch (Exception e)
				{
					e.printStackTrace();
					continue;
				}
				if (fbId != null && fbId.length() > 0)
				{
					GraphUserNq temp = new GraphUserNq();
					temp.name = name; 
					temp.facebookId = fbId; 
					facebookFriendList.add(temp);
				}
			}
			// Called even when no entry qualified, passing an empty list.
			game.initializer.initFriendsList(facebookFriendList);
		}
		catch (JSONException e)
		{
			Log.e("GUM", "FacebookHelper graphFriendsWithAppCallback json exception: " + e.toString()); 
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Log.e("GUM", "FacebookHelper graphFriendsWithAppCallback exception: " + e.toString()); 
			e.printStackTrace();
		}
	}
	
	/**
	 * One GET on /me/invitable_friends with fields id and name and a page size of 500; only that
	 * first page is read.
	 */
	public void requestFacebookFriendsList()
    {
	    Bundle fbFriendParams = new Bundle();
	    GraphRequest request = GraphRequest.newGraphPathRequest(
	    		AccessToken.getCurrentAccessToken(), 
	    		"/me/invitable_friends", 
	    		friendRequestCallback);
	    fbFriendParams.putString("fields", "id, name");
	    fbFriendParams.putString("limit", String.valueOf(500));
	    request.setParameters(fbFriendParams);
	    request.setHttpMethod(HttpMethod.GET);
	    request.executeAndWait();
	}
	
	/**
	 * Sends a game request to the single recipient id; nothing is shown when canShow is false, and
	 * the outcome reaches the dialog callback set in initCallbacks.
	 */
	public void doInviteFriend(String id) 
	{
		Bundle params = new Bundle();
		GameRequestContent content = new GameRequestContent.Builder()
        	.setMessage("Come chat with me on DraroRa!")
        	.setTitle("Drarora")
        	.setTo(id).build();
		if (requestDialog.canShow(content)) 
		{
			requestDialog.show(content);
		}
	} 
}
