/*
 * Touchable button node whose visual feedback depends on the TouchMode passed to setStyle. Each
 * factory builds the button and picks a style. A boundary button uses the given size and only
 * reports the release, a one-frame button fades, and a two-frame button flashes between its
 * frames. setStyle prepares cocos2d actions for the begin, move-in, move-out and end phases. Each
 * touch callback first notifies the delegate, then stops running actions and runs the prepared
 * one. Every style's ended action finishes by calling touchesEffectEnded, which tells the delegate
 * the effect is over.
 */
package com.fenbenia.framework;

import org.cocos2d.actions.base.Action;
import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.DelayTime;
import org.cocos2d.actions.interval.FadeTo;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCPoint;

public class GUIButton extends GUIBase {
    /**
     * kScaleTextureTwinkle and kDoubleTextureOnOff have no factory here, so they are chosen by
     * calling setStyle after construction.
     */
    public enum TouchMode {kNoTexture, kSingleTextureTwinkle, kDoubleTextureTwinkle, kScaleTextureTwinkle, kDoubleTextureOnOff};

    /**
     * No frame is involved, so width and height become _dimX/_dimY directly, and kNoTexture gives
     * no visual feedback at all.
     */
    public static GUIButton initWithBoundary(int width, int height) {
        GUIButton b = new GUIButton(width, height);
        b.setStyle(TouchMode.kNoTexture);
        return b;
    }

    public static GUIButton initWithOneFS(String frameName) {
        GUIButton b = new GUIButton(frameName);
        b.setStyle(TouchMode.kSingleTextureTwinkle);
        return b;
    }

    /**
     * Frame order matters: setStyle treats index 0 of the "gui" animation as the resting frame and
     * index 1 as the highlighted one.
     */
    public static GUIButton initWithTwoFS(String frameName1, String frameName2) {
        GUIButton b = new GUIButton(frameName1, frameName2);
        b.setStyle(TouchMode.kDoubleTextureTwinkle);
        return b;
    }


    /**
     * Actions built by setStyle. A null action means that touch phase has no visual effect and
     * leaves any running action alone.
     */
    Action _beganAction;
    Action _endedAction;
    Action _effectEndedAction;
    Action _moveInAction;
    Action _moveOutAction;

    TouchMode _style;


    protected GUIButton(String frameName1, String frameName2) {
        super(frameName1);
        // Both frames go into an animation named "gui", which setStyle and the double-texture
        // styles look up by that name.
        AnimationFS anim = new AnimationFS("gui", 5);
        FrameStruct frameStruct1 = new FrameStruct(frameName1);
        FrameStruct frameStruct2 = new FrameStruct(frameName2);
        anim.addFrame( frameStruct1 );
        anim.addFrame( frameStruct2 );
        addAnimation(anim);
        _dimX = _frameStruct._width;
        _dimY = _frameStruct._height;
    }



    protected GUIButton(String frameName) {
        super(frameName);
        _dimX = _frameStruct._width;
        _dimY = _frameStruct._height;
    }

    protected GUIButton(int width, int height) {
        // _frameStruct is explicitly null, so the size comes only from the arguments.
        _frameStruct = null;
        _dimX = width;
        _dimY = height;
    }

    /**
     * Replaces all five actions at once, so switching style discards the previous style's effects.
     * The two double-texture styles read frames 0 and 1 of the "gui" animation, so they need a
     * button built from two frames.
     */
    public void setStyle(TouchMode touchMode) {
        _style = touchMode;
        if (_style == TouchMode.kNoTexture) {
            _beganAction = null;
            _endedAction = CallFunc.action(this, "touchesEffectEnded");
            _effectEndedAction = null;
            _moveInAction = null;
            _moveOutAction = null ;
        } else if (_style == TouchMode.kSingleTextureTwinkle) {
            _beganAction = null;
            // Fades to opacity 100 and back to 255 over 0.3 s each, 0.6 s in all, before reporting
            // the end of the effect.
            _endedAction = Sequence.actions( FadeTo.action(0.3f,(byte)100), FadeTo.action(0.3f, (byte)255),
                    CallFunc.action(this, "touchesEffectEnded"));
            _effectEndedAction = null;
            _moveInAction = null;
            _moveOutAction = null ;

        } else if (_style == TouchMode.kDoubleTextureTwinkle) {
            _beganAction = null;
            CocosNode.CocosAnimation anim = animations.get("gui");
            FrameStruct frame1 = (FrameStruct) anim.frames().get(0);
            FrameStruct frame2 = (FrameStruct) anim.frames().get(1);
            // Shows frame1, frame2, then frame1 again with 0.2 s pauses, so the highlight is
            // visible for 0.2 s and the button ends on its resting frame.
            _endedAction = Sequence.actions(FrameAction.action(frame1), DelayTime.action(0.2f), FrameAction.action(frame2), DelayTime.action(0.2f), FrameAction.action(frame1),
                    CallFunc.action(this, "touchesEffectEnded"));
            _effectEndedAction = null;
            _moveInAction = null;
            _moveOutAction = null ;
        } else if (_style == TouchMode.kScaleTextureTwinkle) {
            // Pressing scales the node to 1.2 in 0.1 s and releasing or moving out scales it back
            // to 1.0 in 0.2 s. Moving back in grows it again.
            _beganAction = ScaleTo.action(0.1f, 1.2f);
            _endedAction = Sequence.actions( ScaleTo.action(0.2f, 1.0f), CallFunc.action(this, "touchesEffectEnded"));
            _effectEndedAction = null;
            _moveInAction = ScaleTo.action(0.1f, 1.2f);
            _moveOutAction = ScaleTo.action(0.2f, 1.0f);
        } else if (_style == TouchMode.kDoubleTextureOnOff) {
            CocosNode.CocosAnimation anim = animations.get("gui");
            FrameStruct frame1 = (FrameStruct) anim.frames().get(0);
            FrameStruct frame2 = (FrameStruct) anim.frames().get(1);
            // The pressed look is frame2, held until release or move-out restores frame1, which
            // gives an on/off appearance.
            _beganAction = FrameAction.action(frame2);
            _endedAction = Sequence.actions( FrameAction.action(frame1), CallFunc.action(this, "touchesEffectEnded"));
            _effectEndedAction = null;
            _moveInAction = FrameAction.action(frame2);
            _moveOutAction = FrameAction.action(frame1);
        }
    }

    @Override
    public void touchesBegan(CCPoint point) {

        // The delegate hears about the touch even when this style has no effect for the phase.
        if (delegate != null) delegate.touchBegan(this);
        if (_beganAction != null) {
            // Stopping first keeps an unfinished effect, such as a half-done scale, from running
            // alongside the new one.
            stopAllActions();
            runAction(_beganAction);
        }
    }

    @Override
    public void touchesMovedIn(CCPoint point) {
        if (delegate != null) delegate.touchMoveIn(this);
        if (_moveInAction != null) {
            stopAllActions();
            runAction(_moveInAction);
        }
    }

    @Override
    public void touchesMovedOut(CCPoint point) {
        if (delegate != null) delegate.touchMoveOut(this);
        if (_moveOutAction != null) {
            stopAllActions();
            runAction(_moveOutAction);
        }
    }

    @Override
    public void touchesEnded(CCPoint point) {
        if (delegate != null) delegate.touchEnded(this);
        if (_endedAction != null) {
            stopAllActions();
            // The same Action object is run on every release, and its final CallFunc triggers
            // touchesEffectEnded.
            runAction(_endedAction);
        }
    }

    /**
     * Cancelled touches neither notify the delegate nor run an effect.
     */
    @Override
    public void touchesCancel(CCPoint point){

    }


    /**
     * Reached by name through CallFunc at the end of each ended action, so renaming it requires
     * changing the "touchesEffectEnded" strings in setStyle.
     */
    public void touchesEffectEnded() {
        if (delegate != null) delegate.touchEffectEnded(this);
        if (_effectEndedAction != null) {
            stopAllActions();
            runAction(_effectEndedAction);
        }
    }

}
