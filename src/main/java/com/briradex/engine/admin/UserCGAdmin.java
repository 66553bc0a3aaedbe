/*
 * Wraps a UserCG for admin screens with a selection flag and per-category flag counters, which
 * initAdmin zeroes at construction. Selecting the user also makes its avatar wobble.
 */
package com.briradex.engine.admin;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.UserTrackerWrapper;

public class UserCGAdmin {

    public UserCG user;
    public UserTrackerWrapper userTracker;

    boolean isSelected;

    public int flags_pic;
    public int flags_expl;
    public int flags_rude;
    public int flags_all;

    public int unique_flags;

    public UserCGAdmin(UserCG user) {
        this.user = user;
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

    /**
     * Only a change to selected triggers the avatar wobble. Deselecting just clears the flag.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;

        if (this.isSelected) {
            user.avatar.doWobble();
        }
    }
}
