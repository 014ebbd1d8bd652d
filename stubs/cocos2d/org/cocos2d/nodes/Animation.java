// Stand-in for the old cocos2d-android API (org.cocos2d): a named list of display frames.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

public class Animation implements CocosNode.CocosAnimation {
	protected List<Object> frames = new ArrayList<Object>();
	private final String name;

	public Animation(String name, float delay) {
		this.name = name;
	}

	public List<Object> frames() {
		return frames;
	}

	public String name() {
		return name;
	}
}
