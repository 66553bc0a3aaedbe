/*
 * Holds one wall and a cache of its threads keyed by id, and serves as the entry point for
 * response batches: the thread_id key picks the thread, which passes the object down to the post
 * named by post_id.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wall {

    String name;
    int id;
    UserCG creator;

    EngineController engine;

    Map<Integer, WallThread> allThreads;
    List<WallThread> threads;

    public Wall(EngineController eng) {
        this.engine = eng;

        this.allThreads = new HashMap<Integer, WallThread>();
        this.threads = new ArrayList<WallThread>();
    }

    public void setId(int id){
        this.id = id;
    }
    public int getId(){return this.id;}

    /**
     * Returns the cached thread, or creates, links and caches a new one, so each id maps to a
     * single WallThread object and the result is never null.
     */
    public WallThread getWallThread(int threadId) {
        WallThread wallThread = null;
        if(allThreads.containsKey(threadId)) {
            wallThread = allThreads.get(threadId);
        } else {
            wallThread = new WallThread(this.engine);
            wallThread.setId(threadId);
            wallThread.setWall(this);
            allThreads.put(threadId, wallThread);
        }

        return wallThread;
    }

    /**
     * The returned list is whatever the post parsed, so a batch with no responses gives an empty
     * list.
     */
    public List<WallResponse> onDispatchedResponses(ISFSObject resObj) {
        int thread_id = resObj.getInt("thread_id");
        WallThread wt = this.getWallThread(thread_id);
        return wt.onDispatchedResponses(resObj);
    }
}
