/*
 * Frame built from a registered image definition: it looks the image up by key, loads its texture,
 * and precomputes a quad of vertices and texture coordinates in native-order direct buffers for
 * drawing.
 */
package com.fenbenia.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;

public class FrameStruct extends DefinitionObject{
	public Texture2D	_texture;
	
	public float _width;
	public float _height;
	
	public CCPoint _transformAnchor;	
	
	public  FloatBuffer _vertices;
    public  FloatBuffer _textCoords;
	
	public FrameStruct(String imageName)
	{
		// Returns null for an unknown key, so the name must have been registered from a definition
		// file before any frame is made.
		Image img = ExtensionCommon.imageByKey(imageName);
		CCPoint bottomRight = CCPoint.ccp(img.topLeft.x + img.widthHeight.width, img.topLeft.y + img.widthHeight.height);
		CCPoint topLeft = img.topLeft;
		
		_texture = TextureManager.sharedTextureManager().addImage(img.filename);
		
		_width = bottomRight.x - img.topLeft.x;		
		_height = bottomRight.y - img.topLeft.y;
		
		_transformAnchor = CCPoint.ccp(img.anchor.x,img.anchor.y);
		
		// Texture coordinates are pixel positions divided by the texture size, so a region
		// starting at x 64 in a 256-wide texture starts at 0.25.
		float tl_x = topLeft.x / _texture.pixelsWide();
		float tl_y = topLeft.y / _texture.pixelsHigh();
		
		float br_x = bottomRight.x / _texture.pixelsWide();
		float br_y = bottomRight.y / _texture.pixelsHigh();
		
		float tr_x = br_x;
        float tr_y = tl_y;
        float bl_x = tl_x;
        float bl_y = br_y;
        
        // 12 floats for four x,y,z vertices and 8 for four u,v pairs, at four bytes each.
        ByteBuffer vbb = ByteBuffer.allocateDirect(12 * 4);
        vbb.order(ByteOrder.nativeOrder());
        _vertices = vbb.asFloatBuffer();
        
        ByteBuffer tbb = ByteBuffer.allocateDirect(8 * 4);
        tbb.order(ByteOrder.nativeOrder());
        _textCoords = tbb.asFloatBuffer();
        
        // Corners in strip order top-left, top-right, bottom-left, bottom-right, which pairs with
        // the vertices below, where the first two lie at y = height.
        float[] textCoords = { 
        		tl_x, tl_y, 
        		tr_x, tr_y, 
                bl_x, bl_y, 
                br_x, br_y, };

				_textCoords.put(textCoords);
            	((Buffer) _textCoords).position(0);
            	

            	
            	
        float[] vertices = { 
                0.0f, _height, 0.0f, 
                _width, _height, 0.0f, 
                0.0f, 0.0f, 0.0f, 
                _width, 0.0f, 0.0f, 
                };
        _vertices.put(vertices);
        ((Buffer) _vertices).position(0);

	}
	
	

}
