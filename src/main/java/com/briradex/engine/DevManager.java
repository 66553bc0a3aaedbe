package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.ui.elements.Button;

/**
 * The developer switch. In dev mode a small button sits in the top left corner; holding it shows
 * a diagnostic overlay (frame rate, scroller rebuilds, engine and connection state). It is built
 * before the assets load, so render and isButtonDepressed do nothing until init().
 */
public class DevManager {

	EngineController engine;

	public boolean devMode;
	// keeps stored credentials when the engine would wipe them
	public boolean spoofing;
	public boolean adsEnabled;

	Button devButton;

	int scrollerUpdates;
	int scrollerUpdatesPerSecond;
	float countAge;

	public DevManager(EngineController engine) {
		this.engine = engine;
		devMode = false;
		spoofing = false;
		adsEnabled = true;
		scrollerUpdates = 0;
		scrollerUpdatesPerSecond = 0;
		countAge = 0f;
	}

	public void init() {
		devButton = new Button(engine, 0, 0, 1, 1, true);
		devButton.setTexture(engine.game.assetProvider.settings);
		devButton.setColor(new Color(1f, 1f, 1f, 0.5f));
		devButton.setColorDepressed(Color.YELLOW);
		resize();
	}

	public void resize() {
		if (devButton != null) {
			float size = engine.mindim * 0.06f;
			devButton.set(0, engine.height - size, size, size);
		}
	}

	public boolean isButtonDepressed() {
		return devMode && devButton != null && devButton.depressed;
	}

	public void update(float delta) {
		countAge += delta;
		if (countAge >= 1f) {
			countAge = 0f;
			scrollerUpdatesPerSecond = scrollerUpdates;
			scrollerUpdates = 0;
		}
		if (devMode && devButton != null) {
			devButton.checkInput();
		}
	}

	public void render(SpriteBatch batch, float delta) {
		if (!devMode || devButton == null) return;

		batch.begin();
		devButton.render(batch, delta);
		if (devButton.depressed) {
			String info = "fps: " + Gdx.graphics.getFramesPerSecond()
					+ "\nscroller updates/s: " + scrollerUpdatesPerSecond
					+ "\nstate: " + engine.state.stateType
					+ "\nuser: " + engine.connectionManager.getUserType() + " " + engine.connectionManager.getAuthType()
					+ "\nspoofing: " + spoofing + ", ads: " + adsEnabled;
			batch.setColor(0f, 0f, 0f, 0.7f);
			batch.draw(engine.game.assetProvider.pane, 0, engine.height * 0.6f, engine.width, engine.height * 0.4f - devButton.bounds.height);
			batch.setColor(Color.WHITE);
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
			engine.game.assetProvider.fontMain.setColor(Color.WHITE);
			engine.game.assetProvider.fontMain.draw(batch, info, engine.width * 0.05f, engine.height - devButton.bounds.height * 1.5f);
		}
		batch.setColor(Color.WHITE);
		batch.end();
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	/**
	 * Scroller calls this on every layout rebuild; the overlay shows the count per second.
	 */
	public void registerScrollerUIUpdate() {
		scrollerUpdates++;
	}
}
