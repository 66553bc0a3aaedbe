/*
 * Shows one wall post as a card in a scrolling pane, with the author's avatar and name, the
 * wrapped post text, an optional image, like, share, report and reply buttons, and a panel that
 * expands below the card to list replies and two profile buttons. init stores the post, registers
 * the slide as the post's listener, measures the text and builds the buttons, and updateUi redoes
 * the whole layout from the measured heights whenever the parent pane asks. render first advances
 * the open or close animation and a short slide-in tween, then draws with the resulting bounds.
 * Opening the card starts a replies request; the post then calls onResponsesLoaded, which rebuilds
 * the reply sub-slides and asks the parent scroller for a new layout pass. render, updateUi and
 * onResponsesLoaded are synchronized on the slide, so responseSlides is never rebuilt while it is
 * being sized or drawn.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.elements.Button;
import com.briradex.engine.ui.elements.Pane;
import com.briradex.engine.ui.elements.PostResponseSubSlide;
import com.briradex.engine.ui.elements.WallPostListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * init must run before updateUi, render or updateInput, because it creates the buttons, rectangles
 * and sprite that those methods use without null checks.
 */
public class SlideWallPost extends SlideBase implements WallPostListener {

  // Controller <---> Data relationship
  public WallPost post;

  // Graphical asset stuff
  Rectangle usernameBounds;
  Rectangle textBounds;
  Color bgColor;
  public Rectangle avatarBounds;
  Rectangle imageBounds;
  Button like;
  Button share;
  Button report;
  Button replyCounter;
  Button reply; // new response
  Button options;
  /**
   * Set only in init, from whether the post has an image, and used to reserve image space in
   * updateUi.
   */
  boolean hasImage;
  boolean assetSized; // allows the image to be sized as soon as it paints once
  boolean isGrayedOut;
  /**
   * True from open() until onResponsesLoaded or close(); while true, render draws the bouncing
   * loading sprite.
   */
  boolean responsesLoading;
  float age;
  float iconWidth;
  /**
   * Scales delta while opening: 1 for up to 2 responses, .76 for 3 to 5, .65 above 5, so longer
   * reply lists open more slowly.
   */
  float openSpeed;
  float textScale;
  public int rank;
  String username;
  /**
   * tweenedX and tweenedY are the slide-in offsets added to most draw positions; both fall to 0
   * once tweenAlpha reaches 1.
   */
  float tweenedY;
  float tweenedX;
  /**
   * Rises from 0 by 3 per second and is capped at 1, so the slide-in lasts about a third of a
   * second.
   */
  float tweenAlpha;
  Sprite loadingSprite;
  /**
   * spriteJumpY, spriteJumpVeloc and loadingAge drive the bouncing loading sprite in render.
   */
  float spriteJumpY;
  float spriteJumpVeloc;
  float loadingAge;
  Color likeColor;
  Color likeExtraColor;
  /**
   * Fraction of the like button's width used for the count pill: .6 for 0 to 9 likes, .75 for 10
   * to 99 and .9 for 100 or more. For example, 42 likes gives .75.
   */
  float likeNumRatio;
  /**
   * Recomputed in each updateUi: 0 without an image, otherwise 20% of mindim.
   */
  float imageAreaHeight;

  /**
   * Rebuilt by onResponsesLoaded, sized and stacked in updateUi, and drawn in render only while
   * the card is open or animating.
   */
  List<PostResponseSubSlide> responseSlides = new ArrayList<>();
  /**
   * Index passed to each reply sub-slide during render; it restarts at 0 every frame.
   */
  float subCtr;

  public SlideWallPost(EngineController engineInstance) {
    super(engineInstance);
  }

  /**
   * bgY is used as the left x of every rectangle here and topY as the card's top edge. The heights
   * set in init are provisional; updateUi replaces them with heights based on the measured text.
   */
  public void init(WallPost post, int rank, float bgY, float topY, float width, Pane parentPane) {
    this.post = post;
    this.title = post.getContent();
    post.setListener(this);
    setParentPane(parentPane);

    this.rank = rank;
    this.username = "";
    // Each call to init picks a new random card color.
    bgColor = engine.specializer.getRandomColor();

    if (post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0) {
      setUsername();
    }

    // Thresholds are checked in order, so a later match overrides an earlier one. For example, 150
    // likes passes both checks and ends at .9.
    likeNumRatio = .6f;
    if (post.getLikeCount() > 9) {
      likeNumRatio = .75f;
    }
    if (post.getLikeCount() > 99) {
      likeNumRatio = .9f;
    }

    if (post.getImage() != null) {
      hasImage = true;
    }

    openSpeed = 1;
    if (post.getResponseCount() > 2) {
      openSpeed = .76f;
    }
    if (post.getResponseCount() > 5) {
      openSpeed = .65f;
    }

    // init resets the open state, so every call leaves the card closed with its reply panel
    // collapsed.
    isOpen = false;
    opening = false;
    closing = false;
    openAge = 0f;
    wobbleIntensity = 0f;

    // The starting height is 16% of the width. For example, width 500 gives height 80 and myY =
    // topY - 80.
    float minHeightPerc = .16f;
    float fakeWidth = width;
    float height = fakeWidth * minHeightPerc;
    float myY = topY - height;
    age = 0f;
    tweenedX = 0f;
    tweenedY = 0f;
    tweenAlpha = 0f;
    marginBounds.set(bgY, myY, width, height);
    marginX = 0.02f * width;
    marginY = engine.mindim * .025f;
    depressed = false;
    buttons = new ArrayList<Button>();

    // drawBounds is the margin box inset by marginX on each side and marginY at top and bottom;
    // bounds copies it for hit testing.
    drawBounds.set(bgY + marginX, myY + marginY, width - (2f * marginX), height - (marginY * 2f));
    bounds.set(drawBounds);

    avatarBounds = new Rectangle(drawBounds.x + (.008f * drawBounds.width), drawBounds.y + (.05f * drawBounds.height), .9f * drawBounds.height, .9f * drawBounds.height);
    imageBounds = new Rectangle(0, 0, 1, 1);
    shadowBounds = new Rectangle(0, 0, 0, 0);
    float textWidth = .8f * width;
    float usernameWidth = .8f * width;
    textBounds = new Rectangle(drawBounds.x + (drawBounds.width * .37f), 0, textWidth, 0);
    usernameBounds = new Rectangle(drawBounds.x + (drawBounds.width * .09f), 0, usernameWidth, 0);
    // The shared font is scaled before measuring, so the measured height matches the textScale
    // that render sets before drawing the title.
    textScale = engine.game.assetProvider.fontScaleSmall * .8f;
    engine.game.assetProvider.fontMain.getData().setScale( textScale);
    GlyphLayout gl = new GlyphLayout();
    // Wrapping at textWidth makes gl.height the full multi-line height, which updateUi later uses
    // to size the card.
    gl.setText(engine.game.assetProvider.fontMain, post.getContent(), Color.WHITE, textWidth, Align.left, true);
    textBounds.height = gl.height;
    usernameBounds.height = height;
    // The username is measured only when the font is loaded. Otherwise its height stays at the
    // whole provisional card height set just above.
    if (post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0) {
      // update user name multi-line boundaries
      if (engine.game.assetProvider.fontMain != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
        gl.setText(engine.game.assetProvider.fontMain, post.getCreator().username, Color.WHITE, usernameWidth, Align.left, true);
        usernameBounds.height = gl.height;
      }
    }
    this.sound = engine.game.assetProvider.buttonSound;

    // extraTargetBounds is the fully opened panel below the card, indented 14% from the left.
    // extraDrawBounds starts at the same x and width but with zero height at the card's bottom
    // edge.
    extraTargetHeight = drawBounds.height * 1f;
    extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * .14f), drawBounds.y - extraTargetHeight, (drawBounds.width  * .86f) - marginX - marginX, extraTargetHeight);
    extraDrawBounds.set(extraTargetBounds.x, drawBounds.y, extraTargetBounds.width, 0);

    likeColor = Color.valueOf("0ce2e9");
    likeExtraColor = Color.valueOf("38b6ba");

    // Button bounds here are 1x1 placeholders; updateUi sets their real size and position. like
    // must exist before updateLikeButtonDisplay, which sets its icon.
    like = new Button(engine, 0, 0, 1, 1, true );
    like.setTexture(engine.game.assetProvider.circle);
    like.setColor(likeColor);
    like.setSound(engine.game.assetProvider.buttonSound);
    like.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
    like.setIcon(engine.game.assetProvider.happyFaceEmpty);
    like.setIconShrinker(.16f);
    like.setExtraIconSpacer(engine.mindim * .016f);
    like.setWobbleReact(true);
    updateLikeButtonDisplay();

    share = new Button(engine, 0, 0, 1, 1, true );
    share.setTexture(engine.game.assetProvider.circle);
    share.setColor(Color.GREEN);
    share.setSound(engine.game.assetProvider.buttonSound);
    share.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
    share.setIcon(engine.game.assetProvider.share);
    share.setIconShrinker(.16f);
    share.setExtraIconSpacer(engine.mindim * .016f);
    share.setWobbleReact(true);

    report = new Button(engine, 0, 0, 1, 1, true );
    report.setTexture(engine.game.assetProvider.circle);
    report.setColor(Color.YELLOW);
    report.setSound(engine.game.assetProvider.buttonSound);
    report.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
    report.setIcon(engine.game.assetProvider.report);
    report.setIconShrinker(.16f);
    report.setExtraIconSpacer(engine.mindim * .016f);
    report.setWobbleReact(true);

    reply = new Button(engine, 0, 0, 1, 1, true );
    reply.setTexture(engine.game.assetProvider.circle);
    reply.setColor(Color.valueOf("f340aa"));
    reply.setSound(engine.game.assetProvider.buttonSound);
    reply.setColorDepressed(new Color(.35f, .35f, .35f, 1f));
    reply.setIcon(engine.game.assetProvider.replyArrow);
    reply.setIconShrinker(.16f);
    reply.setExtraIconSpacer(engine.mindim * .016f);
    reply.setWobbleReact(true);

    replyCounter = new Button(engine, 0, 0, 1, 1, true );
    replyCounter.setTexture(engine.game.assetProvider.buttonShaded);
    replyCounter.setColor(Color.CYAN);
    replyCounter.setSound(engine.game.assetProvider.buttonSound);
    replyCounter.setIcon(engine.game.assetProvider.plus);
    replyCounter.setIconShrinker(.16f);
    replyCounter.setExtraIconSpacer(engine.mindim * .012f);
    // This label shows only the count; open() and onResponsesLoaded rewrite it.
    replyCounter.setLabel(post.getResponseCount() + " replies");
    replyCounter.setWobbleReact(true);
    replyCounter.setTextAlignment(Align.left);

    loadingSprite = new Sprite(engine.game.assetProvider.numberBubble);

    // Called last because it reads extraDrawBounds and adds to the buttons list, and both are set
    // earlier in init.
    initExtra();
  }

  @Override
  public void initExtra() {
    TextureRegion viewIcon = engine.game.assetProvider.buttonShaded;
    extraButtonTL = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * .02f), extraDrawBounds.y + (extraDrawBounds.height * .52f), extraDrawBounds.width * .44f, extraDrawBounds.height * .3f, false);
    extraButtonTL.setIcon(engine.game.assetProvider.personOnline);
    if (viewIcon != null) {
      extraButtonTL.setTexture(viewIcon);
    }
    Color bgColor = new Color(1f, 1f, 1f, 1f);
    extraButtonTL.setColor(bgColor);
    extraButtonTL.setIconShrinker(.16f);
    extraButtonTL.setWobbleReact(true);
    extraButtonTL.setLabel("View Profile");
    extraButtonTL.setTextAlignment(Align.center);
    extraButtonTL.setSound(engine.game.assetProvider.buttonSound);

    TextureRegion mailProf = engine.game.assetProvider.mailProf;
    TextureRegion replyIcon = engine.game.assetProvider.buttonShaded;
    extraButtonTR = new Button(engine, extraDrawBounds.x + (extraDrawBounds.width * .02f), extraDrawBounds.y + (extraDrawBounds.height * .52f), extraDrawBounds.width * .44f, extraDrawBounds.height * .3f, false);
    if (mailProf != null) {
      extraButtonTR.setIcon(mailProf);
    }
    if (replyIcon != null) {
      extraButtonTR.setTexture(replyIcon);
    }
    Color bgColorTR = new Color(1f, 1f, 1f, 1f);
    extraButtonTR.setColor(bgColorTR);
    extraButtonTR.setIconShrinker(.16f);
    extraButtonTR.setWobbleReact(true);
    extraButtonTR.setLabel("Message");
    extraButtonTR.setTextAlignment(Align.center);
    extraButtonTR.setSound(engine.game.assetProvider.buttonSound);

    buttons.add(extraButtonTL);
    buttons.add(extraButtonTR);

  }

  /**
   * Returns early once a name is stored, so repeated calls keep the first value. Names longer than
   * 16 characters are cut to their first 15; for example, a 20-character name becomes 15
   * characters, and a 16-character name is kept whole.
   */
  public void setUsername() {
    if (username.length() > 0) {
      return;
    }
    if (post.getCreator() != null && post.getCreator().username != null && post.getCreator().username.length() > 0) {
      username = post.getCreator().username;
      if (username.length() > 16) {
        // trim message
        username = username.substring(0, 15);
      }
    }
  }

  @Override
  public void lockOpen() {

  }

  @Override
  public synchronized void updateUi(float bgY, float topY, float pwidth, float stageHeight) {
    super.updateUi(bgY, topY, pwidth, stageHeight); // establish information about the bounds in the pane / slider

    this.updateOverscrollSafe(stageHeight); // buffer our ui visibility against the parent scroll pane's position

    setSpacer(0f);

    imageAreaHeight = 0;
    if (hasImage) {
      imageAreaHeight = engine.mindim * 0.2f;
    }

    float avatarHeight = 0.098f * engine.mindim;
    float textHeight = textBounds.height;
    float usernameHeight = usernameBounds.height;
    float useableHeight = engine.mindim * .076f + textHeight + usernameHeight + imageAreaHeight;
    if (useableHeight < 1.2f * avatarHeight) {
      useableHeight = 1.2f * avatarHeight;
    }
    // The margin box adds marginY above and below, and its bottom sits at topY - useableHeight.
    float fullyUsedHeight =  marginY + marginY + useableHeight;
    float myY = topY - useableHeight;
    drawBounds.set(bgY + marginX, myY + marginY, pwidth - (2f * marginX), useableHeight);
    marginBounds.set(bgY, myY, pwidth, fullyUsedHeight);
    bounds.set(drawBounds);

    // The shadow is 1.3% wider and 11.7% taller than the card and centred on it.
    float shadowBoxX = 1.013f * drawBounds.width;
    float shadowBoxY = 1.117f * drawBounds.height;
    shadowBounds.set(drawBounds.x - ((shadowBoxX - drawBounds.width) * .5f), drawBounds.y - ((shadowBoxY - drawBounds.height) * .5f), shadowBoxX, shadowBoxY);

    // size content slides before we use their height
    extraTargetHeight = engine.mindim * .1f;
    if (responseSlides.size() > 0) {
      extraTargetHeight = engine.mindim * .04f;
    }
    for (PostResponseSubSlide prs : responseSlides) {
      prs.updateUI(drawBounds.x, drawBounds.y - extraTargetHeight, drawBounds.width);
      extraTargetHeight += prs.getHeight();
    }
    if (responseSlides.size() > 0) {
      extraTargetHeight += engine.mindim * 0.02f;
    }
    extraTargetBounds.set(drawBounds.x + marginX + (drawBounds.width * .14f), drawBounds.y - extraTargetHeight, (drawBounds.width  * .86f) - marginX - marginX, extraTargetHeight);

    // While animating, updateOpen or updateClose is called with 0 instead of a frame delta to
    // re-apply the new target. Otherwise the panel snaps to its full target or collapses to the
    // card's bottom edge.
    if (opening) {
      updateOpen(0, false);
    } else if (closing) {
      updateClose(0, false);
    } else {
      if (isOpen) {
        extraDrawBounds.y = extraTargetBounds.y;
        extraDrawBounds.height = extraTargetBounds.height;
      } else {
        extraDrawBounds.y = drawBounds.y;
      }
    }

    // The two panel buttons each take 48% of the width and 81% of the current panel height, so
    // they grow with the panel as it opens.
    float buttonHeight = extraDrawBounds.height * .81f;
    extraButtonTL.set(extraDrawBounds.x + (extraDrawBounds.width * .01f), extraDrawBounds.y + (extraDrawBounds.height * .06f), extraDrawBounds.width * .48f, buttonHeight);
    extraButtonTR.set(extraDrawBounds.x + (extraDrawBounds.width * .51f), extraDrawBounds.y + (extraDrawBounds.height * .06f), extraDrawBounds.width * .48f, buttonHeight);

    // The avatar is pinned near the card's top edge. The username and text are placed to its
    // right, with the text below the username.
    avatarBounds.set(drawBounds.x + (.005f * drawBounds.width), drawBounds.y + drawBounds.height - 1.100f*avatarHeight, avatarHeight, avatarHeight);
    if (hasImage) {
      setImageBounds();
    }
    usernameBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * .010f);
    usernameBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - (engine.mindim * .008f));
    // textBounds.y is the bottom left corner, not the top right
    textBounds.setX(avatarBounds.x + avatarBounds.width + engine.mindim * .010f);
    textBounds.setY(drawBounds.y + drawBounds.height - usernameBounds.height - textBounds.height - (engine.mindim * .022f));

    // fullBounds covers the card plus the visible panel, and its bottom follows extraDrawBounds.y.
    fullBounds.set(marginBounds.x, extraDrawBounds.y, marginBounds.width, marginBounds.height + extraDrawBounds.height);


    // The action buttons straddle the card's bottom edge at offsets of 4.3, 3.3 and 2.3 button
    // pitches from the right. reply is 1.2 times larger and tied to fullBounds, so it moves down
    // as the panel opens.
    float tbutSize = (engine.mindim * .075f);
    float tbutOffX = tbutSize * 1.1f;
    like.setIconShrinker(.16f);
    like.setExtraIconSpacer(engine.mindim * .013f);
    like.set(drawBounds.x + (drawBounds.width * 1f) - (tbutOffX * 4.3f), drawBounds.y - (tbutSize * 0.5f), tbutSize, tbutSize, true);
    share.setIconShrinker(.16f);
    share.setExtraIconSpacer(engine.mindim * .013f);
    share.set(drawBounds.x + (drawBounds.width * 1f) - (tbutOffX * 3.3f), drawBounds.y - (tbutSize * 0.5f), tbutSize, tbutSize, true);
    report.setIconShrinker(.16f);
    report.setExtraIconSpacer(engine.mindim * .012f);
    report.set(drawBounds.x + (drawBounds.width * 1f) - (tbutOffX * 2.3f), drawBounds.y - (tbutSize * 0.5f), tbutSize, tbutSize, true);
    reply.setIconShrinker(.16f);
    reply.setExtraIconSpacer(engine.mindim * .018f);
    reply.set(drawBounds.x + (drawBounds.width * 1f) - (tbutOffX * 1.3f), fullBounds.y - (tbutSize * 0.5f), tbutSize * 1.2f, tbutSize * 1.2f, true);
    // The reply counter sits 26% across, just below fullBounds.
    replyCounter.set(drawBounds.x + (drawBounds.width * .26f), fullBounds.y - (marginY * 1.6f), engine.mindim * .21f, marginY * 1.6f);

    loadingSprite.setSize(engine.mindim * .02f, engine.mindim * .02f);
  }

  /**
   * Fits the image to the image area while keeping its aspect ratio, then centres it. With mindim
   * 1000, the area is 200 and the target height is 190; a 1.5 ratio gives a width of 285, and a
   * card width of 900 gives a left offset of 307.5. The image's bottom is .01 mindim above the
   * card's bottom.
   */
  public void setImageBounds() {
    if (post.getImage() != null) {
      float targetHeight = imageAreaHeight - (engine.mindim * .01f);
      float imageRatio = post.getImage().getWidthOverHeight();
      float targetWidth = imageRatio * targetHeight;
      float centerX = (drawBounds.width - targetWidth) * .5f;
      imageBounds.set(drawBounds.x + centerX, drawBounds.y + (engine.mindim * .01f), targetWidth, targetHeight);
    }
  }

  @Override
  public synchronized void render(SpriteBatch batch, float delta) {

    if (opening) {
      updateOpen(openSpeed * delta, true);
    } else if (closing) {
      updateClose(delta, true);
    }

    age += delta;
    tweenAlpha += delta * 3f;
    if (tweenAlpha > 1f) {
      tweenAlpha = 1f;
    }
    float tweenX = 0;
    if (tweenAlpha < 1f && tweenAlpha > .5f) {
      tweenX = ((float) Math.cos((tweenAlpha - .5f) * 6.285f) - 1) * engine.mindim * .3f * (1f - tweenAlpha);
    }
    tweenedX = (0f + (1f - tweenAlpha) * engine.mindim * .49f) + tweenX;

    tweenedY = 0f + (1f - tweenAlpha) * engine.mindim * .08f;

    // Draw the background
    batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1f * tweenAlpha * modAlpha);
    // The card background is a thin strip on the left plus a bar along the card's bottom. The
    // expanded panel background is drawn only while open or animating, faded by openAlpha.
    batch.draw(engine.game.assetProvider.pane, fullBounds.x + (fullBounds.width * .01f) + tweenedX, drawBounds.y - (marginY * 1.6f),  engine.mindim * .04f, (marginY * 1.6f) + drawBounds.height);
    batch.draw(engine.game.assetProvider.pane, drawBounds.x + (fullBounds.width * .01f) + tweenedX, drawBounds.y - (marginY * 1.6f),  .98f * drawBounds.width, marginY * 2f);
    if (isOpen || opening || closing) {
      batch.setColor(bgColor.r, bgColor.g, bgColor.b, 1f * tweenAlpha * modAlpha * openAlpha);
      batch.draw(engine.game.assetProvider.pane, fullBounds.x + (fullBounds.width * .01f) + tweenedX, fullBounds.y - (marginY),  .98f * fullBounds.width, fullBounds.height - marginY);
    }

    batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
    batch.draw(engine.game.assetProvider.buttonShaded, shadowBounds.x + tweenedX, shadowBounds.y, shadowBounds.width, shadowBounds.height);

    // Draw the image
    if (post.getImage() != null) {
      if (post.getImage().isLoaded) {
        if (!assetSized) {
          // size our bounds to the content for the first time only
          setImageBounds();
          assetSized = true;
        }
        post.getImage().render(batch, delta, imageBounds.x, imageBounds.y, imageBounds.width, imageBounds.height);
      }
    }

    if (isOpen) {
      engine.game.assetProvider.fontMain.setColor(0f, 0f, 0f, 1f * openAlpha * tweenAlpha * modAlpha);
    }

    batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
    engine.game.assetProvider.fontMain.setColor(.1f, .1f, .1f, 1f * tweenAlpha * modAlpha);
    // The scale is set again on each draw because the shared font is switched to the extra-small
    // scale for the like count later in the frame.
    engine.game.assetProvider.fontMain.getData().setScale(textScale);
    engine.game.assetProvider.fontMain.draw(batch, title, textBounds.x + tweenedX, 0f + tweenedY + (textBounds.y + textBounds.height), 1f * textBounds.width, Align.topLeft, true);
    engine.game.assetProvider.fontMain.setColor(0, .6f, 1f, 1f * tweenAlpha * modAlpha);
    if (post.getCreator() != null) {
      engine.game.assetProvider.fontMain.getData().setScale(textScale);
      engine.game.assetProvider.fontMain.draw(batch, username, usernameBounds.x + tweenedX, 0f + tweenedY + (avatarBounds.y + avatarBounds.height), 1f * usernameBounds.width, Align.topLeft, true);
    }

    batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
    if (post.getCreator() != null) {
      post.getCreator().avatar.render(batch, delta, avatarBounds.x + tweenedX, avatarBounds.y + tweenedY, avatarBounds.width);
    }

    // buttons
    if (post.getResponseCount() > 0) {
      replyCounter.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);

      engine.game.assetProvider.fontMain.setColor(1, 1, 1f, 1f * tweenAlpha * modAlpha);
      replyCounter.renderText(batch, engine.game.assetProvider.fontMain, .72f, textScale * .85f);
    }

    if (post != null) {
      // like button label graphic
      batch.setColor(likeExtraColor.r, likeExtraColor.g, likeExtraColor.b, 1f * tweenAlpha * modAlpha);
      // The count pill sits just left of the like button, with its width taken from likeNumRatio.
      batch.draw(engine.game.assetProvider.buttonStore, like.bounds.x - like.bounds.width * likeNumRatio, like.bounds.y + (like.bounds.height * .24f), 1.1f * (like.bounds.width * likeNumRatio), (like.bounds.height * .48f));
      // like button label text
      engine.game.assetProvider.fontMain.setColor(1f, 1f, 0, 1f * tweenAlpha * modAlpha);
      engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * .9f);
      engine.game.assetProvider.fontMain.draw(batch, "" + post.getLikeCount(), like.bounds.x - like.bounds.width * likeNumRatio + tweenedX, like.bounds.y + (like.bounds.height * .62f) + tweenedY, (likeNumRatio) * like.bounds.width, Align.center, false);
    }

    batch.setColor(1f, 1f, 1f, 1f * tweenAlpha * modAlpha);
    like.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
    share.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
    report.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
    reply.renderWithAlpha(batch, delta, tweenAlpha * modAlpha);
    // The velocity drops by delta each frame and is added to the height. Whenever the height
    // reaches 0, the velocity resets to .4, so the sprite keeps hopping while a cosine of
    // loadingAge sways it sideways.
    if (responsesLoading) {
      loadingAge += delta;
      float off = (float) Math.cos(loadingAge *2f) * engine.mindim * .05f;
      spriteJumpVeloc -= delta;
      spriteJumpY += spriteJumpVeloc * engine.mindim * .013f;
      if (spriteJumpY <= 0) {
        spriteJumpY = 0;
        spriteJumpVeloc = .4f;
      }
      loadingSprite.setSize(engine.mindim*.029f, engine.mindim*.029f);
      loadingSprite.setPosition(off + drawBounds.x + (drawBounds.width*.35f), fullBounds.y - (marginY*.3f) + spriteJumpY);
      loadingSprite.draw(batch, tweenAlpha * modAlpha);
    }

    // Sub-slides receive openAlpha so they fade along with the panel.
    if (isOpen || opening || closing) {
      subCtr = 0;
      for (PostResponseSubSlide prs : responseSlides) {
        prs.render(batch, delta, modAlpha, openAlpha, subCtr);
        subCtr++;
      }
    }

  }

  @Override
  public void onOpenClicked() {
    if (isOpen) {
      close();
    } else {
      if (post.getResponseCount() > 0) {
        open();
      }
    }
  }

  @Override
  public void open() {
    super.open();
    loadingAge = 0;
    responsesLoading = true;
    engine.netManager.getPostReplies(post);
    replyCounter.setLabel("Loading " + post.getResponseCount() + " replies");
    replyCounter.setIconShrinker(.36f);
    replyCounter.setIcon(engine.game.assetProvider.minus);
    engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, .25f);
  }

  @Override
  public void close() {
    super.close();
    responsesLoading = false;
    replyCounter.setLabel(post.getResponseCount() + " replies");
    replyCounter.setIconShrinker(.16f);
    replyCounter.setIcon(engine.game.assetProvider.plus);
  }

  /**
   * Sends the new favorite state, flips the local flag and swaps the icon. The like count text is
   * not changed here.
   */
  public void onLikePressed() {
    if (!post.isFavorite()) {
      engine.netManager.setFavoritePost(post, true);
      post.setFavorite(true);
    } else {
      engine.netManager.setFavoritePost(post, false);
      post.setFavorite(false);
    }
    updateLikeButtonDisplay();

  }

  public void updateLikeButtonDisplay() {
    // set the current display
    if (post != null) {
      if (!post.isFavorite()) {
        like.setIcon(engine.game.assetProvider.happyFaceEmpty);
      } else {
        like.setIcon(engine.game.assetProvider.happyFace);
      }
    }
  }

  @Override
  public void updateInput() {
    if (probablyScrolling) {
      depressed = false;
    } else {
      // input handling
      if (like.checkInput()) {
        onLikePressed();
      }
      if (!like.depressed) {
        if (share.checkInput()) {
        }
        if (!share.depressed) {
          if (report.checkInput()) {
            engine.wallManager.setFocusWallPost(post);
            engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.POST);
            engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
          }
          if (!report.depressed) {
            if (reply.checkInput()) {
              if (!isOpen) {
                open();
              }
              engine.wallManager.setFocusWallPost(post);
              engine.game.openFragment(EngineController.FragmentStateType.NEW_RESPONSE, true);
            }
            if (!reply.depressed) {
              // A press on the card body toggles the panel and makes this post the focused wall
              // post.
              if (checkInput()) {
                onOpenClicked();
                engine.wallManager.setFocusWallPost(post);
              }
              if (isOpen) {
              }
            }
          }
        }
      }
    }
  }

  @Override
  public synchronized void onResponsesLoaded() {
    responsesLoading = false;
    replyCounter.setLabel(post.getResponseCount() + " replies");
    responseSlides.clear();
    Iterator it = post.getAllResponses().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pair = (Map.Entry)it.next();
      WallResponse res = (WallResponse) pair.getValue();
      PostResponseSubSlide prs = new PostResponseSubSlide(engine);
      prs.init(res, this);
      responseSlides.add(prs);
      // Removing each entry also leaves the post's response map empty after this loop.
      it.remove(); // avoids a ConcurrentModificationException
    }

    // flag the scroller to re-setup the ui
    parentPane.parentScroller.scheduleUiUpdate();
  }

}
