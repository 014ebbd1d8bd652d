/*
 * Cocos node that draws a solid rectangle from its origin to width by height as a four-vertex
 * triangle strip, with one RGBA colour per vertex. Corner positions and colours live in plain
 * arrays. Whenever size, colour or opacity changes they are copied into newly allocated
 * native-order direct buffers, which draw hands to GL as client arrays.
 */
package com.fenbenia.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCColor4B;
import org.cocos2d.types.CCSize;

public class ColorCocosNode extends CocosNode
{

	/**
	 * Four x,y pairs in strip order (0,0), (w,0), (0,h), (w,h): indexes 2 and 6 hold the width, 5
	 * and 7 the height.
	 */
	public float [] tmpVertices = new float[8];	
	/**
	 * Four RGBA copies, one per vertex.
	 */
	public byte [] tmpColors = new byte[16];	
	protected CCColor4B color;
	
	public FloatBuffer squareVertices;
	public ByteBuffer squareColors;

	/**
	 * Without an explicit size, the rectangle covers the whole window.
	 */
	public static ColorCocosNode colorCocosNode(CCColor4B color){
		CCSize size = Director.sharedDirector().winSize();
		return new ColorCocosNode(color,size.width,size.height);
	}

	public static ColorCocosNode colorCocosNode(CCColor4B color,float width,float height){
		
		return new ColorCocosNode(color,width,height);
	}
	

	protected ColorCocosNode(CCColor4B color,float width,float height){

		this.color = color;
		changeColor(this.color);
		initWidthHeight(width, height);

	}

	public void changeWidth(float width)
	{
		tmpVertices[2] = width;
		tmpVertices[6] = width;
	
		// 32 bytes holds eight four-byte floats; a fresh buffer replaces the old one instead of
		// being rewritten.
		ByteBuffer vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        squareVertices = vbb.asFloatBuffer();
        squareVertices.put(tmpVertices);
        ((Buffer) squareVertices).position(0);
	}
	
	public void changeHeight(float height)
	{
		tmpVertices[5] = height;
		tmpVertices[7] = height;
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        squareVertices = vbb.asFloatBuffer();
        squareVertices.put(tmpVertices);
        ((Buffer) squareVertices).position(0);
	}
	
	public void initWidthHeight(float width,float height)
	{
		for(int i = 0;i<8;i++)
			tmpVertices[i] = 0.0f;
		
		tmpVertices[2] = width;
		tmpVertices[5] = height;
		tmpVertices[6] = width;
		tmpVertices[7] = height;
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        squareVertices = vbb.asFloatBuffer();
        squareVertices.put(tmpVertices);
        ((Buffer) squareVertices).position(0);
	}
	
	public void changeColor(CCColor4B color)
	{
		byte r = color.ccColor4B()[0];
		byte g = color.ccColor4B()[1];
		byte b = color.ccColor4B()[2];
		byte a = color.ccColor4B()[3];

		// i % 4 picks the channel, so the 16 bytes form four identical vertex colours.
		for(int i = 0 ;i < 16; i++)
		{
			if (i % 4 == 0)
				tmpColors[i] = r;
			else if (i % 4 == 1)
				tmpColors[i] = g;
			else if (i % 4 == 2)
				tmpColors[i] = b;
			else if (i % 4 == 3)
				tmpColors[i] = a;

		}
	
		ByteBuffer cbb = ByteBuffer.allocateDirect(16);
        cbb.order(ByteOrder.nativeOrder());
        squareColors = cbb;
        squareColors.put(tmpColors);
        ((Buffer) squareColors).position(0);

	}
	
	public int getOpacity()
	{
		// The mask turns the signed byte back into 0–255: a stored byte of -1 reads as 255.
		return color.ccColor4B()[3] & 0xff;
	}

	public void setOpacity(int opacity)
	{
		// Only the low 8 bits are kept (300 becomes 44), and changeColor then rebuilds the colour
		// buffer.
		color.a = opacity & 0x000000FF;
		
		changeColor(color);
	}

	@Override
	public void draw(GL10 gl)
	{
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, squareVertices);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // Colours are read as unsigned bytes, so an alpha above 127 is not taken as negative.
        gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, squareColors);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);


        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // The client arrays are switched off again so that later draws by other nodes do not pick
        // them up.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}
	
}
