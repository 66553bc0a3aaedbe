/*
 * Runs an in-app photo crop editor and uploads its result. A gallery pick is stored and normalized
 * first, then opened on the next onResume: the full image is decoded, a downscaled and rotated
 * copy is shown fitted to the screen, and a selection rectangle with four corner buttons is placed
 * over it. Each frame, updateEditorInput resizes the selection from a held corner, recenters it on
 * a tap, or drags and pinch-zooms the image, and renderEditor draws the result.
 * onSelectionFinished maps the on-screen selection back to source pixels, scales, rotates and
 * writes a PNG scratch file. Profile pictures upload at once, while thread and post features set a
 * flag and upload later through the check methods once ids are known. init must run before any
 * other call.
 */
package com.briradex.engine.assets;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher.PhotoType;
import com.briradex.engine.ui.elements.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor state is shared across the pick, render, input and export steps, so the fields below are
 * only valid while an image is open.
 */
public class AssetUploader {
	
	EngineController engine;
	/**
	 * sourcePic is the full-resolution decoded image, shrunkenPlaceholder its downscaled copy,
	 * sourceDrawPic that copy rotated for display, destPic the exported crop and outlineBaker the
	 * profile overlay; clearEdittingCache disposes all of them.
	 */
	Pixmap destPic, shrunkenPlaceholder, sourceDrawPic, outlineBaker, sourcePic;
	Texture sourcePicTexture, destPicTexture;
	/**
	 * zoom multiplies the fitted image size in updateDisplay; selectionWidth and selectionHeight
	 * are kept equal to selectionDraw's size; lastPinchDist of 0 means no earlier pinch sample
	 * exists.
	 */
	float zoom, selectionWidth, selectionHeight, lastPinchDist;
	
	Sprite sourceDrawSprite;
	/**
	 * prettySourceDrawRect is the image fitted to the screen at zoom 1, sourceDrawRect the
	 * on-screen image after zoom and drag, and selectionDraw the crop area, all in y-up screen
	 * coordinates.
	 */
	Rectangle sourceDrawRect, prettySourceDrawRect, selectionDraw;
	/**
	 * Degrees of clockwise display rotation, kept to 0, 90, 180 or 270 when set through
	 * getNormalizedRotation.
	 */
	int currentPicOrientation;
	/**
	 * Touch points in y-up screen coordinates; the last values are copied at the end of each input
	 * frame so the next frame can compute movement deltas.
	 */
	Vector2 lastTouch, thisTouch, lastTouch2, thisTouch2, thisDrag;
	
	/**
	 * draggingImage and pinchingImage are exclusive gesture modes switched by updateEditorInput.
	 */
	boolean threadFeaturePicUploadScheduled, draggingImage, pinchingImage;
	
	boolean postFeaturePicUploadScheduled;
	
	/**
	 * Filled once with the four corner buttons; iteration order decides which held button drives a
	 * resize.
	 */
	List<Button> dots;
	Button cornerTR, cornerTL, cornerBR, cornerBL;
	/**
	 * forceSquare is set per photo type in openImageEditor and makes corner drags keep width equal
	 * to height.
	 */
	boolean buttonsInitialized, forceSquare;
	
	/**
	 * A non-null path means a gallery pick is waiting for onResume to open it.
	 */
	String scheduledPicPath;
	int scheduledPicOrientation;

	/**
	 * Only stores the engine; the rectangles, vectors and dots list are created later by init.
	 */
	public AssetUploader(EngineController engine){
		this.engine = engine;
	}

	public void init() {
		sourceDrawRect = new Rectangle(0, 0, 1, 1);
		prettySourceDrawRect = new Rectangle(0, 0, 1, 1);
		selectionDraw = new Rectangle(0, 0, 1, 1);
		currentPicOrientation = 0;
		dots = new ArrayList<Button>();
		lastTouch = new Vector2(0, 0);
		thisTouch = new Vector2(0, 0);
		lastTouch2 = new Vector2(0, 0);
		thisTouch2 = new Vector2(0, 0);
		thisDrag = new Vector2(0, 0);
	}

	/**
	 * Records the pick without loading it, because decoding and opening the editor happen in
	 * onResume. Example: an orientation of -90 is stored as 270.
	 */
	public void imageSelectedFromGallery(String path, int orientation) {
		SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic rot:" + orientation);
		scheduledPicPath = path;
		scheduledPicOrientation = orientation;
		scheduledPicOrientation = getNormalizedRotation(scheduledPicOrientation);
		SmartLog.log("AssetUploader imageSelectedFromGallery() sourcePic normalized rot:" + scheduledPicOrientation);
	}

	/**
	 * Branches on the photo type the asset cacher reports. Thread features are exported twice,
	 * with a longer side of 190 and then 1020, so destPic and destPicTexture end up holding the
	 * large crop. Feature types only set a flag and notify their fragment, leaving the upload to
	 * the check methods, while a profile picture is uploaded right away.
	 */
	public void onSelectionFinished() {
		SmartLog.log("AssetUploader onSelectionFinished()");
		
		switch(engine.assetCacher.getRequestingPhotoType()){
		case THREAD_FEATURE:
			destPic = extractPixmapFromSelection(190);
			PixmapIO.writePNG(Gdx.files.external("Drarora/scratch/uploadThreadFeature.nqpng"), destPic);
			destPic = extractPixmapFromSelection(1020);
			PixmapIO.writePNG(Gdx.files.external("Drarora/scratch/uploadThreadFeature_Lg.nqpng"), destPic);
			
			engine.game.getFragment(FragmentStateType.IMAGE_EDITOR).close();
			setThreadFeaturePicUploadScheduled(true);
			engine.game.notifyNewThreadFragmentOfPic();
			break;
		case POST_FEATURE:
			destPic = extractPixmapFromSelection(280);
			PixmapIO.writePNG(Gdx.files.external("Drarora/scratch/uploadPostFeature.nqpng"), destPic);
			
			engine.game.getFragment(FragmentStateType.IMAGE_EDITOR).close();
			setPostFeaturePicUploadScheduled(true);
			engine.game.notifyNewPostFragmentOfPic();
			break;
		case PROFILE_PIC:
			destPic = extractPixmapFromSelection(130);
			FileHandle yy = Gdx.files.external("Drarora/scratch/uploadProfPic.nqpng");
			PixmapIO.writePNG(yy, destPic);
			uploadProfilePic(yy);
			break;
		}
	}
	
	/**
	 * Converts the screen selection into a pixel rectangle of the full-resolution sourcePic,
	 * copies it scaled so its longer side equals scaledMax, then rotates it to the orientation the
	 * user saw. It relies on sourceDrawRect, selectionDraw and currentPicOrientation describing
	 * the current display.
	 */
	private Pixmap extractPixmapFromSelection(int scaledMax) {
		float sourceSelectionX, sourceSelectionY;
		float sourceSelectionHeight, sourceSelectionWidth;

		Rectangle tempRect = new Rectangle();
		// Selection as fractions of the displayed image. Example: image at x 100 with width 800
		// and selection at x 300 with width 400 give an x fraction of 0.25 and a width fraction of
		// 0.5.
		sourceSelectionX = (selectionDraw.x - sourceDrawRect.x) / sourceDrawRect.width;
		sourceSelectionY = (selectionDraw.y - sourceDrawRect.y) / sourceDrawRect.height;
		sourceSelectionHeight = selectionHeight / sourceDrawRect.height;
		sourceSelectionWidth = selectionWidth / sourceDrawRect.width;
		
		int scaledWidth, scaledHeight, abscissa, ordinate;
		
		SmartLog.log("AssetUploader onSelectionFinished() currentPicOrientation: " + currentPicOrientation);
		float sourceSprH, sourceSprW, sourceSprX, sourceSprY;
		// The displayed image is rotated, so the fractions map onto different source axes. For 90
		// and 270 the width and height fractions swap, and where rotation reverses an axis the
		// position is taken from the far end as 1 minus the fraction minus the size.
		switch (currentPicOrientation) {
		case 0:
			sourceSprW = sourceSelectionWidth * sourcePic.getWidth();
			sourceSprH = sourceSelectionHeight * sourcePic.getHeight();
			sourceSprX = sourceSelectionX * sourcePic.getWidth();
			sourceSprY = sourceSelectionY * sourcePic.getHeight();
			break;
		case 90:
			sourceSprW = sourceSelectionHeight * sourcePic.getWidth();
			sourceSprH = sourceSelectionWidth * sourcePic.getHeight();
			sourceSprX = sourceSelectionY * sourcePic.getWidth();
			sourceSprY = (1.0f - sourceSelectionX) * sourcePic.getHeight() - sourceSprH;
			break;
		case 180:
			sourceSprW = sourceSelectionWidth * sourcePic.getWidth();
			sourceSprH = sourceSelectionHeight * sourcePic.getHeight();
			sourceSprX = (1.0f - sourceSelectionX) * sourcePic.getWidth() - sourceSprW;
			sourceSprY = (1.0f - sourceSelectionY) * sourcePic.getHeight() - sourceSprH;
			break;
		case 270:
			sourceSprW = sourceSelectionHeight * sourcePic.getWidth();
			sourceSprH = sourceSelectionWidth * sourcePic.getHeight();
			sourceSprX = (1.0f - sourceSelectionY) * sourcePic.getWidth() - sourceSprW;
			sourceSprY = sourceSelectionX * sourcePic.getHeight();
			break;
		// Reached only when the orientation is not a right angle, for example one set through
		// setCurrentPicOrientation; it yields an empty rectangle.
		default:
			sourceSprW = 0f;
			sourceSprH = 0f;
			sourceSprX = 0f;
			sourceSprY = 0f;
			break;
		}
		
		SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionWidth: " + sourceSprW);
		SmartLog.log("AssetUploader onSelectionFinished() sourceSelectionHeight: " + sourceSprH);
		
		// Keeps the aspect ratio with the longer side at scaledMax. Example: a 600 by 300 crop
		// with scaledMax 190 gives 190 by 95.
		if(sourceSprW > sourceSprH){
			scaledHeight = (int) (scaledMax * (sourceSprH / sourceSprW));
			scaledWidth = scaledMax;
		} else {
			scaledWidth = (int) (scaledMax * (sourceSprW / sourceSprH));
			scaledHeight = scaledMax;
		}
		
		destPic = new Pixmap(scaledWidth, scaledHeight, Pixmap.Format.RGBA8888);
		abscissa = (int) (sourceSprX);
		// Source y is measured from the bottom, but Pixmap rows count from the top. Example:
		// height 1000, y 200 and crop height 300 give a top row of 500.
		ordinate = sourcePic.getHeight() - (int)(sourceSprY)- (int)(sourceSprH);
		sourceSprW = (int) sourceSprW;
		sourceSprH = (int) sourceSprH;
		// The stretching form of drawPixmap scales the crop into the whole destination in one
		// call.
		destPic.drawPixmap(sourcePic, abscissa, ordinate, (int)(sourceSprW), (int)(sourceSprH), 0, 0, scaledWidth, scaledHeight);
		
		// The source is unrotated, so the crop is rotated here to match what was shown on screen.
		destPic = rotatePixmap2(destPic, currentPicOrientation);
		
		if(engine.assetCacher.getRequestingPhotoType() == PhotoType.PROFILE_PIC){
			// Profile pictures get the overlay stretched over the whole crop, and then their
			// corners are cut.
			FileHandle fh = Gdx.files.internal("data/avatarEffect.png");
	    	outlineBaker = new Pixmap(fh);
			destPic.drawPixmap(outlineBaker, 0, 0, outlineBaker.getWidth(), outlineBaker.getHeight(), 0, 0, scaledWidth, scaledHeight);
			destPic = roundPixmapCorners(destPic);
		}
		// Texture of the latest crop, shown as a preview by renderEditor on desktop.
		destPicTexture = new Texture(new PixmapTextureData(destPic, destPic.getFormat(), false, false, true));
		return destPic;
	}
	
	/**
	 * Copies the thread scratch file to a name that embeds the thread and picture ids, then
	 * uploads that copy to the client's HTTP upload URI.
	 */
	private void uploadThreadFeaturePic(int picId, int threadId) {
		FileHandle fh = Gdx.files.external("Drarora/scratch/uploadThreadFeature.nqpng");
		FileHandle fh2 = Gdx.files.external("Drarora/scratch/thread/threadFeaturePic@" + threadId + "@" + picId + "@.nqpng");
		fh.copyTo(fh2);
		File newProfPic = fh2.file();
		engine.actionResolver.uploadSfsFile(newProfPic, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
	}
	
	/**
	 * Same as the thread case, with the post, thread and picture ids in the copied file name.
	 */
	private void uploadPostFeaturePic(int picId, int threadId, int postId) {
		FileHandle fh = Gdx.files.external("Drarora/scratch/uploadPostFeature.nqpng");
		FileHandle fh2 = Gdx.files.external("Drarora/scratch/post/postFeaturePic@" + postId + "@" + threadId + "@" + picId + "@.nqpng");
		fh.copyTo(fh2);
		File newProfPic = fh2.file();
		engine.actionResolver.uploadSfsFile(newProfPic, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
	}

	/**
	 * Uploads only when onSelectionFinished has set the thread flag, so calling it without a
	 * pending crop does nothing.
	 */
	public void checkThreadFeaturePickUpload(int picId, int threadId) {
		if(isThreadFeaturePicUploadScheduled()){
			uploadThreadFeaturePic(picId, threadId);
		}
	}
	
	public void checkPostFeaturePickUpload(int picId, int threadId, int postId) {
		if(isPostFeaturePicUploadScheduled()){
			uploadPostFeaturePic(picId, threadId, postId);
		}
	}

	/**
	 * On Android the stored path is used as an absolute path; elsewhere it is resolved against
	 * external storage. Clearing it afterwards opens each pick only once.
	 */
	public synchronized void onResume() {
		if(scheduledPicPath != null) {
			FileHandle yy = Gdx.files.external(scheduledPicPath);
			openImageEditor(Gdx.app.getType() == ApplicationType.Android ? Gdx.files.absolute(scheduledPicPath) : yy, scheduledPicPath, scheduledPicOrientation);
			scheduledPicPath = null;
		}
	}

	/**
	 * Square selection is required for profile pictures and thread features, and post features are
	 * free-form. The full image is decoded once here and kept in sourcePic so later rotations can
	 * rebuild the display copy from it.
	 */
	private synchronized void openImageEditor(FileHandle sourceImg, String pathToImg, int originalOrientation) {
		currentPicOrientation = originalOrientation;
		
		forceSquare = false;
		switch(engine.assetCacher.getRequestingPhotoType()){
		case PROFILE_PIC:
			forceSquare = true;
			break;
		case THREAD_FEATURE:
			forceSquare = true;
			break;
		case POST_FEATURE:
			break;
		}
		
		checkButtonsInitialized();
		sourcePic = new Pixmap(sourceImg);
		SmartLog.log("AssetUploader openImageEditor() sourcePic.width" + sourcePic.getWidth());
		SmartLog.log("AssetUploader openImageEditor() sourcePic.height" + sourcePic.getHeight());
		generateEditPixmaps();
		engine.game.openFragment(FragmentStateType.IMAGE_EDITOR, false);
	}

	/**
	 * Releases the previous display resources before rebuilding them from sourcePic.
	 * initNewSourceImage then resets zoom and recenters the selection, so a rotation discards any
	 * framing done before it.
	 */
	private void generateEditPixmaps() {
		disposeQuietly(sourcePicTexture);
		disposeQuietly(shrunkenPlaceholder);
		disposeQuietly(sourceDrawPic);
		shrinkAndRotate();
		sourcePicTexture = new Texture(new PixmapTextureData(sourceDrawPic, sourceDrawPic.getFormat(), false, false, true));
		initNewSourceImage();
	}
	
	/**
	 * Ignores a GdxRuntimeException from dispose so cleanup of the remaining resources continues.
	 */
	private void disposeQuietly(Disposable d) {
		if(d != null) {
			try {
				d.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
	}

	/**
	 * Example: pressing counter-clockwise at 0 gives -90, which normalizes to 270, and the display
	 * copy is rebuilt.
	 */
	public void onRotatePressed(boolean rotateCounterClockWise){
		currentPicOrientation += (rotateCounterClockWise ? -90 : 90);
		currentPicOrientation = getNormalizedRotation(currentPicOrientation);
		generateEditPixmaps();
	}

	/**
	 * Adds or subtracts 360 until the value lies in range. Example: -90 gives 270 and 450 gives
	 * 90. Because the negative loop runs first, 300 gives -60, so only multiples of 90 land on 0,
	 * 90, 180 or 270.
	 */
	public int getNormalizedRotation(int nonNrmRot) {
		while(nonNrmRot < 0) nonNrmRot += 360;
		while(nonNrmRot > 270) nonNrmRot -= 360;
		return nonNrmRot;
	}

	/**
	 * Creates the corner buttons only once, and only after the initial assets are loaded. Until
	 * then they stay null, although render and updateSelectionDots use them. Each button is 7.5
	 * percent of the smaller screen side.
	 */
	private void checkButtonsInitialized() {
		if(cornerTR == null && engine.game.assetProvider.INITIAL_ASSETS_LOADED){
			float bSiz = (engine.mindim * 0.075f);
			cornerTR = new Button(engine, 0, 0, bSiz, bSiz, true);
			cornerTR.setTexture(engine.game.assetProvider.numberBubble);
			cornerTR.setColor(Color.WHITE);
			cornerTR.setColorDepressed(Color.GRAY);
			cornerTR.setWobbleReact(true);
			cornerTR.setSound(engine.game.assetProvider.buttonSound);
			
			cornerTL = new Button(engine, 0, 0, bSiz, bSiz, true);
			cornerTL.setTexture(engine.game.assetProvider.numberBubble);
			cornerTL.setColor(Color.WHITE);
			cornerTL.setColorDepressed(Color.GRAY);
			cornerTL.setWobbleReact(true);
			cornerTL.setSound(engine.game.assetProvider.buttonSound);
			
			cornerBR = new Button(engine, 0, 0, bSiz, bSiz, true);
			cornerBR.setTexture(engine.game.assetProvider.numberBubble);
			cornerBR.setColor(Color.WHITE);
			cornerBR.setColorDepressed(Color.GRAY);
			cornerBR.setWobbleReact(true);
			cornerBR.setSound(engine.game.assetProvider.buttonSound);
			
			cornerBL = new Button(engine, 0, 0, bSiz, bSiz, true);
			cornerBL.setTexture(engine.game.assetProvider.numberBubble);
			cornerBL.setColor(Color.WHITE);
			cornerBL.setColorDepressed(Color.GRAY);
			cornerBL.setWobbleReact(true);
			cornerBL.setSound(engine.game.assetProvider.buttonSound);
			
			// In this list order, TR is found first when several buttons report being depressed.
			dots.add(cornerTR);
			dots.add(cornerBR);
			dots.add(cornerTL);
			dots.add(cornerBL);
		}
	}

	/**
	 * Caps the size before display. If both sides are below 1020 the copy is the same size.
	 * Otherwise a width over 1020 becomes 1020, or else the height becomes 1020, with the other
	 * side kept in ratio. Example: 3000 by 2000 gives 1020 by 680, and 800 by 1500 gives 544 by
	 * 1020.
	 */
	private void shrinkAndRotate() {
		if(Math.max(sourcePic.getWidth(), sourcePic.getHeight()) < 1020){
			shrunkenPlaceholder = new Pixmap(sourcePic.getWidth(), sourcePic.getHeight(), Format.RGBA8888);
		} else {
			float ratio = ((float)sourcePic.getWidth() / (float)sourcePic.getHeight());
			if(sourcePic.getWidth() > 1020){
				shrunkenPlaceholder = new Pixmap(1020, (int) (1020 / ratio), Format.RGBA8888);
			} else {
				shrunkenPlaceholder = new Pixmap((int) (ratio * 1020), 1020, Format.RGBA8888);
			}
		}
		
		shrunkenPlaceholder.drawPixmap(sourcePic, 0, 0, sourcePic.getWidth(), sourcePic.getHeight(), 0, 0, shrunkenPlaceholder.getWidth(), shrunkenPlaceholder.getHeight());
		sourceDrawPic = rotatePixmap2(shrunkenPlaceholder, currentPicOrientation);
		
	}
	
	/**
	 * Copies every pixel that isRoundedPixel keeps into a new Pixmap of the same format; rejected
	 * pixels are never drawn.
	 */
	private Pixmap roundPixmapCorners(Pixmap origin) {
        int width = origin.getWidth(), height = origin.getHeight();
        Pixmap round = new Pixmap(width, height, origin.getFormat());

        for(int x = 0; x < width; x++){
            for(int y = 0; y < height; y++){
                if(!isRoundedPixel(x, y, width, height)) round.drawPixel(x, y, origin.getPixel(x, y));
            }
        }

        return round;
    }

    /**
     * A pixel is dropped when its distance from the center exceeds 0.69 of the width. Example: for
     * a 130 by 130 crop the limit is about 89.7, so the corner at distance about 91.9 is cut and
     * the edge midpoints at 65 are kept.
     */
    private boolean isRoundedPixel(int x, int y, int width, int height) {
    	int rad = ((width / 10) * 4);
        int centerX = width / 2;
        int centerY = height / 2;

        int length = (int) Vector2.len(Math.abs(centerX - x), Math.abs(centerY - y));

        return length > width * 0.69f;
    }

	/**
	 * Moves each source pixel by its offset from the source center to the same offset, turned,
	 * around the new center. Width and height swap for 90 and 270. For 0 the formulas reduce to
	 * newX = x and newY = y, a plain copy, and 180 negates both offsets.
	 */
	public Pixmap rotatePixmap2(Pixmap src,int orientation) {
	  	final int w = src.getWidth();
	  	final int h = src.getHeight();
	  	int newWidth = w;
	  	int newHeight = h;
	  	
	  	if(orientation == 90 || orientation == -90 || orientation == 270){
	  		newWidth = h;
	  		newHeight = w;
	  	}
	  	
	  	Pixmap rotated = new Pixmap(newWidth, newHeight, src.getFormat());
		final int cX = (w) / 2;
		final int cY = (h) / 2;
		final int ncX = (newWidth) / 2;
		final int ncY = (newHeight) / 2;
		for(int x=0;x<w;x++){
			for(int y=0;y<h;y++){
				final int relX = cX - x;
				final int relY = cY - y;
				int newX = 0, newY = 0;
				switch(orientation){
				case 90:
					newX = ncX - relY;
					newY = ncY + relX;
					break;
				case 270:
					newX = ncX + relY;
					newY = ncY - relX;
					break;
		      	case 180:
		        	newX = ncX + relX;
		        	newY = ncY + relY;
		        	break;
		      	case 0:
		        	newX = ncX - relX;
		        	newY = ncY - relY;
		        	break;
	      		default:
	      			break;	
				}				
				rotated.drawPixel(newX, newY, src.getPixel(x, y));
			}
		}
      return rotated;
  	}
  	
	/**
	 * Scales the fitted rectangle around its own center. Example: width 1000 at zoom 0.5 gives
	 * 500, shifted 250 right. The position comes from prettySourceDrawRect, so any drag offset is
	 * replaced on each zoom change.
	 */
	private void updateDisplay() {
		float displayW = (prettySourceDrawRect.width * zoom);
		float displayH = (prettySourceDrawRect.height * zoom);
		
		float excessW = (prettySourceDrawRect.width - displayW);
		float excessH = (prettySourceDrawRect.height - displayH);
		
		float outX = (excessW * .5f) + prettySourceDrawRect.x;
		float outY = (excessH * .5f) + prettySourceDrawRect.y;
		
		sourceDrawRect.set(outX, outY, displayW, displayH);
		
		
	}
	
	/**
	 * Fits the display texture inside the screen by its limiting dimension. Example: a 1080 by
	 * 1920 screen (aspect 0.5625) with a 1020 by 680 image (aspect 1.5) gives width 1080, height
	 * 720 and y 600. The selection starts as a centered square of 40 percent of the smaller screen
	 * side.
	 */
	public void initNewSourceImage() {
		zoom = 1f;
		float imageAspectRatio = (float)sourcePicTexture.getWidth() / (float)sourcePicTexture.getHeight();
		float screenAspectRatio = engine.width / engine.height;
		if(imageAspectRatio < screenAspectRatio){
			//limiting dimension is height
			prettySourceDrawRect.height = engine.height;
			prettySourceDrawRect.width = (imageAspectRatio * prettySourceDrawRect.height);
			prettySourceDrawRect.x = (engine.width - prettySourceDrawRect.width) / 2f;
			prettySourceDrawRect.y = 0;
		} else {
			//limiting dimension is width
			prettySourceDrawRect.width = (engine.width);
			prettySourceDrawRect.height = (prettySourceDrawRect.width / imageAspectRatio);
			prettySourceDrawRect.y = (engine.height - prettySourceDrawRect.height) / 2.0f;
			prettySourceDrawRect.x = 0;
		}
		SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.x" + prettySourceDrawRect.x);
		SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.y" + prettySourceDrawRect.y);
		SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.width" + prettySourceDrawRect.width);
		SmartLog.log("AssetUploader initNewSourceImage() prettySourceDrawRect.height" + prettySourceDrawRect.height);
		
		updateDisplay();
		
		selectionWidth = (engine.mindim * 0.4f);
		selectionHeight = (engine.mindim * 0.4f);
		selectionDraw.set((engine.width * 0.5f) - (selectionWidth * .5f), (engine.height * 0.5f) - (selectionHeight * .5f), selectionWidth, selectionHeight);
		updateSelectionDots();
		
	}

	/**
	 * Uploads the scratch file, closes the editor and asks the asset cacher to fetch the user's
	 * avatar again so the new one is shown.
	 */
	private void uploadProfilePic(FileHandle myProfPic) {
		
		File newProfPic = myProfPic.file();
		engine.actionResolver.uploadSfsFile(newProfPic, engine.connectionManager.getSfsClient().getHttpUploadURI(), "");
		engine.game.getFragment(FragmentStateType.IMAGE_EDITOR).close();
		engine.assetCacher.downloadAvatarForcefully(engine.initializer.getSelf());
	}

	public Pixmap getProfPicCanvas() {
		return sourceDrawPic;
	}
	
	public void setProfPicCanvas(Pixmap profPicCanvas) {
		this.sourceDrawPic = profPicCanvas;
	}

	/**
	 * Passes true, so the crop texture is released along with every pixmap.
	 */
	public void dispose() {
		clearEdittingCache(true);
	}
	
	public Texture getSourcePicTexture() {
		return sourcePicTexture;
	}

	public void setSourcePicTexture(Texture sourcePicTexture) {
		this.sourcePicTexture = sourcePicTexture;
	}

	/**
	 * Draws the image, then four 70 percent black panes covering the left, top, right and bottom
	 * of the screen outside the selection. The side strips extend by edgeW above and below to meet
	 * the other panes. Next come a yellow frame 1 percent of the smaller screen side thick and the
	 * corner buttons.
	 */
	public void renderEditor(SpriteBatch batch, Rectangle cameraRect, float delta) {
		
		batch.draw(sourcePicTexture, sourceDrawRect.x, sourceDrawRect.y, sourceDrawRect.width, sourceDrawRect.height);
		
		batch.setColor(0f, 0f, 0f, 0.7f);
		float edgeW = (engine.mindim * 0.0023f);
		batch.draw(engine.game.assetProvider.pane, 0, selectionDraw.y - edgeW, selectionDraw.x, selectionDraw.height + (2f * edgeW));
		batch.draw(engine.game.assetProvider.pane, 0, selectionDraw.y + selectionDraw.height, engine.width, (engine.height - (selectionDraw.y + selectionDraw.height)));
		batch.draw(engine.game.assetProvider.pane, selectionDraw.x + selectionDraw.width, selectionDraw.y - edgeW, engine.width - (selectionDraw.x + selectionDraw.width), selectionDraw.height + (2f * edgeW));
		batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, selectionDraw.y);
		
		float edgSiz = (engine.mindim * 0.01f);
		batch.setColor(1f, 1f, 0f, 0.4f);
		batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y, edgSiz, selectionDraw.height);
		batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y + selectionHeight - edgSiz, selectionDraw.width, edgSiz);
		batch.draw(engine.game.assetProvider.pane, selectionDraw.x + selectionWidth - edgSiz, selectionDraw.y, edgSiz, selectionDraw.height);
		batch.draw(engine.game.assetProvider.pane, selectionDraw.x, selectionDraw.y, selectionDraw.width, edgSiz);

		cornerBL.render(batch, delta);
		cornerTL.render(batch, delta);
		cornerBR.render(batch, delta);
		cornerTR.render(batch, delta);
		// On desktop the latest crop is previewed in the bottom-left corner.
		if(Gdx.app.getType() == ApplicationType.Desktop && destPicTexture != null) batch.draw(destPicTexture, 0, 0, 0.3f * engine.mindim, 0.3f * engine.mindim);
	}

	/**
	 * Each resource is disposed independently so that one failure does not stop the rest;
	 * destPicTexture is kept unless requested.
	 */
	public void clearEdittingCache(boolean nukeDestPicTex) {
		if(nukeDestPicTex) {
			if (destPicTexture != null) {
				try {
					destPicTexture.dispose();
				} catch (GdxRuntimeException e) {
				}
			}
		}
		if(sourcePic != null) {
			try {
				sourcePic.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
		if(sourceDrawPic != null) {
			try {
				sourceDrawPic.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
		if(sourcePicTexture != null) {
			try {
				sourcePicTexture.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
		if(destPic != null) {
			try {
				destPic.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
		if(shrunkenPlaceholder != null) {
			try {
				shrunkenPlaceholder.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
		if(outlineBaker != null) {
			try {
				outlineBaker.dispose();
			} catch (GdxRuntimeException e) {
			}
		}
	}

	/**
	 * Handles one frame of editor input. Every corner button is polled first, and the first one
	 * held resizes the selection. With no corner involved, a touch inside the selection while idle
	 * recenters it. A new touch outside it and below 82 percent of screen height starts a drag, or
	 * a pinch if a second finger is down. A second finger turns a drag into a pinch, and lifting
	 * it ends the pinch without resuming the drag. Releasing all fingers resets both modes.
	 */
	public void updateEditorInput() {
		
		boolean dot = false;
		
		// Every button is polled, even after one reports input, so each updates its own pressed
		// state this frame.
		for(Button butt : dots){
			if(butt.checkInputWide()){
				dot = true;
			}
		}
		for(Button butt : dots){
			if(butt.depressed){
				if(Gdx.input.justTouched()){
					thisTouch.x = Gdx.input.getX();
					// Gdx reports y from the top; it is flipped to the y-up coordinates the
					// rectangles use.
					thisTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());
				} else if(Gdx.input.isTouched()){
					thisTouch.x = Gdx.input.getX();
					thisTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());
				}
				updateSelectionSquareFromMovedDot(butt);
				dot = true;
				break;
			}
		}
		if(!dot){
			
			boolean anyTouched = false;
			boolean just = false;
			if(Gdx.input.justTouched()){
				thisTouch.x = Gdx.input.getX();
				thisTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());
				just = true;
				anyTouched = true;
			} else if(Gdx.input.isTouched()){
				thisTouch.x = Gdx.input.getX();
				thisTouch.y = (Gdx.graphics.getHeight() - Gdx.input.getY());
				anyTouched = true;
			}
			
			boolean touchedSecond = false;
			if(Gdx.input.isTouched(1)){
				thisTouch2.x = Gdx.input.getX(1);
				thisTouch2.y = (Gdx.graphics.getHeight() - Gdx.input.getY(1));
				touchedSecond = true;
			}
			
			if(anyTouched){
				// The inside test applies only while idle, so a drag or pinch that passes over the
				// selection keeps acting on the image.
				if(selectionDraw.contains(thisTouch) && !draggingImage && !pinchingImage){
					centerSelectionOnTouch();
				} else if(draggingImage){
					if(touchedSecond){
						draggingImage = false;
						pinchingImage = true;
						lastPinchDist = 0;
					} else {
						dragSourceRect();
					}
				} else if(pinchingImage){
					if(!touchedSecond){
						pinchingImage = false;
					} else {
						pinchSourceRect();
					}
				} else {
					//touch started outside the selection: begin dragging or pinching the image
					
					if(just && thisTouch.y < engine.height * 0.82f){
						if(touchedSecond){
							pinchingImage = true;
							lastPinchDist = 0;
						} else {
							draggingImage = true;
						}
					}
					
				}
			} else {
				draggingImage = false;
				pinchingImage = false;
				lastPinchDist = 0;
			}
		}
		
		// Saved unconditionally so the next frame's drag and pinch deltas start from this frame's
		// points.
		lastTouch.x = thisTouch.x;
		lastTouch.y = thisTouch.y;
		lastTouch2.x = thisTouch2.x;
		lastTouch2.y = thisTouch2.y;
	}

	/**
	 * The first sample only records the finger distance. After that, zoom changes by twice the
	 * distance change over the smaller screen side. Example: with a smaller side of 1080,
	 * spreading the fingers by 54 pixels adds 0.1.
	 */
	private void pinchSourceRect() {
		SmartLog.log("AssetUploader pinchSourceRect x: " + thisDrag.x);
		thisDrag.x = thisTouch.x - lastTouch.x;
		thisDrag.y = thisTouch.y - lastTouch.y;
		float curPinchDist = (float) Math.sqrt(Math.pow(thisTouch.x - thisTouch2.x, 2) + Math.pow(thisTouch.y - thisTouch2.y, 2));
		if(lastPinchDist != 0){
			onPinchZoom((curPinchDist - lastPinchDist) / engine.mindim * 2f);
		}
		lastPinchDist = curPinchDist;
	}
	
	/**
	 * Pinch zoom is clamped to the range 0.25 to 3 before the display is recomputed.
	 */
	public void onPinchZoom(float amount){
		zoom += amount;
		if(zoom < 0.25f) zoom = 0.25f;
		if(zoom > 3f) zoom = 3f;
		updateDisplay();
	}

	/**
	 * Moves the displayed image by the first finger's movement since the last frame, leaving its
	 * size unchanged.
	 */
	private void dragSourceRect() {
		SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
		thisDrag.x = thisTouch.x - lastTouch.x;
		thisDrag.y = thisTouch.y - lastTouch.y;
		SmartLog.log("AssetUploader dragSourceRect x: " + thisDrag.x);
		SmartLog.log("AssetUploader dragSourceRect y: " + thisDrag.y);
		sourceDrawRect.setPosition(sourceDrawRect.x + thisDrag.x, sourceDrawRect.y + thisDrag.y);
	}
	
	/**
	 * Keeps the selection size and only moves its center under the finger.
	 */
	private void centerSelectionOnTouch(){
		selectionDraw.setCenter(thisTouch.x, thisTouch.y);
		updateSelectionDots();
	}

	/**
	 * A move is applied only if the touch stays on the far side of the opposite edges, so the size
	 * cannot turn negative. Each corner keeps the opposite corner fixed: TR keeps the bottom-left,
	 * TL the bottom-right, BR the top-left and BL the top-right. With forceSquare both sides take
	 * the larger of the two spans. Example: selection at 100,100 with TR dragged to 400,350
	 * becomes 300 by 300.
	 */
	private void updateSelectionSquareFromMovedDot(Button butt) {
		boolean grabAndMove = true;
		if(butt == cornerTR){
			grabAndMove = thisTouch.x > selectionDraw.x ? grabAndMove : false;
			grabAndMove = thisTouch.y > selectionDraw.y ? grabAndMove : false;
		}
		if(butt == cornerTL){
			grabAndMove = thisTouch.x < selectionDraw.x + selectionWidth ? grabAndMove : false;
			grabAndMove = thisTouch.y > selectionDraw.y ? grabAndMove : false;
		}
		if(butt == cornerBR){
			grabAndMove = thisTouch.x > selectionDraw.x ? grabAndMove : false;
			grabAndMove = thisTouch.y < selectionDraw.y + selectionHeight ? grabAndMove : false;
		}
		if(butt == cornerBL){
			grabAndMove = thisTouch.x < selectionDraw.x + selectionWidth ? grabAndMove : false;
			grabAndMove = thisTouch.y < selectionDraw.y + selectionHeight ? grabAndMove : false;
		}
		
		if(grabAndMove){
			if(butt == cornerTR){
				
				float newWidth, newHeight;
				if(forceSquare){
					newWidth = newHeight = Math.max(thisTouch.x - selectionDraw.x, thisTouch.y - selectionDraw.y);
				} else {
					newWidth = thisTouch.x - selectionDraw.x;
					newHeight = thisTouch.y - selectionDraw.y;
				}
				
				selectionWidth = newWidth;
				selectionHeight = newHeight;

				selectionDraw.width = newWidth;
				selectionDraw.height = newHeight;
			}
			if(butt == cornerTL){
				float offsetFromCornerX = selectionDraw.x - thisTouch.x;
				
				float newWidth, newHeight;
				if(forceSquare){
					newWidth = newHeight = Math.max((selectionDraw.x + selectionWidth - thisTouch.x), thisTouch.y - selectionDraw.y);
				} else {
					newWidth = selectionDraw.x + selectionWidth - thisTouch.x;
					newHeight = thisTouch.y - selectionDraw.y;
				}
				
				selectionWidth = newWidth;
				selectionHeight = newHeight;
				
				selectionDraw.width = newWidth;
				selectionDraw.height = newHeight;
				
				selectionDraw.x = thisTouch.x; 
			}
			if(butt == cornerBR){
				float newWidth, newHeight;
				if(forceSquare){
					newWidth = newHeight = Math.max((thisTouch.x - selectionDraw.x), (selectionDraw.y + selectionHeight - thisTouch.y));
				} else {
					newWidth = thisTouch.x - selectionDraw.x;
					newHeight = selectionDraw.y + selectionHeight - thisTouch.y;
				}
			
				selectionWidth = newWidth;
				selectionHeight = newHeight;
				
				selectionDraw.width = newWidth;
				selectionDraw.height = newHeight;
				
				selectionDraw.y = thisTouch.y; 
			}
			if(butt == cornerBL){
				float newWidth, newHeight;
				if(forceSquare){
					newWidth = newHeight = Math.max(selectionDraw.x + selectionWidth - thisTouch.x, selectionDraw.y + selectionHeight - thisTouch.y);
				} else {
					newWidth = selectionDraw.x + selectionWidth - thisTouch.x;
					newHeight = selectionDraw.y + selectionHeight - thisTouch.y;
				}
				
				selectionWidth = newWidth;
				selectionHeight = newHeight;
				
				selectionDraw.width = newWidth;
				selectionDraw.height = newHeight;
				
				selectionDraw.x = thisTouch.x; 
				selectionDraw.y = thisTouch.y; 
			}
			
			updateSelectionDots();
		}
	}
	
	/**
	 * Centers each button on its corner. All buttons have the same size, so cornerBL's width
	 * serves for all four.
	 */
	public void updateSelectionDots() {
		cornerBL.set((selectionDraw.x - (cornerBL.bounds.width * .5f)), (selectionDraw.y - (cornerBL.bounds.width * .5f)));
		cornerTL.set(selectionDraw.x - (cornerBL.bounds.width * .5f), (selectionDraw.y + selectionDraw.height - (cornerBL.bounds.width * .5f)));
		cornerTR.set(selectionDraw.x + selectionDraw.width - (cornerBL.bounds.width * .5f), (selectionDraw.y + selectionDraw.height - (cornerBL.bounds.width * .5f)));
		cornerBR.set(selectionDraw.x + selectionDraw.width - (cornerBL.bounds.width * .5f), (selectionDraw.y - (cornerBL.bounds.width * .5f)));
	}
	
	/**
	 * Each press changes zoom by 0.3, clamped to 0.1 to 3, so buttons can zoom out further than a
	 * pinch can. Example: 0.25 minus 0.3 is raised to 0.1.
	 */
	public void onEditorZoomPressed(boolean growPressed){
		if(growPressed){
			zoom += 0.3f;
		} else {
			zoom -= 0.3f;
		}
		if(zoom < 0.1f) zoom = 0.1f;
		if(zoom > 3f) zoom = 3f;
		updateDisplay();
	}


	public int getCurrentPicOrientation() {
		return currentPicOrientation;
	}

	public void setCurrentPicOrientation(int currentPicOrientation) {
		this.currentPicOrientation = currentPicOrientation;
	}

	/**
	 * Read by checkThreadFeaturePickUpload and set by onSelectionFinished after a thread feature
	 * crop is written.
	 */
	public boolean isThreadFeaturePicUploadScheduled() {
		return threadFeaturePicUploadScheduled;
	}

	public void setThreadFeaturePicUploadScheduled(boolean threadFeaturePicUploadScheduled) {
		this.threadFeaturePicUploadScheduled = threadFeaturePicUploadScheduled;
	}

	/**
	 * Read by checkPostFeaturePickUpload and set by onSelectionFinished after a post feature crop
	 * is written.
	 */
	public boolean isPostFeaturePicUploadScheduled() {
		return postFeaturePicUploadScheduled;
	}

	public void setPostFeaturePicUploadScheduled(boolean postFeaturePicUploadScheduled) {
		this.postFeaturePicUploadScheduled = postFeaturePicUploadScheduled;
	}

	public Texture getDestPicTexture() {
		return destPicTexture;
	}

	public void setDestPicTexture(Texture destPicTexture) {
		this.destPicTexture = destPicTexture;
	}
}
