/*
 * Layer that routes touches to the button and checkbox nodes found anywhere in its child tree.
 * initGUIList rebuilds the list and makes this layer each node's delegate. The three GUITouches
 * methods then hit-test the list in order, remember which node each touch id is focused on, and
 * forward began, moved-in, moved-out and ended events. All routing is off while canClick is false,
 * and the delegate callbacks here do nothing.
 */
package com.fenbenia.framework;

import java.util.HashMap;
import java.util.Vector;

import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCPoint;

public class GUILayer extends Layer implements GUIDelegate {
    public boolean canClick;
    Vector _GUIList = new Vector();

    HashMap<Integer, GUIBase> focusedBases = new HashMap<Integer, GUIBase>();

    /**
     * Depth-first walk that matches exact classes only, so subclasses of GUIButton or GUICheckBox
     * are not collected. List order follows tree order, and that order decides which overlapping
     * node wins a hit test.
     */
    public void childAddElement(CocosNode child) {
        for (int i=0; i<child.getChildren().size(); i++) {
            CocosNode c = child.getChildren().get(i);
            if(c.getClass() == GUIButton.class || c.getClass()== GUICheckBox.class) {
                ((GUIBase)c).delegate = this;
                _GUIList.addElement(c);
            }
            if ((c.getChildren()!=null) && c.getChildren().size()>0) {
                childAddElement(c);
            }
        }
    }

    /**
     * The list is a snapshot, so this has to be called after GUI nodes are added and again
     * whenever the child tree changes.
     */
    public void initGUIList() {
        for (int i=0; i<_GUIList.size(); i++) {
            
        }
        _GUIList.clear();
        if (getChildren() != null)
            childAddElement(this);
    }

    /**
     * The first visible, enabled node containing the point takes focus for this touch id and gets
     * touchesBegan. Returns false if nothing was hit or clicks are off.
     */
    public boolean GUITouchesBegan(int touchId, CCPoint point) {
        if (canClick) {
            for (int i = 0; i < _GUIList.size(); i++) {
                GUIBase base = (GUIBase) _GUIList.get(i);
                if (base.isVisible() && base.isEnable() && base.isInside(point)) {
                    focusedBases.put(touchId, base);
                    base.touchesBegan(point);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * On a hit, focus moves to that node: it gets touchesMovedIn and any previous focus gets
     * touchesMovedOut, while staying on the same node sends nothing. A node passed over in the
     * scan that holds the focus but no longer contains the point gets touchesMovedOut and loses
     * it.
     */
    public boolean GUITouchesMoved(int touchId, CCPoint point) {
        if (canClick) {
            for (int i = 0; i < _GUIList.size(); i++) {
                GUIBase base = (GUIBase) _GUIList.get(i);
                if (base.isVisible() && base.isEnable()) {
                    if (base.isInside(point)) {
                        GUIBase oldBase = focusedBases.get(touchId);
                        if (oldBase == null) {
                            //该触点尚无焦点时,第一个可用并在范围内的GUI成为焦点
                            focusedBases.put(touchId, base);
                            base.touchesMovedIn(point);
                        } else if (oldBase != base) {
                            //如果有其他的GUI被碰到，立刻替换焦点，并更新点击状态
                            base.touchesMovedIn(point);
                            oldBase.touchesMovedOut(point);
                            focusedBases.remove(touchId);
                            focusedBases.put(touchId, base);
                        }
                        return true;
                    } else {
                        GUIBase oldBase = focusedBases.get(touchId);
                        if(oldBase != null && oldBase == base) {
                            oldBase.touchesMovedOut(point);
                            focusedBases.remove(touchId);
                        }
                    }
                }
            }

            return false;
        }
        return false;
    }

    /**
     * touchesEnded goes to the first node under the release point, even if the touch began
     * elsewhere. A release over no node returns false and keeps the focus entry until the next
     * began for that id or resetAllTouchEvent.
     */
    public boolean GUITouchesEnded(int touchId, CCPoint point) {
        if (canClick) {
            for (int i = 0; i < _GUIList.size(); i++) {
                GUIBase base = (GUIBase) _GUIList.get(i);
                if (base.isVisible() && base.isEnable() && base.isInside(point)) {
                    focusedBases.remove(touchId);
                    base.touchesEnded(point);
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    
    /**
     * Forgets every touch's focus without sending moved-out or ended events.
     */
    public void resetAllTouchEvent() {
        focusedBases.clear();
    }
    

    public void touchBegan(GUIBase gui) {

    }

    public void touchMoveIn(GUIBase gui) {

    }

    public void touchMoveOut(GUIBase gui) {

    }

    public void touchEnded(GUIBase gui) {

    }

    public void touchEffectEnded(GUIBase gui){

    }

}
