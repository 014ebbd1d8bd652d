// Stand-in for the old cocos2d-android API (org.cocos2d): a scene-graph node. It keeps the tree
// (children sorted by z, then by insertion) and the node state; nothing is drawn. Timers and actions
// run only while the node is in the running scene (between onEnter and onExit).
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.Scheduler;
import org.cocos2d.actions.base.Action;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;

public class CocosNode {
	public interface CocosAnimation {
		List<Object> frames();

		String name();
	}

	/** Local point (pixels from the bottom-left) placed at the position; rotation and scale pivot on it. */
	protected CCPoint transformAnchor_ = CCPoint.ccp(0, 0);
	protected CCColor3B color_ = new CCColor3B(255, 255, 255);
	protected int opacity_ = 255;
	private float x, y, rotation, scaleX = 1, scaleY = 1, height;
	private boolean visible = true;
	private int zOrder;
	private CocosNode parent;
	private final ArrayList<CocosNode> children = new ArrayList<CocosNode>();
	private final ArrayList<Action> actions = new ArrayList<Action>();
	private final ArrayList<Scheduler.Timer> timers = new ArrayList<Scheduler.Timer>();
	boolean running;

	protected CocosNode() {
	}

	public static CocosNode node() {
		return new CocosNode();
	}

	public void addChild(CocosNode c) {
		addChild(c, 0);
	}

	public void addChild(CocosNode c, int z) {
		if (c.parent != null)
			c.parent.children.remove(c);
		int i = 0;
		while (i < children.size() && children.get(i).zOrder <= z)
			i++;
		children.add(i, c);
		c.zOrder = z;
		c.parent = this;
		if (running && !c.running)
			c.onEnter();
	}

	public List<CocosNode> getChildren() {
		return children;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getPositionX() {
		return x;
	}

	public float getPositionY() {
		return y;
	}

	/** Degrees, clockwise. */
	public void setRotation(float r) {
		rotation = r;
	}

	public float getRotation() {
		return rotation;
	}

	public void setScale(float s) {
		scaleX = scaleY = s;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setOpacity(int o) {
		opacity_ = o;
	}

	public int getOpacity() {
		return opacity_;
	}

	public CCColor3B getColor() {
		return color_;
	}

	public void setTransformAnchor(float ax, float ay) {
		transformAnchor_ = CCPoint.ccp(ax, ay);
	}

	public float getTransformAnchorX() {
		return transformAnchor_.x;
	}

	public float getTransformAnchorY() {
		return transformAnchor_.y;
	}

	public void setContentSize(float w, float h) {
		height = h;
	}

	public float getHeight() {
		return height;
	}

	/** The sum of the positions up the parent chain. */
	public CCPoint absolutePosition() {
		CCPoint p = CCPoint.ccp(x, y);
		for (CocosNode n = parent; n != null; n = n.parent)
			p = CCPoint.ccpAdd(p, CCPoint.ccp(n.x, n.y));
		return p;
	}

	/** Maps a local point through the anchor, scale, rotation and position of this node and its parents. */
	public CCPoint convertToWorldSpace(float px, float py) {
		for (CocosNode n = this; n != null; n = n.parent) {
			double a = Math.toRadians(n.rotation);
			float lx = (px - n.transformAnchor_.x) * n.scaleX, ly = (py - n.transformAnchor_.y) * n.scaleY;
			px = (float) (lx * Math.cos(a) + ly * Math.sin(a)) + n.x;
			py = (float) (ly * Math.cos(a) - lx * Math.sin(a)) + n.y;
		}
		return CCPoint.ccp(px, py);
	}

	/** Starts the action now if the node is running, otherwise when it enters. */
	public Action runAction(Action a) {
		actions.remove(a);
		actions.add(a);
		if (running)
			a.start(this);
		return a;
	}

	public void stopAllActions() {
		actions.clear();
	}

	/** Calls the public method `selector(float dt)` every frame while the node is running. */
	public void schedule(String selector) {
		Scheduler.Timer t = new Scheduler.Timer(this, selector, 0);
		timers.add(t);
		if (running)
			Scheduler.sharedScheduler().schedule(t);
	}

	public void onEnter() {
		running = true;
		for (CocosNode c : children.toArray(new CocosNode[0]))
			c.onEnter();
		for (Scheduler.Timer t : timers)
			Scheduler.sharedScheduler().schedule(t);
		for (Action a : actions.toArray(new Action[0]))
			a.start(this);
	}

	public void onExit() {
		running = false;
		for (CocosNode c : children.toArray(new CocosNode[0]))
			c.onExit();
		for (Scheduler.Timer t : timers)
			Scheduler.sharedScheduler().unschedule(t);
	}

	/** Steps this node's running actions, then its children's. */
	void tick(float dt) {
		if (running)
			for (Action a : actions.toArray(new Action[0]))
				if (actions.contains(a)) {
					a.step(dt);
					if (a.isDone())
						actions.remove(a);
				}
		for (CocosNode c : children.toArray(new CocosNode[0]))
			c.tick(dt);
	}

	/** Overridden by Sprite; a plain node has no frames. */
	public void addAnimation(CocosAnimation a) {
	}

	/** Overridden by Sprite; a plain node has no frames. */
	public void setDisplayFrame(String animationName, int frameIndex) {
	}

	/** Never called: the stand-in draws nothing. */
	public void draw(GL10 gl) {
	}
}
