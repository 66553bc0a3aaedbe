/*
 * Keeps the client-side record of one user: name, avatar image and type, profile counts, and lists
 * of friends, blocked users and favorite room groups, all filled from SmartFox response objects.
 * Avatar data arrives through three updateAvatarInfo overloads, and each writes only when its
 * timestamp is not older than the last one accepted. Each then derives the avatar type from the
 * path prefix, fetches an image from game.initializer and hands it to the Avatar. The list
 * updaters walk numbered keys such as username_0, username_1 until one is missing, resolving each
 * entry to a user record through game.initializer.getUser. Call init after the constructor so the
 * Avatar is bound to this user.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.elements.Avatar;
import com.briradex.engine.ui.elements.AvatarImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.User;

public class UserCG {

    EngineController game;
    public AvatarType avType;
    AvatarImage avatarImage;
    public Avatar avatar;
    public int id;
    public int levelGeneral;
    public String username;
    public String tagline;
    public String avatarPath;
    public boolean isFriend;
    public boolean isBlocked;
    public boolean isArtificial;
    public String authType;
    public String locationPretty;
    public String about;
    public boolean hasImage;

    public List<UserCG> friends;
    public boolean statsInitiated;
    private User userSFS;
    private Status status;
    public boolean isRecent;
    public List<UserCG> blocked;
    int friendCount;
    int likeCount;
    int karmaCount;
    public boolean shouldAddBorder;
    public List<RoomGroupCG> favorites;
    String trimmedUsername;

    /**
     * Starts as NOT_ONLINE from the constructor, and only setStatus changes it.
     */
    public enum Status{
        ONLINE,
        NOT_ONLINE
    }

    /**
     * Sets defaults only; id, the counters, about and tagline stay unset until init runs.
     */
    public UserCG(EngineController eng){
        this.game = eng;
        avType = AvatarType.GENERIC;
        avatar = new Avatar(game);
        this.friends = new ArrayList<UserCG>();
        this.blocked = new ArrayList<UserCG>();
        this.isFriend = false;
        this.isBlocked = false;
        this.hasImage = false;
        statsInitiated = false;
        this.isRecent = false;
        this.shouldAddBorder = false;
        this.setStatus(Status.NOT_ONLINE);
        this.currentlyCheckingForAvatarInfo = false;
        this.currentAvatarUpdateTime = 0;
        this.favorites = new ArrayList<RoomGroupCG>();
    }

    /**
     * Binds the Avatar back to this user and resets the id and the profile counters; levelGeneral
     * starts at 1, and about and tagline start as empty strings rather than null.
     */
    public void init(int id){
        this.avatar.init(this);
        this.id = id;
        this.levelGeneral = 1;
        this.friendCount = 0;
        this.likeCount = 0;
        this.karmaCount = 0;
        this.about = "";
        this.tagline = "";
        this.hasImage = false;
    }

    /**
     * Marks the user as having an image and takes avatarPath from the image's own name, so it can
     * differ from the path that was passed to updateAvatarInfo.
     */
    public void setImage(AvatarImage ai){
        this.hasImage = true;
        this.avatarPath = ai.getImageName();
        this.avatar.setImage(ai);
    }

    /**
     * Goes through here rather than assigning username directly, so the cached display name stays
     * in step.
     */
    public void setUsername(String un){
        this.username = un;
        setTrimmedUsername();
    }

    public void setId(int id){this.id = id;}

    public void setTagline(String tag){this.tagline = tag;}

    public void setIsFriend(boolean isFriend){
        this.isFriend = isFriend;
    }

    public void setIsBlocked(boolean isBlocked){
        this.isBlocked = isBlocked;
    }

    public void updateStats(ISFSObject resObj, boolean syncRight){

    }

    /**
     * True while a getAvatarInfo request is outstanding; only updateAvatarInfo(ISFSObject) clears
     * it, and the other overloads leave it set.
     */
    boolean currentlyCheckingForAvatarInfo;
    /**
     * Stamp of the last accepted avatar update; it starts at 0, so the first update with any
     * non-negative stamp is accepted.
     */
    long currentAvatarUpdateTime;

    /**
     * Asks the network manager for avatar info when the username or avatar path is null or empty,
     * at most once until the in-flight flag is cleared.
     */
    public void checkHasAvatarInfo(){
        if(!this.currentlyCheckingForAvatarInfo){
            // Null and empty are tested in separate branches so that length() is never called on
            // null.
            if(this.username == null || this.avatarPath == null){
                this.currentlyCheckingForAvatarInfo = true;
                this.game.netManager.getAvatarInfo(this, false);
            } else if(this.username.length() < 1 || this.avatarPath.length() < 1){
                this.currentlyCheckingForAvatarInfo = true;
                this.game.netManager.getAvatarInfo(this, false);
            }
        }
    }
    
    /**
     * Stamps the update with getNowTime, which runs ahead of the system clock, so it wins over any
     * earlier stamp at or below that value. The order matters: establishImageType must set avType
     * before getAvatarImage uses it, and setImage runs last. A missing tag keeps the old tagline.
     */
    public void updateAvatarInfo(ISFSObject resObj){
        long rightNow = getNowTime();
        if(currentAvatarUpdateTime <= rightNow){
            currentAvatarUpdateTime = rightNow;
            currentlyCheckingForAvatarInfo = false;
            this.username = resObj.getUtfString("un");
            this.avatarPath = resObj.getUtfString("avatar_path");
            this.establishImageType(avatarPath);
            this.setTrimmedUsername();

            String tag = resObj.getUtfString("tag");
            if(tag != null){
                this.tagline = tag;
            }

            this.authType = resObj.getUtfString("auth_type");

            SmartLog.log("Initializer updateAvatarInfo(resObj) authType:" + this.authType);

            this.avatarImage = game.initializer.getAvatarImage(this.avatarPath, this.avType);
            this.setImage(avatarImage);
        }
    }

    /**
     * Returns System.currentTimeMillis() plus a fixed 172800000 ms, so each stamp it makes is
     * larger than the current clock reading; an update stamped with it is displaced only by a
     * later getNowTime stamp or by a caller-supplied stamp at least as large.
     */
    private static long getNowTime(){
        long rightNow = System.currentTimeMillis() + 172800000;
        return rightNow;
    }

    /**
     * Keeps the current authType and forwards to the three-argument overload, so the same
     * timestamp rule applies; WallPost calls this with a response's cr_t as the stamp.
     */
    public void updateAvatarInfo(String avatarPath, long currentAvatarUpdateTime) {
        this.updateAvatarInfo(avatarPath, this.authType, currentAvatarUpdateTime); //just pass the same authType.
    }

    /**
     * Maps the path prefix to an avatar type and a border: fb gives FACEBOOK, and generic and npc
     * give GENERIC, all three with a border, while up gives UPLOAD without one. A path matching no
     * prefix leaves avType and the border flag as they were. The path must not be null, since
     * startsWith is called on it.
     */
    private void establishImageType(String avatarPathStr){
        this.avatarPath = avatarPathStr;
        if(avatarPath.startsWith("fb")){
            this.avType = AvatarType.FACEBOOK;
            this.setShouldAddBorder(true);
        } else if(avatarPath.startsWith("generic")){
            this.avType = AvatarType.GENERIC;
            this.setShouldAddBorder(true);
        } else if(avatarPath.startsWith("npc")){
            this.avType = AvatarType.GENERIC;
            this.setShouldAddBorder(true);
        } else if(avatarPath.startsWith("up")){
            this.avType = AvatarType.UPLOAD;
            this.setShouldAddBorder(false);
        }
    }
    
    /**
     * Writes only when the given stamp is at least the stored one; for example, after a getNowTime
     * stamp, a call with a plain creation time below it changes nothing. Unlike the ISFSObject
     * overload, it leaves username untouched and does not clear the in-flight flag.
     */
    public void updateAvatarInfo(String avPath, String at, long currentAvatarUpdateTime){
        if(this.currentAvatarUpdateTime <= currentAvatarUpdateTime){
            this.currentAvatarUpdateTime = currentAvatarUpdateTime;
            this.avatarPath = avPath;
            this.establishImageType(avatarPath);
            this.authType = at;
            this.avatarImage = game.initializer.getAvatarImage(this.avatarPath, this.avType);
            this.setImage(this.avatarImage);
            this.setTrimmedUsername();
        }
    }

    /**
     * friend_count is read unconditionally, while likes_count and about overwrite the old values
     * only when present; karmaCount is not touched here.
     */
    public void updateProfileInfo(ISFSObject resObj){
        this.friendCount = resObj.getInt("friend_count");
        if(resObj.containsKey("likes_count")){
            this.likeCount = resObj.getInt("likes_count");
        }
        if(resObj.containsKey("about")){
            this.about = resObj.getUtfString("about");
        }
    }

    /**
     * Merges rather than replaces. contains relies on equals, which UserCG does not override, so
     * duplicates are caught only when the same object is passed again.
     */
    public void updateFacebookFriendsWithApp(List<UserCG> list){
        for(UserCG u: list){
            if(!this.friends.contains(u)){
                this.friends.add(u);
            }
        }
    }

    /**
     * Reads username_i, user_id_i, avatar_path_i and auth_type_i for i from 0 until the first
     * missing username, capped at 1000 entries. Each entry updates the shared user record, marks
     * it as a friend, appends it to friends if that object is not already there, and is also
     * handed to submitFacebookFriendWithApp. Existing friends are kept.
     */
    public void updateFacebookFriendsWithApp(ISFSObject resObj){
        boolean getNext = true;
        for(int i = 0; i < 1000; i++){
            String userName = resObj.getUtfString("username_" + i);
            // A null username ends the walk; the break below runs once this flag is cleared, so no
            // keys past the gap are read.
            if(userName == null){
                getNext = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + userName);

                int userId = resObj.getInt("user_id_" + i);
                String ps_path = resObj.getUtfString("avatar_path_" + i);
                String ps_auth_type = resObj.getUtfString("auth_type_" + i);

                UserCG friendUserCG = game.initializer.getUser(userId);
                friendUserCG.setUsername(userName);
                // The getNowTime stamp lets this friend data override avatar info that was stamped
                // earlier with real-clock times.
                friendUserCG.updateAvatarInfo(ps_path, ps_auth_type, getNowTime());
                friendUserCG.setIsFriend(true);
                if(!this.friends.contains(friendUserCG)){
                    this.friends.add(friendUserCG);
                }
                this.game.initializer.submitFacebookFriendWithApp(friendUserCG);
            }
            if(getNext == false){
                break;
            }
        }
    }

    /**
     * Clears favorites first, then reads rg_n_i and rg_id_i until the first index with no rg_n_
     * key, up to 1000 entries. Each room group is looked up by name, not by rgId, and flagged as a
     * favorite; favorite flags on groups dropped from the list are not reset here.
     */
    public void updateFavoriteRoomGroups(ISFSObject resObj){
        this.favorites.clear();
        boolean getNext = true;
        for(int i = 0; i < 1000; i++){
            if(!resObj.containsKey("rg_n_" + i)){
                getNext = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + this.username);

                int rgId = resObj.getInt("rg_id_" + i);
                String rgName = resObj.getUtfString("rg_n_" + i);

                RoomGroupCG rgCG = this.game.roomManager.getRoomGroup(rgName);
                rgCG.setFavorite(true);
                if(!this.favorites.contains(rgCG)){
                    this.favorites.add(rgCG);
                }
            }
            if(getNext == false){
                break;
            }
        }
    }

    /**
     * Same walk as the Facebook variant, but it takes the id from friend_id_i and does not submit
     * to the initializer; the friends list is appended to, not cleared.
     */
    public void updateFriends(ISFSObject resObj) {
        boolean getNext = true;
        for(int i = 0; i < 1000; i++){
            String userName = resObj.getUtfString("username_" + i);
            if(userName == null){
                getNext = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + userName);

                int userId = resObj.getInt("friend_id_" + i);
                String ps_path = resObj.getUtfString("avatar_path_" + i);
                String ps_auth_type = resObj.getUtfString("auth_type_" + i);

                UserCG friendUserCG = game.initializer.getUser(userId);
                friendUserCG.setUsername(userName);
                friendUserCG.updateAvatarInfo(ps_path, ps_auth_type, getNowTime());
                friendUserCG.setIsFriend(true);
                if(!this.friends.contains(friendUserCG)){
                    this.friends.add(friendUserCG);
                }
            }
            if(getNext == false){
                break;
            }
        }
    }

    /**
     * Same walk again, keyed on blocked_id_i; it marks each user as blocked and adds it to
     * blocked, leaving isFriend on those users as it was.
     */
    public void updateBlocked(ISFSObject resObj) {
        boolean getNext = true;
        for(int i = 0; i < 1000; i++){
            String userName = resObj.getUtfString("username_" + i);
            if(userName == null){
                getNext = false;
            } else {
                Gdx.app.log("GUM", "Friend found: " + userName);

                int blockedId = resObj.getInt("blocked_id_" + i);
                String ps_path = resObj.getUtfString("avatar_path_" + i);
                String ps_auth_type = resObj.getUtfString("auth_type_" + i);

                UserCG friendUserCG = game.initializer.getUser(blockedId);
                friendUserCG.setUsername(userName);
                friendUserCG.updateAvatarInfo(ps_path, ps_auth_type, getNowTime());
                friendUserCG.setIsBlocked(true);
                if(!this.blocked.contains(friendUserCG)){
                    this.blocked.add(friendUserCG);
                }
            }
            if(getNext == false){
                break;
            }
        }
    }

    public int getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(int friendCount) {
        this.friendCount = friendCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public User getUserSFS() {
        return userSFS;
    }

    public void setUserSFS(User userSFS) {
        this.userSFS = userSFS;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Names longer than 24 characters are cut to their first 23; for example, a 30-character name
     * yields 23 characters, while a 24-character name is kept whole. A null username yields an
     * empty string.
     */
    public void setTrimmedUsername(){
        this.trimmedUsername = "";
        if(this.username != null) {
            if(this.username.length() > 24){
                this.trimmedUsername = this.username.substring(0, 23);
            } else {
                this.trimmedUsername = this.username;
            }
        }
    }

    /**
     * Falls back to an empty string when the trimmed name was never computed, as before the first
     * setUsername.
     */
    public String getTrimmedUsername(){
        if(this.trimmedUsername != null){
            return this.trimmedUsername;
        } else {
            return "";
        }
    }

    public List<UserCG> getBlocked() {
        return blocked;
    }

    /**
     * Replaces the list reference itself, so later updateBlocked calls add to the caller's list.
     */
    public void setBlocked(List<UserCG> blocked) {
        this.blocked = blocked;
    }

    public int getKarmaCount() {
        return karmaCount;
    }

    public void setShouldAddBorder(boolean shouldAddBorder){
        this.shouldAddBorder = shouldAddBorder;
    }

    public boolean getShouldAddBorder(){
        return this.shouldAddBorder;
    }
}
