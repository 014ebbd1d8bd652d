/*
 * Two-frame toggle node. Each completed touch flips the checked flag and shows frame 1 of the
 * "gui" animation when checked or frame 0 when not. Begin and move events only reach the delegate,
 * and the delegate hears about the release after the flag and frame are updated.
 */
package com.fenbenia.framework;

import org.cocos2d.types.CCPoint;

public class GUICheckBox extends  GUIBase {

    /**
     * frameName1 is the unchecked frame and frameName2 the checked one, and the flag starts false.
     */
    public static GUICheckBox initWithFS(String frameName1, String frameName2) {
        return new GUICheckBox(frameName1, frameName2);
    }

    protected boolean checked = false;

    protected GUICheckBox(String frameName1, String frameName2) {
        super(frameName1);
        AnimationFS anim = new AnimationFS("gui", 5);
        FrameStruct frameStruct1 = new FrameStruct(frameName1);
        FrameStruct frameStruct2 = new FrameStruct(frameName2);
        anim.addFrame(frameStruct1);
        anim.addFrame(frameStruct2);
        addAnimation(anim);
        _dimX = _frameStruct._width;
        _dimY = _frameStruct._height;
    }

    public void touchesBegan(CCPoint point) {
        if (delegate != null) delegate.touchBegan(this);
    }

    public void touchesMovedIn(CCPoint point) {
        if (delegate != null) delegate.touchMoveIn(this);
    }

    public void touchesMovedOut(CCPoint point) {
        if (delegate != null) delegate.touchMoveOut(this);
    }

    public void touchesEnded(CCPoint point) {
        checked = !checked;
        if (checked) {
            setDisplayFrame("gui", 1);
        } else {
            setDisplayFrame("gui", 0);
        }
        if (delegate != null) delegate.touchEnded(this);
    }

    @Override
    public void touchesCancel(CCPoint point){

    }

    /**
     * Sets the state and the shown frame without notifying the delegate.
     */
    public void setChecked(boolean value) {
        checked = value;
        if (checked) {
            setDisplayFrame("gui", 1);
        } else {
            setDisplayFrame("gui", 0);
        }
    }
}
