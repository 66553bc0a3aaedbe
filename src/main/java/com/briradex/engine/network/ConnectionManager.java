/*
 * Keeps the client's connection to a SmartFox server and the saved login identity that goes with
 * it. init builds the client, registers this object for every server event it handles, then reads
 * saved credentials from libGDX preferences and starts an email login, a Facebook check or a guest
 * login through the engine's network manager. Every received event is forwarded to the engine's
 * dispatch handler. Status changes reach the game only when they differ from the current status.
 * Connection problems, sign-out and manual reconnect all tear the client down and run the
 * credential check again, and getSfsClient re-runs init whenever the client has been cleared.
 */
package com.briradex.engine.network;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.EngineStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.SmartLog.LogFocus;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.util.Base64;
import sfs2x.client.util.ConfigData;

public class ConnectionManager implements IEventListener {

public final static boolean DEBUG_SFS = false;
	public final static boolean VERBOSE_MODE = false;
	
	public Status currentStatus = null;
	public NetState currentNetState = null;
	
	
	/**
	 * Set to true by startTransactionOverlay and to false by removeTransactionOverlay; nothing in
	 * this class reads it.
	 */
	public boolean attemptingExternalUITransaction;
	
	EngineController engine;
	
	/**
	 * Set by init; onResume re-registers listeners only after this is true, so a resume before
	 * init does not build a client.
	 */
	boolean initialized;
	
	/**
	 * Millisecond timestamp of the last handled connection problem; it starts at 0, so the first
	 * call to onConnectionProblem always goes through.
	 */
	long lastReconnectAttempt;

	
	public enum Status { 
		DISCONNECTED,
		DISCONNECTING,
		CONNECTED,
		CONNECTING,
		CONNECTION_ERROR,
		CONNECTION_LOST,
		LOGGED,
		IN_A_ROOM,
		LOGGING_OUT }

	/**
	 * Shared formatter giving a 12-hour clock with no leading zero on the hour and no AM/PM
	 * marker, e.g. 15:07:45 becomes "3:07:45".
	 */
	public static final SimpleDateFormat logDateFormater = new SimpleDateFormat("h:mm:ss", Locale.US);
		
	private SmartFox sfsClient;
	
	public static enum NetState { STAY, GRAB_N_GO };
	public static enum UserType { PENDING, GUEST, OFFICIAL };
	public static enum AuthType { PENDING, GUEST, EMAIL, FACEBOOK };

	private Preferences authPrefs;

	private String regEmail;
	private String deviceEmail;
	
	/**
	 * Server account id; -1 marks it unknown. It is written to preferences only when above zero,
	 * and retrievedId adopts a new id only while this is negative.
	 */
	private int id;

	protected String un;
	protected String categoryName;

	private String pw;
	
	protected String facebook_id;
	protected String facebook_name;
	protected byte[] salt;
	
	public String bday;
	public int age;
	
	protected String gcmRegId;
	protected String admRegId;
	
	private String avatarPath;
	

	/**
	 * Set by initAsGuest; authorizeUser saves credentials once when such a user becomes OFFICIAL,
	 * then clears it.
	 */
	public boolean NEW_USER;
	

	/**
	 * True after checkCredentials finds every required saved value, or after persistCredentials;
	 * becomeGuest and wipeLocalCredentials clear it.
	 */
	private boolean CREDENTIALS_EXIST;

	private UserType userType;
	private AuthType authType;
	
	
	/**
	 * Only stores the engine; the client and authPrefs exist only after init has run, directly or
	 * through getSfsClient.
	 */
	public ConnectionManager(EngineController myengine) 
	{
		this.engine = myengine;
		
		this.attemptingExternalUITransaction = false;
	}
	
	public void init() 
	{
		SmartLog.log("ConnectionManager init()", LogFocus.GENERAL);
		this.NEW_USER = false;
		this.CREDENTIALS_EXIST = false;
		
		userType = UserType.PENDING;
		authType = AuthType.PENDING;
		
		gcmRegId = "";
		admRegId = "";
		facebook_name = "";
		
		lastReconnectAttempt = 0;
		
		this.initialized = true;
		
		// Tells Java networking not to prefer IPv6 addresses; it is set before the SmartFox client
		// below is created.
		System.setProperty("java.net.preferIPv6Addresses", "false");

		// Must be loaded before checkCredentials, which reads every saved value from it.
		this.authPrefs = Gdx.app.getPreferences("com.briradex.authPrefs");
		
		// initSmartFox assigns sfsClient directly, so the getSfsClient calls that follow find it
		// set and do not re-enter init.
		this.initSmartFox();
		
		// currentStatus is still null on the first init, so DISCONNECTED is always reported to the
		// game here.
		this.setStatus(Status.DISCONNECTED);
		this.currentNetState = NetState.STAY;
	
		
		// May start a login through netManager right away, so the client and its listeners must
		// already exist.
		this.checkCredentials();
		
		setDeviceEmail(engine.actionResolver.getEmail());
		
		age = 25;
		
	}
	

	
	public void onPause() 
	{
		SmartLog.log("ConnectionManager.onPause()", LogFocus.GENERAL);
	}
	
	public void onResume() 
	{
		SmartLog.log("ConnectionManager.onResume()", LogFocus.GENERAL);
		
		
		if (initialized) 
		{
		
			// registerListeners goes through getSfsClient, so a client cleared by onDestroy is
			// rebuilt by init before listeners are added.
			this.registerListeners();
		}
	}
	
	
	public void onDestroy() {
		
		SmartLog.log("ConnectionManager.onDestroy() removing SFS listeners", LogFocus.GENERAL);
		
		if (getSfsClient() != null) 
		{
			sfsClient.disconnect();
			
			sfsClient.removeAllEventListeners();
			
			// Clearing the field makes the next getSfsClient call run init, which builds a new
			// client, registers listeners and checks credentials again.
			sfsClient = null;
		}
	}


	public void initSmartFox() 
	{
		this.sfsClient = new SmartFox(false);
		
		// Sets the client's reconnection window to one second.
		this.sfsClient.setReconnectionSeconds(1);
		
		this.registerListeners();
	}

	/**
	 * Does nothing while an attempt is already in progress. Builds a ConfigData with defaults (TCP
	 * 9933, HTTP 8080, UDP 9934, fixed host and zone), then overrides the defaults from the
	 * arguments. connect("h", "9940") uses host h and port 9940; connect(null, "") keeps the
	 * default host and port. sfsPort must be non-null, and if it is non-empty it must parse as an
	 * int, otherwise parseInt throws.
	 */
	public void connect(String sfsHost, String sfsPort) 
	{
        if (!this.getSfsClient().isConnecting())
        {
	        ConfigData data = new ConfigData();
	        data.setPort(9933);
			data.setHttpPort(8080);
			data.setPort(9933);
			data.setHost("203.0.113.10");
			data.setUdpPort(9934);
			data.setUdpHost("203.0.113.10");
			data.setZone("DraroRaZone");
 			data.setDebug(false);

	            if (sfsPort.length() > 0) 
	            {
	            	int p = Integer.parseInt(sfsPort);
	    			data.setHost(sfsHost);
	    			data.setPort(p);
	    			this.getSfsClient().connect(data);
	            } 
	            else 
	            {
	            	if (sfsHost != null && sfsHost.length() > 0)
	            	{
	            		data.setHost(sfsHost);
	            	}
	            	this.getSfsClient().connect(data);
	            }
        }
	}


	/**
	 * On desktop, returns the absolute path of the internal data/sfs-config.xml. Elsewhere, copies
	 * that file once to external storage under Drarora and returns the external storage path
	 * joined with the handle's path. If the copy throws, the exception is discarded and the same
	 * path is still returned.
	 */
	private String checkSFSConfig()
    {
		String filePath = null;
		
		SmartLog.log("ConnectionManager.checkSFSConfig()", LogFocus.GENERAL);
		
		SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath: " + new File(".").getAbsolutePath() );
		SmartLog.log("ConnectionManager.checkSFSConfig() absolutePath list: " + new File(".").list().toString() );
		SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getLocalStoragePath(): " + Gdx.files.getLocalStoragePath() );
		SmartLog.log("ConnectionManager.checkSFSConfig() Gdx.files.getExternalStoragePath(): " + Gdx.files.getExternalStoragePath() );
         
		FileHandle configFile = Gdx.files.internal("data/" + "sfs-config.xml");
		FileHandle newConfigFile = Gdx.files.external("/Drarora/" + "sfs-config.xml");
		filePath = Gdx.files.getExternalStoragePath() + newConfigFile.path();
		
		// Desktop reads the bundled file in place, so no copy is made.
		if (Gdx.app.getType() == ApplicationType.Desktop)
		{
			SmartLog.log("ConnectionManager.checkSFSConfig() configFile is just in desktop folder, returning");
			filePath = configFile.file().getAbsolutePath();
		}
		// not on desktop, copy sfs-config.xml to external storage if not present
		else 
		{
			SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFile.exists());
			SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + newConfigFile.exists());
		
			if (newConfigFile.exists()) 
			{
				SmartLog.log("ConnectionManager.checkSFSConfig() config already exists locally, no need to copy");
			} 
			else 
			{
				try 
				{
					SmartLog.log("ConnectionManager.checkSFSConfig() copying config locally");
					configFile.copyTo(newConfigFile);
				} 
				catch (Exception e) 
				{
				} 
				
				SmartLog.log("ConnectionManager.checkSFSConfig() configFile exists gdx: " + configFile.exists());
				SmartLog.log("ConnectionManager.checkSFSConfig() new configFile exists gdx: " + newConfigFile.exists());
			
			
				SmartLog.log("ConnectionManager.checkSFSConfig() configFilePath: " + filePath);
			}
		}

		return filePath;
	}


	/**
	 * Every event type below is routed to dispatch on this object, which passes it on to the
	 * engine's dispatch handler.
	 */
	public void registerListeners() 
	{
		SmartLog.log("ConnectionManager.registerListeners()", LogFocus.GENERAL);
		this.getSfsClient();  // makes sure sfsClient is created before adding listeners

		this.sfsClient.addEventListener("extensionResponse", this);
		
		// MANAGER EVENTS
		this.sfsClient.addEventListener("connection", this);
		this.sfsClient.addEventListener("connectionLost", this);
		this.sfsClient.addEventListener("login", this);
		this.sfsClient.addEventListener("logout", this);
		this.sfsClient.addEventListener("loginError", this);
		this.sfsClient.addEventListener("roomJoin", this);
		this.sfsClient.addEventListener("handshake", this);
		this.sfsClient.addEventListener("socketError", this);		
		this.sfsClient.addEventListener("roomAdd", this);
		this.sfsClient.addEventListener("roomCreationError", this);
		this.sfsClient.addEventListener("roomJoinError", this);
		this.sfsClient.addEventListener("configLoadFailure", this);
		this.sfsClient.addEventListener("objectMessage", this);
		
		// ROOM EVENTS
		this.sfsClient.addEventListener("userEnterRoom", this);
		this.sfsClient.addEventListener("userExitRoom", this);
		this.sfsClient.addEventListener("userCountChange", this);
		this.sfsClient.addEventListener("roomGroupSubscribe", this);
		this.sfsClient.addEventListener("roomGroupSubscribeError", this);
		this.sfsClient.addEventListener("roomGroupUnsubscribe", this);
		this.sfsClient.addEventListener("roomGroupUnsubscribeError", this);
		this.sfsClient.addEventListener("userVariablesUpdate", this);
		
		this.sfsClient.addEventListener("publicMessage", this);
		
		this.sfsClient.addEventListener("connectionRetry", this);
		this.sfsClient.addEventListener("connectionResume", this);
	}
	
	/**
	 * Goes through getSfsClient, so calling this with no client runs init first.
	 */
	public Room getSFSRoom(String name) 
	{
		if (getSfsClient() == null) 
		{
			return null;
		}
		
		return getSfsClient().getRoomByName(name);
	}
	


	public void removeTransactionOverlay() 
	{
		this.attemptingExternalUITransaction = false;
	}

	public void startTransactionOverlay() 
	{
		this.attemptingExternalUITransaction = true;
	}

	/**
	 * Only a change of status is reported, so setting the same status twice notifies the game
	 * once. The switch has only a default case, which forwards every new status.
	 */
	public void setStatus(Status status) 
	{
		if (status != this.currentStatus) 
		{
			this.currentStatus = status;
			
			switch (this.currentStatus) 
			{
			default:
				engine.game.onConnectionStatusChanged(currentStatus);
				break;
			}
		}
	}
	
	public void setNetState(NetState state) 
	{
		this.currentNetState = state;

		// hard code NET state to stay
		
		this.currentNetState = NetState.STAY;
	}

	public Status getStatus() 
	{
		return this.currentStatus;
	}

	/**
	 * Goes through getSfsClient, so this may rebuild the client before passing the flag on.
	 */
	public void toggleSfsBlueBox(boolean bool) 
	{
		this.getSfsClient().setUseBlueBox(bool);
	}

	/**
	 * The status is chosen after the disconnect request. If the client still reports connected, it
	 * becomes DISCONNECTING; otherwise it becomes DISCONNECTED.
	 */
	public void disconnectSfs(final String msg) 
	{
		Gdx.app.log("GUM", "ConnectionManager disconnectSfs() reason: " + msg);
			
			disconnect();

			if (getSfsClient().isConnected()) 
			{
				setStatus(Status.DISCONNECTING);
			} 
			else 
			{
				setStatus(Status.DISCONNECTED);
			}

	}

	/**
	 * Calls disconnect only when the client is connected or connecting, and leaves an idle client
	 * alone.
	 */
	private void disconnect() 
	{
		
		
		if (getSfsClient().isConnected()) 
		{
			
			getSfsClient().disconnect();
		} 
		else if (getSfsClient().isConnecting()) 
		{
			getSfsClient().disconnect();
		}
	}

	/**
	 * Calls disconnect whatever the client's state. A NullPointerException is swallowed, and
	 * DISCONNECTING is set in every case.
	 */
	public void forceDisconnect() 
	{
		SmartLog.log("ConnectionManager forceDisconnect()");
		
		try 
		{
			getSfsClient().disconnect();
		} 
		catch (NullPointerException npe) 
		{
		}
		
		setStatus(Status.DISCONNECTING);
	}

	public void setStatusMessage(String status, int colorIntegerProvided) 
	{
		
	}

	public void log(String str) 
	{
	}	
	
	/**
	 * Stores the current id field rather than the argument, so callers set the field first, as
	 * retrievedId does. Ids of zero or below are not stored.
	 */
	public void persistId(int id) 
	{
		if (this.id > 0) 
		{
			// STORE LATEST IN PREFERENCES
			authPrefs.putInteger("id", this.id);
			authPrefs.flush();
		}
	}
	
	/**
	 * facebook_id is written as "default" when null. checkCredentials treats "default" as meaning
	 * no value, so a null id reads back as absent.
	 */
	public void persistCredentials() 
	{ 
		if (this.id > 0) 
		{
          // STORE LATEST IN PREFERENCES
			authPrefs.putInteger("id", this.id);
		}
		
		if (facebook_id != null) 
		{
			authPrefs.putString("facebook_id", this.facebook_id);
		} 
		else 
		{
			authPrefs.putString("facebook_id", "default");
		}
		
		
		authPrefs.putString("un", this.un);
		Gdx.app.log("GUM", "Saving credentials");
		authPrefs.putString("pw", pw);

		
		authPrefs.flush();
	
		// Set only after flush, so a true flag means the values were handed to preferences.
		this.CREDENTIALS_EXIST = true;
	}
	
	public String getUsername() 
	{
		return this.un;
	}
	
	public int getId() 
	{
		return this.id;
	}

	/**
	 * persistCredentials also writes un, so the username must already be set when this runs.
	 */
	public void manualEmailLoginWithPasswordSuccess(int id, String avatarPath, String pw) 
	{
		this.setId(id);
		this.avatarPath = avatarPath;
		this.setPw(pw);
		persistCredentials();
	}
	
	public void authorizeUser(UserType userType, AuthType authType) 
	{
		Gdx.app.log("GUM", "ConnectionManager.authorizeUser");
		
		Gdx.app.log("GUM", "to user type: " + userType);
		Gdx.app.log("GUM", "to auth type: " + authType);
		Gdx.app.log("GUM", "sfs guest: " +  getSfsClient().getMySelf().isGuest());

		engine.stopWaitingOverlay();
		
		// Captured before the types change, so the start transition below runs only when leaving
		// PENDING or GUEST. GUEST to OFFICIAL triggers it; OFFICIAL to OFFICIAL does not.
		boolean wasGuest = (this.userType == UserType.PENDING || this.userType == UserType.GUEST ? true : false); 
		
		this.setUserType(userType);
		this.setAuthType(authType);
		
		if (this.NEW_USER && userType == UserType.OFFICIAL) 
		{
			this.persistCredentials();
			this.NEW_USER = false;
		}
		
		Gdx.app.log("GUM", "ConnectionManager authorizeUser() waspending:" + wasGuest);
		
		if (wasGuest) 
		{
			engine.doStartTransition();
		}
	}
	
	/**
	 * Changes only the user and auth types. Stored and in-memory credentials are left as they are.
	 */
	public void deAuthorizeUser() 
	{
		this.setUserType(UserType.GUEST);
		this.setAuthType(AuthType.GUEST);
	}
	
	/**
	 * Clears the in-memory identity and sets id to -1, but writes nothing to preferences.
	 */
	public void becomeGuest() 
	{
		this.setUserType(UserType.GUEST);
		this.setAuthType(AuthType.GUEST);
		this.setUn("");
		this.setPw("");
		this.id = -1;
		this.CREDENTIALS_EXIST = false;
	}
	
	
	/**
	 * If the service throws NoSuchAlgorithmException, the stack trace is printed and null is
	 * returned.
	 */
	public byte[] getNewSalt() 
	{
		PasswordEncryptionService enc = null;
		byte[] salt = null;
		
		try 
		{
		   enc = new PasswordEncryptionService();
			
			salt = enc.generateSalt();
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
		return salt;
	}
	
	/**
	 * Returns the Base64 text of the bytes produced by PasswordEncryptionService for this password
	 * and salt.
	 */
	public String encryptPassword(String pwd, byte[] salt) 
	{
		byte[] encryptedPwd = null;
		
		
			try 
			{
				encryptedPwd = new PasswordEncryptionService().getEncryptedPassword(pwd,salt);
			} 
			catch (NoSuchAlgorithmException e) 
			{
				e.printStackTrace();
			} 
			catch (InvalidKeySpecException e) 
			{
				e.printStackTrace();
			}
		return Base64.encodeBytes(encryptedPwd);
		
	}
	
	
	/**
	 * Starts by assuming credentials exist; each missing piece clears the flag. "default", and ""
	 * for un and pw, count as absent. For example, un "player1" and id 42 with pw "" give false,
	 * which leads to a guest login.
	 */
	public void checkCredentials() 
	{
		this.CREDENTIALS_EXIST = true;
    	
    	SmartLog.log("Checking for credentials");
        
        // USERNAME
        if ( authPrefs.getString("un", "default").equals("default") || authPrefs.getString("un", "default").equals("") ) 
        {
        	this.CREDENTIALS_EXIST = false;
        	Gdx.app.log("GUM", "Connection manager credential check, no username, setting to false");
        } 
        else 
        {
        	this.un = authPrefs.getString("un", "default");
        	
        	Gdx.app.log("GUM", "Un: " + this.un);
        }
        
        // FACEBOOK
        if ( ! authPrefs.getString("facebook_id", "default").equals("default") && ! authPrefs.getString("facebook_id", "default").equals("none") )
        {
        	setAuthType(AuthType.FACEBOOK);
        	this.facebook_id = authPrefs.getString("facebook_id", "default");
        }
        
        // ID
        if ( authPrefs.getInteger("id",-1) < 0 ) 
        {
        	this.CREDENTIALS_EXIST = false;
        	SmartLog.log("Connection manager credential check, no id, setting to false");
        } 
        else 
        {
        	this.id = authPrefs.getInteger("id",-1);
        	
        	SmartLog.log("Id: " + this.id);
        }
        
		// PASSWORD
        if ( authType != AuthType.FACEBOOK) 
        {
	        if ( authPrefs.getString("pw", "default").equals("default") || authPrefs.getString("pw", "default").equals("") ) 
	        {
	        	this.CREDENTIALS_EXIST = false;
	        	Gdx.app.log("GUM", "Connection manager credential check, no pw, setting to false");
	        } 
	        else 
	        {
	        	this.pw = authPrefs.getString("pw", "default");
	        	
	        	setAuthType(AuthType.EMAIL);
	        	
	        }
        }

        // The login path follows authType. If it is still PENDING or GUEST, the flag can be true
        // and yet no login is started here.
        if (this.CREDENTIALS_EXIST) 
        {
        	if (authType == AuthType.FACEBOOK) 
        	{
        		SmartLog.log("ConnectionManager credentials found, fb user");
        		
            	// we have facebook credentials, check the facebook login
        		engine.actionResolver.checkFacebookLoggedIn();
        	} 
        	else if (authType == AuthType.EMAIL) 
        	{
        		SmartLog.log("ConnectionManager credentials found, non-fb, making login request ");
        		
        		engine.netManager.loginSfsEmail(this.un, this.pw, this.id, false);
        	}
        } 
        else 
        {
        	SmartLog.log("ConnectionManager: No credentials, new user");
        	
        	this.initAsGuest();
        }
	}
	
	/**
	 * Sets NEW_USER so that a later upgrade to OFFICIAL in authorizeUser saves the credentials.
	 */
	public void initAsGuest() 
	{
		this.NEW_USER = true;
		
		this.setAuthType(AuthType.GUEST);
		
    	this.setUserType(UserType.GUEST);
    	engine.netManager.loginSfsGuest();
		
		
	}

	/**
	 * Tears down engine systems and UI, runs the credential check (which may request a login),
	 * then calls forceDisconnect and shows an alert.
	 */
	public void userRequestsReconnect() 
	{
		engine.unInitSystems();

		engine.transitionManager.clearStates();
		
		engine.doStartTransition();
		engine.fragmentManager.signOutHideFrags();
		
		engine.netManager.clearAllIntents();
		
		this.checkCredentials();
		
		engine.netManager.onLifecycleEvent();
		
		
		engine.game.doSignoutUi();
		
		
		this.forceDisconnect();
		
		engine.alertManager.alert("Attempting manual connection reset...");
		
	}
	
	public void signOut() 
	{
		// Checked before wipeLocalCredentials, because that method resets authType to GUEST.
		if (this.getAuthType() == AuthType.FACEBOOK) 
		{
			engine.actionResolver.disconnectFacebook();
		}
		
		this.wipeLocalCredentials();
		this.deAuthorizeUser();
		
		engine.unInitSystems();
		
		engine.transitionManager.clearStates();
		
		engine.doStartTransition();
		engine.fragmentManager.signOutHideFrags();
		
		engine.netManager.clearAllIntents();
		
		
		// Requests a guest login before calling forceDisconnect at the end of this method.
		engine.netManager.loginSfsGuest();
		
		engine.netManager.onLifecycleEvent();
		
		
		engine.game.doSignoutUi();
		
		
		this.forceDisconnect();
		
	}

	public void wipeLocalCredentials() 
	{
		// When devManager.spoofing is set, nothing is cleared, neither in preferences nor in
		// memory.
		if (!engine.devManager.spoofing) 
		{
			// Writes the "default" and -1 sentinels, so a later checkCredentials finds nothing and
			// falls back to a guest login.
			authPrefs.putString("un", "default");
			authPrefs.putString("pw", "default");
			authPrefs.putString("facebook_id", "default");
        	authPrefs.putInteger("id",-1);
        	
        	authPrefs.flush();
        
	        // clear any non-persisted
	        un = null;
	        pw = null;
	        facebook_id = null;
	        
	        this.setAuthType(AuthType.GUEST);
	        
	        this.CREDENTIALS_EXIST = false;
		}
	}

	
	/**
	 * Every registered SmartFox event arrives here.
	 */
	@Override
	public void dispatch(BaseEvent event) 
	{
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) 
		{
			// desktop lets dispatch errors propagate
			engine.dispatchHandler.dispatch(event);
		}
		else 
		{

			// Off desktop, any exception from the handler is caught so it does not propagate back
			// into the SmartFox client. It is printed, and reported through trackEvent when
			// actionResolver exists.
			try 
			{
				engine.dispatchHandler.dispatch(event);
				
			} 
			catch (Exception e1) 
			{
				e1.printStackTrace();
				if (engine.actionResolver != null) 
				{
					engine.actionResolver.trackEvent("error", "dispatch catch-all", e1.toString());
				}
			} 
			
			

		}
	
	}

	public String getGcmRegId() 
	{
		return gcmRegId;
	}

	public void setGcmRegId(String gcmRegId) 
	{
		this.gcmRegId = gcmRegId;
	}

	public String getAdmRegId() 
	{
		return admRegId;
	}

	public void setAdmRegId(String admRegId) 
	{
		this.admRegId = admRegId;
	}

	protected void setId(int id) 
	{
		this.id = id;
	}

	public String getUn() 
	{
		return un;
	}

	private void setUn(String un) 
	{
		this.un = un;
	}

	public String getPw() 
	{
		return pw;
	}

	private void setPw(String pw) 
	{
		this.pw = pw;
	}

	public boolean isOFFICIAL_USER() 
	{
		return this.userType == UserType.OFFICIAL;
	}
	
	public UserType getUserType() 
	{
		return userType;
	}

	private void setUserType(UserType userType) 
	{
		this.userType = userType;
	}

	public boolean isCREDENTIALS_EXIST() 
	{
		return CREDENTIALS_EXIST;
	}
	
	public void setCREDENTIALS_EXIST(boolean exist) 
	{
		this.CREDENTIALS_EXIST = exist;
	}

	public AuthType getAuthType() 
	{
		return authType;
	}

	private void setAuthType(AuthType authType) 
	{
		this.authType = authType;
	}
	
	/**
	 * Adopts the id only when the stored one is negative and the new one is positive. With -1
	 * stored, 57 is set and saved; with 12 stored, 57 is ignored. A field still at its initial 0
	 * is not negative, so it is not replaced.
	 */
	public void retrievedId(int id) 
	{
		if (this.id < 0 && id > 0) 
		{
			setId(id);
			persistId(id);
		}
	}
	  
	public String getFacebook_name() 
	{
		return facebook_name;
	}
	
	public void setFacebook_name(String name) 
	{
	  this.facebook_name = name;
	}
	
	
	public void setUsername(String name)
	{
	  this.un = name; 
	}
	
	public String getFacebookId() 
	{
		return this.facebook_id;
	}

 
	public void setAge(int age2) 
	{
		age = age2;
	}

	public int getAge() {return age;};
	
	/**
	 * Only the exact string "ban" counts as a ban; it shows an alert, signs out and returns true.
	 * A null permission throws at equals.
	 */
	public boolean checkBanned(String permission) 
	{
		
		boolean banned = false;
		
		if (permission.equals("ban")) 
		{
			engine.alertManager.alert("permission level: " + permission);
		
			engine.connectionManager.signOut();
			
			banned = true;
		}
		
		return banned;
	}

	public String getPassword() {return pw;}

	public void setPassword(String pw) 
	{
		this.pw = pw;
		
		
	}
	
	/**
	 * Lazily rebuilds a missing client. It sets the LOGIN_WAIT state, clears pending intents and
	 * runs init, which creates the client, registers listeners and runs the credential check. A
	 * plain get can therefore start a login.
	 */
	public SmartFox getSfsClient() 
	{
		
		if (sfsClient == null) 
		{
			
			engine.transitionManager.setState(EngineStateType.LOGIN_WAIT);
			
			SmartLog.log("ConnectionManager getSFSCliente null? " + (sfsClient == null), LogFocus.NET_INTENTS);
			
			
			engine.netManager.clearAllIntents();
			
			this.init();
			
		}
		
		return sfsClient;
	}

	public String getAvatarPath() 
	{
		return this.avatarPath ;
	}
	
	public void setAvatarPath(String path) 
	{
		this.avatarPath = path;
	}

	public String getRegEmail() 
	{
		return regEmail;
	}

	public void setRegEmail(String regEmail) 
	{
		this.regEmail = regEmail;
	}

	public String getDeviceEmail() 
	{
		return deviceEmail;
	}

	public void setDeviceEmail(String deviceEmail) 
	{
		this.deviceEmail = deviceEmail;
	}

	/**
	 * Calls within 300 ms of the last handled one are ignored. With the last call at t=1000, a
	 * call at 1200 returns early and a call at 1300 proceeds.
	 */
	public void onConnectionProblem() 
	{
		
		if (System.currentTimeMillis() < lastReconnectAttempt + 300) 
		{
			SmartLog.log("returning from onConnectionProblem, too many requests");
			return;
		}
		
		lastReconnectAttempt = System.currentTimeMillis();


		// Captured before the teardown, because checkCredentials may fall back to initAsGuest and
		// change the user type.
		boolean isOfficial = engine.connectionManager.isOFFICIAL_USER();
		Gdx.app.log("GUM", "dispatchHandler onConnectionProblem");
			
		engine.connectionManager.setStatus(ConnectionManager.Status.DISCONNECTED);
		
		// Clears the client, so any later getSfsClient call runs init again.
		this.onDestroy();

		this.checkCredentials();
		
		// The room manager receives the user type as it was before the reset.
		engine.roomManager.onConnectionLost(isOfficial);
	}	
}
