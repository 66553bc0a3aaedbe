/*
 * Holds one response to a wall post: its author, text, id, favorite flag and links to its post and
 * thread. WallPost.getResponse creates these and sets the id and post, and
 * WallPost.onDispatchedResponses fills in the content and creator. The thread link is set only
 * through setThread.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;

public class WallResponse {

    UserCG creator;
    String content;
    int id;
    int responseCount;
    boolean isFavorite;
    WallThread thread;
    EngineController engine;
    WallPost post;

    public WallResponse(EngineController eng) {
        this.engine = eng;
    }

    public void setId(int id){
        this.id = id;
    }

    public WallThread getThread() {
        return thread;
    }

    public void setThread(WallThread thread) {
        this.thread = thread;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserCG getCreator() {
        return creator;
    }

    public void setCreator(UserCG creator) {
        this.creator = creator;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getId(){return this.id;}

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public int getResponseCount(){
        return this.responseCount;
    }

    /**
     * Called by WallPost.getResponse when the response is first created, so a cached response
     * always points back to the post that made it.
     */
    public void setPost(WallPost post){
        this.post = post;
    }

    public WallPost getPost(){
        return this.post;
    }
}
