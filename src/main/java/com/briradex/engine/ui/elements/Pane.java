/*
 * Lays out and draws a vertical panel of slides inside a Scroller, with optional background,
 * title, subtitle, icon and a search box that filters slides by title. updateUi anchors at a
 * top-left point and grows drawBounds downward through top padding, title and subtitle, search
 * box, each slide with its spacer, bottom padding, and then the minimum height. render relays out
 * while transForm is non-zero, draws only the slides that overlap the scroller's visible area, and
 * refilters when the search text changes. slideBases holds every slide, filteredSlides the search
 * matches, and renderSlides is pointed at one of those two lists, not copied.
 */
package com.briradex.engine.ui.elements;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.SlideBase;

import java.util.ArrayList;
import java.util.List;

public class Pane {

    /**
     * Decides in every pass whether renderSlides points at filteredSlides or at slideBases.
     * initSearchbox sets it and dispose clears it.
     */
    public boolean hasSearchBox;

    /**
     * Compared with lastSearchBoxString on each render, so filterSlides runs only on frames where
     * the text changed.
     */
    String currentSearchBoxString;
    String lastSearchBoxString;
    public InputField searchField;
    public List<SlideBase> slideBases;
    public List<SlideBase> filteredSlides;
    public List<SlideBase> renderSlides;

    public float minHeight;

    private boolean isVisible;
    public TextureRegion background;
    public String title;
    public String subtitle;
    public float titleHeight;
    public float subtitleHeight;
    public Color color;
    public EngineController game;
    public float paddingX;
    public float paddingYTop;
    public float paddingYBottom;
    public Rectangle drawBounds;
    /**
     * Holds the anchor set by setBounds and updateUi. drawBounds is rebuilt from it, growing its
     * height and lowering its y by equal amounts so the top edge stays fixed.
     */
    public Rectangle startBounds;
    public boolean backgroundVisible;
    public Scroller parentScroller;


    public float fontSize;
    GlyphLayout titleBounds;
    GlyphLayout subtitleBounds;
    public float searchHeight;

    /**
     * When true, updateUi leaves the search field at 69% of screen height instead of just below
     * the title block.
     */
    boolean searchBoxStationary;

    public float getPaddingYTop() {
        return paddingYTop;
    }

    Button icon;
    boolean hasIcon;

    /**
     * Only allocates lists and bounds. init(scroller) must run before any layout, render or input
     * call, because those read parentScroller and the sizes set there.
     */
    public Pane (EngineController game) {
        this.game = game;

        isVisible = true;
        slideBases = new ArrayList<SlideBase>();
        filteredSlides = new ArrayList<SlideBase>();
        renderSlides = new ArrayList<SlideBase>();
        drawBounds = new Rectangle(0,0,0,0);
        startBounds = new Rectangle(0,0,0,0);
        titleBounds = new GlyphLayout();
        subtitleBounds = new GlyphLayout();

    }

    /**
     * Resets the pane to an empty state so it can be reused, clearing its slides, bounds, title,
     * subtitle and icon flag.
     */
    public void init(Scroller scroller) {

        this.parentScroller = scroller;
        paddingX = game.width * 0.02f;
        paddingYTop = game.height*0.035f;
        paddingYBottom = game.height*0.035f;
        slideBases.clear();
        filteredSlides.clear();
        renderSlides.clear();
        drawBounds.set(0,0,0,0);
        startBounds.set(0,0,0,0);
        color = new Color(0.8f, 0.9f, 0.84f,1);
        titleHeight = 0;
        subtitleHeight = 0;
        background = game.game.assetProvider.pane;
        backgroundVisible = true;
        title = "";
        subtitle = "";
        isVisible = true;
        hasIcon = false;
        searchHeight = game.mindim * 0.11f;
    }

    /**
     * The position set here is provisional, since updateUi repositions the field on every layout.
     * Only the slides present now are copied into filteredSlides. A later slide enters that list
     * only when shortening the search text rebuilds it from slideBases.
     */
    public void initSearchbox() {

        hasSearchBox = true;
        searchField = new InputField(game);

        searchField.setBackgroundTextureRegion(game.game.assetProvider.textFieldBg);

        searchField.set(drawBounds.x+drawBounds.width*0.1f, game.height * 0.64f, drawBounds.width * 0.8f, searchHeight);
        searchField.setPlaceholderContent("search");
        searchField.setMaxChars(100);
        searchField.setTopPadding(game.mindim * 0.05f);
        currentSearchBoxString = "";
        lastSearchBoxString = "";
        for(SlideBase slideBase : slideBases){
            filteredSlides.add(slideBase);
        }
    }

    /**
     * Keeps position and height. The next updateUi resets the width to 80% of the pane.
     */
    public void setSearchWidth(float width){
        searchField.set(searchField.getX(),searchField.getY(), width, searchField.getHeight());
    }

    /**
     * The size given here is a placeholder, because render repositions and resizes the icon on
     * every frame.
     */
    public void setIcon(TextureRegion icon1){
        float iconWidth = 0.08f;
        icon = new Button(game, 0,0,iconWidth*game.width, game.height, true);
        icon.setTexture(icon1);
        icon.setColor(Color.WHITE);
        hasIcon = true;
    }


    public void setMinimumHeight(float minimumHeight){
        minHeight = minimumHeight;
    }

    public void setBackgroundVisibility (boolean backgroundVisible) {
        this.backgroundVisible = backgroundVisible;
    }
    /**
     * Measures the wrapped height at fontScaleXSmall across drawBounds.width, so the bounds width
     * should be set first. This also changes the scale of the shared fontMain. An empty title
     * gives height 0, which also hides the crescent in render.
     */
    public void setTitle (String title) {
        this.title = title;
        if(title.length()<1){
            titleHeight = 0;
        } else {
            game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall);
            titleBounds.setText(game.game.assetProvider.fontMain, "" + title, Color.WHITE, drawBounds.width, 1, true);
            titleHeight = titleBounds.height;
        }
    }
    /**
     * Measured at 70% of the title scale, with 1.2% of screen height added as a gap.
     */
    public void setSubtitle (String subtitle) {
        this.subtitle = subtitle;
        if(subtitle.length()<1){
            subtitleHeight = 0;
        } else {
            game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall * 0.7f);
            subtitleBounds.setText(game.game.assetProvider.fontMain, subtitle, Color.WHITE, drawBounds.width, 1, true);
            subtitleHeight = subtitleBounds.height;
            subtitleHeight += game.height * 0.012f;
        }
    }
    public void setPaddingY (float paddingY) {
        this.paddingYTop = paddingY;
        this.paddingYBottom = paddingY;
    }
    public void setPaddingYTop (float padding) {
        this.paddingYTop = padding;
    }
    public void setPaddingYBottom (float padding) {
        this.paddingYBottom = padding;
    }
    public void setColor (Color color) {
        this.color = color;
    }
    /**
     * updateUi later overwrites x and y of startBounds but keeps its width and height.
     */
    public void setBounds (float x, float y, float width, float height) {
        drawBounds.set(x,y,width,height);
        startBounds.set(x,y,width,height);
    }

    /**
     * Grows drawBounds downward at once by the slide's margin height, until the next updateUi
     * rebuilds it. The slide is not added to filteredSlides.
     */
    public synchronized void addSlide (SlideBase slideBase) {

        slideBases.add(slideBase);

        drawBounds.height += slideBase.marginBounds.getHeight();
        drawBounds.y -= slideBase.marginBounds.getHeight();

    }

    /**
     * Past 900 slides, removes those at positions 0–299: i = 0 takes index 299 and i = 299 takes
     * index 0, so earlier indices are unaffected. Example: 901 slides leave 601, and drawBounds
     * shrinks by their heights.
     */
    public synchronized void checkSlideOverflow(){
        int limit = 900;
        if(slideBases.size() > limit){
            for(int i = 0; i < limit/3; i++){
                SlideBase slideBase = slideBases.get((limit/3)-i-1);
                slideBases.remove(slideBase);
                drawBounds.height -= slideBase.marginBounds.getHeight();
                drawBounds.y += slideBase.marginBounds.getHeight();
            }
        }
    }

    public void removeSlide(SlideBase slideBase){
        slideBases.remove(slideBase);
        filteredSlides.remove(slideBase);
        drawBounds.height -= slideBase.marginBounds.getHeight();
        drawBounds.y += slideBase.marginBounds.getHeight();
    }

    /**
     * The overflow check trims positions 0–299, so a slide inserted below index 300 is itself
     * removed once the limit is passed.
     */
    public synchronized void addSlide (int index, SlideBase slideBase){
        slideBases.add(index, slideBase);

        drawBounds.height += slideBase.marginBounds.getHeight();
        drawBounds.y -= slideBase.marginBounds.getHeight();

        checkSlideOverflow();


    }

    /**
     * transForm shifts the background shadow, crescent and text right by mindim·transForm, and
     * shifts the slides through updateUi.
     */
    public synchronized void render(SpriteBatch batch, float delta, float transForm, float alpha) {

        if(hasSearchBox){
            renderSlides = filteredSlides;
        }else{
            renderSlides = slideBases;
        }

        if (backgroundVisible) {
            batch.setColor(color);
            batch.draw(background, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
            batch.setColor(1f, 1f, 1f, 0.55f);
            batch.draw(game.game.assetProvider.paneShadow, drawBounds.x + (game.mindim * transForm), drawBounds.y, drawBounds.width, game.height * 0.03f);
        }


        batch.setColor (1f, 1f, 1f, 1f);
        // While transForm is non-zero, lays out with the top at the scroller's top minus its
        // scroll offset. The pane's height is then written into the scroller's paneYPosFromTop and
        // scrollHeight, which are reset first.
        if(transForm!=0){
            parentScroller.paneYPosFromTop = parentScroller.scrollY;
            parentScroller.scrollHeight = 0;
            updateUi(parentScroller.drawBounds.x , parentScroller.drawBounds.y + parentScroller.drawBounds.height - parentScroller.paneYPosFromTop, transForm, alpha);
            parentScroller.paneYPosFromTop += drawBounds.height;
            parentScroller.scrollHeight += drawBounds.height;
        }
        for (SlideBase base : renderSlides) {
            // Draws a slide only if its vertical span overlaps the scroller's drawBounds strictly,
            // and skips those fully off screen.
            if(base.fullBounds.y + base.fullBounds.height >  parentScroller.drawBounds.y && base.fullBounds.y <  parentScroller.drawBounds.y+parentScroller.drawBounds.height) {
                base.render(batch, delta);
            }
        }

        if(hasSearchBox){
            batch.setColor (1, 1, 1, 1f);

            searchField.render(batch, game.game.assetProvider.fontMain, delta);
            // lastSearchBoxString is updated only after filterSlides, which reads it to tell
            // whether the text got shorter.
            currentSearchBoxString = searchField.getContent();
            if(!lastSearchBoxString.equals(currentSearchBoxString)){
                filterSlides(currentSearchBoxString);
            }
            lastSearchBoxString = currentSearchBoxString;
        }

        // Re-measures the title at the same scale as setTitle to place the icon left of the
        // centred title text, with a gap of 20% of the icon width.
        if(hasIcon){
            game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleXSmall);
            titleBounds.setText(game.game.assetProvider.fontMain, title, Color.WHITE, drawBounds.width, 1, true);
            icon.set(drawBounds.x+drawBounds.width*0.5f - titleBounds.width*0.5f - icon.bounds.width*1.2f, drawBounds.y + drawBounds.height - game.height*0.01f - icon.bounds.height, game.width*0.07f, game.height, true);

            icon.render(batch,delta);
        }

        // A band behind the title and subtitle, 4% of screen height taller than them, drawn at 18%
        // of alpha.
        if(titleHeight > 0){
            batch.setColor (1, 1, 1, alpha*0.18f);
            batch.draw(
                    game.game.assetProvider.crescent,
                    drawBounds.x + (game.mindim * transForm),
                    drawBounds.y + drawBounds.height - (titleHeight+subtitleHeight) - game.height*0.04f,
                    drawBounds.width,
                    (titleHeight+subtitleHeight) + game.height*0.04f
            );

        }

        //title
        game.game.assetProvider.fontMain.setColor(0, 0, 0, 1);
        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall);
        // Align value 1 centres the title, wrapped to the pane width, 2% of screen height below
        // the top edge.
        game.game.assetProvider.fontMain.draw(batch, title, drawBounds.x + (game.mindim * transForm), drawBounds.y + drawBounds.height - (game.height * 0.02f), drawBounds.width, 1, true);


        game.game.assetProvider.fontMain.getData().setScale(game.game.assetProvider.fontScaleSmall * 0.68f);
        // The subtitle starts below the measured title height plus 3.9% of screen height.
        game.game.assetProvider.fontMain.draw(batch, subtitle, drawBounds.x + (game.mindim * transForm), drawBounds.y + drawBounds.height - (game.height * 0.039f) - titleHeight, drawBounds.width, 1, true);

    }

    /**
     * Applies the same visibility test as render, so only slides on screen receive input.
     */
    public synchronized void updateInput() {

        if(hasSearchBox){
            searchField.updateInput(Gdx.graphics.getDeltaTime(),false);
            renderSlides = filteredSlides;
        }else{
            renderSlides = slideBases;
        }


        for (SlideBase base : renderSlides) {
            if(base.fullBounds.y + base.fullBounds.height >  parentScroller.drawBounds.y && base.fullBounds.y <  parentScroller.drawBounds.y+parentScroller.drawBounds.height) {
                base.updateInput();
            }
        }
    }

    /**
     * Reaches every slide in the current list, whether visible or not.
     */
    public void cancelTouch(){

        if(hasSearchBox){
            renderSlides = filteredSlides;
        }else{
            renderSlides = slideBases;
        }

        for (SlideBase base : renderSlides) {
           base.cancelTouch();
        }
    }

    /**
     * setInputProcessor(null) clears the application-wide input processor, not just the search
     * field's.
     */
    public void dispose(){
        if(hasSearchBox) {
            Gdx.input.setInputProcessor(null);
            hasSearchBox = false;
        }
    }


    /**
     * Case-insensitive substring match on slide titles. If the text got shorter, the list is
     * rebuilt from every slide first; otherwise the current matches are narrowed further. Example:
     * "ab" to "abc" filters the existing subset, while "abc" to "ab" restarts from slideBases. The
     * scroller is then asked to lay out again.
     */
    public void filterSlides(String filter){
        filter = filter.toLowerCase();
        int id = 0;

        if(lastSearchBoxString.length() > currentSearchBoxString.length()){
            filteredSlides.clear();
            for(SlideBase slideBase : slideBases){
                filteredSlides.add(slideBase);
            }
        }
        ArrayList<Integer> hiddenSlides = new ArrayList<Integer>();
        for(SlideBase s : filteredSlides){
            //if string is NOT lowercase(s.title) contains lowercase(filter)
            if(!s.title.toLowerCase().contains(filter)){
                hiddenSlides.add(id);
            }
            id++;
        }
        // Removes from the highest index down so earlier removals do not shift the pending ones.
        // The int cast selects remove(int index) rather than remove(Object).
        for(int i = hiddenSlides.size()-1; i >= 0 ; i--){
            filteredSlides.remove((int)hiddenSlides.get(i));
        }
        for(SlideBase s : filteredSlides){
        }

        parentScroller.updateUi();


    }

    /**
     * Example: yPos 500, start height 0, top padding 20, title plus subtitle 30, one slide of 100
     * with spacer 10, bottom padding 20. The result is height 180 and y 320; with a minHeight of
     * 200, y becomes 300.
     */
    public synchronized void updateUi(float xPos, float yPos, float transForm, float alpha) {

        if(hasSearchBox){
            renderSlides = filteredSlides;
        }else{
            renderSlides = slideBases;
        }

        startBounds.y = yPos;
        startBounds.x = xPos;
        drawBounds.set(startBounds);
        drawBounds.height += paddingYTop*1f;
        drawBounds.y -= paddingYTop*1f;

        drawBounds.height += titleHeight+subtitleHeight;
        drawBounds.y -= titleHeight+subtitleHeight;




        // Shifts the slides and search field right by 45% of the pane width times transForm.
        float studyModeSlideXOffset = 0.45f*(drawBounds.width*transForm);
        if(hasSearchBox){
            searchHeight = game.mindim * 0.11f;
            searchField.set(drawBounds.x+drawBounds.width*0.1f + studyModeSlideXOffset, game.height*0.69f, drawBounds.width * 0.8f, searchHeight);
            searchField.setTopPadding(game.mindim*0.05f);
            // Unless stationary, the field sits directly below the padding and title block, and
            // its height is added to the pane.
            if(!searchBoxStationary){
                searchField.setY(drawBounds.y - searchHeight);
            }
            searchField.setHeight(searchHeight);

            drawBounds.height += searchHeight;
            drawBounds.y -= searchHeight;
        }


        for (SlideBase base : renderSlides) {

            // Each slide is passed the current running lower edge, and its full height and spacer
            // then extend the pane downward.
            base.updateUi(drawBounds.x + studyModeSlideXOffset, drawBounds.y, drawBounds.width, alpha);
            drawBounds.height += base.fullBounds.height;
            drawBounds.y -= base.fullBounds.height;
            drawBounds.height += base.getSpacer();
            drawBounds.y -= base.getSpacer();

        }



        drawBounds.height += paddingYBottom*1f;
        drawBounds.y -= paddingYBottom*1f;

        // Any shortfall extends the pane downward, leaving the top edge in place.
        if(drawBounds.height < minHeight){
            float diff = minHeight - drawBounds.height;
            drawBounds.height += diff;
            drawBounds.y -= diff;
        }

    }

    public boolean isVisible () {
        return isVisible;
    }
    /**
     * Also clears the application-wide input processor.
     */
    public void setVisible (boolean isVisible) {
        this.isVisible = isVisible;
        Gdx.input.setInputProcessor(null);
    }
    public List<SlideBase> getSlides () {
        return slideBases;
    }

    public void setSearchboxStationary(boolean stationary) {
        searchBoxStationary = stationary;
    }
}
