/*
 * A text label whose glyphs come from a grid of fixed-size tiles inside a FrameStruct's region of
 * a shared texture, with an optional overlap that pulls each glyph left over the previous one.
 * Both constructors set the tile size, colour and blending, build a TextureAtlasFS with one quad
 * per character, then derive the grid size and per-tile texture steps before laying out the quads.
 * updateAtlasValues turns each character into a grid cell offset by the frame's texture origin,
 * places it along x, and sets the content size and alignment anchor. Without a FrameStruct it
 * falls back to the plain LabelAtlas behaviour.
 */
package com.fenbenia.framework;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL11;

import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.LabelAtlas;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCBlendFunc;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCQuad2;
import org.cocos2d.types.CCQuad3;
import org.cocos2d.types.CCSize;

public class LabelAtlasFS extends LabelAtlas {

	public FrameStruct _frameStruct;	
	public Label.TextAlignment _alignment;
	/**
	 * Pixels each glyph is shifted left relative to the one before it; the first constructor
	 * leaves it at 0.
	 */
	public int _overlapSize;
	
	public static LabelAtlasFS label(String theString, FrameStruct fs, int tileWidth, int tileHeight, char mapStartChar) {
		
		return new LabelAtlasFS(theString, fs, tileWidth, tileHeight, mapStartChar);
	}	
	
	/** creates the LabelAtlas with a given string, frame struct, width, height, and a starting char
	 After creation, alignment is set to Left */
	protected LabelAtlasFS(String theString, FrameStruct fs, int tileWidth, int tileHeight, char mapStartChar)
	{
		itemWidth = tileWidth;
		itemHeight = tileHeight;
		
		opacity_ = 255;
		color_ = new CCColor3B(255, 255, 255);
		opacityModifyRGB_ = false;
		blendFunc_ = new CCBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); 
		
		_frameStruct = fs;
		
		// The atlas gets exactly one quad per character of the initial string, and
		// updateAtlasValues writes quads 0 to n - 1.
		textureAtlas_ = new TextureAtlasFS(_frameStruct, theString.length());

		string = theString;
		
		
		this.mapStartChar = mapStartChar;
		
		
		_overlapSize = 0;
		setOpacity(255);
		
		// These two need itemWidth, itemHeight and _frameStruct already set, and the fallback
		// branches read textureAtlas_, so they must run after it is built; updateAtlasValues below
		// relies on their results.
		calculateMaxItem();
		calculateTexCoordsSteps();
		
		// Default alignment
		_alignment = Label.TextAlignment.LEFT;
		
		// updateAtlasValues already sets the anchor from _alignment, so setAlignmentType repeats
		// it with the same value.
		updateAtlasValues();
		setAlignmentType(_alignment);
		
	
	}
	
	// the same as above, but in addition: takes an overlap size
	public static LabelAtlasFS label(String theString, FrameStruct fs, int tileWidth, int tileHeight, int overlapSize, char mapStartChar) {
		return new LabelAtlasFS(theString, fs, tileWidth, tileHeight, overlapSize, mapStartChar);
	}	
	
	protected LabelAtlasFS(String theString, FrameStruct fs, int tileWidth, int tileHeight, int overlapSize, char mapStartChar)
	{
		itemWidth = tileWidth;
		itemHeight = tileHeight;
		
		opacity_ = 255;
		color_ = new CCColor3B(255, 255, 255);
		opacityModifyRGB_ = false;
		blendFunc_ = new CCBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); 
		
		_frameStruct = fs;
		
		textureAtlas_ = new TextureAtlasFS(_frameStruct, theString.length());

		string = theString;
		
		this.mapStartChar = mapStartChar;
		

		
		_overlapSize = overlapSize;
		setOpacity(255);
		
		calculateMaxItem();
		calculateTexCoordsSteps();
		
		// Default alignment
		_alignment = Label.TextAlignment.LEFT;
		
		updateAtlasValues();
		setAlignmentType(_alignment);
		
	
	}

	protected void calculateMaxItem() {
		
		if (_frameStruct != null)
		{
			// Integer truncation drops partial tiles; a 160x64 frame with 16x32 tiles gives
			// itemsPerRow 10 and itemsPerColumn 2.
			itemsPerColumn = (int)(_frameStruct._height / itemHeight);
			itemsPerRow = (int)(_frameStruct._width / itemWidth);		

		}
		
		else
		{
			Texture2D texture = textureAtlas_.getTexture();
			CCSize texSize = CCSize.make(texture.getWidth(), texture.getHeight());
			itemsPerColumn = (int)(texSize.height / itemHeight);
			itemsPerRow = (int)(texSize.width / itemWidth);		
		
		}

	}
	
	protected void calculateTexCoordsSteps()
	{
		
		if (_frameStruct != null)
		{
			// Steps are fractions of the whole texture, not of the frame, because the frame is a
			// region of a larger texture; a 16 px tile on a 512 px texture gives 0.03125.
			texStepX = (float)itemWidth / (float)_frameStruct._texture.pixelsWide();
			texStepY = (float)itemHeight / (float)_frameStruct._texture.pixelsHigh();	
		}
		
		else
		{
			texStepX = (float)itemWidth / (float)textureAtlas_.getTexture().pixelsWide();
			texStepY = (float)itemHeight / (float)textureAtlas_.getTexture().pixelsHigh();	
		}
		

	}
	
	public void setAlignmentType(Label.TextAlignment alignment)
	{
		_alignment = alignment;
		
	    int n = string.length();
        
        // With overlap, n glyphs span n tile widths minus (n - 1) overlaps; n 3, width 16, overlap
        // 2 gives 44. For an empty string this comes out as _overlapSize.
        float totalwidth = ((n - 1) * itemWidth) - ((n - 1) * _overlapSize) + itemWidth;
        // horizontal alignment
        switch (alignment) {
                case LEFT:
                		// The anchor is vertically centred, and its x is the left edge, middle or
                		// right edge of the text.
                		transformAnchor_ = CCPoint.ccp(0, itemHeight/2);
                        break;
                case CENTER:
                		transformAnchor_ = CCPoint.ccp(totalwidth/2, itemHeight/2);
                        break;
                case RIGHT:
                		transformAnchor_ = CCPoint.ccp(totalwidth, itemHeight/2);
                        break;
                default:
                        break;
        }
	}
	
	/** "updates" the quads according to the string provided
	 It will take into consideration the FrameStruct and its frame to work out what to display
	*/
	
	@Override
	public void updateAtlasValues()
	{
		
		if (_frameStruct != null)
		{
			
		
			
			int n = string.length();
			
			int row;
			int col;
			
			int a;
			
			CCQuad2 texCoords = new CCQuad2();
			CCQuad3 vertices = new CCQuad3();

			
			for (int i = 0; i < n; i++) {
				
				a = string.charAt(i);
				
				a -= mapStartChar; // remove the value of our starting char
				
				// Characters before mapStartChar or past the last grid cell get all-zero texture
				// coordinates.
				if (a >= 0 && a < itemsPerRow * itemsPerColumn)
				{
					// Here row is the horizontal index and col the vertical one; with itemsPerRow
					// 10, a value of 23 gives row 3, col 2.
					row = a % itemsPerRow;
					col = a / itemsPerRow;
					
					// offset where we are looking in the texture by the frame's own texture coordinates
					float[] coords = new float[8];
					// Only the first two floats are used, as the frame's origin in texture space.
					// The buffer is rewound after reading so the next character's get starts again
					// at the origin.
					_frameStruct._textCoords.get(coords);
					((Buffer)_frameStruct._textCoords).position(0);
					
					texCoords.bl_x = coords[0] + (row * texStepX);
					texCoords.bl_y = coords[1] + (col * texStepY);
					
					texCoords.br_x = coords[0] + (row * texStepX) + texStepX;
					texCoords.br_y = coords[1] + (col * texStepY);
					
					texCoords.tl_x = coords[0] + (row * texStepX);
					texCoords.tl_y = coords[1] + (col * texStepY) + texStepY;
					
					texCoords.tr_x = coords[0] + (row * texStepX) + texStepX;
					texCoords.tr_y = coords[1] + (col * texStepY) + texStepY;
					
				}
				else
				{
		
					
					texCoords.bl_x = 0;
					texCoords.bl_y = 0;
					
					texCoords.br_x = 0;
					texCoords.br_y = 0;
					
					texCoords.tl_x = 0;
					texCoords.tl_y = 0;
					
					texCoords.tr_x = 0;
					texCoords.tr_y = 0;
					
				}
				
				vertices.bl_y = 0.0f;
				vertices.bl_z = 0.0f;
				
				vertices.br_y = 0.0f;
				vertices.br_z = 0.0f;
				
				vertices.tl_y = itemHeight;
				vertices.tl_z = 0.0f;
				
				vertices.tr_y = itemHeight;
				vertices.tr_z = 0.0f;
				
				// Each glyph starts (itemWidth - overlap) × i from the left; width 16, overlap 2,
				// i 2 gives 28.
				vertices.bl_x = itemWidth * i - _overlapSize*i;
				vertices.br_x = itemWidth * i - _overlapSize*i + itemWidth;
				
				vertices.tl_x = itemWidth * i - _overlapSize*i;
				vertices.tr_x = itemWidth * i - _overlapSize*i + itemWidth;
				
				textureAtlas_.updateQuad(texCoords, vertices, i); // update our quads with this information for this character
				
			}
			
			float totalwidth = ((n - 1) * itemWidth) - ((n - 1) * _overlapSize) + itemWidth;
			
			// Content size uses the same overlap-adjusted width as setAlignmentType.
			this.setContentSize(totalwidth, itemHeight);
			
		// horizontal alignment
		switch (_alignment)
		{
			case LEFT:
				transformAnchor_ = CCPoint.ccp(0, itemHeight/2);
				break;
				case CENTER:
				transformAnchor_ = CCPoint.ccp(totalwidth/2, itemHeight/2);
				break;
				case RIGHT:
				transformAnchor_ = CCPoint.ccp(totalwidth, itemHeight/2);
				break;
				default:
				break;
		}
			
	
		}
		
		else
		{
			super.updateAtlasValues(); // call LabelAtlas version
		}
		
	}

	public String getString()
	{
		return string;
	}

}
