/*
 * Holds per-build settings and color palettes: store links built from the Android package name,
 * four fixed theme colors, and two color lists read from text files under data/colors. init fills
 * the link fields and both lists, and until a list has entries the color getters return a fixed
 * orange instead. getRandomColor draws from a Random that setColorsBasedOnStateSeed reseeds from
 * the current state's ordinal plus a per-run offset. Within one run, each reseed for the same
 * state therefore restarts the same color sequence.
 */
package com.briradex.engine.specialization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.constants.Constants;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Specializer {

    public String packageName;
    public String linkForSharing;
    public String linkForRating;
    public String deeplinkForRating;
    public String marketBuild;

    EngineController game;
    public TextureRegion icon;

    public Color primaryThemeColor;
    public Color secondaryThemeColor;
    public Color tertiaryThemeColor;
    public Color defaultBGColor;

    /**
     * Picked once in init in the range 0 to 998 and added to the state ordinal when reseeding, so
     * seeds differ between runs but stay fixed within one.
     */
    int colorUpsetter;

    /**
     * Background palette from bgColors.txt, one color per line; specializedColors below comes from
     * whichever file readSpecializedColorFile is given.
     */
    List<Color> colors;
    public List<Color> specializedColors;
    Random generator;

    public Specializer(EngineController game) {
        this.game = game;
        generator = new Random();

        primaryThemeColor = Color.valueOf("f5f5f5");
        secondaryThemeColor= Color.valueOf("2fadf8");
        tertiaryThemeColor = Color.valueOf("fc507d");
        // Given as RGBA floats rather than hex; getDefaultBGColor returns this same object.
        defaultBGColor = new Color(0.1f,0.46f,0.75f,1);
    }

    public void init() {
        packageName = game.actionResolver.getAndroidPackageName();
        linkForSharing =  Constants.getSharingLink();
        // The market: scheme addresses the store app directly, while the https form below points
        // to the web page of the same listing.
        deeplinkForRating = "market://details?id="+packageName;
        linkForRating = "https://play.google.com/store/apps/details?id="+packageName;
        marketBuild = "google_play";
        colorUpsetter = generator.nextInt(999);

        // Both lists are recreated on every init, so calling init again replaces the loaded colors
        // instead of appending to them.
        colors = new ArrayList<Color>();
        specializedColors = new ArrayList<Color>();
        readBGColorFile();
        // Resolves to data/colors/00-Colors-01.txt.
        readSpecializedColorFile("00-Colors-01");

        // Runs after both loads but only touches colors, so the getOrderedColor order can vary
        // between runs while specializedColors keeps its file order.
        randomlyFlipColorOrder();
    }

    /**
     * Passes each line of the file to makeColor in order. Any exception, such as a missing file or
     * a line that fails to parse, is printed and ends the read, and the colors added before it
     * stay in the list.
     */
    public void readBGColorFile() {
        FileHandle fh;
        String line;
        fh = Gdx.files.internal("data/colors/bgColors.txt");

        try {
            Long start = new Date().getTime();
            //read the file
            BufferedReader reader = new BufferedReader(fh.reader());
            int count = 0;
            while ((line = reader.readLine()) != null) {
                count++;
                makeColor(line, count);

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like readBGColorFile, but the file name is data/colors/ plus the argument plus .txt.
     */
    public void readSpecializedColorFile(String fileName) {
        FileHandle fh;
        String line;
        fh = Gdx.files.internal("data/colors/"+fileName+".txt");

        try {
            Long start = new Date().getTime();
            //read the file
            BufferedReader reader = new BufferedReader(fh.reader());
            int count = 0;
            while ((line = reader.readLine()) != null) {
                count++;
                makeSpecializedColor(line, count);

            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends FF so a six-digit hex line gains full alpha, e.g. "2fadf8" becomes "2fadf8FF".
     */
    public void makeColor(String colorString, int i) {
        colors.add(new Color(Color.valueOf(colorString+"FF")));
    }

    public void makeSpecializedColor(String colorString, int i) {
        specializedColors.add(new Color(Color.valueOf(colorString+"FF")));
    }

    /**
     * Builds a new orange fallback when the list is missing or empty. Otherwise it returns the
     * list's own Color object, so changing the result changes the palette entry.
     */
    public Color getRandomColor(){

        if(colors==null){
           return new Color(0.8f, 0.3f, 0.0f, 1);
        }
        if(colors.size()<1){
            return new Color(0.8f, 0.3f, 0.0f, 1);
        }

        return colors.get(generator.nextInt(colors.size()));
    }

    /**
     * An index at or above the list size falls back to the first entry, e.g. with 5 colors index 7
     * returns element 0.
     */
    public Color getSpecializedColor(int i){

        if(specializedColors==null){
            return new Color(0.8f, 0.3f, 0.0f, 1);
        }
        if(specializedColors.size()<1){
            return new Color(0.8f, 0.3f, 0.0f, 1);
        }

        if(i>=specializedColors.size()){
            return specializedColors.get(0);
        }
        return specializedColors.get(i);
    }

    /**
     * Same fallback rules as getSpecializedColor, applied to the background palette.
     */
    public Color getOrderedColor(int i){
        if(colors==null){
            return new Color(0.8f, 0.3f, 0.0f, 1);
        }
        if(colors.size()<1){
            return new Color(0.8f, 0.3f, 0.0f, 1);
        }

        if(i>=colors.size()){
            return colors.get(0);
        }
        return colors.get(i);
    }

    public int getColorListSize(){
        return colors.size();
    }

    /**
     * Reverses the palette with a 50% chance.
     */
    public void randomlyFlipColorOrder(){
        if(generator.nextBoolean()){
            Collections.reverse(colors);
        }
    }

    /**
     * E.g. ordinal 2 with colorUpsetter 400 gives seed 402. The seed is not updated on its own, so
     * it must be called again after the state changes.
     */
    public void setColorsBasedOnStateSeed() {
        int state = game.state.stateType.ordinal();
        generator.setSeed(state+colorUpsetter);
    }

    public Color getDefaultBGColor() {
        return defaultBGColor;
    }
}
