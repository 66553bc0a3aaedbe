/*
 * Acts as the engine's shared registry of users, avatar images, icons, topic colors, and invite
 * and friend lists. Each user and image is created once and then served from a map, so repeated
 * requests for the same id or name return the same object. The constructor starts a background
 * thread that loads the Facebook friend ids already added. init reads the install flag and builds
 * the default placeholder user, and initSelf builds the signed-in user, which addRandomUsers and
 * initSearchedUsers need to skip that user. update is polled and sends deferred avatar and
 * friend-lookup requests once the connection's state allows them.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.FacebookIcon;
import com.briradex.engine.orm.GraphUserNq;
import com.briradex.engine.orm.PhoneContact;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.elements.AvatarImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Initializer {

    EngineController engine;

    private boolean firstInstall;

    /**
     * Placeholder user with id 0, built in initSpoofs. The random-user getters return it when
     * their lists are empty.
     */
    public UserCG emptyUser;
    public UserCG opponent;
    public List<GraphUserNq> facebookFriends;
    /**
     * Users cached by their numeric id written as a decimal string, so id 42 is stored under "42".
     * Only getUser adds entries.
     */
    public HashMap<String, UserCG> userMaster;
    /**
     * Avatar images keyed by image name. getAvatarImage adds entries and removeAvatarImage drops
     * them.
     */
    public HashMap<String, AvatarImage> avatarImageMaster;
    public HashMap<String, FacebookIcon> facebookIconMaster;
    public HashMap<Integer, Color> topicColors;
    public List<AvatarImage> genericAvatarImages;
    /**
     * Facebook ids already made game friends. It is filled from the background thread started in
     * the constructor and by persistAlreadyAddedFriends.
     */
    List<Long> alreadyAddedFriends;
    /**
     * Result of the last checkFacebookFriendsWithApp call: reported ids not yet in
     * alreadyAddedFriends.
     */
    List<Long> facebookFriendIdsToMakeGameFriends;
    public List<PhoneContact> phoneContacts;
    public List<UserCG> randomUsers;
    public List<UserCG> randomRecentUsers;
    public List<UserCG> searchedUsers;
    public List<UserCG> dummyUsers;
    public List<PrivateMessage> dummyMessages;
    public List<PrivateMessage> dummyMessageThreadToppers;
    public List<UserCG> facebookFriendsWithApp;
    public List<RoomCG> dummyRooms;
    public List<RoomGroupCG> dummyRoomGroups;
    /**
     * Opened lazily by lookupAlreadyAddedFriends or persistAlreadyAddedFriends, whichever runs
     * first.
     */
    Preferences facebookFriendsPrefs;
    public Preferences cachePrefs;

    /**
     * Round-robin cursors into randomUsers and randomRecentUsers. They are reset to 0 by init.
     */
    public int randomUserIndex;
    int randomRecentUserIndex;

    public boolean categoriesJustUpdated;
    public boolean categoriesInitiated;

    Random generator;


    /**
     * Set by scheduleAvatarSet. It stays true, and scheduledAvatarName stays pending, until update
     * finds the connection able to send the request.
     */
    boolean initialAvatarSetRequested;
    /**
     * Set by checkFacebookFriendsWithApp and cleared by update once the Facebook lookup is sent.
     */
    boolean scheduleFacebookFriendsWithAppQuery;
    String scheduledAvatarName;

    public boolean reviewModeChecked;

    private UserCG self;
    /**
     * Count of the last batch of invite targets, written by the three invite-string builders.
     */
    int pendingInviteUsersN;


    public Initializer(final EngineController engine) {

        this.engine = engine;

        // Created before the thread starts because lookupAlreadyAddedFriends appends to this list.
        alreadyAddedFriends = new ArrayList<>();

        // load the locally stored ids of facebook friends that were already added
        Thread faceBookFriendsListThread = new Thread(new Runnable() {
            public void run() {
                lookupAlreadyAddedFriends();
            }
        });
        // The lookup runs concurrently with the rest of the constructor and with later calls, so
        // alreadyAddedFriends can still be filling when other methods read it.
        faceBookFriendsListThread.start();


        userMaster = new HashMap<>();
        avatarImageMaster = new HashMap<>();
        facebookIconMaster = new HashMap<>();
        topicColors = new HashMap<>();
        genericAvatarImages = new ArrayList<>();
        facebookFriendIdsToMakeGameFriends = new ArrayList<>();
        randomUsers = new ArrayList<>();
        randomRecentUsers = new ArrayList<>();
        searchedUsers = new ArrayList<>();
        dummyUsers = new ArrayList<>();
        dummyMessages = new ArrayList<>();
        dummyMessageThreadToppers = new ArrayList<>();
        facebookFriendsWithApp = new ArrayList<>();
        dummyRooms = new ArrayList<>();
        dummyRoomGroups = new ArrayList<>();
        categoriesJustUpdated = false;
        categoriesInitiated = false;

        generator = new Random();

        initialAvatarSetRequested = false;
        scheduledAvatarName = "";

        reviewModeChecked = false;

        scheduleFacebookFriendsWithAppQuery = false;

        this.pendingInviteUsersN = 0;


        // Runs here rather than in init, so getTopicColor works as soon as the object exists.
        initTopicColors();


    }


    public void init() {

        // Preferences are only opened here, so cachePrefs stays null until init runs.
        cachePrefs = Gdx.app.getPreferences(engine.specializer.packageName + ".cachePrefs");

        randomUserIndex = 0;

        randomRecentUserIndex = 0;

        // The default of true means a missing key counts as a first install. The false written
        // right after means every later launch reads false, while this session keeps the value
        // read here.
        firstInstall = cachePrefs.getBoolean("isFirstInstall", true);
        Gdx.app.log("GUM", "First Install in initializer: " + firstInstall);
        // Runs before the flag is written back, between reading and persisting isFirstInstall.
        engine.userPrefs.persistNewInstallVars();
        cachePrefs.putBoolean("isFirstInstall", false);
        cachePrefs.flush();

        // Builds emptyUser and the generic avatars, which the random-user getters depend on.
        initSpoofs();


    }

    /**
     * Gets or creates the cached user for the connection's id and copies name and auth type onto
     * it. It must run before addRandomUsers or initSearchedUsers, which compare ids against self.
     */
    public void initSelf() {
        Gdx.app.log("GUM", "Initing self user: " + engine.connectionManager.getId());

        self = getUser(engine.connectionManager.getId());
        self.setUsername(engine.connectionManager.getUsername());

        // Maps the connection's auth type to a string. Any type other than FACEBOOK or EMAIL,
        // including GUEST, becomes "guest".
        if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
            self.authType = "facebook";
        } else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.EMAIL) {
            self.authType = "email";
        } else if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.GUEST) {
            self.authType = "guest";
        } else {
            self.authType = "guest";
        }

        Gdx.app.log("GUM", "self.name: " + self.username);

        // Non-official users get one of the 16 generic avatars at random (nextInt(16) + 1 gives 1
        // to 16). Official users have their avatar fetched over the network instead.
        if (engine.connectionManager.isOFFICIAL_USER() == false) {
            self.setImage(getAvatarImage("generic/generic" + (engine.generator.nextInt(16) + 1), AvatarType.GENERIC));
        } else {
            engine.netManager.getAvatarInfo(self, false);
        }

        if (engine.connectionManager.isOFFICIAL_USER() == true) {
            if (facebookFriendsWithApp != null) {
                self.updateFacebookFriendsWithApp(facebookFriendsWithApp);
            }
        }

    }

    /**
     * Reads up to 490 numbered slots such as username_0, user_id_0 and so on. The lists are not
     * cleared first, so each call appends to what earlier calls added. Recent users go into both
     * randomUsers and randomRecentUsers.
     */
    public void addRandomUsers(ISFSObject isfsObject) {
        Gdx.app.log("GUM", "Initing random opponents from ISFObject");

        for (int ctr = 0; ctr < 490; ctr++) {


            UserCG user;

            String username = isfsObject.getUtfString("username_" + ctr);
            // A slot counts only if its username has at least two characters. Empty, one-character
            // or absent names are skipped without reading the other fields.
            if (username != null && username.length() > 1) {
                int id = isfsObject.getInt("user_id_" + ctr);
                String avatarImagePath = isfsObject.getUtfString("avatar_path_" + ctr);
                String authType = isfsObject.getUtfString("auth_type_" + ctr);
                String tagline = isfsObject.getUtfString("tagline_" + ctr);
                boolean isRecent = isfsObject.getBool("is_recent_" + ctr);

                // The signed-in user is left out of the pool. This reads self through
                // engine.initializer, so initSelf must have run.
                if (id != engine.initializer.self.id) {
                    user = engine.initializer.getUser(id);
                    user.setUsername(username);
                    user.setTagline(tagline);
                    // Each user's avatar info is stamped with the current wall-clock time in
                    // milliseconds.
                    user.updateAvatarInfo(avatarImagePath, authType, System.currentTimeMillis());

                    Gdx.app.log("GUM", "Initing random user: " + username);

                    randomUsers.add(user);
                    if (isRecent) {
                        user.isRecent = true;
                        randomRecentUsers.add(user);
                    }

                }
            }

        }

    }

    /**
     * Same slot layout as addRandomUsers, but only 150 slots and no is_recent field. The list is
     * cleared first, so it holds only the latest search result.
     */
    public void initSearchedUsers(ISFSObject isfsObject) {
        Gdx.app.log("GUM", "Initing searched opponents from ISFObject");

        searchedUsers.clear();

        UserCG user;

        for (int ctr = 0; ctr < 150; ctr++) {

            String username = isfsObject.getUtfString("username_" + ctr);
            if (username != null && username.length() > 1) {
                int id = isfsObject.getInt("user_id_" + ctr);
                String avatarImagePath = isfsObject.getUtfString("avatar_path_" + ctr);
                String authType = isfsObject.getUtfString("auth_type_" + ctr);
                String tagline = isfsObject.getUtfString("tagline_" + ctr);


                if (id != engine.initializer.self.id) {
                    user = engine.initializer.getUser(id);
                    user.setUsername(username);
                    user.setTagline(tagline);
                    user.updateAvatarInfo(avatarImagePath, authType, System.currentTimeMillis());

                    Gdx.app.log("GUM", "Initing searched user: " + username);

                    searchedUsers.add(user);
                }
            }

        }

    }

    public void setReviewModeChecked() {
        reviewModeChecked = true;
    }


    /**
     * Fills the fixed table of topic ids 1 to 13. Each entry is a new Color copied from the parsed
     * hex string.
     */
    public void initTopicColors() {

        topicColors.put(6, new Color(Color.valueOf("ff8155")));
        topicColors.put(3, new Color(Color.valueOf("ff6472")));
        topicColors.put(4, new Color(Color.valueOf("ffdf7e")));
        topicColors.put(8, new Color(Color.valueOf("ff86e7")));
        topicColors.put(10, new Color(Color.valueOf("ffd964")));
        topicColors.put(5, new Color(Color.valueOf("ff9a6e")));
        topicColors.put(7, new Color(Color.valueOf("9397ff")));
        topicColors.put(13, new Color(Color.valueOf("68e4ff")));
        topicColors.put(11, new Color(Color.valueOf("64ff64")));
        topicColors.put(2, new Color(Color.valueOf("64ffb4")));
        topicColors.put(12, new Color(Color.valueOf("ffa677")));
        topicColors.put(1, new Color(Color.valueOf("6ba8ff")));
        topicColors.put(9, new Color(Color.valueOf("84c9ff")));

    }

    /**
     * Ids not in the table get the color of topic 6. For example, topic 99 or 0 returns the same
     * Color object as topic 6.
     */
    public Color getTopicColor(int topicId) {
        Color color;

        if (topicColors.containsKey(topicId)) {
            color = topicColors.get(topicId);
        } else {
            color = topicColors.get(6);
        }

        return color;
    }


    /**
     * Preloads all 16 generic avatars by name, generic1 to generic16. Because images are cached,
     * later requests for those names reuse these objects.
     */
    public void initSpoofs() {

        for (int i = 0; i < 16; i++) {
            genericAvatarImages.add(getAvatarImage("generic/generic" + (i + 1), AvatarType.GENERIC));
        }

        // getUser(0) also places the placeholder in userMaster under "0". Its username is a single
        // space, so the two-character check in addRandomUsers would not accept such a name.
        emptyUser = getUser(0);
        emptyUser.setId(0);
        emptyUser.setUsername(" ");
        emptyUser.setImage(getAvatarImage("generic/generic" + (generator.nextInt(16) + 1), AvatarType.GENERIC));
        engine.state.setFocusUser(emptyUser);

    }


    /**
     * Polled with the frame delta, which is unused. Each pending request is retried on every call
     * until its condition holds, and its flag is cleared only when the request is sent.
     */
    public void update(float deltaTime) {

        if (initialAvatarSetRequested == true) {
            if (engine.connectionManager.isOFFICIAL_USER() == true) {
                // A scheduled avatar is sent only for official users who did not sign in with
                // Facebook. Afterwards the avatar info is fetched again so self shows the new
                // image.
                if (engine.connectionManager.getAuthType() != ConnectionManager.AuthType.FACEBOOK) {
                    initialAvatarSetRequested = false;
                    engine.netManager.setAvatarImage(scheduledAvatarName);
                    engine.netManager.getAvatarInfo(self, false);
                }

            }
        }

        if (scheduleFacebookFriendsWithAppQuery == true) {
            if (engine.connectionManager.isOFFICIAL_USER() == true) {
                // The friends-with-app lookup, by contrast, goes out only for official Facebook
                // users.
                if (engine.connectionManager.getAuthType() == ConnectionManager.AuthType.FACEBOOK) {
                    engine.netManager.lookupFacebookFriendsWithApp();
                    scheduleFacebookFriendsWithAppQuery = false;
                }
            }
        }

    }

    public void scheduleAvatarSet(String avatarImageName) {
        initialAvatarSetRequested = true;
        this.scheduledAvatarName = avatarImageName;
    }

    public void initFriendsList(List<GraphUserNq> friends) {

        facebookFriends = friends;

    }

    /**
     * Joins the facebookId of every selected friend with commas and records how many were joined.
     * For example, selected ids a and b give "a,b" and a count of 2. A null list gives "" and 0.
     */
    public String getSelectedFacebookFriends() {
        SmartLog.log("Initializer getSelectedFacebookFriends()");

        String selectedFriendsString = "";


        int counter = 0;

        if (facebookFriends != null) {
            SmartLog.log("Initializer getSelectedFacebookFriends() list not null ");
            for (GraphUserNq u : facebookFriends) {
                if (u.isSelected) {
                    if (selectedFriendsString.length() < 1) {
                        selectedFriendsString = selectedFriendsString.concat(u.facebookId);
                    } else {
                        selectedFriendsString = selectedFriendsString.concat("," + u.facebookId);
                    }
                    SmartLog.log("Initializer getSelectedFacebookFriends() adding fb id:" + u.facebookId);

                    counter++;
                }
            }
        } else {
            SmartLog.log("Initializer getSelectedFacebookFriends() LIST NULL!!!!!");
        }

        SmartLog.log("Initializer getSelectedFacebookFriends() ctr: " + counter);
        SmartLog.log("Initializer getSelectedFacebookFriends() returning string: " + selectedFriendsString);


        pendingInviteUsersN = counter;

        return selectedFriendsString;
    }


    /**
     * Takes friends in list order regardless of selection and stops after 45. A list of 60 gives
     * 45 ids and a count of 45. facebookFriends is read without a null check, so initFriendsList
     * must have been called.
     */
    public String getTopFacebookFriends() {

        String returnString = "";

        int counter = 0;

        for (GraphUserNq u : facebookFriends) {

            if (returnString.length() < 1) {
                returnString = returnString.concat(u.facebookId);
            } else {
                returnString = returnString.concat("," + u.facebookId);
            }
            counter++;
            if (counter >= 45) {
                break;
            }
        }

        pendingInviteUsersN = counter;

        return returnString;
    }


    public void rewardForInvites() {

    }


    /**
     * Joins the numbers of selected contacts with semicolons. It records phoneContacts.size() as
     * the pending invite count, and it needs setPhoneContacts to have run first.
     */
    public String getSelectedPhoneContacts() {

        String returnString = "";

        for (PhoneContact contact : phoneContacts) {
            if (contact.isSelected) {
                if (returnString.length() < 1) {
                    returnString = returnString.concat(contact.number);
                } else {
                    returnString = returnString.concat(";" + contact.number);
                }
            }
        }

        setPendingInviteUsersN(phoneContacts.size());

        return returnString;
    }


    public List<Long> getFacebookFriendsWithApIds() {
        return facebookFriendIdsToMakeGameFriends;
    }

    /**
     * Keeps only ids not yet in alreadyAddedFriends, replacing the previous result. It then flags
     * update to send the friends-with-app lookup.
     */
    public void checkFacebookFriendsWithApp(List<Long> friendsWithApp) {
        facebookFriendIdsToMakeGameFriends.clear();

        for (Long newFriendId : friendsWithApp) {
            if (!alreadyAddedFriends.contains(newFriendId)) {
                facebookFriendIdsToMakeGameFriends.add(newFriendId);
            }
        }

        scheduleFacebookFriendsWithAppQuery = true;

    }

    public List<Long> getAlreadyAddedFriends() {
        return alreadyAddedFriends;
    }

    /**
     * Every key in the preferences file is parsed as a long, and the stored values are ignored. A
     * key that is not a decimal number makes Long.valueOf throw and ends the loop.
     */
    public void lookupAlreadyAddedFriends() {
        facebookFriendsPrefs = initFBPrefs();

        Map<String, ?> allVals = facebookFriendsPrefs.get();

        for (Map.Entry<String, ?> entry : allVals.entrySet()) {
            long key = Long.valueOf(entry.getKey());
            alreadyAddedFriends.add(key);
        }

    }

    public Preferences initFBPrefs() {
        return Gdx.app.getPreferences("com.drarora.chat.rooms.test.facebookFriends");
    }

    /**
     * Reads consecutive keys fb_0, fb_1 and so on until one is missing, for at most 1000 keys.
     * Each id is stored as a key set to true and added to alreadyAddedFriends, then everything is
     * flushed once.
     */
    public void persistAlreadyAddedFriends(ISFSObject isfsObject) {


        if (facebookFriendsPrefs == null) {
            facebookFriendsPrefs = initFBPrefs();
        }

        boolean moreToCome = true;
        int count = 0;

        for (int i = 0; i < 1000; i++) {

            if (!isfsObject.containsKey("fb_" + count)) {
                moreToCome = false;
            } else {
                Long newId = isfsObject.getLong("fb_" + count);
                facebookFriendsPrefs.putBoolean("" + newId, true);
                alreadyAddedFriends.add(newId);

            }

            count++;

            if (!moreToCome) {
                break;
            }

        }

        facebookFriendsPrefs.flush();

        // count is one more than the number of ids read, because it also counts the missing key
        // that stopped the loop. If fb_0 and fb_1 exist, count ends at 3. If no ids exist, count
        // is 1 and the friend list is not refreshed.
        if (count > 1) {
            engine.netManager.getFriends(self, false);
        }

    }

    public void setFacebookFriendsWithApp(List<UserCG> fbFriends) {
        facebookFriendsWithApp = fbFriends;
    }

    /**
     * Appends only if an equal user is not already present, so repeated submissions of the same
     * user leave one entry.
     */
    public void submitFacebookFriendWithApp(UserCG usercg) {
        if (!facebookFriendsWithApp.contains(usercg)) {
            facebookFriendsWithApp.add(usercg);
        }
    }

    /**
     * Cycles through the list in order and wraps at the end. With three users, calls return
     * indexes 0, 1, 2, 0 and so on. An empty list yields emptyUser without moving the cursor.
     */
    public UserCG getRandomUser() {

        UserCG user;

        if (randomUsers.size() == 0) {
            user = emptyUser;
        } else {

            int result = randomUserIndex;
            randomUserIndex++;
            if (randomUserIndex > randomUsers.size() - 1) {
                randomUserIndex = 0;
            }

            user = randomUsers.get(result);
        }

        return user;
    }

    public List<UserCG> getRandomUsers() {
        return randomUsers;
    }

    /**
     * The same round-robin as getRandomUser, over the recent-user list with its own cursor.
     */
    public UserCG getRandomRecentUser() {

        UserCG user;

        if (randomRecentUsers.size() == 0) {
            user = emptyUser;
        } else {
            int result = randomRecentUserIndex;
            randomRecentUserIndex++;
            if (randomRecentUserIndex > randomRecentUsers.size() - 1) {
                randomRecentUserIndex = 0;
            }

            user = randomRecentUsers.get(result);
        }

        return user;
    }

    public void setPhoneContacts(List<PhoneContact> phoneContacts) {
        // Sorts in place, so the caller's list is reordered and then kept. Contacts with a null
        // name sort after named ones. Equal names, or two null names, give 0.
        Collections.sort(phoneContacts, new Comparator<PhoneContact>() {
            @Override
            public int compare(PhoneContact c1, PhoneContact c2) {

                int res = (c2.name == null || c2.name.equals(c1.name)) ? 0 : 1;

                if (c1.name != null) {
                    if (c2.name == null) {
                        res = -1;
                    } else {
                        if (!c1.name.equals(c2.name)) {
                            int i = c1.name.compareTo(c2.name);
                            if (i <= 0) {
                                res = -1;
                            }
                        }
                    }
                }

                return res;
            }
        });

        this.phoneContacts = phoneContacts;

    }

    /**
     * Creates and initializes a UserCG the first time an id is seen. Later calls for that id
     * return the same object, so changes made through one caller are visible to all.
     */
    public UserCG getUser(int id) {
        UserCG userCG;

        if (userMaster.containsKey(id + "")) {
            userCG = userMaster.get(id + "");
        } else {
            userCG = new UserCG(engine);
            userCG.init(id);
            userMaster.put(id + "", userCG);
        }

        return userCG;
    }


    /**
     * An empty name is replaced by a random generic name from 1 to 16, so two empty requests may
     * return different images. A new image is registered with the asset cacher for loading before
     * it is cached, and the object is returned right away.
     */
    public AvatarImage getAvatarImage(String avatarImageName, AvatarType type) {
        SmartLog.log("Initializer getAvatarImage imageName:" + avatarImageName);
        SmartLog.log("Initializer getAvatarImage authType:" + type);


        if (avatarImageName.equals("")) {
            avatarImageName = "generic/generic" + (engine.generator.nextInt(16) + 1);
        }


        AvatarImage avatarImage;

        if (avatarImageMaster.containsKey(avatarImageName)) {
            avatarImage = avatarImageMaster.get(avatarImageName);
        } else {
            avatarImage = new AvatarImage(engine);
            avatarImage.setImageName(avatarImageName);
            engine.assetCacher.loadAvatarImage(avatarImageName, avatarImage, type);
            avatarImageMaster.put(avatarImageName, avatarImage);
        }

        return avatarImage;
    }

    /**
     * Logs every cached name, then drops only the map entry for the given name. A later
     * getAvatarImage for that name creates and loads a fresh image.
     */
    public void removeAvatarImage(String avatarImageName) {
        SmartLog.log("Initializer removeAvatarImage imageName:" + avatarImageName);

        for (Map.Entry<String, AvatarImage> entry : avatarImageMaster.entrySet()) {
                String key = entry.getKey();
                SmartLog.log("Initializer removeAvatarImage listing images:" + key);
       }

        if (avatarImageMaster.containsKey(avatarImageName)) {
            SmartLog.log("Initializer removeAvatarImage HIT");
            avatarImageMaster.remove(avatarImageName);
        }
    }


    /**
     * Caches icons by name as getAvatarImage does, without the empty-name fallback.
     */
    public FacebookIcon getFacebookIcon(String imageName) {

        FacebookIcon facebookIcon;

        if (facebookIconMaster.containsKey(imageName)) {
            facebookIcon = facebookIconMaster.get(imageName);
        } else {
            facebookIcon = new FacebookIcon(engine);
            facebookIcon.setImageName(imageName);
            engine.assetCacher.loadFacebookIcon(imageName, facebookIcon);
            facebookIconMaster.put(imageName, facebookIcon);
        }

        return facebookIcon;
    }

    public int getPendingInviteUsersN() {
        return pendingInviteUsersN;
    }

    public void setPendingInviteUsersN(int pendingInviteUsersN) {
        this.pendingInviteUsersN = pendingInviteUsersN;
    }

    public UserCG getSelf() {
        return self;
    }

    public void setSelf(UserCG self) {
        this.self = self;
    }

    public List<PrivateMessage> getDummyMessages() {
        return dummyMessages;
    }

    public void setDummyMessages(List<PrivateMessage> dummyMessages) {
        this.dummyMessages = dummyMessages;
    }

    public List<PrivateMessage> getDummyMessageThreadToppers() {
        return dummyMessageThreadToppers;
    }

    public void setDummyMessageThreadToppers(List<PrivateMessage> dummyMessageThreadToppers) {
        this.dummyMessageThreadToppers = dummyMessageThreadToppers;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean firstInstall) {
        this.firstInstall = firstInstall;
    }
}
