/*
 * Lists the network actions the engine can request and binds each one, at declaration, to a
 * command string that getCmd hands back unchanged. The mapping runs only one way: nothing here
 * turns a command string back into its constant.
 */
package com.briradex.engine.network;

public enum NetIntent {
	/**
	 * Most command strings have a leading dollar sign and some do not, as GETTING_ROOM_GROUPS and
	 * SUBMITTING_CHAT show. The sign is part of the stored value, so any text built from getCmd
	 * keeps it exactly as written.
	 */
	CREATING_ACCOUNT("$SignUp.Submit"),
	CLARIFYING_ID_FB("$SignUp.facebookIdClarify"),
	CHECKING_USERNAME_AVAILABILITY("$SignUp.checkUsernameOpen"),
	CHECKING_FACEBOOK_ID_REGISTERRED("$SignUp.checkFacebookIDReg"),
	LOGGING_IN_EXISTING("$General.loggingInExisting"),
	LOGGING_IN("$General.loggingIn"),
	LOGGING_OUT("$General.loggingOut"),
	JOINING_ROOM("$Rooms.joinRoom"),
	LEAVING_ROOM("$Rooms.leaveRoom"),
	GETTING_ROOM_GROUPS("Rooms.getSets"),
	GETTING_ROOM_GROUP_UCOUNTS("Room.getUCounts"),
	SUBMITTING_CHAT("Chat.submittingChat"),
	GETTING_ROOM_PERS_MESSAGES("Chat.getPers"),
	SENDING_PRIVATE_MESSAGE("Messaging.sendMes"),
	GETTING_PRIVATE_MESSAGE_THREAD("Messaging.getThread"),
	GETTING_PRIVATE_MESSAGES_OVERVIEW("Messaging.getOverview"),
	SETTING_CORRESPONDENCE_VIEWED("Messaging.setThreadViewed"),
	DELETING_CORRESPONDENCE_HISTORY("$Messaging.deleteCor"),
	NEW_MESSAGE_ALERT("Messaging.newMsgAlrt"),
	/**
	 * WAITING, UPDATING_STATS, GETTING_STATS and GETTING_WALL_OVERVIEW
	 * share the same empty command, so getCmd cannot tell them apart. Compare constants, not
	 * strings, for these.
	 */
	WAITING(""),
	UPDATING_STATS(""),
	GETTING_STATS(""),
	GETTING_AVATAR_INFO("$Users.getAvatarInfo"),
	GETTING_ABOUT("$Users.getAbout"),
	SETTING_ABOUT("$Users.setAbout"),
	ADDING_FRIEND("$Social.addFriend"),
	REMOVING_FRIEND("$Social.removeFriend"),
	GETTING_FRIENDS("$Social.getFriends"),
	BLOCKING_USER("$Social.blockUser"),
	UNBLOCKING_USER("$Social.unblockUser"),
	GETTING_BLOCKED("$Social.getBlocked"),
	UPDATE_USER_LIKING("$Social.updateLiking"),
	REPORTING_USER("$Mod.report"),
	LOGGING_INFO("$Account.logInfo"),
	SETTING_TAGLINE("$Self.setTagline"),
	UPDATE_FAVORITE_ROOM_GROUPS("$Self.updateRoomGroups"),
	GETTING_FAVORITE_ROOM_GROUPS("$Self.getFavRoomGroups"),
	PINGING_HELLO("$General.pingHello"),
	SETTING_AVATAR_IMAGE("$Self.setAvatarImage"),
	/**
	 * Unlike its neighbours, this command is one upper-case token with no dot-separated group, so
	 * splitting it on the dot yields a single part.
	 */
	UPDATING_AUTH_FACEBOOK("UPDATE_AUTH_FACEBOOK"),
	SEARCHING_USERS("$Users.search"),
	GETTING_FACEBOOK_USERS("$Users.getFacebookUsers"),
	GETTING_SNS_INFO("$Messaging.getSNSInfo"),
	GETTING_WALL_OVERVIEW(""),
	CHECKING_REVIEWER_MODE("$General.checkingReviewerMode"),
	GETTING_RANDOM_USERS("$Users.getRandom"),
	GETTING_PROFILE_INFO("$Users.getProfileInfo"),
	UPDATE_USER_PREFERENCE("$General.updateUserPref"),
	TOAST_RESPONSE("$General.toastResponse"),
	CHECKING_UPLOAD_RIGHTS("$General.checkUploadRights"),
	SUBMITTING_WALL_THREAD("$Wall.submitThread"),
	GETTING_TOP_WALL_THREADS("$Wall.getTopThreads"),
	UPDATING_FAVORITE_THREADS("$Wall.updateFavThread"),
	GETTING_TOP_THREAD_POSTS("$Wall.getTopPosts"),
	SUBMITTING_WALL_POST("$Wall.submitPost"),
	SUBMITTING_WALL_RESPONSE("$Wall.submitResponse"),
	GETTING_POST_REPLIES("$Wall.getResponses"),
	UPDATING_LIKED_POSTS("$Wall.updateLikedPost"),
	GETTING_FAV_WALL_THREADS("$Wall.getFavThreads"),
	GETTING_LIKED_POSTS("$Wall.getLikedPosts"),
	REPORTING_THREAD("$Mod.reportThread"),
	REPORTING_POST("$Mod.reportPost"),
	REPORTING_RESPONSE("$Mod.reportResponse");
	
	/**
	 * Final and assigned only in the constructor, so each constant's command is fixed once the
	 * enum is initialised, though the same string can belong to several constants.
	 */
	private final String cmd;
	private NetIntent(String cmd)
	{
		this.cmd = cmd;
	}
	
	/**
	 * Returns the stored string as given, with no trimming or prefix handling.
	 */
	public String getCmd()
	{
		return cmd;
	}
}
