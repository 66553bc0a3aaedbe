/*
 * Shows a loading and reconnect wait screen. The screen has a logo sprite drifting on a looping
 * path, fading "Loading" text with cycling dots, a made-up percentage that only climbs, and a
 * force-reconnect button that fades in after five seconds. render drives each frame: it builds the
 * button lazily once initial assets are loaded, advances the fades and logo through
 * updateSpinners, draws the text, then polls input after batch.end. renderInterstitialWait and
 * renderWaitingOverlay reuse the same logo motion for other waiting states, and each opens and
 * closes the batch itself. init sets up the logo sprite and must run before any render call, while
 * open resets the per-visit timers.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;

import java.util.ArrayList;
import java.util.List;

public class LoginWaitGroup extends ScreenBase {
	float t = 0;
	float ageSinceLastReconnectPressed;
	float age = 0;
	float alpha;
	float intensity = 0;
	
	int openCount;
	
	Button forceReconnect;
	float reconnectAlpha;
	
	float loadingAlpha = 0;
	float loadingPct;
	EngineController game;
	
	float spinnerAlpha = 0;
	
	List<Sprite> spinners;
	List<Sprite> bigSpinners;
	Sprite logoSpinner;
	/**
	 * Sizes rands. Each entry is nextFloat()*2.6+0.4, so it falls between 0.4 and 3.0.
	 */
	int spinnersN = 26;
	
	List<Float> rands;
	Color spriteColor;
	
	List<Color> colors;
	Color bgColor;
	float loadingY;
	float dotDotAge;
	String loadingString;
	String loadingPctString;
	float pctX;
	
	
	/**
	 * Halves the index before wrapping, so neighbouring pairs share a color: 0 and 1 give yellow,
	 * 2 and 3 light blue, and 8 and 9 wrap back to yellow.
	 */
	public Color getColor(int index) {
		return colors.get((index/2)%colors.size());
	}
	
	public LoginWaitGroup(final EngineController field, GameProviderBase provider) {
		super(field);
		this.game = field;
		
		colors = new ArrayList<Color>();
		colors.add(new Color(0.9f, 0.9f, 0.02f, 0)); //yellow
		colors.add(new Color(0.4f, 0.7f, 0.9f, 0)); //lblue
		colors.add(new Color(0.4f, 0.98f, 0.3f, 0)); //green
		colors.add(new Color(0.95f, 0.3f, 0.68f, 0)); //magenta
		
		spriteColor = new Color(1,1,1,0);
		
		loadingPctString = "";
		
		rands = new ArrayList<Float>();
		for (int i = 0; i < spinnersN; i++) {
			rands.add(engine.generator.nextFloat()*2.6f + 0.4f);
		}
	}

	@Override
	public void init() {
		ageSinceLastReconnectPressed = 0;
		reconnectAlpha = 0;
		logoSpinner = new Sprite(game.game.assetProvider.loadingLogoSpecialized);
		// The width is 28% of mindim, and the height follows loadingLogo's height/width ratio so
		// the logo keeps that aspect. The centred origin set below makes any scaling or rotation
		// pivot on the middle.
		logoSpinner.setSize(game.mindim * 0.28f, game.mindim * 0.28f * ((float)game.game.assetProvider.loadingLogo.getHeight()/game.game.assetProvider.loadingLogo.getWidth()));
		logoSpinner.setPosition(game.width*0.5f - logoSpinner.getWidth()*0.5f,game.height*0.46f - logoSpinner.getHeight()*0.5f);
		logoSpinner.setOrigin(logoSpinner.getWidth()*0.5f,logoSpinner.getHeight()*0.5f);
		alpha = 0;
		openCount = 0;
	}
	
	@Override
	public void open() {
		// render draws the "Loading" text only while openCount is below 2, which means only on the
		// first open after init.
		openCount++;
		age = 0;
		// Places the logo before the first frame. It also leaves age at 0.01, so the age > 0 check
		// in render passes right away. alpha is reset after this call, which discards the increase
		// the call made.
		updateSpinners(0.01f);
		alpha = 0;
		t = 0;
		loadingAlpha = 0;
		resizeButtons();
	}
	
	public void updateSpinners(float delta) {
		age += delta;
		
		alpha += delta;
		
		if (alpha > 1) { alpha = 1; }
		
		
		spriteColor.a += 0.85f*delta;
		if (spriteColor.a > 1) { spriteColor.a = 1; }
		
		spinnerAlpha += 4*delta;
		if (spinnerAlpha > 1) { spinnerAlpha = 1; }
		
		// The offsets are cos(0.5a)*sin(1.04a)*0.11*mindim horizontally and
		// sin(a)*sin(1.04a)*0.05*mindim vertically. Both are zero at age 0, so the logo starts
		// centred at 50% width and 42% height, lower than init's 46%.
		logoSpinner.setX(game.width*0.5f - logoSpinner.getWidth()*0.5f + (float)Math.cos(age*0.5f)*engine.mindim*0.11f*(float)Math.sin(age*1.04f));
		logoSpinner.setY(game.height*0.42f - logoSpinner.getHeight()*0.5f + (float)Math.sin(age*1.0f)*engine.mindim*0.05f*(float)Math.sin(age*1.04f));
	}
	
	@Override
	public void render(SpriteBatch batch, float delta) {
		t += delta;
		// t has already taken the full delta. Every fade, age, dot and progress step below runs at
		// 85% speed.
		delta = delta*0.85f;
		
		if (forceReconnect == null) {
			if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
				initForceReconnectButon();
			}
		}
		
		batch.begin();
		batch.setColor(1,1,1,1);
		
		updateSpinners(delta);
		
		float base2bottom = game.height*0.90f - game.mindim*0.35f;
		float bottom = (game.mindim*(0.70f) + (float)(Math.sin(t)*game.mindim*(0.12f)));
		logoSpinner.setColor(1,1,1, spriteColor.a);
		logoSpinner.draw(batch);
		
		if (game.game.assetProvider.fontMain != null) {
			
			loadingAlpha += 1.2f*delta;
			dotDotAge += 2*delta;
			
			if (loadingAlpha > 1) { loadingAlpha = 1; }
			game.game.assetProvider.fontMain.setColor(1,1,1,loadingAlpha*0.8f);
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge);
			
			// dotDotAge grows by 2 per scaled second, so each dot stage lasts 0.5 scaled seconds.
			// For example, dotDotAge 5.3 gives 5.3 % 4 = 1.3, which selects "Loading.".
			if (dotDotAge % 4 < 1) {
				loadingString = "Loading";
			}
			else if (dotDotAge % 4 < 2) {
				loadingString = "Loading.";
			}
			else if (dotDotAge % 4 < 3) {
				loadingString = "Loading..";
			}
			else if (dotDotAge % 4 < 4) {
				loadingString = "Loading...";
			}
			
			float horozX = game.width*0.40f;
			pctX = game.width*0.10f;
			// Landscape moves both the text column and the percentage further right.
			if (engine.landscape) {
				pctX = game.width * 0.14f;
				horozX = game.width*0.46f;
			}
			
			if (openCount < 2) {
				if (engine.landscape) {
					loadingY = game.mindim*0.31f;
					game.game.assetProvider.fontMain.draw(batch,loadingString,horozX,loadingY,game.width*0.8f,Align.topLeft,true);
				}
				else {
					loadingY = base2bottom-game.mindim*0.15f;
					game.game.assetProvider.fontMain.draw(batch,loadingString,horozX,loadingY,game.width*0.8f,Align.topLeft,true);
				}
				
			}
			
			game.game.assetProvider.fontMain.setColor(1,1,1,loadingAlpha*0.7f);
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXXSmall*0.9f);
			
			// The help hint appears only after 8 scaled seconds on this visit, because open resets
			// age.
			if (age > 8) {
				game.game.assetProvider.fontMain.draw(batch,"If you are stuck on this screen, and have internet, then clear the app data in your task manager"
																,game.width*0.1f,game.height*0.04f,game.width*0.8f,Align.center,true);
			}
			
			
			float lastLoadingPct = loadingPct;
			
			// The step is 4*delta plus two oscillating 12*delta terms, so it can come out
			// negative. With delta 0.1 and dotDotAge = pi, the step is 0.4 - 1.2 - 0.62 ≈ -1.42.
			// The clamp below then holds the value, so the bar stalls instead of falling back.
			loadingPct += delta*4 + Math.cos(dotDotAge)*delta*12 + Math.sin((dotDotAge-1.3f)*2)*delta*12;
			
			if (loadingPct < lastLoadingPct) {
				loadingPct = lastLoadingPct;
			}
			
			// Above 93 the percentage is replaced by a yellow error line at a smaller scale. It
			// stays there until a reconnect press resets loadingPct to 0.
			if (loadingPct > 93) {
				loadingPctString = "connection error, please force reconnect or restart app";
				game.game.assetProvider.fontMain.setColor(1,1,0,loadingAlpha*1f);
				game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleMedium*0.7f);
				
			}
			else {
				loadingPctString = (int)loadingPct + "%";
				game.game.assetProvider.fontMain.setColor(0,1,0,loadingAlpha*1f);
				game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXLarge*0.9f);
			}
			

			if (age > 0) {
				// loadingY is only recomputed while openCount is below 2. Later opens reuse the
				// last height.
				game.game.assetProvider.fontMain.draw(batch,loadingPctString,pctX, loadingY-engine.mindim*0.07f,game.width*0.8f,Align.center,true);
			}
			
		}
		
		// After 5 scaled seconds, the button alpha ramps at 3 per second. For example, 5.2 gives
		// 0.6, and it reaches full at about 5.33.
		ageSinceLastReconnectPressed += delta;
		if (ageSinceLastReconnectPressed > 5) {
			reconnectAlpha = (ageSinceLastReconnectPressed - 5)*3;
			if (reconnectAlpha > 1) { reconnectAlpha = 1; }
			
			if (forceReconnect != null) {
				forceReconnect.renderWithAlpha(batch, delta, reconnectAlpha);
				game.game.assetProvider.fontMain.setColor(1,1,1,reconnectAlpha);
				forceReconnect.renderText(batch, engine.game.assetProvider.fontMain, 0.62f, engine.game.assetProvider.fontScaleXSmall);
			}
		}
		
		
		
		
		batch.end();
		// Input is read after the batch ends. A press resets the progress and the fade timer, and
		// the effect shows from the next frame.
		updateInput(delta);
	}

	/**
	 * Runs at most once, because render calls it only while forceReconnect is null. resizeButtons
	 * immediately replaces the constructor bounds with the bounds for the current orientation.
	 */
	private void initForceReconnectButon() {
		forceReconnect = new Button(engine,engine.width*0.55f,engine.height*0.42f,engine.width*0.4f,engine.height*0.15f,false);
		forceReconnect.setTexture(engine.game.assetProvider.buttonShaded);
		forceReconnect.setIcon(engine.game.assetProvider.phoneIcon);
		forceReconnect.setIconShrinker(0.17f);
		forceReconnect.setExtraIconSpacer(engine.mindim*0.006f);
		forceReconnect.setColor(new Color(0.5f,0.5f,0.5f,1f));
		forceReconnect.setColorDepressed(new Color(0.7f,0.7f,0.7f,1f));
		forceReconnect.setWobbleReact(true);
		forceReconnect.setLabel("force reconnect");
		forceReconnect.setSound(engine.game.assetProvider.buttonSound);
		forceReconnect.setTextAlignment(Align.center);
		resizeButtons();
	}

	/**
	 * Does nothing until the button exists. open calls it, so an orientation change between visits
	 * is picked up.
	 */
	private void resizeButtons() {
		if (engine.landscape) {
			if (forceReconnect != null) {
				forceReconnect.set(engine.width*0.38f,engine.height*0.08f,engine.width*0.24f,engine.mindim*0.07f,false);
			}
		}
		else {
			if (forceReconnect != null) {
				forceReconnect.set(engine.width*0.31f,engine.height*0.15f,engine.width*0.38f,engine.mindim*0.07f,false);
			}
		}
		
	}

	/**
	 * spinnerAlpha rises here and again inside updateSpinners, so in this mode it climbs at 8 per
	 * second.
	 */
	public void renderInterstitialWait(SpriteBatch batch, float delta) {
		
		batch.begin();
		spinnerAlpha += 4*delta;
		if (spinnerAlpha > 1) { spinnerAlpha = 1; }
		batch.setColor(Color.BLACK);
		batch.setColor(1,1,1, spinnerAlpha);
		updateSpinners(delta);
		logoSpinner.setColor(1,1,1, spriteColor.a);
		logoSpinner.draw(batch);
		

		
		batch.end();
		
	}
	
	/**
	 * Dims the whole screen with pane at 90% of overlayAlpha. It then draws the logo, and over it
	 * the engine's overlay title and message, centred across the full width.
	 */
	public void renderWaitingOverlay(SpriteBatch batch, float delta, float overlayAlpha) {
		
		batch.begin();
		batch.setColor(0,0,0,0.9f*overlayAlpha);
		batch.draw(game.game.assetProvider.pane,0,0,game.width,game.height);
		
		updateSpinners(delta);
		logoSpinner.setColor(1,1,1, spriteColor.a);
		logoSpinner.draw(batch);
		
		if (game.game.assetProvider.fontMain != null) {

			game.game.assetProvider.fontMain.setColor(1,1,1,overlayAlpha);
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
			float pad = game.width*0.0f;
			float titleY, subY;
			
			titleY = game.height*0.76f;
			subY = game.height*0.68f;
			
			
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleLarge);
			game.game.assetProvider.fontMain.draw(batch,engine.getOverlayTitle(),pad,titleY,game.width*1.0f,Align.center,true);
			
			game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall);
			game.game.assetProvider.fontMain.draw(batch,engine.getOverlayMessage(),pad,subY,game.width*1.0f,Align.center,true);

		}
		
		
		batch.end();
		
	}
	
	

	@Override
	public void updateInput(float delta) {
		if (forceReconnect != null) {
			if (forceReconnect.checkInput()) {
				// Asks the connection manager to reconnect, then restarts the fake progress and
				// the five-second delay before the button shows again.
				engine.connectionManager.userRequestsReconnect();
				loadingPct = 0;
				ageSinceLastReconnectPressed = 0;
			}
		}
	}

	
}
