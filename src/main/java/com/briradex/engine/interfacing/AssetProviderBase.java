/*
 * Loads and holds shared assets through a libGDX AssetManager, derives font scales from the
 * engine's screen dimension, and plays sound and music according to user preferences and the
 * engine's pause state. Loading starts with initLoading, advances through updateLoading and ends
 * in finishLoading, which computes the font scales and sets INITIAL_ASSETS_LOADED. The font reload
 * methods do nothing until that flag is set. Music state is shared between currentMusic and the
 * musics list, and stopAllMusic, pause and resume all act on both.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

public class AssetProviderBase {
    public BitmapFont fontMain;

    public ParticleEffect blastEffect;
    public ParticleEffect behindWordEffect;
    public ParticleEffect behindNumberEffect;

    public Music currentMusic;

    public TextureAtlas atlas;

    public AssetManager assetManager;

    /**
     * Stays false until finishLoading has run; the font reload methods check it before reading
     * from the AssetManager.
     */
    public boolean INITIAL_ASSETS_LOADED;

    public float fontScaleXXSmall;

    public float fontScaleXSmall;

    public float fontScaleSmall;

    public float fontScaleMedium;

    public float fontScaleLarge;

    public float fontScaleXLarge;

    public float fontScaleXXLarge;

    private float fontScaleGlobal;

    public float textFieldFontScale;

    public EngineController engine;

    /**
     * Created in initLoading. stopAllMusic iterates over it, so initLoading has to run before
     * startMusic, stopAllMusic or pause.
     */
    public List<Music> musics;
    public float globalSoundVolume;

    public float globalMusicVolume;

    GameProviderBase game;

    public AssetProviderBase(EngineController engine, GameProviderBase game) {
        this.engine = engine;
        this.game = game;

        // Set before any asset loads so pixmaps created later use bilinear filtering.
        // libGDX 1.9.14: the filter belongs to each Pixmap now, and every new Pixmap starts as BiLinear.

        assetManager = new AssetManager();
        globalSoundVolume = 0.5f;
        globalMusicVolume = 0.5f;
    }

    public void initLoading() {

        INITIAL_ASSETS_LOADED = false;

        musics = new ArrayList<Music>();
    }

    /**
     * Each call lets the AssetManager load for roughly 16 ms, and finishLoading runs once update
     * reports the queue is done. Progress is logged only after it passes 10%.
     */
    public void updateLoading() {
        float progress = assetManager.getProgress();
        if (progress > 0.1f) {
            Gdx.app.log("GUM", "Loading: " + progress*100 + "%");
        }
        if (assetManager.update(16)) {
            finishLoading();
        }
    }

    public void updateFontCheck() {

	    if(INITIAL_ASSETS_LOADED) {
		    if(fontMain != null) {
			    // A non-positive X scale is taken as a sign the font is unusable, so the font is
			    // fetched again and its texture is set to linear filtering.
			    if(fontMain.getScaleX() <= 0) {
				    fontMain = assetManager.get("data/font/ArialRoundedMt.fnt");
				    fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			    }
		    }
	    }

    }

	public void reInitFond() {
		if (INITIAL_ASSETS_LOADED) {
			// Unlike updateFontCheck, this refetches the font without checking its scale, once
			// loading is done.
			fontMain = assetManager.get("data/font/ArialRoundedMt.fnt");
			fontMain.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}

    public void finishLoading() {
        // Blocks until every queued asset is loaded. The styles are computed before the flag is
        // raised.
        assetManager.finishLoading();

        initStyles();

        INITIAL_ASSETS_LOADED = true;
    }

    public void resize ()  {
        initStyles();
    }

    /**
     * Each scale is 1.89 times avdim times 0.74 times a size constant. For avdim 1000,
     * dpiScalePopups is 740, fontScaleMedium is 1.89 × 740 × 0.0005 ≈ 0.699 and fontScaleSmall is
     * about 0.490.
     */
    public void initStyles() {
        fontScaleGlobal = 1.89f;
        float dpiScalePopups = (engine.avdim * 0.74f);

        fontScaleXXSmall = fontScaleGlobal * dpiScalePopups *  0.00022f;

        fontScaleXSmall = fontScaleGlobal * dpiScalePopups *  0.00029f;

        fontScaleSmall = fontScaleGlobal *  dpiScalePopups * 0.00035f;

        fontScaleMedium = fontScaleGlobal * dpiScalePopups *  0.00050f;

        fontScaleLarge = fontScaleGlobal * dpiScalePopups * 0.00054f;

        fontScaleXLarge = fontScaleGlobal * dpiScalePopups * 0.00061f;

        fontScaleXXLarge = fontScaleGlobal * dpiScalePopups * 0.00081f;

        textFieldFontScale = dpiScalePopups *  fontScaleGlobal	* 0.00036f;
    }

    /**
     * Frees the atlas and the main font first, then the temporary set, then unloads what the
     * AssetManager holds before disposing it.
     */
    public void dispose () {

        if(atlas != null) {
            atlas.dispose();
        }
        safeDispose(fontMain);

        safeDispose();

        safeDispose();
        safeDispose();
        safeDispose();

        disposeTemporary();

        assetManager.clear();

        if(assetManager != null) {
            assetManager.dispose();
        }
    }

    public void disposeTemporary() {

        safeDispose();

        safeDispose();
        safeDispose();

        safeDispose();
        safeDispose();
    }


    /**
     * Each safeDispose overload ignores null, so assets that were never loaded can be passed in
     * without a check.
     */
    public void safeDispose(Texture texture) {

        if(texture != null) {

            texture.dispose();
        }
    }

    public void safeDispose(BitmapFont font) {
        if(font != null) {

            font.dispose();
        }
    }

    public void safeDispose(Pixmap pixmap) {
        if(pixmap != null) {
            pixmap.dispose();
        }
    }

    public void safeDispose(Sound sound) {
        if(sound != null) {
            sound.dispose();
        }
    }

    public void safeDispose() {
    }


    /**
     * Nothing plays while the engine is paused, when the sound is null, or when the user has
     * turned sound off.
     */
    public void playSound(Sound sound) {
        if(engine.isPaused()) {
            return;
        }
        if(sound != null && engine.userPrefs.isSoundOn()) sound.play();
    }

    public void playSound(Sound sound, float volumeScale) {
        if(engine.isPaused()) {
            return;
        }
        if(sound != null && engine.userPrefs.isSoundOn()) sound.play(volumeScale);
    }

    /**
     * The values go to Sound.play in the order volume, pitch, then a pan of 0, which centres the
     * sound. This method's own parameter order is pitch before volume.
     */
    public void playSound(Sound sound, float pitch, float volume) {
        if(engine.isPaused()) {
            return;
        }
        if(sound != null && engine.userPrefs.isSoundOn()) sound.play(volume, pitch, 0);
    }

    /**
     * Does nothing if music is off or the given track is already playing. Otherwise every other
     * track is stopped, and this one becomes currentMusic, looping at full volume.
     */
    public void startMusic(Music music) {
        Gdx.app.log("GUM", "Assets startMusic");
        if (engine.userPrefs.isMusicOn()) {
            if (music != null && !music.isPlaying()) {
                stopAllMusic();
                currentMusic = music;

                currentMusic.setLooping(true);
                currentMusic.setVolume(1.0f);
                currentMusic.play();
            }
        }
    }

    /**
     * Stops currentMusic only if it is playing, then stops every non-null entry in musics and
     * turns off its looping.
     */
    public void stopAllMusic() {

        if(currentMusic != null) {
            if(currentMusic.isPlaying()) {
                currentMusic.stop();
                currentMusic.setLooping(false);
            }
        }

        for (Music music : musics) {
            if (music != null) {
                music.setLooping(false);
            }

            if (music != null) {
                music.stop();
            }
        }
    }

    /**
     * Stops currentMusic and clears its looping, so resume calls play on a stopped track rather
     * than a paused one.
     */
    public void pause() {

        if(currentMusic != null) {
            currentMusic.pause();
            currentMusic.stop();
            currentMusic.setLooping(false);
        }

        stopAllMusic();
    }

    /**
     * Acts only when a current track exists. The track is paused and all tracks are stopped; it is
     * then played again with looping if it is not playing and the music preference is on.
     */
    public void resume() {

        if(currentMusic != null) {
            currentMusic.pause();

            stopAllMusic();

            if(!currentMusic.isPlaying() && engine.userPrefs.isMusicOn()) {
                currentMusic.play();
                currentMusic.setLooping(true);
            }
        }
    }

    /**
     * Multiplies both the high and low ranges of each emitter's scale, velocity, gravity, wind and
     * spawn size by factor, but only the low range of the offsets. With factor 2, an X scale high
     * range of 10 to 20 becomes 20 to 40.
     */
    public void scaleEffect (ParticleEffect effect, float factor) {
        for(ParticleEmitter emitter : effect.getEmitters()) {
            emitter.getXScale().setHigh(emitter.getXScale().getHighMin() * factor, emitter.getXScale().getHighMax() * factor); emitter.getYScale().setHigh(emitter.getYScale().getHighMin() * factor, emitter.getYScale().getHighMax() * factor);
            emitter.getXScale().setLow(emitter.getXScale().getLowMin() * factor, emitter.getXScale().getLowMax() * factor); emitter.getYScale().setLow(emitter.getYScale().getLowMin() * factor, emitter.getYScale().getLowMax() * factor);
            emitter.getVelocity().setHigh(emitter.getVelocity().getHighMin() * factor, emitter.getVelocity().getHighMax() * factor);
            emitter.getVelocity().setLow(emitter.getVelocity().getLowMin() * factor, emitter.getVelocity().getLowMax() * factor);
            emitter.getGravity().setHigh(emitter.getGravity().getHighMin() * factor, emitter.getGravity().getHighMax() * factor);
            emitter.getGravity().setLow(emitter.getGravity().getLowMin() * factor, emitter.getGravity().getLowMax() * factor);
            emitter.getWind().setHigh(emitter.getWind().getHighMin() * factor, emitter.getWind().getHighMax() * factor);
            emitter.getWind().setLow(emitter.getWind().getLowMin() * factor, emitter.getWind().getLowMax() * factor);

            emitter.getSpawnWidth().setHigh(emitter.getSpawnWidth().getHighMin() * factor, emitter.getSpawnWidth().getHighMax() * factor);
            emitter.getSpawnWidth().setLow(emitter.getSpawnWidth().getLowMin() * factor, emitter.getSpawnWidth().getLowMax() * factor);
            emitter.getSpawnHeight().setHigh(emitter.getSpawnHeight().getHighMin() * factor, emitter.getSpawnHeight().getHighMax() * factor);
            emitter.getSpawnHeight().setLow(emitter.getSpawnHeight().getLowMin() * factor, emitter.getSpawnHeight().getLowMax() * factor);

            emitter.getXOffsetValue().setLow(emitter.getXOffsetValue().getLowMin() * factor, emitter.getXOffsetValue().getLowMax() * factor);
            emitter.getYOffsetValue().setLow(emitter.getYOffsetValue().getLowMin() * factor, emitter.getYOffsetValue().getLowMax() * factor);
        }
    }

    /**
     * The new maximum is truncated toward zero, so 25 particles with factor 0.5 gives 12.5, stored
     * as 12.
     */
    public void scaleParticleCount (ParticleEffect effect, float factor) {
        for(ParticleEmitter emitter : effect.getEmitters()) {
            emitter.setMaxParticleCount((int) (emitter.getMaxParticleCount() * factor));
        }
    }

    public void sizeCutBG() {

    }
}
