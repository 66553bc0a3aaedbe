/*
 * Draws the home screen and turns taps on it into avatar popups or avatar moves. Each frame,
 * render draws a themed background, then the inner AnimSystem's grid of drifting sprites, then the
 * stage's touch effects, and finally the current room on top. When the engine is not input-bound,
 * input handling first checks the room's avatars. Only if none took the touch does it track a
 * press across frames and, on release, send the release point as stage-relative coordinates in
 * [0,1] to the network manager. open() sizes the stage for the current orientation and lays the
 * sprite grid out again inside it.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.GameStage;

import java.util.ArrayList;
import java.util.List;

public class HomeGroup extends ScreenBase{

	/**
	 * True while a press is being held. It is cleared once the release is handled or an avatar
	 * claims the touch.
	 */
	boolean wasTouched;
	Vector2 touch;
	Vector2 lastTouch;
	/**
	 * Counts the frames a press has been held. A release only triggers a move if this is above
	 * zero.
	 */
	int touchFrames;
	
	GameStage homeStage;
	
	EngineController engine;
	
	Button signUpFacebook;
	Button signUpEmail;

	AnimSystem animSystem;
	
	/**
	 * Gates the one-time setup in open(), so it runs on the first open only.
	 */
	boolean firstOpen;
	
	public HomeGroup(EngineController engine){
		super(engine);
		this.engine = engine;
		
		lastTouch = new Vector2(0,0);
		touch = new Vector2(0,0);
		wasTouched = false;
		
		homeStage = new GameStage(engine);

		this.firstOpen = true;
	}
	
	public boolean isFirstOpen() {
		return firstOpen;
	}


	public void setFirstOpen(boolean firstOpen) {
		this.firstOpen = firstOpen;
	}


	@Override
	public void init() {
		// The AnimSystem constructor reads engine.mindim and assets from the asset provider, so
		// these must be ready before init().
		animSystem = new AnimSystem();
		homeStage.init();
		
		touchFrames = 0;
	}


	@Override
	public void render(SpriteBatch batch, float delta) {
		// The draw order sets the layering: background, drifting sprites, stage effects, then the
		// room, so the room draws over everything else.
		batch.begin();
		engine.game.drawSpecializedBackground(batch, delta);
		batch.setColor(1f,1f,1f,1f);
		
		animSystem.render(batch, delta);
		homeStage.renderEffects(batch, delta);

		batch.setColor(1f, 1f, 1f, 1f);
		
		engine.roomManager.renderCurrentRoom(batch, delta);
		
		batch.end();
		
		// Leaves the main font at the small scale once the frame is done.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
	}

	@Override
	public void updateInput(float delta) {

		// Nothing is handled while engine.inputBound is set. Movement runs only when avatar
		// selection returns true, meaning no avatar took the touch.
		if(!engine.inputBound){
			if(updateAvatarSelectionInput(delta)){
				updateMovementInput(delta);
			}
		}
	}

	
	
	
	
	/**
	 * Returns false after the first avatar in the current room that reports input: that user gets
	 * focus and the avatar popup opens. Clearing wasTouched stops the same press from also causing
	 * a move on release. Returns true when there is no valid room or no avatar reacted, and
	 * avatars that are null are skipped.
	 */
	private boolean updateAvatarSelectionInput(float delta){
		if(engine.roomManager.inValidRoom()){
			for(UserCG user : engine.roomManager.getCurrentRoom().getUsers()){
				
				if(user.avatar != null && user.avatar.checkInput()){
					engine.state.setFocusUser(user);
					
					engine.game.openFragment(EngineController.FragmentStateType.AVATAR_POPUP, true);
					wasTouched = false;
					return false;
				}
			}
			return true;
		}
		return true;
	}
	
	
	
	private void updateMovementInput(float delta){

		float touchx;
		float touchy;

		// While the finger is down the code only counts frames. All work happens on the first
		// frame after release.
		if(Gdx.input.isTouched()){
			wasTouched = true;
			touchFrames++;
		}else{
			if(wasTouched && touchFrames > 0){
				// touch released: move the avatar to the released position
				touchx = Gdx.input.getX();
				// Flips y, because input y grows downward from the top while drawing y grows
				// upward. For example, with height 800 and getY 200, touchy is 600.
				touchy = engine.height - Gdx.input.getY();

				// A release outside the stage bounds is dropped and the press state is reset.
				if(!homeStage.getBounds().contains(touchx, touchy)){
					wasTouched = false;
					return;
				}else{
					// Converts the point to a fraction of the stage. For example, bounds x=240 and
					// width=240 with touchx=360 give (360-240)/240 = 0.5.
					touchx = (touchx - homeStage.getBounds().x)/ homeStage.getBounds().width;
					touchy = (touchy - homeStage.getBounds().y)/ homeStage.getBounds().height;
					
					// Clamping keeps both coordinates within [0,1] before they are sent.
					if(touchx < 0){
						touchx = 0;
					}else if(touchx > 1){
						touchx = 1;
					}
					
					if(touchy < 0){
						touchy = 0;
					}else if(touchy > 1){
						touchy = 1;
					}
					
					onStageTouched(touchx, touchy);
					touchFrames = 0;
					wasTouched = false;
				}
			}else{
				// A release with no counted press frames just resets the state.
				touchFrames = 0;
				wasTouched = false;
			}	

		}
	}
	
	
	/**
	 * The same normalized point goes to the network manager as the move target and to the stage's
	 * local touch effect.
	 */
	private void onStageTouched(float x, float y) {
		engine.netManager.moveAvatar(x, y);
		homeStage.touchEffect(x, y);
	}
	
	
	@Override
	public void open() {
		if(firstOpen){
			engine.game.initHomeScreen();
			engine.transitionManager.removeLoginStates();

			// Both colors are read from the specializer on first open.
			Color home0 = engine.specializer.specializedColors.get(0);
			Color home1 = engine.specializer.specializedColors.get(1);
			
			firstOpen = false;
		}

		// In landscape the stage fills the right half at full height. In portrait it spans the
		// full width, starting above the ad and chat heights and ending at half the screen. For
		// example, height 1000, ad 100 and chat 200 give y=300 and height 500-300 = 200.
		if(engine.landscape){
			homeStage.getBounds().set(engine.width * 0.50f, 0, engine.width * 0.5f, engine.height);
		}else{
			homeStage.getBounds().set(engine.width * 0f, engine.getAdHeight() + 0f + engine.game.getChatHeight(), engine.width * 1f, engine.height * 0.5f - engine.getAdHeight() - engine.game.getChatHeight());
		}
		// The stage and sprite grid are recomputed after the bounds change, so sprite spacing
		// follows the new stage size.
		homeStage.onResize();
		
		// open() can run before init(), when animSystem is still null.
		if(animSystem != null){
			animSystem.onResize();
		}
	}

	@Override
	public void dispose() {

	}

	@Override
	public void close() {
		Gdx.input.setInputProcessor(null);
	}




	public GameStage getHomeStage() {
		return homeStage;
	}


	public void setHomeStage(GameStage homeStage) {
		this.homeStage = homeStage;
	}
	
	
	/**
	 * Keeps a single parameter set, chosen by animType, that all its sprites read through the
	 * outer instance. It also owns the list of sprites laid out in a grid over the stage.
	 */
	public class AnimSystem{
		int animType;
		float baseRotation;
		float direction;
		float width;
		float yGrower;
		
		int animGridItemsN;
		int animGridColumns;
		int animGridRows;
		
		float xRandomness;
		float yRandomness;
		
		float xSpacing;
		float ySpacing;
		
		TextureRegion region;
		float roationRange;
		float modAlpha;
		float generalSpeed;
		
		List<AnimSprite> animSprites;
		
		public AnimSystem(){
			// Type 7 is fixed here, and generateField below reads it.
			animType = 7;
			
			baseRotation = 45;
			direction = 1;
			animSprites = new ArrayList<AnimSprite>();
			// Must run before the loop because it sets animGridItemsN and animGridColumns. Spacing
			// is still zero here, so sprites only get their real grid positions once onResize
			// runs.
			generateField();
			
			for(int i = 0; i < animGridItemsN; i++){
				AnimSprite newSprite = new AnimSprite();
				// Row-major indexing: with 4 columns, i=6 maps to column 2, row 1.
				newSprite.init(i % animGridColumns, i / animGridColumns);
				animSprites.add(newSprite);
			}
		}
		
		public void generateField(){
			// These defaults equal type 1, so any animType outside 1 to 9 falls back to them. All
			// sizes scale with engine.mindim.
			int rows = 3;
			int cols = 4;
			baseRotation = 45;
			direction = 1;
			width = engine.mindim * 0.007f;
			yGrower = engine.mindim * 0.05f;
			region = engine.game.assetProvider.glitter;
			roationRange = 15;
			modAlpha = 1;
			generalSpeed = 1;
			xRandomness = engine.mindim * 0.1f;
			yRandomness = engine.mindim * 0.1f;
			
			if(animType == 1){
				baseRotation = 45;
				direction = 1;
				width = engine.mindim * 0.007f;
				yGrower = engine.mindim * 0.05f;
				region = engine.game.assetProvider.glitter;
				roationRange = 15;
				modAlpha = 1;
				generalSpeed = 1;
				xRandomness = engine.mindim * 0.1f;
				yRandomness = engine.mindim * 0.1f;
				rows = 3;
				cols = 4;
			}else if(animType == 2){
				baseRotation = 5;
				direction = -1;
				width = engine.mindim * 0.003f;
				yGrower = engine.mindim * 0.09f;
				region = engine.game.assetProvider.ray;
				roationRange = 75;
				modAlpha = .8f;
				generalSpeed = 1.2f;
				xRandomness = engine.mindim * 0.25f;
				yRandomness = engine.mindim * 0.25f;
				rows = 3;
				cols = 4;
			}else if(animType == 3){
				baseRotation = 95;
				direction = -1;
				width = engine.mindim * 0.019f;
				yGrower = engine.mindim * 0.02f;
				region = engine.game.assetProvider.underline;
				roationRange = 15;
				modAlpha = 0.4f;
				generalSpeed = 0.6f;
				xRandomness = engine.mindim * 0.1f;
				yRandomness = engine.mindim * 0.1f;
				rows = 3;
				cols = 4;
			}else if(animType == 4){
				baseRotation = 185;
				direction = -1f;
				width = engine.mindim * 0.005f;
				yGrower = engine.mindim * 0.01f;
				region = engine.game.assetProvider.crescent;
				roationRange = 15;
				modAlpha = 0.5f;
				generalSpeed = 2.4f;
				xRandomness = engine.mindim * 0.1f;
				yRandomness = engine.mindim * 0.1f;
				rows = 4;
				cols = 5;
			}else if(animType == 5){
				baseRotation = -105;
				direction = -1;
				width = engine.mindim * 0.015f;
				yGrower = engine.mindim * 0.01f;
				region = engine.game.assetProvider.circle;
				roationRange = 8;
				modAlpha = 0.55f;
				generalSpeed = 0.4f;
				xRandomness = engine.mindim * 0.06f;
				yRandomness = engine.mindim * 0.06f;
				rows = 5;
				cols = 6;
			}else if(animType == 6){
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.022f;
				yGrower = engine.mindim * 0.022f;
				region = engine.game.assetProvider.checkNo;
				roationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.17f;
				yRandomness = engine.mindim * 0.17f;
				rows = 4;
				cols = 4;
			}else if(animType == 7){
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.012f;
				yGrower = engine.mindim * 0.022f;
				region = engine.game.assetProvider.circle;
				roationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.11f;
				yRandomness = engine.mindim * 0.11f;
				rows = 5;
				cols = 4;
			}else if(animType == 8){
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.006f;
				yGrower = engine.mindim * 0.006f;
				region = engine.game.assetProvider.crescent;
				roationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.25f;
				xRandomness = engine.mindim * 0.08f;
				yRandomness = engine.mindim * 0.03f;
				rows = 7;
				cols = 7;
			}else if(animType == 9){
				baseRotation = -105;
				direction = 1;
				width = engine.mindim * 0.004f;
				yGrower = engine.mindim * 0.004f;
				region = engine.game.assetProvider.circle;
				roationRange = 128;
				modAlpha = 1f;
				generalSpeed = 0.15f;
				xRandomness = engine.mindim * 0.18f;
				yRandomness = engine.mindim * 0.19f;
				rows = 8;
				cols = 8;
			}
			
			// in landscape the grid is transposed
			if(!engine.landscape){
				animGridRows = rows;
				animGridColumns = cols;
			}else{
				animGridRows = cols;
				animGridColumns = rows;
			}
			animGridItemsN = animGridRows * animGridColumns;
		}
		
		/**
		 * Re-runs generateField against the current engine dimensions. It then splits the stage
		 * into equal cells and re-centers each existing sprite in its cell by list index.
		 */
		public void onResize(){
			generateField();
			
			// For example, a stage 400 wide with 4 columns gives xSpacing 100, so column 2 is
			// centered at bounds.x + 50 + 200.
			xSpacing = homeStage.getBounds().width / animGridColumns;
			ySpacing = homeStage.getBounds().height / animGridRows;
			
			int i = 0;
			for(AnimSprite animSprite : animSprites){
				animSprite.init(i % animGridColumns, i / animGridColumns);
				i++;
			}
		}
		
		public void render(SpriteBatch batch, float delta){
			for(AnimSprite animSprite : animSprites){
				animSprite.render(batch, delta);
			}
		}
		
		public class AnimSprite{
			int row;
			int column;
			Sprite sprite;
			float timeRandomizer;
			float baseX;
			float baseY;
			float posX;
			float posY;
			float rotation;
			float age;
			
			public AnimSprite(){
				sprite = new Sprite(region);
				sprite.setColor(engine.game.backgroundColor);
			}
			
			public void init(int column, int row){
				this.column = column;
				this.row = row;
				// A speed factor in [0.98, 1.02) makes the sprites drift slightly out of step.
				timeRandomizer = (engine.generator.nextFloat() * 0.04f) + 0.98f;
				baseX = homeStage.getBounds().x + (xSpacing * 0.5f) + xSpacing * column;
				baseY = homeStage.getBounds().y + (ySpacing * 0.5f) + ySpacing * row;
				// This height is temporary, because render resets the size on every frame.
				sprite.setSize(width, engine.mindim * 0.2f);
				sprite.setPosition(baseX  - sprite.getWidth() * 0.5f, baseY  - sprite.getHeight() * 0.5f);
				sprite.setOrigin(sprite.getWidth()*0.5f,sprite.getHeight() * 0.5f);
				// A random starting phase in roughly [0, 2π) so the sprites do not move in unison.
				age = engine.generator.nextFloat() * 6.282f;
			}
			
			public void render(SpriteBatch batch, float delta){
				age += timeRandomizer * delta * generalSpeed;
				// x swings within ±xRandomness of its cell center, and direction mirrors the
				// horizontal motion. y swings at a slightly different rate, so the path is not a
				// closed circle.
				posX = baseX + (float)Math.cos(age * 1.2f) * xRandomness * direction;
				posY = baseY + (float)Math.sin(age * -1.1f) * yRandomness;
				rotation = baseRotation + (float)Math.cos(age * 1.4f) * roationRange;
				sprite.setRotation(rotation);
				// Height is yGrower*(cos+1), so it ranges from 0 to 2*yGrower. It shares its phase
				// with the x swing, so the sprite shrinks to nothing at one horizontal extreme.
				sprite.setSize(width, yGrower * (float)(Math.cos(age * 1.2f) + 1f));
				sprite.setPosition(posX  - sprite.getWidth() * 0.5f, posY  - sprite.getHeight() * 0.5f);
				// modAlpha scales the sprite's opacity.
				sprite.draw(batch, modAlpha);
			}
		}
	}
	
	
}
