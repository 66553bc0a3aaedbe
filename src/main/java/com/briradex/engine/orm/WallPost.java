/*
 * Holds one post of a thread and caches its responses by id, so repeated loads reuse the same
 * WallResponse objects. onDispatchedResponses turns a server response object into a list of those
 * responses, updating each author's shared user record, and then notifies the listener once one
 * has been set.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.elements.WallPostListener;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallPost {

    UserCG creator;
    String content;
    int id;
    int responseCount;
    int likeCount;
    boolean isFavorite;
    WallThread thread;
    PostFeatureImage image;
    private boolean hasListener;
    WallPostListener listener;
    EngineController engine;

    Map<Integer, WallResponse> allResponses;

    public WallPost(EngineController eng) {
        this.engine = eng;
        this.allResponses = new HashMap<Integer, WallResponse>();
    }

    /**
     * Returns the cached response for the id, or creates one, links it back to this post and
     * caches it; it never returns null.
     */
    public WallResponse getResponse(int responseId) {
        WallResponse wallResponse = null;
        if(allResponses.containsKey(responseId)){
            wallResponse = allResponses.get(responseId);
        } else {
            wallResponse = new WallResponse(this.engine);
            wallResponse.setId(responseId);
            wallResponse.setPost(this);
            allResponses.put(responseId,wallResponse);
        }

        return wallResponse;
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
     * Reads resp_id_i, content_i, cr_t_i, av_cr_i, un_cr_i and uid_c_i for i from 0, stopping at
     * the first index without resp_id_ or after 1500 entries. The returned list holds only this
     * batch, in index order, while allResponses keeps every response seen. cr_t is passed as the
     * avatar update stamp, so an author whose avatar carries a later stamp is not overwritten. The
     * listener is called even when the batch is empty.
     */
    public List<WallResponse> onDispatchedResponses(ISFSObject resObj){
        List<WallResponse> responses = new ArrayList<WallResponse>();
        int maxRange = 1500;
        for(int i = 0; i < maxRange; i++){
            if(resObj.containsKey("resp_id_" + i)) {

                String content = resObj.getUtfString("content_" + i);
                int resp_id = resObj.getInt("resp_id_" + i);
                long cr_t = resObj.getLong("cr_t_" + i);
                String ps_path = resObj.getUtfString("av_cr_" + i);
                String un = resObj.getUtfString("un_cr_" + i);

                int user_id_c = resObj.getInt("uid_c_" + i);
                UserCG u = this.engine.initializer.getUser(user_id_c);
                u.setUsername(un);
                u.updateAvatarInfo(ps_path, cr_t);

                WallResponse wr = this.getResponse(resp_id);
                wr.setContent(content);
                wr.setCreator(u);
                responses.add(wr);
            } else {
                break;
            }
        }
        if(hasListener == true){
            this.listener.onResponsesLoaded();
        }
        return responses;
    }

    public WallPostListener getListener(){
        return this.listener;
    }

    /**
     * Setting a listener also turns on the hasListener flag, which onDispatchedResponses checks
     * before calling it.
     */
    public void setListener(WallPostListener listener){
        this.listener = listener;
        this.hasListener = true;
    }

    /**
     * Returns the live cache map, not a copy, so changes to it affect later getResponse lookups.
     */
    public Map<Integer, WallResponse> getAllResponses(){
        return this.allResponses;
    }

    public PostFeatureImage getImage(){
        return this.image;
    }

    public void setImage(PostFeatureImage image){
        this.image = image;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

}
