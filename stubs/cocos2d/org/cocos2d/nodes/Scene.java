// Stand-in for the old cocos2d-android API (org.cocos2d): the root node of a screen.
package org.cocos2d.nodes;

public class Scene extends CocosNode {
	public Scene() {
	}
}
