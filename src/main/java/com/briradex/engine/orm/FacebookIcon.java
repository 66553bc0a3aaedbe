/*
 * A Cacheable that also keeps its image name; loading, filtering and the fade-in all come from
 * Cacheable unchanged.
 */
package com.briradex.engine.orm;

import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;

/**
 * A Facebook profile picture, loaded by the AssetCacher and cached by name in the Initializer.
 */
public class FacebookIcon extends Cacheable {

    String imageName;

    public FacebookIcon(EngineController engine) {
        super(engine);
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
