/*
 * Builds one chat-message row: the post's text, the author's name and avatar, and a fold-out panel
 * with "View Profile" and "Message" buttons. init measures the wrapped message text once, and
 * updateUi uses that height on every layout pass to set the row's size and place all its
 * rectangles. render eases the row in from an offset and draws the separator, the open panel, the
 * text, the name and the avatar. Input toggles the panel and, while it is open, sends the post's
 * author to the profile or private-message screens. The caller is expected to run init before
 * updateUi, render and updateInput, since those use the rectangles and buttons that init creates.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;

import java.util.ArrayList;

public class SlideChat extends SlideBase {

	// Modules

	public ChatMessage post;

	Rectangle textBounds;
	Rectangle usernameBounds;
	public Rectangle avatarBounds;

	public int exp;
	public int rank;
	String username;
	boolean isGrayedOut;

	float age;
	float tweenedX;
	float tweenedY;
	float tweenAlpha;

	// Setup

	public SlideChat(EngineController engine) {
		super(engine);
	}

	/**
	 * Resets all open and press state so a recycled slide starts closed. The first row height is a
	 * fixed 16% of width, which updateUi replaces with a height based on the text. y is taken as
	 * the row's top edge, so the rectangles are built downward from it.
	 */
	public void init(ChatMessage post, int rank, float x, float y, float width, Pane parentPane) {
		this.post = post;
		this.title = post.getMessage();

		this.setParentPane(parentPane);

		this.exp = exp;
		this.rank = rank;
		// Cleared first because setUsername only fills an empty name; without this, a reused slide
		// would keep the previous author's name.
		username = "";

		if (post.getUser() != null && post.getUser().username != null && post.getUser().username.length() > 0) {
			setUsername();
		}

		isOpen = false;
		opening = false;
		closing = false;
		openAge = 0f;
		wobbleIntensity = 0f;

		// For example, width 500 gives height 80, so marginX is 10 and marginY is 6.4. marginX and
		// marginY are kept for later updateUi passes.
		float height = width * 0.16f;
		y = y - height;

		// Additional variable data

		age = 0f;
		tweenedX = 0f;
		tweenedY = 0f;
		tweenAlpha = 0f;

		// Margins for touch events
		marginBounds.set(x, y, width, height);

		// Padding within margins
		marginX = width * 0.02f;
		marginY = height * 0.08f;

		depressed = false;

		buttons = new ArrayList<Button>();

		// Our object's content bounds
		drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));
		bounds.set(drawBounds);

		// A square of 90% of the content height, inset slightly from the left edge. updateUi
		// resizes it to a fixed fraction of engine.mindim.
		avatarBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.008f), drawBounds.y + (drawBounds.height * 0.05f),
				drawBounds.height * 0.9f, drawBounds.height * 0.9f);

		shadowBounds = new Rectangle(0f, 0f, 0f, 0f);

		// Calculate if the post wraps
		float textWidth = width * 0.71f;
		float usernameWidth = width * 0.25f;

		textBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.37f), 0f, textWidth, 0f);
		usernameBounds = new Rectangle(drawBounds.x + (drawBounds.width * 0.09f), 0f, usernameWidth, 0f);

		GlyphLayout layout = new GlyphLayout();
		// The shared font is scaled the same way render scales it before drawing the title, so the
		// measured wrap height matches the drawn text.
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);
		layout.setText(engine.game.assetProvider.fontMain, post.getMessage() + "", Color.WHITE, textWidth, Align.left, true);
		// This wrapped height is what later decides how tall the row becomes in updateUi.
		textBounds.height = layout.height;

		usernameBounds.height = height;

		// The name is measured only once the main font exists and the first assets are loaded.
		// Otherwise usernameBounds keeps the full row height.
		if (post.getUser() != null && post.getUser().username != null && post.getUser().username.length() > 0) {
			if (engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
				layout.setText(engine.game.assetProvider.fontMain, post.getUser().username, Color.WHITE, usernameWidth, Align.left, true);
				usernameBounds.height = layout.height;
			}
		}

		sound = engine.game.assetProvider.buttonSound;

		// Expanded buttons
		extraTargetHeight = drawBounds.height * 1f;
		// The panel's target area sits directly under the content area and is indented 14% from
		// its left. extraDrawBounds starts at the row's bottom edge with zero height.
		extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * 0.14f), drawBounds.y - extraTargetHeight, (drawBounds.width * 0.86f)
				- (marginX * 2), extraTargetHeight);
		extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0f);
		initExtra();
	}

	/**
	 * Both buttons are built at the same spot. updateUi later moves them into the left and right
	 * halves of the panel. Textures and icons are applied only when the asset is non-null.
	 */
	@Override
	public void initExtra() {
		TextureRegion shadedBtn = engine.game.assetProvider.buttonShaded;
		extraButtonTL = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f),
				extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);
		extraButtonTL.setIcon(engine.game.assetProvider.personOnline);

		if (shadedBtn != null) {
			extraButtonTL.setTexture(shadedBtn);
		}

		extraButtonTL.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonTL.setIconShrinker(0.16f);
		extraButtonTL.setWobbleReact(true);
		extraButtonTL.setLabel("View Profile");
		extraButtonTL.setTextAlignment(Align.center);
		extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

		TextureRegion mailProf = engine.game.assetProvider.mailProf;
		TextureRegion shadedBtnTR = engine.game.assetProvider.buttonShaded;
		extraButtonTR = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * 0.02f), extraDrawBounds.y + (extraDrawBounds.height * 0.52f),
				extraDrawBounds.width * 0.44f, extraDrawBounds.height * 0.3f, false);

		if (mailProf != null) {
			extraButtonTR.setIcon(mailProf);
		}

		if (shadedBtnTR != null) {
			extraButtonTR.setTexture(shadedBtnTR);
		}

		extraButtonTR.setColor(new Color(1f, 1f, 1f, 1f));
		extraButtonTR.setIconShrinker(0.16f);
		extraButtonTR.setWobbleReact(true);
		extraButtonTR.setLabel("Message");
		extraButtonTR.setTextAlignment(Align.center);
		extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

		// Registering both buttons lets cancelTouch clear their pressed state along with the
		// row's.
		buttons.add(extraButtonTL);
		buttons.add(extraButtonTR);
	}

	// Accessors

	/**
	 * Sets the username on the slide object
	 */
	public void setUsername() {
		// Does nothing once a name is set or while the author has no name, so it can be called
		// repeatedly. A name longer than 16 characters is cut to its first 15; for example, 20
		// characters become 15.
		if (username.length() <= 0 && post.getUser() != null && post.getUser().username != null && post.getUser().username.length() > 0) {
			username = post.getUser().username;

			if (username.length() > 16) {
				username = username.substring(0, 15);
			}
		}
	}

	@Override
	public void lockOpen() {

	}

	@Override
	public synchronized void updateUi(float x, float y, float width, float alpha) {
		super.updateUi(x, y, width, alpha);

		updateOverscrollAlpha(alpha);

		setSpacer(0f);

		// Row height is a small top pad plus the wrapped text plus both margins, with a minimum.
		// For example, with mindim 1000, text 30 and marginY 6.4, the result is 10 + 30 + 12.8 =
		// 52.8. That is raised to the minimum of 84.
		float height = engine.mindim * 0.01f + textBounds.height + (marginY * 2);

		if (height < engine.mindim * 0.084f) {
			height = engine.mindim * 0.084f;
		}

		y = y - height;

		// Margins for touch events
		marginBounds.set(x, y, width, height);

		// Our object's content bounds
		drawBounds.set(x + marginX, y + marginY, width - (marginX * 2), height - (marginY * 2));
		// The touch margin is set again to the row itself, around the draw bounds set just before.
		marginBounds.set(x, y, width, height);
		bounds.set(drawBounds);

		float shadowWidth = drawBounds.width * 1.013f;
		float shadowHeight = drawBounds.height * 1.117f;

		shadowBounds.set(drawBounds.x - ((shadowWidth - drawBounds.width) * 0.5f), drawBounds.y - ((shadowHeight - drawBounds.height) * 0.5f), shadowWidth,
				shadowHeight);

		extraTargetHeight = engine.mindim * 0.1f;
		extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * 0.14f), drawBounds.y - extraTargetHeight, (drawBounds.width * 0.86f)
				- (marginX * 2), extraTargetHeight);

		// During an opening or closing animation the panel is advanced with a zero step so its
		// position follows the new layout. When idle, only its y snaps to the target, so the panel
		// follows scrolling.
		if (opening) {
			updateOpen(0f, false);
		}

		else if (closing) {
			updateClose(0f, false);
		}

		else {
			extraDrawBounds.y = extraTargetBounds.y;
		}

		// The two buttons take 48% of the panel width each, split at the middle with a 2% gap, and
		// are 81% of the panel's current height. They grow together with the panel.
		float btnHeight = extraDrawBounds.height * 0.81f;
		extraButtonTL.set(extraDrawBounds.x + (extraDrawBounds.width * 0.01f), extraDrawBounds.y + (extraDrawBounds.height * 0.06f),
				extraDrawBounds.width * 0.48f, btnHeight);
		extraButtonTR.set(extraDrawBounds.x + (extraDrawBounds.width * 0.51f), extraDrawBounds.y + (extraDrawBounds.height * 0.06f),
				extraDrawBounds.width * 0.48f, btnHeight);

		// The avatar is a fixed-size square pinned to the top of the content area, so tall
		// messages do not stretch it.
		float avatarSize = engine.mindim * 0.068f;
		avatarBounds.set(x + (drawBounds.width * 0.005f), drawBounds.y + drawBounds.height - avatarSize, avatarSize, avatarSize);

		textBounds.setY(drawBounds.y + (engine.mindim * 0.01f));
		usernameBounds.setY(drawBounds.y + (engine.mindim * 0.01f));

		// Covers the row plus the panel hanging below it, so the full area grows while the panel
		// opens.
		fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);
	}

	@Override
	public synchronized void render(SpriteBatch batch, float alpha) {
		// Open and close steps advance here with the frame's alpha, while updateUi passes zero.
		if (opening) {
			updateOpen(alpha, true);
		}

		else if (closing) {
			updateClose(alpha, true);
		}

		age += alpha;

		// Calculate visual tweening

		tweenAlpha += 4f * alpha;

		// tweenAlpha grows by 4 times alpha per frame and stops at 1. For example, it is complete
		// once the summed alpha reaches 0.25.
		if (tweenAlpha > 1f) {
			tweenAlpha = 1f;
		}

		// The row starts offset and slides into place as tweenAlpha reaches 1. In landscape it
		// starts 0.29·mindim right and 0.08·mindim up; otherwise it starts 0.05·mindim right and
		// 0.23·mindim down.
		if (engine.landscape) {
			tweenedX = (1f - tweenAlpha) * engine.mindim * 0.29f + 0f;
			tweenedY = (1f - tweenAlpha) * engine.mindim * 0.08f + 0f;
		}
		else {
			tweenedX = (1f - tweenAlpha) * engine.mindim * 0.05f + 0f;
			tweenedY = 0f - ((1f - tweenAlpha) * engine.mindim * 0.23f);
		}

		// Separator

		float yBreak = drawBounds.y + tweenedY + drawBounds.height + (engine.mindim * 0.006f);

		// Two faint separator strokes sit just above the row, each made of the divider line plus a
		// pane strip offset by a hair. The first spans 35% of the width and the second 25%.
		batch.setColor(1f, 1f, 1f, 0.07f * tweenAlpha * modAlpha);
		batch.draw(engine.game.assetProvider.dividerLine, drawBounds.x + tweenedX + (drawBounds.width * 0.04f), yBreak, drawBounds.width * 0.35f,
				engine.mindim * 0.0017f);
		batch.draw(engine.game.assetProvider.pane, drawBounds.x + tweenedX + (drawBounds.width * 0.04f), yBreak + (engine.mindim * 0.0009f),
				drawBounds.width * 0.35f, engine.mindim * 0.0017f);

		batch.setColor(1f, 1f, 1f, 0.07f * tweenAlpha * modAlpha);
		batch.draw(engine.game.assetProvider.dividerLine, drawBounds.x + tweenedX + (drawBounds.width * 0.04f), yBreak, drawBounds.width * 0.25f,
				engine.mindim * 0.0017f);
		batch.draw(engine.game.assetProvider.pane, drawBounds.x + tweenedX + (drawBounds.width * 0.04f), yBreak + (engine.mindim * 0.0009f),
				drawBounds.width * 0.25f, engine.mindim * 0.0017f);

		// Extra Bounds

		if (isOpen) {
			batch.setColor(1f, 1f, 1f, 0.15f * tweenAlpha * modAlpha);

			if (!locked) {
				batch.draw(engine.game.assetProvider.button, extraDrawBounds.x + tweenedX, extraDrawBounds.y + tweenedY, extraDrawBounds.width,
						extraDrawBounds.height);
			}

			// The ratio of current to target panel height, capped at 1, fades the black button
			// labels in as the panel grows.
			float alphaMod = extraDrawBounds.height / extraTargetBounds.height;

			if (alphaMod > 1f) {
				alphaMod = 1f;
			}

			engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, alphaMod * tweenAlpha * modAlpha);

			batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
			extraButtonTL.renderWithAlpha(batch, alpha, tweenAlpha * modAlpha);
			extraButtonTL.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);

			extraButtonTR.renderWithAlpha(batch, alpha, tweenAlpha * modAlpha);
			extraButtonTR.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleXSmall);
		}

		// Draw the message title
		batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
		engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);

		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);

		// The title is drawn top-aligned from the top of its measured wrap box, using the same
		// width and scale as in init, so it fits the height the row was given.
		engine.game.assetProvider.fontMain.draw(batch, title, textBounds.x + tweenedX, textBounds.y + textBounds.height + tweenedY, textBounds.width * 1f,
				Align.topLeft, true);

		engine.game.assetProvider.fontMain.setColor(0f, 0.6f, 1f, 1f * tweenAlpha * modAlpha);

		if (post.getUser() != null) {
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall * 0.9f);

			// The name is drawn in blue and aligned to the avatar's top edge rather than its own
			// box.
			engine.game.assetProvider.fontMain.draw(batch, username, usernameBounds.x + tweenedX, avatarBounds.y + avatarBounds.height + tweenedY,
					usernameBounds.width * 1f, Align.topLeft, true);
		}

		batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);

		if (post.getUser() != null) {
			// The avatar is drawn last, on top, and only when the post has a user.
			post.getUser().avatar.render(batch, alpha, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
		}
	}

	@Override
	public void onOpenClicked() {
		if (isOpen) {
			close();
		}
		else {
			open();
		}

		// The click sound plays on both opening and closing.
		engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, engine.game.assetProvider.getDefaultSlideVolume());
	}

	/**
	 * Handles click events on the object
	 */

	@Override
	public void updateInput() {
		// While the list is probably scrolling, the press is dropped and no click or button action
		// is handled.
		if (probablyScrolling) {
			depressed = false;
		}

		else {
			if (checkInput()) {
				onOpenClicked();
			}

			if (isOpen) {
				// The focus user is set before each game call, so anything those calls read from
				// engine.state already holds this post's author. The panel then closes.
				if (extraButtonTL.checkInput()) {
					engine.state.setFocusUser(post.getUser());
					engine.game.openProfile();
					close();
				}

				else if (extraButtonTR.checkInput()) {
					engine.state.setFocusUser(post.getUser());
					engine.game.onSendUserPrivateMessageClicked(post.getUser());
					close();
				}
			}
		}
	}

	@Override
	public void cancelTouch() {
		// Closing and clearing every registered button's pressed state keeps an interrupted touch
		// from leaving the row or a button looking held.
		close();
		depressed = false;

		for (Button btn : buttons) {
			btn.depressed = false;
		}
	}

	@Override
	public void open() {
		super.open();

		extraButtonTL.setWobbleReact(true);
		extraButtonTR.setWobbleReact(true);
		// Retries filling the name here in case the author's name was still empty when init ran.
		setUsername();
	}
}
