package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.StreamUtils;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.PostFeatureImage;
import com.briradex.engine.orm.ThreadFeatureImage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.elements.AvatarImage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads pictures into Cacheables by name. Names starting "generic" are app assets, "fb/<id>" are
 * Facebook pictures fetched by the platform, all others ("up...", "npc...", thread and post
 * pictures) are files on the server's upload folder. Downloads run on background threads and are
 * kept in a local cache; textures are only made in update(), on the render thread.
 */
public class AssetCacher {

	public enum PhotoType {
		PROFILE_PIC,
		THREAD_FEATURE,
		POST_FEATURE
	}

	static final String CACHE_DIR = "picCache/";
	static final String PREF_PREFIX = "cached:";
	// a cached server or Facebook picture is fetched again once it is a day old
	static final long MAX_CACHE_AGE = 24L * 60L * 60L * 1000L;

	EngineController engine;
	public AssetDownloader assetDownloader;
	Preferences cachePrefs;
	ExecutorService pool;

	// pictures being fetched, by name, with everyone waiting for them
	Map<String, List<Cacheable>> waiting;
	// names whose file is ready to become a texture
	ConcurrentLinkedQueue<String> ready;
	List<Texture> textures;

	PhotoType requestingPhotoType;
	boolean localImageUrlRequestScheduled;

	public AssetCacher(EngineController engine) {
		this.engine = engine;
		this.assetDownloader = new AssetDownloader();
		requestingPhotoType = PhotoType.PROFILE_PIC;
	}

	public void initLoading() {
		cachePrefs = Gdx.app.getPreferences(engine.specializer.packageName + ".cachePrefs");
		waiting = new HashMap<String, List<Cacheable>>();
		ready = new ConcurrentLinkedQueue<String>();
		textures = new ArrayList<Texture>();
		localImageUrlRequestScheduled = false;
		pool = Executors.newFixedThreadPool(2, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "AssetCacher");
				t.setDaemon(true);
				return t;
			}
		});
	}

	/**
	 * Every frame: runs a scheduled gallery request and turns finished files into textures for
	 * the Cacheables waiting on them.
	 */
	public void update(float delta) {
		if (localImageUrlRequestScheduled) {
			localImageUrlRequestScheduled = false;
			engine.actionResolver.getImagePathForPhotoEdit();
		}

		String name;
		while ((name = ready.poll()) != null) {
			List<Cacheable> targets;
			synchronized (this) {
				targets = waiting.remove(name);
			}
			if (targets == null) continue;
			FileHandle file = getFile(name);
			try {
				Texture texture = new Texture(file);
				textures.add(texture);
				for (Cacheable c : targets) {
					c.texture = texture;
					c.setLoaded(true, "." + file.extension());
				}
			} catch (Exception e) {
				SmartLog.logError("AssetCacher could not load " + name, e);
			}
		}
	}

	public void dispose() {
		pool.shutdownNow();
		for (Texture t : textures) {
			t.dispose();
		}
		textures.clear();
	}

	/**
	 * Empties the local picture cache, files and their records.
	 */
	public synchronized void deleteCache() {
		SmartLog.log("AssetCacher deleteCache()");
		Gdx.files.local(CACHE_DIR).deleteDirectory();
		for (String key : new ArrayList<String>(cachePrefs.get().keySet())) {
			if (key.startsWith(PREF_PREFIX)) cachePrefs.remove(key);
		}
		cachePrefs.flush();
	}

	/**
	 * Fetches the user's current picture again, ignoring the cached copy (e.g. right after an
	 * upload), and asks the server for the user's avatar info in case the name changed.
	 */
	public void downloadAvatarForcefully(UserCG user) {
		SmartLog.log("AssetCacher downloadAvatarForcefully() " + user.avatarPath);
		AvatarImage shown = user.avatarPath == null ? null : engine.initializer.avatarImageMaster.get(user.avatarPath);
		if (shown != null && !isLocal(user.avatarPath)) {
			request(user.avType == AvatarType.FACEBOOK ? facebookName(user.avatarPath) : user.avatarPath, shown, true);
		}
		engine.netManager.getAvatarInfo(user, false);
	}

	public PhotoType getRequestingPhotoType() {
		return requestingPhotoType;
	}

	public void registerRequestingPhotoType(PhotoType photoType) {
		this.requestingPhotoType = photoType;
	}

	public void loadAvatarImage(String imageName, AvatarImage avatarImage, AvatarType type) {
		if (type == AvatarType.FACEBOOK) imageName = facebookName(imageName);
		request(imageName, avatarImage, false);
	}

	public void loadFacebookIcon(String imageName, FacebookIcon facebookIcon) {
		request(facebookName(imageName), facebookIcon, false);
	}

	public void loadThreadFeatureImage(String imageName, ThreadFeatureImage image) {
		request(imageName, image, false);
	}

	public void loadPostFeatureImage(String imageName, PostFeatureImage image) {
		request(imageName, image, false);
	}

	/**
	 * The gallery is opened from the next update(), on the render thread.
	 */
	public void scheduleGetLocalImageUrlRequest() {
		localImageUrlRequestScheduled = true;
	}

	/**
	 * Queues the picture for c. One fetch per name at a time: a second request for a name being
	 * fetched just waits for the same file.
	 */
	synchronized void request(String name, Cacheable c, boolean force) {
		List<Cacheable> targets = waiting.get(name);
		if (targets != null) {
			if (!targets.contains(c)) targets.add(c);
			return;
		}
		targets = new ArrayList<Cacheable>();
		targets.add(c);
		waiting.put(name, targets);

		if (isLocal(name) || (!force && isCacheFresh(name))) {
			ready.add(name);
		} else {
			fetch(name);
		}
	}

	private void fetch(final String name) {
		pool.execute(new Runnable() {
			public void run() {
				long start = System.currentTimeMillis();
				boolean ok;
				try {
					if (name.startsWith("fb/")) {
						// the platform downloads it and hands the bytes to assetDownloader
						engine.actionResolver.getFacebookPicBytes(name);
						ok = cachePrefs.getLong(PREF_PREFIX + name, 0) >= start;
					} else {
						ok = downloadFromServer(name);
					}
				} catch (Exception e) {
					SmartLog.logError("AssetCacher fetch failed: " + name, e);
					ok = false;
				}
				if (!ok) {
					// an older copy is better than none
					if (getFile(name).exists()) {
						ready.add(name);
					} else {
						synchronized (AssetCacher.this) {
							waiting.remove(name);
						}
					}
				}
			}
		});
	}

	/**
	 * Server pictures live in the upload folder of the server's HTTP address: the upload URI with
	 * everything from "/BlueBox" on replaced by "/uploads/<file>".
	 */
	private boolean downloadFromServer(String name) throws Exception {
		String uploadUri = engine.connectionManager.getSfsClient().getHttpUploadURI();
		String url = uploadUri.substring(0, uploadUri.indexOf("/BlueBox")) + "/uploads/" + getServerFileName(name);
		SmartLog.log("AssetCacher downloading " + url);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				SmartLog.log("AssetCacher download of " + name + " answered " + connection.getResponseCode());
				return false;
			}
			InputStream in = connection.getInputStream();
			try {
				store(name, StreamUtils.copyStreamToByteArray(in));
			} finally {
				StreamUtils.closeQuietly(in);
			}
			return true;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes the picture to the cache, records when, and queues it for update().
	 */
	synchronized void store(String name, byte[] bytes) {
		getFile(name).writeBytes(bytes, false);
		cachePrefs.putLong(PREF_PREFIX + name, System.currentTimeMillis());
		cachePrefs.flush();
		ready.add(name);
	}

	private boolean isCacheFresh(String name) {
		long cachedAt = cachePrefs.getLong(PREF_PREFIX + name, 0);
		return getFile(name).exists() && System.currentTimeMillis() - cachedAt < MAX_CACHE_AGE;
	}

	static boolean isLocal(String name) {
		return name.startsWith("generic");
	}

	/**
	 * Uploads are written as .nqpng files (see AssetUploader), so a name without an extension
	 * means that file.
	 */
	static String getServerFileName(String name) {
		String last = name.substring(name.lastIndexOf('/') + 1);
		return last.contains(".") ? name : name + ".nqpng";
	}

	static String facebookName(String name) {
		return name.startsWith("fb/") ? name : "fb/" + name;
	}

	/**
	 * Generic avatars ship with the app; everything else is in the local cache folder.
	 */
	FileHandle getFile(String name) {
		if (isLocal(name)) return Gdx.files.internal("data/avatars/" + name + ".png");
		if (name.startsWith("fb/")) return Gdx.files.local(CACHE_DIR + name + ".png");
		return Gdx.files.local(CACHE_DIR + getServerFileName(name));
	}

	/**
	 * Receives picture bytes fetched elsewhere (the platform's Facebook download).
	 */
	public class AssetDownloader {

		public void writeFromBytes(byte[] bytes, String id) {
			SmartLog.log("AssetDownloader writeFromBytes() " + id + ", " + bytes.length + " bytes");
			store(facebookName(id), bytes);
		}
	}
}
