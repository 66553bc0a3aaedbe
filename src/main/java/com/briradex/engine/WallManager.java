/*
 * Keeps a cache of walls keyed by id and turns SmartFox server replies into WallThread and
 * WallPost objects that are handed on to the game layer. The paging methods move an item offset by
 * the net manager's page size and ask the server for that page. The reply comes back through
 * onTopThreadsRequestReceived or onFavThreadsRequestReceived, which parse the indexed keys with
 * onDispatchedThreads and pass the list to the game. Walls are fetched or created through getWall,
 * and threads and posts are looked up on their wall or thread by id, so a later reply updates the
 * objects it gets back there. The focus fields hold the room group, thread and post the UI is
 * aimed at, and the pending fields hold the colour and image path for a new thread.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.PostFeatureImage;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.ThreadFeatureImage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.Wall;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallManager {

    EngineController engine;
    /**
     * Filled only through getWall, which adds a Wall the first time its id is asked for; nothing
     * in this class removes entries.
     */
    Map<Integer, Wall> allWalls;
    List<Wall> walls;

    /**
     * Both offsets count items, not pages: with a page size of 10, two forward calls from 0 make
     * the offset 20.
     */
    int currentTopThreadsIndex;
    int currentFavThreadsIndex;
    RoomGroupCG focusRoomGroup;
    WallThread focusWallThread;
    WallPost focusWallPost;

    Color pendingNewThreadColor;
    String pendingNewThreadImagePath;

    /**
     * Holds 1 after the last forward page and -1 after the last backward page; starts at 1 and is
     * read back through the getters at the end.
     */
    float wallThreadPageDirection;
    float favThreadPageDirection;

    public WallManager(EngineController engine){
        this.engine = engine;
        allWalls = new HashMap<Integer, Wall>();
        walls = new ArrayList<Wall>();
        currentTopThreadsIndex = 0;
        currentFavThreadsIndex = 0;
        wallThreadPageDirection = 1;
        favThreadPageDirection = 1;
    }

    public void init(){

    }

    /**
     * There is no upper bound here, so the offset can move past the last thread, and the request
     * uses whatever room group is in focus at call time.
     */
    public void pageForwardThreads(){
        wallThreadPageDirection = 1;
        currentTopThreadsIndex += engine.netManager.getWallPageSize();
        engine.netManager.getTopThreads(getFocusRoomGroup(), currentTopThreadsIndex);
    }

    public void pagePreviousThreads(){
        wallThreadPageDirection = -1;
        currentTopThreadsIndex -= engine.netManager.getWallPageSize();
        // The clamp keeps the offset from going negative: with a page size of 10 and an offset of
        // 5, the result is -5 and becomes 0, so the first page is asked for again while the
        // direction stays -1.
        if(currentTopThreadsIndex < 0){
            currentTopThreadsIndex = 0;
        }
        engine.netManager.getTopThreads(getFocusRoomGroup(), currentTopThreadsIndex);
    }

    public void pageForwardFavThreads(){
        favThreadPageDirection = 1;
        currentFavThreadsIndex += engine.netManager.getWallPageSize();
        // Favourite threads are requested by offset alone, with no room group.
        engine.netManager.getFavThreads(currentFavThreadsIndex);
    }

    public void pagePreviousFavThreads(){
        favThreadPageDirection = -1;
        currentFavThreadsIndex -= engine.netManager.getWallPageSize();
        if(currentFavThreadsIndex < 0){
            currentFavThreadsIndex = 0;
        }
        engine.netManager.getFavThreads(currentFavThreadsIndex);
    }

    /**
     * Resets both offsets so the next page requests start from the first item; it sends no request
     * itself.
     */
    public void onWallOpened(){
        currentTopThreadsIndex = 0;
        currentFavThreadsIndex = 0;
        engine.game.resizeCardTable();
        onWallSwitched();
    }

    public void onWallSwitched(){
        engine.game.clearWallCardTable();
    }

    public RoomGroupCG getFocusRoomGroup() {
        return focusRoomGroup;
    }

    public void setFocusRoomGroup(RoomGroupCG focusRoomGroup) {
        this.focusRoomGroup = focusRoomGroup;
    }

    public Color getPendingNewThreadColor() {
        return pendingNewThreadColor;
    }

    public void setPendingNewThreadColor(Color pendingNewThreadColor) {
        this.pendingNewThreadColor = pendingNewThreadColor;
    }

    public String getPendingNewThreadImagePath() {
        return pendingNewThreadImagePath;
    }

    public void setPendingNewThreadImagePath(String pendingNewThreadImagePath) {
        this.pendingNewThreadImagePath = pendingNewThreadImagePath;
    }

    public void onTopThreadsRequestReceived(ISFSObject params){
        SmartLog.log("WallManager onTopThreadsRequestReceived(): ", SmartLog.LogFocus.PM);

        List<WallThread> dispatchedWallThreads = onDispatchedThreads(params);
        engine.game.onNewWallThreads(dispatchedWallThreads);
    }

    public void onFavThreadsRequestReceived(ISFSObject params){
        SmartLog.log("WallManager onFavThreadsRequestReceived(): ", SmartLog.LogFocus.PM);

        List<WallThread> dispatchedFavThreads = onDispatchedThreads(params);
        engine.game.onFavWallThreads(dispatchedFavThreads);
    }

    /**
     * A top-level wall_id is used for every thread unless a per-index wall_id_ key overrides it,
     * and an override carries forward to later indices. Example: wall_id 3 and wall_id_1 7 give
     * wall 3 for index 0 and wall 7 for indices 1 and 2. With no wall key at all, getWall creates
     * and caches a Wall with id -1.
     */
    public List<WallThread> onDispatchedThreads(ISFSObject params){
        int wall_id = -1;
        if(params.containsKey("wall_id")){
            wall_id = params.getInt("wall_id");
        }

        List<WallThread> threads = new ArrayList<WallThread>();
        boolean doesKeyContinue = true;
        int index = 0;

        // threads arrive as indexed keys; stop at the first missing index
        while(doesKeyContinue && index < 1500){

            // Reset on each pass so a gap ends the list: keys for indices 0, 1 and 3 yield only
            // threads 0 and 1. The 1500 cap limits a reply to indices 0 through 1499.
            doesKeyContinue = false;

            if(params.containsKey("thread_id_" + index)){
                doesKeyContinue = true;
            }

            if(doesKeyContinue) {

                if(params.containsKey("wall_id_" + index)){
                    wall_id = params.getInt("wall_id_" + index);
                }

                Wall wall = getWall(wall_id);

                // Only the thread_id_ key is checked for presence; every other per-index field is
                // read without a check.
                String thread_name = params.getUtfString("name_" + index);
                int thread_id = params.getInt("thread_id_" + index);
                int l_c = params.getInt("l_c_" + index);
                int p_c = params.getInt("p_c_" + index);
                long creation_time = params.getLong("cr_t_" + index);
                boolean is_fav = params.getBool("fav_" + index);
                SmartLog.log("Wall dispatched thread isFav: " + is_fav);
                String image_path = params.getUtfString("im_pa_" + index);
                String color_hex = params.getUtfString("col_" + index);
                String avatar_c = params.getUtfString("av_cr_" + index);
                String user_c = params.getUtfString("un_cr_" + index);
                int uid_c = params.getInt("uid_c_" + index);

                SmartLog.log("Wall dispatched thread un: " + user_c);
                SmartLog.log("Wall dispatched thread avatar_creator: " + avatar_c);
                SmartLog.log("Wall dispatched thread uid_creator: " + uid_c);
                SmartLog.log("Wall dispatched thread image_path: " + image_path);
                // The creator's user object is looked up by id and updated with the name, the
                // avatar value and this thread's cr_t time.
                UserCG user = engine.initializer.getUser(uid_c);
                user.setUsername(user_c);
                user.updateAvatarInfo(avatar_c, creation_time);

                // The thread object comes from the wall by id, and its fields are then overwritten
                // from this reply.
                WallThread thread = wall.getWallThread(thread_id);

                SmartLog.log("Wall dispatched thread color: " + color_hex);
                thread.setName(thread_name);
                thread.setColorHex(color_hex);
                thread.setCreator(user);
                thread.setLikeCount(l_c);
                thread.setPostCount(p_c);
                thread.setFavorite(is_fav);

                // An image is made and its load started only when the path is non-empty and the
                // thread has no image yet, so a new path on a thread that already has one is not
                // loaded.
                if(image_path.length() > 0){
                    if(thread.getThreadFeatureImage() == null){
                        ThreadFeatureImage imageTF = new ThreadFeatureImage(engine);
                        imageTF.setImageName(image_path);
                        engine.assetCacher.loadThreadFeatureImage(image_path, imageTF);
                        thread.setThreadFeatureImage(imageTF);
                    }
                }

                // The list keeps the order of the key indices.
                threads.add(thread);

            }

            index++;
        }

        return threads;
    }

    public void onTopPostsRequestReceived(ISFSObject params){
        SmartLog.log("WallManager onTopPostsRequestReceived(): ", SmartLog.LogFocus.PM);

        List<WallPost> dispatchedPosts = onDispatchedPosts(params);
        engine.game.onNewThreadPosts(dispatchedPosts);
    }

    public void onLikedPostsRequestReceived(ISFSObject params){
        SmartLog.log("WallManager onLikedPostsRequestReceived(): ", SmartLog.LogFocus.PM);

        List<WallPost> dispatchedPosts = onDispatchedPosts(params);
        engine.game.onFavThreadPosts(dispatchedPosts);
    }

    /**
     * Works like onDispatchedThreads with one more level: both wall_id and thread_id take
     * top-level defaults of -1, per-index wall_id_ and thread_id_ keys override them and carry
     * forward, and the post is looked up on the thread found for each index.
     */
    public List<WallPost> onDispatchedPosts(ISFSObject params){
        int wall_id = -1;
        if(params.containsKey("wall_id")){
            wall_id = params.getInt("wall_id");
        }
        int thread_id = -1;
        if(params.containsKey("thread_id")){
            thread_id = params.getInt("thread_id");
        }

        List<WallPost> posts = new ArrayList<WallPost>();
        boolean doesKeyContinue = true;
        int index = 0;

        // posts arrive as indexed keys; stop at the first missing index
        while(doesKeyContinue && index < 1500){

            doesKeyContinue = false;

            if(params.containsKey("post_id_" + index)){
                doesKeyContinue = true;
            }

            // As with threads, only post_id_ is checked for presence; the content, counts, flags,
            // image path and creator fields are read without checks.
            if(doesKeyContinue) {

                if(params.containsKey("wall_id_" + index)){
                    wall_id = params.getInt("wall_id_" + index);
                }

                Wall wall = getWall(wall_id);

                if(params.containsKey("thread_id_" + index)){
                    thread_id = params.getInt("thread_id_" + index);
                }

                WallThread thread = wall.getWallThread(thread_id);

                String content = params.getUtfString("content_" + index);
                int post_id = params.getInt("post_id_" + index);
                int l_c = params.getInt("l_c_" + index);
                int r_c = params.getInt("rc_" + index);
                long creation_time = params.getLong("cr_t_" + index);
                boolean is_fav = params.getBool("fav_" + index);
                String image_path = params.getUtfString("im_pa_" + index);
                String avatar_c = params.getUtfString("av_cr_" + index);
                String user_c = params.getUtfString("un_cr_" + index);
                int uid_c = params.getInt("uid_c_" + index);

                // The creator is updated the same way as for threads, using this post's cr_t time
                // for the avatar info.
                UserCG user = engine.initializer.getUser(uid_c);
                user.setUsername(user_c);
                user.updateAvatarInfo(avatar_c, creation_time);

                WallPost post = thread.getWallPost(post_id);
                post.setContent(content);
                post.setCreator(user);
                post.setResponseCount(r_c);
                post.setLikeCount(l_c);
                post.setFavorite(is_fav);
                // Same image rule as for threads: only when the path is non-empty and the post has
                // no image yet.
                if(image_path.length() > 0){
                    if(post.getImage() == null){
                        PostFeatureImage imageTF = new PostFeatureImage(engine);
                        imageTF.setImageName(image_path);
                        engine.assetCacher.loadPostFeatureImage(image_path, imageTF);
                        post.setImage(imageTF);
                    }
                }

                posts.add(post);

            }

            index++;
        }

        return posts;
    }

    public void onResponsesRequestReceived(ISFSObject params){
        SmartLog.log("WallManager onResponsesRequestReceived(): ", SmartLog.LogFocus.PM);

        // Unlike the list handlers, this one reads wall_id without checking for it first, and
        // leaves parsing of the responses to the Wall.
        int wall_id = params.getInt("wall_id");

        Wall wall = getWall(wall_id);

        List<WallResponse> newResponses = wall.onDispatchedResponses(params);

        engine.game.onNewPostResponses(newResponses);
    }

    /**
     * Returns the same instance for the same id on every call: the first call for an id creates a
     * Wall, sets its id and caches it, so even id -1 from a reply with no wall key gets one shared
     * Wall.
     */
    public Wall getWall(int wallID){
        Wall wall;
        if(allWalls.containsKey(wallID)){
            wall = allWalls.get(wallID);
        } else {
            wall = new Wall(engine);
            wall.setId(wallID);
            allWalls.put(wallID, wall);
        }
        return wall;
    }

    /**
     * Reads the new thread and wall ids from the success reply and passes them to the asset
     * uploader.
     */
    public void onSubmitThreadSuccess(ISFSObject params){
        int thread_id = params.getInt("th_id_nu");
        int wall_id = params.getInt("w_id");
        engine.assetUploader.checkThreadFeaturePickUpload(thread_id, wall_id);
    }

    /**
     * Same as onSubmitThreadSuccess with the new post id added, passed as post, thread and wall
     * ids in that order.
     */
    public void onSubmitPostSuccess(ISFSObject params){
        int thread_id = params.getInt("th_id_nu");
        int wall_id = params.getInt("w_id");
        int post_id = params.getInt("po_id");
        engine.assetUploader.checkPostFeaturePickUpload(post_id, thread_id, wall_id);
    }

    /**
     * Only switches the game to the thread view; the focus thread is set apart from this, through
     * setFocusWallThread.
     */
    public void onThreadClicked() {
        engine.game.viewThread();
    }

    public WallThread getFocusWallThread() {
        return focusWallThread;
    }

    public void setFocusWallThread(WallThread focusWallThread) {
        this.focusWallThread = focusWallThread;
    }

    public void setFocusWallPost(WallPost focusWallPost) {
        this.focusWallPost = focusWallPost;
    }

    public WallPost getFocusWallPost() {
        return focusWallPost;
    }

    /**
     * The offset is in items: after one forward page with a page size of 10, this returns 10.
     */
    public int getThreadIndex(){
        return currentTopThreadsIndex;
    }

    public int getFavThreadIndex(){
        return currentFavThreadsIndex;
    }

    public float getLastWallThreadPageDirection(){
        return wallThreadPageDirection;
    }

    public float getLastFavThreadPageDirection(){
        return favThreadPageDirection;
    }
}
