/*
 * Holds one line of editable text split at a cursor index into the part before it and the part
 * after it, and builds the string to draw. setContent and setCursorIndex both clamp the index to
 * the text length. They then rebuild the two parts through updateContentDivisions, and
 * updateCursoredContent reads those parts to build renderString.
 */
package com.briradex.engine.input;

public class LineOfText {
	private String contentBeforeCursor;
	public String contentAfterCursor;
    private String content;

	int cursorIndex;

	public String renderString;
	
	public LineOfText() {
		init();
	}
	
	public LineOfText(String content) {
		init();
		setContent(content);
		setContentBeforeCursor(content);
		contentAfterCursor = "";
	}
	
	public void init() {
		setContent("");
		setContentBeforeCursor("");
		contentAfterCursor = "";
		cursorIndex = 0;
	}
	
	public void updateCursoredContent(float cursorBlinkScale, boolean hasFocus, boolean cursorVisible) {
		
		if(hasFocus) {
			if(cursorVisible) {
				// With focus, a bar marks the cursor when it is visible and a space takes its
				// place otherwise. For content "abc" at index 1 this gives "a|bc" or "a bc".
				renderString = getContentBeforeCursor() + "|" + contentAfterCursor;
			}
			else {
				renderString = getContentBeforeCursor() + " " + contentAfterCursor;
			}
		}
		else {
			// Without focus and with empty content, renderString keeps whatever it held before.
			if(getContent().length() > 0) {
				renderString = getContent();
			}
		}
		
	}
	
	public void updateContentDivisions() {
		if(getContent().length() < 1) {
			setContentBeforeCursor("");
			contentAfterCursor = "";
		}
		else {
			if(cursorIndex > content.length() + 1) {
				cursorIndex = content.length();
			}
			// An index of zero or below puts all of the text after the cursor. With "abc" and
			// index 2, the split is "ab" and "c".
			if(cursorIndex < 1) {
				setContentBeforeCursor("");
				contentAfterCursor = getContent();
			}
			else {
				setContentBeforeCursor(getContent().substring(0, cursorIndex));
				if(cursorIndex > getContent().length()) {
					contentAfterCursor = "";
				}
				else {
					contentAfterCursor = getContent().substring(cursorIndex , getContent().length());
				}
			}	
		}
	}
	
	public void setCursorIndex(int cursorIndex) {
		setCursorIndex(cursorIndex, false);
	}
	
	public void setCursorIndex(int cursorIndex, boolean delayUpdate) {
		// Only the upper bound is clamped here; a negative index is kept and treated as 0 by
		// updateContentDivisions. Passing delayUpdate as true leaves the split stale until
		// updateContentDivisions runs.
		this.cursorIndex = cursorIndex > content.length() ? content.length() : cursorIndex;
		if(!delayUpdate) {
			updateContentDivisions();
		}
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		if(cursorIndex > content.length()) {
			cursorIndex = content.length();
		}
		updateContentDivisions();
	}

	public String getContentBeforeCursor() {
		return contentBeforeCursor;
	}

	private void setContentBeforeCursor(String contentBeforeCursor) {
		this.contentBeforeCursor = contentBeforeCursor;
	}

	public String getContentAfterCursor() {
		return contentAfterCursor;
	}

	private void setContentAfterCursor(String contentAfterCursor) {
		this.contentAfterCursor = contentAfterCursor;
	}
	
	
}
