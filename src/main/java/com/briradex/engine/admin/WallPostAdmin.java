/*
 * Wraps a WallPost for admin screens with a selection flag and per-category flag counters.
 * initAdmin resets the flag and the four category counts, and it runs once from the constructor.
 */
package com.briradex.engine.admin;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.WallPost;

public class WallPostAdmin {

    public WallPost wallPost;
    boolean isSelected;

    public int flags_pic;
    public int flags_expl;
    public int flags_rude;
    public int flags_all;

    public int unique_flags;

    public WallPostAdmin(WallPost wallPost) {
        this.wallPost = wallPost;
        initAdmin();
    }

    public void initAdmin() {
        this.isSelected = false;
        this.flags_pic  = 0;
        this.flags_expl = 0;
        this.flags_rude = 0;
        this.flags_all  = 0;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    Color color;


}
