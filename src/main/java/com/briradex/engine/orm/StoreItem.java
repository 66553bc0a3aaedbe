/*
 * One purchasable product. init chooses its name, SKU and picture from its type, and the setters
 * can override them later.
 */
package com.briradex.engine.orm;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;

/**
 * One product of the in-app store, shown by SlideStoreItem and bought by its SKU.
 */
public class StoreItem {

    public enum StoreItemType {
        AD_FREE,
        ADD_SOUNDS
    }

    EngineController engine;
    /**
     * Set only by init; no setter changes it afterwards.
     */
    StoreItemType type;
    String name;
    String SKU;
    TextureRegion image;

    public StoreItem(EngineController engine) {
        this.engine = engine;
    }

    /**
     * engine.game.assetProvider must already hold its textures, because the image is taken from it
     * here. Until init runs, name, SKU and image are null.
     */
    public void init(StoreItemType type) {
        this.type = type;
        switch (type) {
            case AD_FREE:
                name = "Remove Ads";
                SKU = "1_ad_free";
                image = engine.game.assetProvider.removeAds;
                break;
            case ADD_SOUNDS:
                name = "Add Sounds";
                SKU = "1_add_sounds";
                image = engine.game.assetProvider.addSounds;
                break;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }

    public TextureRegion getImage() {
        return image;
    }

    public void setImage(TextureRegion image) {
        this.image = image;
    }
}
