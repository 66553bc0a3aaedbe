package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;

/**
 * Holds the game's textures, sounds, music, font, colours and particle effects. initLoading queues
 * the assets and finishLoading binds the public fields, and the fields are null until
 * finishLoading has run.
 */
public class AssetProvider extends AssetProviderBase {

	public TextureRegion achievementsIcon;
	public TextureRegion addFriend;
	public TextureRegion addSounds;
	public TextureRegion arrowBrown;
	public TextureRegion avatarEffect;
	public TextureRegion backArrowLeft;
	public Sound backSound;
	public TextureRegion ball;
	public TextureRegion betSlider;
	public TextureRegion bgGeneral;
	public TextureRegion bgGeneralCut;
	public TextureRegion bgMain;
	public TextureRegion blockFriend;
	public TextureRegion boardIcon;
	public TextureRegion button;
	public TextureRegion buttonShaded;
	public Sound buttonSound;
	public TextureRegion buttonSquare;
	public TextureRegion buttonStore;
	public TextureRegion camera;
	public TextureRegion cameraIcon;
	public TextureRegion cardBottom;
	public TextureRegion cardTop;
	public Texture categoryIconExample;
	public TextureRegion challengeCompleted;
	public TextureRegion challengeIcon;
	public TextureRegion challengeScheduled;
	public TextureRegion chatChat;
	public TextureRegion checkNo;
	public TextureRegion checkYes;
	public TextureRegion circle;
	public TextureRegion contract;
	public Sound correctChoice;
	public TextureRegion crescent;
	public TextureRegion crop;
	public TextureRegion crumple;
	public Music currentMusic;
	public TextureRegion cursor;
	public TextureRegion dailyBonus;
	public TextureRegion dividerLine;
	public TextureRegion editIcon;
	public TextureRegion empty;
	public TextureRegion expBonusIcon;
	public TextureRegion expand;
	public TextureRegion facebookIcon;
	public TextureRegion filtered;
	public Sound findOpponentTick;
	String fontFileName;
	public TextureRegion friends;
	public TextureRegion friendsContacts;
	public TextureRegion friendsFacebook;
	public TextureRegion friendsFriends;
	public TextureRegion friendsIcon;
	public Sound getMatch;
	public TextureRegion glitter;
	public Color greyForUnderline;
	public TextureRegion happyFace;
	public TextureRegion happyFaceEmpty;
	public TextureRegion home;
	private Music homeMusic;
	public TextureRegion hotIcon;
	public TextureRegion inviteFriendsIcon;
	public Sound joinedRoom;
	public TextureRegion karma;
	public Sound levelUp;
	public TextureRegion levelUpIcon;
	public Texture loadingLogo;
	public Texture loadingLogo2;
	public TextureRegion loadingLogo2Region;
	public TextureRegion loadingLogoRegion;
	public Texture loadingLogoSpecialized;
	public TextureRegion loadingLogoSpecializedRegion;
	private Music loginMusic;
	public TextureRegion logoEntry;
	public TextureRegion mail;
	public TextureRegion mailProf;
	public TextureRegion meIcon;
	public TextureRegion menuIcon;
	public TextureRegion menuIconPurp;
	public Sound messageReceived;
	public Sound messageSent;
	public TextureRegion minus;
	public TextureRegion moreDots;
	public TextureRegion mysteryAvatar;
	public TextureRegion newMessage;
	public TextureRegion newTopic;
	public TextureRegion nineDot;
	public TextureRegion numberBubble;
	public Sound opponentMatch;
	public Color orangeForUnderline;
	public TextureRegion pane;
	public TextureRegion paneShadow;
	public TextureRegion pencil;
	public TextureRegion pencilColored;
	public TextureRegion people;
	public TextureRegion personOnline;
	public TextureRegion phoneIcon;
	public TextureRegion photoEdit;
	public TextureRegion plus;
	public TextureRegion popularIcon;
	public TextureRegion popup;
	public TextureRegion popupClose;
	public Sound popupSound;
	public TextureRegion pullHandle;
	public Color purpleForUnderline;
	public TextureRegion questionMark;
	public TextureRegion rankingFriends;
	public TextureRegion rankingGeo;
	public TextureRegion rankingWeek;
	public TextureRegion ray;
	public TextureRegion recentIcon;
	public TextureRegion registrationBG;
	public TextureRegion removeAds;
	public TextureRegion removeFriend;
	public TextureRegion replyArrow;
	public TextureRegion report;
	public TextureRegion reportProf;
	public TextureRegion resultsDivider;
	public TextureRegion reviewBanner;
	public Sound rightMenuOpen;
	public TextureRegion roomHome;
	public TextureRegion roomTitleBack;
	public TextureRegion rotate;
	public TextureRegion screen;
	public Sound scrollSound;
	public TextureRegion searchButton;
	public TextureRegion searchIcon;
	public TextureRegion settings;
	public TextureRegion share;
	public TextureRegion shareIcon;
	public TextureRegion sideBarBg;
	public TextureRegion sign;
	public TextureRegion slideArrowDown;
	public TextureRegion slideArrowRight;
	public TextureRegion slideShadow;
	public Sound someoneEntersRoom;
	public Sound someoneExitsRoom;
	public TextureRegion starEmpty;
	public TextureRegion starFull;
	public Sound startQuestion;
	public Sound startQuiz;
	public TextureRegion storeJewel;
	public TextureRegion tabbedFragShadow;
	public TextureRegion tabbedFragmentBG;
	public TextureRegion textFieldBg;
	public TextureRegion toast;
	public TextureRegion topFragBg;
	public TextureRegion underline;
	public TextureRegion upArrow;
	public TextureRegion uploadPicture;
	public TextureRegion viewProfile;
	public TextureRegion welcomeBanner;
	public TextureRegion xmark;
	
	public AssetProvider(EngineController engine, GameProviderBase game) {
		super(engine, game);
	}
	
	/* Start of the loading sequence: loads the logos, queues the remaining assets
	 * and prepares the particle effects. */
	@Override
	public void initLoading() {
		super.initLoading();
		// Both loading logos are created directly instead of being queued. This makes them
		// available to draw while the queued assets are still loading.
		loadingLogo = new Texture(Gdx.files.internal("data/loadingLogo.png"));
		loadingLogo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingLogoRegion = new TextureRegion(loadingLogo);

		loadingLogo2 = new Texture(Gdx.files.internal("data/loadingLogo2.png"));
		loadingLogo2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		loadingLogo2Region = new TextureRegion(loadingLogo2);

		// The specialized logo is optional. If the file cannot be loaded, the exception is logged
		// and both loadingLogoSpecialized and its region stay null, so callers must check for
		// null.
		try {
			loadingLogoSpecialized = new Texture(Gdx.files.internal("data/loadingLogoSpecialized.png"));
			loadingLogoSpecialized.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			loadingLogoSpecializedRegion = new TextureRegion(loadingLogoSpecialized);
		}
		catch(GdxRuntimeException e) {
			SmartLog.log("AssetProvider no loadingLogoSpecialized");
		}
		
		// The same name is used to queue the font here and to fetch it in finishLoading. Both
		// steps must use this field rather than a literal.
		fontFileName = "ArialRoundedMtFullEffects.fnt";

		assetManager.load("data/packedImages/game.atlas", TextureAtlas.class);

		assetManager.load("data/font/"+fontFileName, BitmapFont.class);

		assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
		assetManager.load("data/sounds/CorrectAnswer.mp3", Sound.class);
		assetManager.load("data/sounds/06 - BubblePress.mp3", Sound.class);
		assetManager.load("data/sounds/getMatch_2.mp3", Sound.class);
		assetManager.load("data/sounds/level up_2.mp3", Sound.class);
		assetManager.load("data/sounds/popupSound.mp3", Sound.class);
		assetManager.load("data/sounds/06 - Message Received - new.mp3", Sound.class);
		assetManager.load("data/sounds/05 - Message sent - new.mp3", Sound.class);
		assetManager.load("data/sounds/02 - Entering a Room.mp3", Sound.class);
		assetManager.load("data/sounds/04 - Someone enters a room.mp3", Sound.class);
		assetManager.load("data/sounds/07 - Someone Leaves a room.mp3", Sound.class);
		assetManager.load("data/sounds/08 - Right Menu.mp3", Sound.class);
		assetManager.load("data/sounds/05 - scrollHeavy.mp3", Sound.class);

		assetManager.load("data/music/menu-Music-1.ogg", Music.class);
		assetManager.load("data/music/loginMusic.ogg", Music.class);


		// Particle effects are loaded synchronously here rather than through the asset manager.
		// They are therefore usable before finishLoading runs.
		blastEffect = new ParticleEffect();
		blastEffect.load(Gdx.files.internal("data/effects/blastEffect.p"), Gdx.files.internal("data/effect-images"));
		behindWordEffect = new ParticleEffect();
		behindWordEffect.load(Gdx.files.internal("data/effects/behindWordEffect.p"), Gdx.files.internal("data/effect-images"));
		behindNumberEffect = new ParticleEffect();
		behindNumberEffect.load(Gdx.files.internal("data/effects/behindNumberEffect.p"), Gdx.files.internal("data/effect-images"));
		
		// effects are scaled relative to the screen width
		float blastZoom = 0.0006f * Gdx.graphics.getWidth();
		scaleEffect(blastEffect, blastZoom);
		float behindWordZoom = 0.0022f * Gdx.graphics.getWidth();
		scaleEffect(behindWordEffect, behindWordZoom);
		float behindNumberZoom = 0.0028f * Gdx.graphics.getWidth();
		scaleEffect(behindNumberEffect, behindNumberZoom);
		
		// These are six-digit RGB hex strings, so the resulting colours are fully opaque.
		orangeForUnderline = Color.valueOf("ffac1d");
		purpleForUnderline = Color.valueOf("d05aff");	
		greyForUnderline = Color.valueOf("ada7a2");
	}
	
	/* After the queued assets are loaded we establish the active appearance settings. */
	@Override
	public void finishLoading() {
		super.finishLoading();

		// Every path passed to get here must match, character for character, a path queued in
		// initLoading. The asset manager only returns assets that were queued and have finished
		// loading.
		fontMain = (BitmapFont) assetManager.get("data/font/"+fontFileName);
		// Linear filtering on the font texture, together with non-integer positions, lets text be
		// drawn at fractional coordinates and scales without snapping to whole pixels.
		fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontMain.setUseIntegerPositions(false);

		// Several fields receive the same Sound object, because the asset manager returns one
		// instance per path. Disposing or reconfiguring one of them affects all the others that
		// share its path.
		buttonSound = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
		findOpponentTick = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
		opponentMatch = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
		startQuiz = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
		correctChoice = (Sound) assetManager.get("data/sounds/CorrectAnswer.mp3");
		startQuestion = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
		backSound = (Sound) assetManager.get("data/sounds/06 - BubblePress.mp3");
		getMatch = (Sound) assetManager.get("data/sounds/getMatch_2.mp3");
		levelUp = (Sound) assetManager.get("data/sounds/level up_2.mp3");
		scrollSound = (Sound) assetManager.get("data/sounds/05 - scrollHeavy.mp3");
		popupSound = (Sound) assetManager.get("data/sounds/popupSound.mp3");
		rightMenuOpen = (Sound) assetManager.get("data/sounds/08 - Right Menu.mp3");

		messageReceived = (Sound) assetManager.get("data/sounds/06 - Message Received - new.mp3");
		messageSent = (Sound) assetManager.get("data/sounds/05 - Message sent - new.mp3");
		joinedRoom = (Sound) assetManager.get("data/sounds/02 - Entering a Room.mp3");
		someoneEntersRoom = (Sound) assetManager.get("data/sounds/04 - Someone enters a room.mp3");
		someoneExitsRoom = (Sound) assetManager.get("data/sounds/07 - Someone Leaves a room.mp3");

		homeMusic = (Music) assetManager.get("data/music/menu-Music-1.ogg");
		loginMusic = (Music) assetManager.get("data/music/loginMusic.ogg");
		// Playback starts from the login track. Both tracks are registered in musics so the base
		// class can manage them together.
		currentMusic = loginMusic;
		musics.add(homeMusic);
		musics.add(loginMusic);

		// findRegion returns null for a name missing from the atlas, so an unknown name leaves its
		// field null rather than failing here.
		atlas = (TextureAtlas) assetManager.get("data/packedImages/game.atlas");

		button = atlas.findRegion("ui/button");
		buttonShaded = atlas.findRegion("ui/buttonCleanEdges");
		// slideShadow is the same region as buttonShaded, not a copy.
		slideShadow = buttonShaded;
		buttonStore = atlas.findRegion("ui/buttonStore");
		screen = atlas.findRegion("ui/screen");
		cursor = atlas.findRegion("ui/cursor");

		textFieldBg = atlas.findRegion("ui/textInputBg");
		topFragBg = atlas.findRegion("ui/topFragBg");
		backArrowLeft = atlas.findRegion("ui/backArrowLeft");
		menuIcon = atlas.findRegion("ui/menuIcon");

		starEmpty = atlas.findRegion("ui/starEmpty");
		starFull = atlas.findRegion("ui/starFull");

		welcomeBanner = atlas.findRegion("ui/welcomeBanner");
		buttonSquare = atlas.findRegion("ui/buttonSquare");
		slideArrowRight = atlas.findRegion("ui/slideArrowRight");
		slideArrowDown = atlas.findRegion("ui/slideArrowDown");

		ball = atlas.findRegion("ui/ball");
		mysteryAvatar = atlas.findRegion("ui/mysteryAvatar");
		pane = atlas.findRegion("ui/pane");
		meIcon = atlas.findRegion("ui/meIcon");
		hotIcon = atlas.findRegion("ui/hotIcon");
		boardIcon = atlas.findRegion("ui/boardIcon");
		ray = atlas.findRegion("ui/ray");
		xmark = atlas.findRegion("ui/xmark");
		paneShadow = atlas.findRegion("ui/paneShadow");
		tabbedFragShadow = atlas.findRegion("ui/tabbedFragShadow");
		empty = atlas.findRegion("ui/empty");
		popupClose = atlas.findRegion("ui/popupClose");
		newTopic = atlas.findRegion("ui/newTopic");
		popup = atlas.findRegion("ui/popup");

		challengeIcon = atlas.findRegion("menuIcons/challenge");
		facebookIcon = atlas.findRegion("ui/facebookIcon");
		cameraIcon = atlas.findRegion("ui/cameraIcon");
		avatarEffect = atlas.findRegion("ui/avatarEffect");
		phoneIcon = atlas.findRegion("ui/phoneIcon");
		friendsIcon = atlas.findRegion("menuIcons/friends");
		levelUpIcon = atlas.findRegion("ui/levelUpIcon");
		crumple = atlas.findRegion("backgrounds/crumple");
		plus = atlas.findRegion("ui/plus");
		minus = atlas.findRegion("ui/minus");
		karma = atlas.findRegion("ui/karma");
		shareIcon = atlas.findRegion("ui/shareIcon");
		searchIcon = atlas.findRegion("ui/searchIcon");
		questionMark = atlas.findRegion("ui/questionMark");
		checkYes = atlas.findRegion("ui/checkYes");
		checkNo = atlas.findRegion("ui/checkNo");
		pencil = atlas.findRegion("ui/pencil");
		pencilColored = atlas.findRegion("ui/pencilColored");
		searchButton = atlas.findRegion("ui/searchButton");
		achievementsIcon = atlas.findRegion("ui/achievementsIcon");
		recentIcon = atlas.findRegion("ui/recentIcon");
		popularIcon = atlas.findRegion("ui/popularIcon");
		reviewBanner = atlas.findRegion("ui/reviewBanner");
		blockFriend = atlas.findRegion("ui/blockFriend");
		filtered = atlas.findRegion("ui/filtered");
		home = atlas.findRegion("ui/home");
		sign = atlas.findRegion("ui/sign");
		mail = atlas.findRegion("ui/mail");
		people = atlas.findRegion("ui/people");
		circle = atlas.findRegion("ui/circle");
		dividerLine = atlas.findRegion("ui/dividerLine");
		arrowBrown = atlas.findRegion("ui/arrowBrown");
		numberBubble = atlas.findRegion("ui/numberBubble");
		resultsDivider = atlas.findRegion("ui/resultsDivider");
		challengeScheduled = atlas.findRegion("ui/challengeScheduled");
		challengeCompleted =atlas.findRegion("ui/challengeCompleted");
		removeAds =atlas.findRegion("ui/removeAds");
		addSounds =atlas.findRegion("ui/addSounds");
		rankingGeo = atlas.findRegion("ui/rankingGeo");
		rankingFriends = atlas.findRegion("ui/rankingFriends");
		rankingWeek = atlas.findRegion("ui/rankingWeek");

		friendsFriends = atlas.findRegion("ui/friendsFriends");
		friendsFacebook = atlas.findRegion("ui/friendsFacebook");
		friendsContacts = atlas.findRegion("ui/friendsContacts");
		glitter =atlas.findRegion("ui/glitter");
		crescent =atlas.findRegion("ui/crescent");
		roomTitleBack = atlas.findRegion("ui/roomTitleBack");
		inviteFriendsIcon = atlas.findRegion("ui/inviteFriendsIcon");
		upArrow = atlas.findRegion("ui/upArrow");
		betSlider = atlas.findRegion("ui/betSlider");
		sideBarBg = atlas.findRegion("ui/sideBarBg");
		nineDot = atlas.findRegion("ui/nineDot");
		chatChat = atlas.findRegion("ui/chatChat");
		// menuIconPurp looks up the same atlas name as menuIcon.
		menuIconPurp = atlas.findRegion("ui/menuIcon");
		roomHome = atlas.findRegion("ui/roomHome");
		mailProf = atlas.findRegion("ui/mailProf");
		reportProf = atlas.findRegion("ui/reportProf");
		addFriend = atlas.findRegion("ui/addFriend");
		removeFriend = atlas.findRegion("ui/removeFriend");
		underline = atlas.findRegion("ui/underline");
		personOnline = atlas.findRegion("ui/personOnline");
		// viewProfile reuses the personOnline region.
		viewProfile = personOnline;
		pullHandle = atlas.findRegion("ui/pullHandle");
		happyFace = atlas.findRegion("ui/happyFace");
		moreDots = atlas.findRegion("ui/moreDots");
		camera = atlas.findRegion("ui/camera");
		contract = atlas.findRegion("ui/contract");
		expand = atlas.findRegion("ui/expand");
		editIcon = atlas.findRegion("ui/editIcon");
		share = atlas.findRegion("ui/share");
		report = atlas.findRegion("ui/report");
		replyArrow = atlas.findRegion("ui/replyArrow");
		happyFaceEmpty = atlas.findRegion("ui/happyFaceEmpty");
		uploadPicture = atlas.findRegion("ui/uploadPicture");
		cardTop = atlas.findRegion("ui/cardTop");
		cardBottom = atlas.findRegion("ui/cardBottom");
		rotate = atlas.findRegion("ui/rotate");
		crop = atlas.findRegion("ui/crop");
		storeJewel = atlas.findRegion("ui/storeJewel");
		settings = atlas.findRegion("ui/settings");
		friends = atlas.findRegion("ui/friends");
		newMessage = atlas.findRegion("ui/newMessage");
		// toast shares the buttonShaded region.
		toast = buttonShaded;
		// logoEntry reuses the logo region created in initLoading, so initLoading must run before
		// this method.
		logoEntry = loadingLogo2Region;
		
		
		
		//background
		bgGeneral = atlas.findRegion("specialized/background1");
		registrationBG = atlas.findRegion("specialized/registrationBG");
		if(registrationBG != null){
		}
		// registrationBG always ends up as bgGeneral, whatever the lookup above returned.
		registrationBG = bgGeneral;

		// The tabbed fragment background is the uncut general background.
		tabbedFragmentBG = bgGeneral;
		
		// This must be the last step, after bgGeneral has been assigned.
		sizeCutBG();
	}
	
	public void special(){}

	@Override
	public void sizeCutBG(){
		super.sizeCutBG();

		Rectangle cutRect = new Rectangle(0, 0, 0, 0);
		float idealRatio;
		if(engine.landscape){
			// In landscape the ideal ratio is half the width over the full height; in portrait it
			// is the full width over half the height. For a 1920x1080 landscape screen that is
			// 960/1080 ≈ 0.889. For a 1080x1920 portrait screen it is 1080/960 = 1.125.
			idealRatio = (engine.width*0.5f)/engine.height;
		}else{
			idealRatio = engine.width/(engine.height*0.5f);
		}
		float fakeRatio = (float)bgGeneral.getRegionWidth() / (float)bgGeneral.getRegionHeight();
		// A region wider than the ideal ratio keeps its full height and is trimmed equally on the
		// left and right. Otherwise it keeps its full width and is trimmed equally top and bottom.
		// For a 1024x1024 region in the landscape case above, the ratio 1 > 0.889 gives height
		// 1024, width ≈ 910.2 and x ≈ 56.9.
		if (fakeRatio > idealRatio){
			cutRect.height = bgGeneral.getRegionHeight();
			cutRect.width = cutRect.height * idealRatio;
			cutRect.x = (bgGeneral.getRegionWidth() - cutRect.width)/2;
			cutRect.y = 0;
		}else{
			cutRect.width = bgGeneral.getRegionWidth();
			cutRect.height = cutRect.width/idealRatio;
			cutRect.y = (bgGeneral.getRegionHeight() - cutRect.height)/2;
			cutRect.x = 0;
		}
		// The int casts truncate, so the 56.9 and 910.2 from the example become 56 and 910. The
		// new region shares the texture of bgGeneral rather than copying pixels.
		bgGeneralCut = new TextureRegion(bgGeneral,(int)cutRect.getX(),(int)cutRect.getY(),(int)cutRect.getWidth(),(int)cutRect.getHeight());
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Default volume for the volume slider, on a 0 to 1 scale.
	 */
	public float getDefaultSlideVolume() {
		return 0.33f;
	}
}
