/*
 * Instant action that swaps a sprite's displayed frame when it starts; the target must be a
 * Sprite, or the cast in start fails.
 */
package com.fenbenia.framework;

import org.cocos2d.actions.instant.InstantAction;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;

public class FrameAction extends InstantAction {
    Object frame;

    public static FrameAction action(Object f) {
        return new FrameAction(f);
    }

    protected FrameAction(Object f) {
        super();
        frame = f;
    }

    /** called before the action start. It will also set the target. */
    @Override
    public void start(CocosNode aTarget) {
        super.start(aTarget);
        ((Sprite) target).setDisplayFrame(frame);
    }

    /**
     * The copy keeps the same frame object, so all copies share it.
     */
    public FrameAction copy() {
        return new FrameAction(frame);
    }
}
