package com.briradex.engine.admin;

import com.badlogic.gdx.graphics.Color;
import com.briradex.engine.orm.WallThread;

/**
 * Wraps a WallThread for admin screens with a selection flag, per-category flag counters and a
 * colour read from the thread's hex value on first request.
 */
public class WallThreadAdmin {

    public WallThread wallThread;
    boolean isSelected;

    public int flags_pic;
    public int flags_expl;
    public int flags_rude;
    public int flags_all;

    public int unique_flags;

    public WallThreadAdmin(WallThread wallThread) {
        this.wallThread = wallThread;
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

    /**
     * Parses the thread's hex string with libGDX Color.valueOf on the first call and caches the
     * result. Later calls return the same Color object, even if the thread's hex value changes
     * afterwards.
     */
    public Color getColor() {

        if (color != null) {
            return color;
        } else {
            color = Color.valueOf(wallThread.getColorHex());
            return color;
        }

    }
}
