/*
 * A word-wrapped text box that keeps its text as a list of LineOfText rows, draws a tinted
 * background, placeholder or masked text, and a blinking cursor, and turns touches into focus
 * changes and cursor moves. Each frame the caller runs updateInput, which settles focus from the
 * touch state and then applies typed or deleted text from the input processor's buffer, and then
 * render. New text goes into the cursor's row; a row that no longer fits the padded width passes
 * its last word down to the next row, and rows that have room pull the next row's first word back
 * up. A row emptied by that pull is only marked during the pass and is removed once the pass ends.
 * The full text is the rows joined in order, and a single global cursor offset is mapped to a row
 * and an offset within it, and back.
 */
package com.briradex.engine.input;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the rows, the cursor and the focus state for one text box; the engine reference supplies
 * the measuring font, the input manager that tracks focus and the resolver that gets touch cursor
 * positions.
 */
public class InputField {

    EngineController engine;
    TextureRegion background;
    Rectangle bounds;
    Rectangle drawBounds;
    /**
     * The area text is laid out in: bounds narrowed by sidePadding on both sides and lowered by
     * topPadding at the top, with the bottom edge left as it is.
     */
    Rectangle paddedBounds;
    GlyphLayout textBounds;
    GlyphLayout fullTextBounds;
    /**
     * Scratch layout reused to measure rows in fitsOnLine and to map touches to character
     * positions.
     */
    GlyphLayout renderTextBounds;
    BitmapFont font;
    /**
     * Last touch point in screen space with y counted from the bottom; set to -99,-99 after a
     * release so an old point is not reused.
     */
    Vector2 lastTouch;
    /**
     * True only while a touch that began inside bounds is still held.
     */
    boolean depressed;
    boolean screenWasTouched;
    /**
     * Index into lines of the row holding the cursor; every method reads
     * lines.get(cursorLineIndex), so it has to stay below lines.size().
     */
    int cursorLineIndex;
    /**
     * Cursor offset into the full text formed by joining every row.
     */
    int cursorIndexGlobal;
    float touchAge;
    float sidePadding;
    float topPadding;
    boolean cursorOn;
    float cursorAge;
    boolean returnMultiCursor;
    String content;
    /**
     * These single-line fields are read and written only by renderNoMultiline.
     */
    String contentBeforeCursor;
    String contentAfterCursor;
    String contentWithCursor;
    String passwordContent;
    String passwordContentBeforeCursor;
    String passwordContentAfterCursor;
    String passwordContentWithCursor;
    String renderString;
    String placeholderContent;
    float cursorBlinkTime;
    int maxChars;
    boolean isPasswordField;
    boolean hasFocus;

    /**
     * Latched by submit and cleared when wasSubmitFired reports it.
     */
    boolean submitFired;

    float fontScale;
    int alignment;
    Color normalFontColor;
    Color placeholderFontColor;
    MyInputProcessor inputProcessor;
    Color color;

    /**
     * Never empty once the constructor has run: setContent refills it right after clearing it, and
     * removeTextLine leaves the last row in place.
     */
    List<LineOfText> lines;

    /**
     * Cached lines.get(cursorLineIndex), fetched again at the start of most methods before use.
     */
    LineOfText cursorLineOfText;
    /**
     * Row emptied by a reverse cascade; removing it only after the loop keeps the for-each over
     * the ArrayList from failing with a ConcurrentModificationException. One slot, so a second
     * mark replaces the first.
     */
    LineOfText scheduledRemovedLOT;

    /**
     * Padding is derived from the first width passed to set and is kept on later resizes.
     */
    boolean firstBoundsSet;

    public InputField(EngineController engine) {
        this.engine = engine;
        bounds = new Rectangle(0,0,0,0);
        drawBounds = new Rectangle(0,0,0,0);
        paddedBounds = new Rectangle(0,0,0,0);
        textBounds = new GlyphLayout();
        fullTextBounds = new GlyphLayout();
        renderTextBounds = new GlyphLayout();
        lastTouch = new Vector2(0,0);
        cursorLineIndex = 0;
        touchAge = 0f;
        returnMultiCursor = false;
        content = "";
        contentBeforeCursor = "";
        contentAfterCursor = "";
        contentWithCursor = "";
        passwordContent = "";
        passwordContentBeforeCursor = "";
        passwordContentAfterCursor = "";
        passwordContentWithCursor = "";
        renderString = "";
        placeholderContent = "text here";
        cursorBlinkTime = 0.45f;
        maxChars = 99999;
        isPasswordField = false;
        submitFired = false;
        // Default text scale is the asset provider's medium scale times 0.8.
        fontScale = this.engine.game.assetProvider.fontScaleMedium * 0.8f;
        alignment = Align.top | Align.left;
        normalFontColor = new Color(1f,1f,1f, 1f);
        placeholderFontColor = new Color(1f,1f,1f, 0.4f);
        inputProcessor = new MyInputProcessor();
        // Tint applied to the background draw.
        color = Color.WHITE;
        // start with one line and work away
        if(lines == null)
            lines = new ArrayList<LineOfText>();
        else
            lines.clear();
        // Starts with one empty row holding the cursor, so lines.get(cursorLineIndex) is valid
        // from the first frame.
        addTextLine("", true);
    }

    public void setY(float y) {
        this.bounds.y = y;
        this.drawBounds.y = y;
        setPaddedBounds();
    }

    public void set(float x, float y, float width, float height) {
        this.bounds.set(x, y, width, height);
        this.drawBounds.set(x, y, width, height);
        if(!firstBoundsSet) {
            firstBoundsSet = true;
            // Side padding is 3% of the width and top padding 1.5 times that: width 400 gives 12
            // and 18.
            sidePadding = width * 0.03f;
            topPadding = sidePadding * 1.5f;
        }
        setPaddedBounds();
    }

    private void setPaddedBounds() {
        // With bounds (0,0,400,100) and paddings 12 and 18 this gives (12,0,376,82).
        this.paddedBounds.set(this.bounds.x + this.sidePadding, this.bounds.y, this.bounds.width - this.sidePadding * 2f, this.bounds.height - this.topPadding);
    }

    public void setBackgroundTextureRegion(TextureRegion background) {
        this.background = background;
    }

    public void render(SpriteBatch spriteBatch, BitmapFont font, float delta, float fontScale) {
        // The given scale replaces the stored one and is also used later by fitsOnLine and touch
        // mapping.
        this.fontScale = fontScale;
        render(spriteBatch, font, delta);
    }

    public void render(SpriteBatch spriteBatch, BitmapFont font, float delta) {

        this.font = font;

        // set the scale every time
        font.getData().setScale(this.fontScale);

        // get on with the rendering
        cursorAge += delta;
        // Toggles the cursor every cursorBlinkTime seconds; subtracting instead of resetting keeps
        // the remainder, so with 0.45 an age of 0.5 flips and leaves 0.05. A frame longer than two
        // periods still flips only once.
        if(cursorAge > cursorBlinkTime) {
            cursorAge -= cursorBlinkTime;
            if(cursorOn)
                cursorOn = false;
            else
                cursorOn = true;
        }

        spriteBatch.setColor(color);
        // The background is drawn first and stretched to bounds, so the text lands on top of it.
        spriteBatch.draw(background, bounds.x, bounds.y, bounds.width, bounds.height);

        renderMultiline(spriteBatch, font, delta);
    }

    public void renderMultiline(SpriteBatch spriteBatch, BitmapFont font, float delta) {

        // make sure the cursor line is up to date
        cursorLineOfText = lines.get(cursorLineIndex);
        // Builds the cursor row's renderString from the current focus and blink state; only that
        // row shows the cursor.
        cursorLineOfText.updateCursoredContent(delta, hasFocus, cursorOn);

        // decide on the font color
        font.setColor(normalFontColor);

        // should we show the placeholder?
        boolean showPlaceholder =  !(lines.size() >= 2 || cursorLineOfText.getContent().length() >= 1) && !hasFocus;
        if (showPlaceholder) {
            font.setColor(placeholderFontColor);
            renderString = placeholderContent;
            font.draw(spriteBatch, renderString, paddedBounds.x, paddedBounds.y + paddedBounds.height, paddedBounds.width, alignment, true);

        } else {
            // draw the lines
            float lineHeight = font.getLineHeight();
            int lineIndex = 0;
            for (LineOfText lot : lines) {
                // Rows stack downward from the top of the padded area one line height apart: with
                // top 82 and line height 20, row 2 is drawn at y 42.
                float yDrawPoint = paddedBounds.y + paddedBounds.height - (lineIndex * lineHeight);
                // Password rows have every character drawn as '*' and never show the cursor.
                if (isPasswordField)
                    font.draw(spriteBatch, lot.getContent().replaceAll(".", "*"), paddedBounds.x, yDrawPoint, paddedBounds.width, alignment, true);
                else {
                    if (lineIndex == cursorLineIndex && hasFocus) {
                        font.draw(spriteBatch, lot.renderString, paddedBounds.x, yDrawPoint, paddedBounds.width, alignment, true);
                    } else {
                        font.draw(spriteBatch, lot.getContent(), paddedBounds.x, yDrawPoint, paddedBounds.width, alignment, true);
                    }
                }
                lineIndex++;
            }
        }
    }

    /**
     * Single-line drawing from contentBeforeCursor and contentAfterCursor; the cursor slot holds a
     * bar or, in the off phase, a space.
     */
    public void renderNoMultiline(SpriteBatch spriteBatch, BitmapFont font, float delta) {
        if(!isPasswordField) {
            content = contentBeforeCursor + contentAfterCursor;
            if (cursorOn)
                contentWithCursor = contentBeforeCursor + "|" + contentAfterCursor;
            else
                contentWithCursor = contentBeforeCursor + " " + contentAfterCursor;


            if (hasFocus) {
                font.setColor(normalFontColor);
                renderString = contentWithCursor;
            } else {
                if (content.length() > 0) {
                    font.setColor(normalFontColor);
                    renderString = content;
                } else {
                    font.setColor(placeholderFontColor);
                    renderString = placeholderContent;
                }
            }
        } else {
            content = contentBeforeCursor + contentAfterCursor;
            // The masked strings are built the same way as the plain ones, each character replaced
            // by '*'.
            passwordContent = content.replaceAll(".", "*");
            passwordContentBeforeCursor = contentBeforeCursor.replaceAll(".", "*");
            passwordContentAfterCursor = contentAfterCursor.replaceAll(".", "*");
            if (cursorOn)
                passwordContentWithCursor = passwordContentBeforeCursor + "|" + passwordContentAfterCursor;
            else
                passwordContentWithCursor = passwordContentBeforeCursor + " " + passwordContentAfterCursor;

            if (hasFocus) {
                font.setColor(normalFontColor);
                renderString = passwordContentWithCursor;
            } else {
                if (content.length() > 0) {
                    font.setColor(normalFontColor);
                    renderString = passwordContent;
                } else {
                    font.setColor(placeholderFontColor);
                    renderString = placeholderContent;
                }
            }
        }
        // Both branches end with the string and colour chosen above and draw once at the top of
        // the padded area.
        font.draw(spriteBatch, renderString, paddedBounds.x, paddedBounds.y + paddedBounds.height, paddedBounds.width, alignment, true);
    }

    /**
     * Returns true only on the frame a release inside bounds hands focus to this field; typed
     * input is applied only while focused, including the frame focus was gained.
     */
    public boolean updateInput(float delta, boolean keepKeyboard) {
        boolean focusChangedHands = updateFocus(delta, keepKeyboard);
        if(hasFocus) {
            updateInputKeys(delta);
        }
        return focusChangedHands;
    }

    public void updateInputKeys(float delta) {
        updateNewContentBuffer(delta);
    }

    /**
     * Used by setContent on freshly reset rows: the whole string goes into the first row at its
     * cursor, then the first row is trimmed word by word until it fits.
     */
    private void feedInContent(String content) {

        // put the first line in to focus
        cursorLineIndex = 0;
        cursorLineOfText = lines.get(cursorLineIndex);

        if(content.contains(" ")) {

        }

        if(content.length() > 0) {

            boolean repairInvalidLine = true;
            // Inserts between the row's text before and after its cursor, then moves the cursor
            // past the inserted text.
            cursorLineOfText.setContent(cursorLineOfText.getContentBeforeCursor() + content + cursorLineOfText.contentAfterCursor);
            cursorLineOfText.setCursorIndex(cursorLineOfText.cursorIndex + content.length());

            // keep going until it is not too much
            int checkBoundary = 0;
            // Each pass pushes one word from the first row down; cascade fixes later rows itself,
            // so only the first row is checked again. The 500-pass cap ends the loop when the
            // first row has no space to split at, because extractLastWord then moves nothing.
            while(repairInvalidLine && checkBoundary < 500) {
                checkBoundary++;
                cursorLineIndex = 0;
                cursorLineOfText = lines.get(cursorLineIndex);

                if (fitsOnLine(cursorLineOfText.getContent())) {
                    // position is valid
                    repairInvalidLine = false;
                } else {
                    String word = extractLastWord(cursorLineOfText);
                    cascade(cursorLineOfText, word, cursorLineIndex);
                }
            }
        }

        // remove the scheduled line if there is one
        if(scheduledRemovedLOT != null) {
            removeTextLine(scheduledRemovedLOT, false);
            scheduledRemovedLOT = null;
        }
    }

    /**
     * Applies one frame of keyboard input to the cursor row: either a single deletion or the
     * buffered characters. Overflow is pushed down the rows and, where a space was typed or a
     * character removed, words are pulled back up.
     */
    public void updateNewContentBuffer(float delta) {

        // if we end up adding any text, we need to check reverse cascading
        boolean mightRequireReverseCycling = true;

        cursorLineOfText = lines.get(cursorLineIndex);
        if(inputProcessor.getDeletion()) {
            // fire before the cursor
            int cursorIndex = cursorLineOfText.getContentBeforeCursor().length();
            if (cursorIndex > 0) { // there is content to the left of the cursor so we can use it
                cursorIndex = cursorLineOfText.cursorIndex;
                // Drops the last character before the cursor and keeps the text after it.
                cursorLineOfText.setContent(cursorLineOfText.getContentBeforeCursor().substring(0, cursorLineOfText.getContentBeforeCursor().length() - 1) + cursorLineOfText.contentAfterCursor);
                cursorLineOfText.setCursorIndex(cursorIndex - 1);
            } else {

                // there is no content before the cursor... but could there be something on the line?
                if(cursorLineOfText.getContent().length() < 1) {

                    // if there are lines above this one
                    if (cursorLineIndex > 0) {
                        // An empty row that is not the first is removed, and the cursor goes to
                        // the end of the row above.
                        removeTextLine(cursorLineOfText, true);
                    }
                    // if not, just sit there
                } else {
                    // this line has stuff on it but no cursor to the left, move the cursor up to the prior line
                    if (cursorLineIndex > 0) {
                        // With text on the row but none before the cursor, the cursor only moves
                        // to the previous row; nothing is deleted until the next deletion.
                        cursorLineIndex--;
                        cursorLineOfText = lines.get(cursorLineIndex);
                        cursorLineOfText.updateContentDivisions();
                    }
                }
            }

            // A deletion can free room for words from the row below, so the upward pull always
            // runs afterwards.
            mightRequireReverseCycling = true;
        } else {

            boolean featureRequiresCatchingUp = true;

            String input = inputProcessor.getBuffer();
            // With no space in the buffer, the upward pull is skipped; overflow is still pushed
            // down below.
            if(!input.contains(" ")) {
                // no spaces in the buffer, so no words can move between lines
                featureRequiresCatchingUp = false;

            }

            if (input.length() > 0) {
                // Inserts the buffered text at the cursor and advances the cursor by its length.
                cursorLineOfText.setContent(cursorLineOfText.getContentBeforeCursor() + input + cursorLineOfText.contentAfterCursor);
                cursorLineOfText.setCursorIndex(cursorLineOfText.cursorIndex + input.length());

                // the line overflows, push words onto the following lines
                if (!fitsOnLine(cursorLineOfText.getContent())) {

                    // cursor should also be advanced
                    int cI = cursorLineOfText.cursorIndex;

                    // try and extract the last word
                    String lastWord = extractLastWord(cursorLineOfText);

                    // How far the cursor now lies past the shortened row. For "hello world" with
                    // the cursor at 11, moving "world" down leaves "hello " of length 6, so the
                    // overflow is 5 and the cursor lands at 5 on the next row, right after the
                    // prepended "world".
                    int cursorOverflow = cI - cursorLineOfText.getContent().length();

                    // cascade the last word to the next line
                    cascade(cursorLineOfText, lastWord, cursorLineIndex);

                    // cascade always leaves a row after this one, either existing or appended, so
                    // the index check only guards against that changing; with no overflow the
                    // cursor stays on this row.
                    if(cursorOverflow > 0 && cursorLineIndex < lines.size() - 1) {

                        // move the cursor to the next line
                        cursorLineIndex++;
                        cursorLineOfText = lines.get(cursorLineIndex);


                        cursorLineOfText.setCursorIndex(cursorOverflow);
                        cursorLineOfText.updateContentDivisions();

                    }
                }
            }

            if(!featureRequiresCatchingUp) {
                // no catching up to do
                mightRequireReverseCycling = false;
            }
        }

        // if we are on the last line, then we don't need to keep shifting words down because there's nowhere left to go.
        // we could still pull more words up if we had deleted characters...

        if(mightRequireReverseCycling && cursorLineIndex != lines.size() - 1) {
            // Runs over every row, not only the cursor row, so gaps anywhere can close.
            checkReverseCascade();
        }

        // remove the scheduled line if there is one
        if(scheduledRemovedLOT != null) {
            // Done after the pass so the rows were not changed while checkReverseCascade iterated
            // them.
            removeTextLine(scheduledRemovedLOT, false);
            scheduledRemovedLOT = null;
        }
    }

    /**
     * For each row except the last, moves the next row's first word up if it fits; each row gains
     * at most one word per call. Rows "ab " and "cd ef" become "ab cd " and "ef" when "ab cd "
     * fits.
     */
    private void checkReverseCascade() {
        int lineIndex = 0;
        for(LineOfText lot : lines) {
            // The last row has no row below to pull from.
            if(lineIndex >= lines.size() - 1) {
                break;
            }
            if(lot == scheduledRemovedLOT) {
                // this line was emptied and awaits removal, so it takes no words
                lineIndex ++;
                continue;
            }
            // Peeks first, so the row below loses its word only when the combined text fits.
            String next = getNextLinesFirstWord(lineIndex, false);
            String combined = lot.getContent() + next;
            if(fitsOnLine(combined)) {
                lot.setContent(lot.getContent() + getNextLinesFirstWord(lineIndex, true));
                lot.updateContentDivisions();
            }
            lineIndex ++;
        }
    }

    /**
     * Returns the first word of row lineIndex+1 with its trailing space, or the whole row when it
     * has no space; lineIndex+1 must be a valid row. For "cd ef" it returns "cd " and, when
     * removing, leaves "ef".
     */
    private String getNextLinesFirstWord(int lineIndex, boolean removeFromNextLine) {
        String nextContent = lines.get(lineIndex + 1).getContent();
        int index = nextContent.indexOf(" ");
        String word;
        boolean isLastWord = false;
        if(index < 0) {
            // this is the last word on this line, extract it, set it, then unschedule this line
            index = nextContent.length();
            isLastWord = true;
        }

        if(isLastWord) {
            word = nextContent.substring(0,index);
        } else {
            // take it with the next string
            word = nextContent.substring(0,index + 1);
        }

        // Removing a word that has no space after it empties the row below.
        if(removeFromNextLine) {
            // When there is no space, the whole text moved up, so the line is left empty. The line
            // survives only until the scheduled removal runs.
            lines.get(lineIndex + 1).setContent(isLastWord ? "" : nextContent.substring(index + 1, nextContent.length()));
            lines.get(lineIndex + 1).updateContentDivisions();
            if(isLastWord) {
                // the line's only word moved up, so remove this line
                scheduleRemoveTextLine(lines.get(lineIndex + 1));
            }
        }
        return word;
    }

    private void scheduleRemoveTextLine(LineOfText scheduledRemovedLOT) {
        this.scheduledRemovedLOT = scheduledRemovedLOT;
    }

    /**
     * Moves a word off an overflowing row: on the last row it starts a new row without moving the
     * cursor; otherwise it prepends to the next row and, if that row now overflows, recurses on
     * it, so one call can ripple down every row.
     */
    private void cascade(LineOfText lastLine, String word, int lastLineIndex) {
        if(lastLineIndex == lines.size() - 1) {
            // last line
            addTextLine(word, false);
        } else {
            // prepend this word
            int nextIndex = lastLineIndex + 1;
            LineOfText nextLine = lines.get(nextIndex);
            nextLine.setContent(word + nextLine.getContent());

            if(!fitsOnLine(nextLine.getContent())) {
                cascade(nextLine, extractLastWord(nextLine), nextIndex);
            }
        }
    }

    /**
     * Takes the last word off a row and returns it. "hello world" returns "world" and leaves
     * "hello "; "hello world " returns "world " with its space and also leaves "hello ".
     */
    private String extractLastWord(LineOfText lot) {
        String lastWord;
        String content = lot.getContent();
        int index = content.lastIndexOf(" ");
        // prevent an index at the end or beyond
        if (index >= content.length() - 1) {
            // When the last space is the final character, the search starts before it so the
            // trailing space goes with the word.
            index = content.substring(0, index).lastIndexOf(" ");
        }

        if (index >= 0) {
            // word was taken off, add it to the later line
            lastWord = content.substring(index + 1, content.length());
            lot.setContent(content.substring(0, index + 1));
            lot.updateContentDivisions();
        } else {
            // With no space to split at, nothing is moved and the row stays as wide as it is.
            lastWord = "";
        }
        return lastWord;
    }



    private void addTextLine(String content, boolean focusNewLine) {
        LineOfText ret = new LineOfText(content);
        lines.add(ret);

        if(focusNewLine) {
            cursorLineIndex = lines.size() - 1; // gives the index of the last line
            cursorLineOfText = lines.get(cursorLineIndex);
            // The new row's cursor is set to one past its text length, an offset the RIGHT key
            // also allows.
            cursorLineOfText.setCursorIndex(content.length() + 1);
        }
    }

    private void removeTextLine(LineOfText lot, boolean moveUp) {
        // The only row is never removed, so lines stays non-empty.
        if(lines.size() > 1) {
            lines.remove(lot);
            if(moveUp) {
                // moveUp is used when deleting past the start of a row: the cursor drops to the
                // row above at one past its text length.
                cursorLineIndex--;
                // scroll to the end of this line's content
                LineOfText newLine = lines.get(cursorLineIndex);
                newLine.setCursorIndex(newLine.getContent().length() + 1);
            }
        }
    }

    /**
     * Rebuilds the whole text and places the cursor just after the changed range: inserting 3
     * characters at 5 puts it at 8; before is not used.
     */
    public void onFocusTextChanged(String content, int start, int before, int count) {
        setContent(content, start + count);
    }

    private void setCursorToEnd() {
        cursorIndexGlobal = getContent().length();
        cursorLineIndex = lines.size() - 1;
        cursorLineOfText = lines.get(cursorLineIndex);
        cursorLineOfText.setCursorIndex(cursorLineOfText.getContent().length());
    }

    /**
     * Sends the text through the same buffer path as typed input, using a small fixed delta, then
     * places the cursor by global offset.
     */
    private void addToContent(String input, int characterIndex) {
        inputProcessor.addToBuffer(input);
        updateNewContentBuffer(0.01f);
        setGlobalCursor(characterIndex);
    }

    public void setContent(String newContent) {
        setContent(newContent, newContent.length());
    }

    /**
     * Clears the rows, leaves one empty focused row, rewraps the whole string from the top, then
     * maps the global offset to a row.
     */
    public void setContent(String newContent, int global) {
        content = "";
        lines.clear();
        addTextLine("", true);
        feedInContent(newContent);
        setGlobalCursor(global);
    }

    /**
     * Walks the rows adding up their lengths until the offset falls in one. With rows "hello " and
     * "world", offset 8 goes to row 1, local 2. An offset exactly at a row's end stays on that
     * row, since the test is strictly greater; an offset beyond the text lands on the last row
     * past its end.
     */
    private void setGlobalCursor(int newGlobalIndex) {
        cursorIndexGlobal = newGlobalIndex;
        // work out the line that this index refers to, as well as the index within that line
        int startIndex = 0;
        int endIndex;
        int lineIndex = 0;
        for(LineOfText lot : lines) {
            endIndex = startIndex + lot.getContent().length();
            boolean isLastLine = lineIndex == lines.size() - 1; // cursor sits at end of entire content
            if(cursorIndexGlobal > endIndex && !isLastLine) {
                lineIndex ++;
                startIndex = endIndex;
            } else {
                // the last line was reached or the index falls within this line
                cursorLineIndex = lineIndex;
                cursorLineOfText = lines.get(cursorLineIndex);
                int indexLocalToCurrentLine = cursorIndexGlobal - startIndex;
                cursorLineOfText.setCursorIndex(indexLocalToCurrentLine);
                break;
            }
        }
    }

    /**
     * Reverse of setGlobalCursor: the lengths of the rows above the cursor row plus its local
     * cursor. Rows are matched by reference.
     */
    private void updateGlobalCursor() {
        cursorIndexGlobal = 0;
        for(LineOfText lot : lines) {
            if(lot == cursorLineOfText) {
                //hit the current line
                cursorIndexGlobal += lot.cursorIndex;
                break;
            } else {
                cursorIndexGlobal += lot.getContent().length();
            }
        }
    }

    /**
     * Measures with the main asset font against the padded width, after writing the stored scale
     * onto the current render font. Any exception, such as font still being null before the first
     * render, leaves the result true.
     */
    public boolean fitsOnLine(String content) {
        boolean ret = true;
        try {
            font.getData().setScale(fontScale);
            renderTextBounds.setText(engine.game.assetProvider.fontMain, content);
            float allowableWidth = paddedBounds.width * 1f;
            if(renderTextBounds.width > allowableWidth) {
                ret = false;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Keys are polled with isKeyPressed, so a held key repeats every frame this runs.
     */
    private void updateControlKeys() {
        cursorLineOfText = lines.get(cursorLineIndex);
        // move cursor back
        if(Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            if(cursorLineOfText.cursorIndex > 0) {
                cursorLineOfText.setCursorIndex(cursorLineOfText.cursorIndex - 1);
            } else {
                // cursor is at the far left of this line
                if(cursorLineIndex > 0) {
                    // there is another line above that we can navigate to
                    cursorLineIndex --;
                    cursorLineOfText = lines.get(cursorLineIndex);
                    // Moving left off the start of a row sets the row above's cursor to the length
                    // of its text before its own stored cursor.
                    int content = cursorLineOfText.getContentBeforeCursor().length();
                    cursorLineOfText.setCursorIndex(content);
                }
            }
        } else if(Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            // The cursor can go to one past the text length before RIGHT moves to the next row,
            // where it is set to 1.
            if(cursorLineOfText.cursorIndex < cursorLineOfText.getContent().length() + 1) {
                cursorLineOfText.setCursorIndex(cursorLineOfText.cursorIndex + 1);
            } else {
                // this cursor is at the far right of the line
                if(cursorLineIndex < lines.size() - 1) {
                    // there is another line beyond this one
                    cursorLineIndex ++;
                    cursorLineOfText = lines.get(cursorLineIndex);
                    cursorLineOfText.setCursorIndex(1);
                }
            }
        }

        // interrupt keys

        if(Gdx.input.isKeyPressed(Input.Keys.ENTER)) {
            // Fires on every frame ENTER is held; wasSubmitFired clears it.
            submit();
        }
    }

    public void submit() {
        submitFired = true;
    }

    /**
     * Read-and-clear: true once per submit, then false until submit runs again.
     */
    public boolean wasSubmitFired() {
        boolean ret = false;
        if(submitFired) {
            submitFired = false;
            ret = true;
        }
        return ret;
    }

    public void giveFocus() {
        hasFocus = true;
        // set the input processor
        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // Only on desktop does this field's processor become the global libGDX input
            // processor.
            Gdx.input.setInputProcessor(inputProcessor);
        }
        engine.inputManager.setInputFocus(this);
    }

    /**
     * Without keepKeyboard, hides the on-screen keyboard and clears the global input processor for
     * the whole app; with it, both are left unchanged and only the flag and the manager
     * registration change.
     */
    public void removeFocus(boolean keepKeyboard) {
        hasFocus = false;
        // set the input processor
        if(!keepKeyboard) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            Gdx.input.setInputProcessor(null);
        }
        engine.inputManager.removeInputFocus(this);
    }

    /**
     * Only while a touch that began inside the field is held and is still inside; password fields
     * never get touch cursor moves.
     */
    public void updateTouchCursor() {
        // new multiline touch cursor check
        if(!isPasswordField && depressed) {
            if(bounds.contains(lastTouch.x, lastTouch.y)) {
                updateTouchCursorMultiline();
                updateGlobalCursor();
                // Passes the new global cursor offset to the engine's action resolver.
                engine.actionResolver.setCursorPositionFromTouch(cursorIndexGlobal);
            }
        }
    }

    private void updateTouchCursorMultiline() {

        // work out which line was touched
        font.getData().setScale(fontScale);
        float lineHeight = font.getLineHeight();
        // With no text at all there is no row to place the cursor in, so the touch is ignored.
        if(lines.size() >= 2 || lines.get(0).getContent().length() >= 1) {
            int lineIndex = 0;
            for(LineOfText lot : lines) {
                // lineMinY is the row's top edge and lineMaxY its bottom edge: with top 82 and
                // line height 20, row 0 covers 62 to 82, and a touch at y 70 selects it.
                float lineMinY = paddedBounds.y + paddedBounds.height - (lineIndex * lineHeight);
                float lineMaxY = lineMinY - lineHeight;
                if(lineMinY > lastTouch.y && lineMaxY < lastTouch.y) {
                    // the line was crossed to get here
                    float touchX = lastTouch.x - paddedBounds.x;

                    int drawIndex = 0;
                    String content = lot.getContent();
                    // Lays the row out in a box as wide as the distance from the left text edge to
                    // the touch; a first run wider than that means text runs past the touch point.
                    renderTextBounds.setText(engine.game.assetProvider.fontMain, content, Color.WHITE, touchX, Align.left, false);
                    // The layout has no runs for an empty line, so the run count is checked first.
                    if(renderTextBounds.runs.size > 0 && renderTextBounds.runs.get(0).width > touchX) {
                        // Cuts one character at a time until the remaining text ends left of the
                        // touch; the count left is the touched character index, with at most 500
                        // cuts.
                        for(int a = 0; a < 500; a++) {
                            content = content.substring(0,content.length() - 1);
                            renderTextBounds.setText(engine.game.assetProvider.fontMain, content, Color.WHITE, touchX, Align.left, false);
                            if(renderTextBounds.runs.size > 0 && renderTextBounds.runs.get(0).width > touchX) {
                                // still overflowing, cut down more
                            } else {
                                // it no longer overflows, this is it.
                                drawIndex = content.length();
                                break;
                            }
                        }
                    } else {
                        // it doesn't overflow at all, set it as the whole line
                        drawIndex = content.length();
                    }

                    // When the old cursor is left of the touched index, the index is lowered by
                    // one. The cursor is then set one past it: touched index 4 with old cursor 2
                    // gives 3, so the cursor ends at 4.
                    if(cursorLineOfText.cursorIndex < drawIndex) {
                        // move to next highlighted char
                        drawIndex --;
                    }

                    cursorLineIndex = lineIndex;
                    cursorLineOfText = lines.get(lineIndex);

                    // toss in the draw index
                    cursorLineOfText.setCursorIndex(drawIndex + 1);
                    cursorLineOfText.updateContentDivisions();

                    // Only the first row whose band holds the touch is used; a touch between or
                    // below all rows leaves the cursor alone.
                    return;
                }
                lineIndex ++;
            }
        }
    }

    /**
     * Three touch states: a new press records the point and notes whether it began inside; a held
     * touch tracks the point and moves the cursor; the first frame after release decides focus.
     * Focus is gained only if the press began and ended inside, and lost only if the release is
     * outside.
     */
    public boolean updateFocus(float delta, boolean keepKeyboard) {
        boolean hasFocusChange = false;
        if(Gdx.input.justTouched()) {
            lastTouch.x = Gdx.input.getX();
            // libGDX input y counts from the top, so it is flipped to match the bottom-up bounds.
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            if(bounds.contains(lastTouch.x, lastTouch.y)) {
                depressed = true;
            }
            touchAge = 0f;
            screenWasTouched = true;
        } else if(Gdx.input.isTouched()) {
            lastTouch.x = Gdx.input.getX();
            lastTouch.y = Gdx.graphics.getHeight() - Gdx.input.getY();
            screenWasTouched = true;
            touchAge += delta;
            // touchAge is positive once any frame time has passed while held.
            if(touchAge > 0) {
                updateTouchCursor();
            }
        } else {
            // the second the touch disengages
            if(screenWasTouched) {
                touchAge = 0f;
                // check the position of the finger relative to the bounds to see if there is someone else who takes focus
                if(depressed && bounds.contains(lastTouch.x, lastTouch.y)) {
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    giveFocus();
                    hasFocusChange = true;
                    screenWasTouched = false;
                    depressed = false;
                    // focus gained, just get out of this if block so the other touch controllers can hand out important focuses
                    return hasFocusChange;
                }
                if(!bounds.contains(lastTouch.x, lastTouch.y)) {
                    lastTouch.x = -99;
                    lastTouch.y = -99;
                    removeFocus(keepKeyboard);
                }
                depressed = false;
                screenWasTouched = false;
                return hasFocusChange;
            }
        }
        return hasFocusChange;
    }

    public float getCursorBlinkTime() {
        return cursorBlinkTime;
    }

    public void setCursorBlinkTime(float cursorBlinkTime) {
        this.cursorBlinkTime = cursorBlinkTime;
    }

    public String getPlaceholderContent() {
        return placeholderContent;
    }

    public void setPlaceholderContent(String placeholderContent) {
        this.placeholderContent = placeholderContent;
    }

    /**
     * Rebuilds the content field from the rows on each call, so it is current only right after
     * this runs.
     */
    public String getContent() {
        content = "";
        for(LineOfText lot : lines) {
            content += lot.getContent();
        }
        return content;
    }

    public int getMaxChars() {
        return maxChars;
    }

    public void setMaxChars(int maxChars) {
        this.maxChars = maxChars;
    }

    public boolean isPasswordField() {
        return isPasswordField;
    }

    public void setPasswordField(boolean passwordField) {
        isPasswordField = passwordField;
    }

    public float getFontScale() {
        return fontScale;
    }

    public void setFontScale(float fontScale) {
        this.fontScale = fontScale;
    }

    public float getTopPadding() {
        return topPadding;
    }

    /**
     * Padded bounds are recomputed at once so the next layout uses the new padding.
     */
    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
        setPaddedBounds();
    }

    public void setHeight(float height) {
        this.bounds.height = height;
        this.drawBounds.height = height;
        setPaddedBounds();
    }

    public boolean isHasFocus() {
        return hasFocus;
    }

    /**
     * Changes the flag only, without the input processor, keyboard or input manager updates that
     * giveFocus and removeFocus make.
     */
    public void setHasFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public float getHeight() {
        return bounds.height;
    }

    public float getY() {
        return bounds.y;
    }

    public float getX() {
        return bounds.x;
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public GlyphLayout getTextBounds() {
        return textBounds;
    }

    public Color getNormalFontColor() {
        return normalFontColor;
    }

    public void setNormalFontColor(Color normalFontColor) {
        this.normalFontColor = normalFontColor;
    }

    public Color getPlaceholderFontColor() {
        return placeholderFontColor;
    }

    public void setPlaceholderFontColor(Color placeholderFontColor) {
        this.placeholderFontColor = placeholderFontColor;
    }

    public void setTextAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setWidth(float width) {
        this.bounds.width = width;
        this.drawBounds.width = width;
        setPaddedBounds();
    }

    public void setBackgroundColor(Color color) {
        this.color = color;
    }

    /**
     * The stored font is used by fitsOnLine and touch mapping until the next render replaces it.
     */
    public void setFont(BitmapFont fontPinyin40) {
        this.font = fontPinyin40;
    }
}
