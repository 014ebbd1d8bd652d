package com.fenbenia.burgeriDream;

import com.fenbenia.framework.SpriteFS;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.nodes.Sprite;

/**
 * Helpers that place nodes with a top-left origin, y growing downward.
 */
public class CommonFunc {
	
	/*!
	@function   SET_POSITION_BY_TOP_LEFT
	@abstract   將圖片的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正
	@param      sprite : sprite object
	 @param      x   : x座標
	 @param      y   : y座標 
	 @discussion 將圖片的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正 
	 */
	public static void SET_POSITION_BY_TOP_LEFT(SpriteFS sprite, float x, float y)
	{
		// Adding the anchor offset makes x the node's left edge, not its anchor point.
		float posx = sprite.getTransformAnchorX() + x;
		// Flips y for a 320-high screen: y=20 and height 40 give anchor + 260.
		float posy = sprite.getTransformAnchorY() + 320 - y - sprite._frameStruct._height;
		sprite.setPosition(posx, posy);
	}

	/*!
	 @function   SET_POSITION_BY_TOP_LEFT
	 @abstract   將圖片的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正
	 @param      sprite : sprite object
	 @param      x   : x座標
	 @param      y   : y座標 
	 @discussion 將圖片的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正 
	 */
	public static void SET_POSITION_BY_TOP_LEFT(Sprite sprite, float x, float y)
	{
		float posx = sprite.getTransformAnchorX() + x;
		float posy = sprite.getTransformAnchorY() + 320 - y - sprite.getHeight();
		sprite.setPosition(posx, posy);
	}
	
	/*!
	 @function   SET_POSITION_BY_TOP_LEFT
	 @abstract   將文字的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正
	 @param      label : label object
	 @param      x   : x座標
	 @param      y   : y座標 
	 @discussion 將文字的位置改成從左上角為原點的座標系，X軸往右為正，Y軸往下為正 
	 */
	public static void SET_POSITION_BY_TOP_LEFT(LabelAtlas label, float x, float y)
	{
		// Only labels check orientation: 320 high in landscape, 480 in portrait.
		if (Director.sharedDirector().getLandscape() == true) {
			float posx = label.getTransformAnchorX() + x;
			float posy = label.getTransformAnchorY() + 320 - y - label.getHeight();
			label.setPosition(posx, posy);
		}
		else
		{
			float posx = label.getTransformAnchorX() + x;
			float posy = label.getTransformAnchorY() + 480 - y - label.getHeight();
			label.setPosition(posx, posy);
		}
	}
	
	
}
