/*
 * Holds one thread of a wall with its display data and a cache of its posts keyed by id. Response
 * batches reach here from Wall: onDispatchedResponses reads post_id, finds or creates that post,
 * and lets the post parse the batch.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallThread {

    UserCG creator;
    String name;
    int id;
    int likeCount;
    /**
     * Set from outside through setPostCount; it is not derived from the size of the post cache.
     */
    int postCount;
    boolean isFavorite;
    String colorHex;
    Wall wall;
    ThreadFeatureImage image;
    EngineController engine;

    /**
     * Cache behind getWallPost, keyed by post id.
     */
    Map<Integer, WallPost> allPosts;
    List<WallPost> posts;

    public WallThread(EngineController eng) {
        this.engine = eng;

        this.allPosts = new HashMap<Integer, WallPost>();
        this.posts = new ArrayList<WallPost>();
    }

    public void setId(int id){
        this.id = id;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Wall getWall() {
        return wall;
    }

    public void setWall(Wall wall) {
        this.wall = wall;
    }

    public void setColorHex(String colorHex){
        this.colorHex = colorHex;
    }

    public String getColorHex(){
        return this.colorHex;
    }

    public void setCreator(UserCG creator){
        this.creator = creator;
    }

    public UserCG getCreator() {
        return creator;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setFavorite(boolean isFavorite){
        this.isFavorite = isFavorite;
    }

    public boolean isFavorite(){return this.isFavorite;}

    public int getId(){return this.id;}

    public void setThreadFeatureImage(ThreadFeatureImage threadImage){
        this.image = threadImage;
    }

    public ThreadFeatureImage getThreadFeatureImage(){return this.image;}

    /**
     * Find-or-create lookup: an unknown id gets a new WallPost that is linked back to this thread
     * and cached, so later calls with that id return the same object. It never returns null.
     */
    public WallPost getWallPost(int postId) {
        WallPost wallPost = null;
        if(allPosts.containsKey(postId)) {
            wallPost = allPosts.get(postId);
        } else {
            wallPost = new WallPost(this.engine);
            wallPost.setId(postId);
            wallPost.setThread(this);
            allPosts.put(postId, wallPost);
        }

        return wallPost;
    }

    /**
     * Requires a post_id key in the object; the post then reads the numbered response keys from
     * that same object.
     */
    public List<WallResponse> onDispatchedResponses(ISFSObject resObj) {
        int post_id = resObj.getInt("post_id");
        WallPost wp = this.getWallPost(post_id);
        return wp.onDispatchedResponses(resObj);
    }

}
