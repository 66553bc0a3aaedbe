/*
 * Pairs a pane with one slide behind plain getters and setters. The no-argument constructor leaves
 * both fields null until they are set.
 */
package com.briradex.engine.ui.elements;

import com.briradex.engine.ui.base.SlideBase;

public class PaneSlideWrapper {
    Pane pane;
    SlideBase slide;

    public PaneSlideWrapper(){}
    public PaneSlideWrapper(Pane pane, SlideBase slide){
        this.pane = pane;
        this.slide = slide;
    }

    public Pane getPane() {
        return pane;
    }

    public void setPane(Pane pane) {
        this.pane = pane;
    }

    public SlideBase getSlide() {
        return slide;
    }

    public void setSlide(SlideBase slide) {
        this.slide = slide;
    }
}
