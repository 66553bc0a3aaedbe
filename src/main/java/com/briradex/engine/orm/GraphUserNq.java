/*
 * Plain holder of a friend's name and id, with a public selection flag.
 */
package com.briradex.engine.orm;

/**
 * A Facebook friend from the Graph friends list; isSelected marks them for an invite.
 */
public class GraphUserNq {

    public String name;
    public String facebookId;
    public boolean isSelected;

    public String getName() {
        return name;
    }
}
