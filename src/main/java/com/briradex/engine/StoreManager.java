/*
 * Keeps one StoreItem per StoreItemType, both in a map for lookup and in a list in creation order.
 * init must run first because it creates both collections, then defines two products by name, SKU
 * and image. Purchases go to the action resolver by SKU; a granted SKU only raises an alert naming
 * it.
 */
package com.briradex.engine;

import com.briradex.engine.orm.StoreItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreManager {
    EngineController game;

    List<StoreItem> storeItemsList;

    private HashMap<StoreItem.StoreItemType, StoreItem> storeItems;
    public StoreManager(EngineController game) {
        this.game = game;
    }

    public void init() {
        storeItems = new HashMap<StoreItem.StoreItemType, StoreItem>();
        storeItemsList = new ArrayList<StoreItem>();

        StoreItem si;

        // init products
        si = getStoreItem(StoreItem.StoreItemType.AD_FREE);
        si.setName("Remove Ads");
        si.setSKU("1_ad_free");
        si.setImage(game.game.assetProvider.removeAds);

        si = getStoreItem(StoreItem.StoreItemType.ADD_SOUNDS);
        si.setName("Add Sounds");
        si.setSKU("1_add_sounds");
        si.setImage(game.game.assetProvider.addSounds);
    }

    public void grantPurchasedProduct(String sku) {
        game.alertManager.alert("You purchased " + sku + "!");
    }

    public void attemptPurchase(StoreItem item) {
        game.actionResolver.attemptPurchase(item.getSKU());
    }

    /**
     * Creates and registers an item on first request for a type; later calls return the stored
     * instance, so init's setters configure the stored item.
     */
    public StoreItem getStoreItem(StoreItem.StoreItemType type) {
        StoreItem result;

        if(storeItems.containsKey(type)) {
            result = storeItems.get(type);
        } else {
            StoreItem itemToStore = new StoreItem(game);
            itemToStore.init(type);

            storeItems.put(type, itemToStore);
            storeItemsList.add(itemToStore);
            result = storeItems.get(type);
        }

        return result;
    }

    /**
     * Returns the live list in creation order: AD_FREE, then ADD_SOUNDS.
     */
    public List<StoreItem> getStoreItems() {
        return storeItemsList;
    }
}
