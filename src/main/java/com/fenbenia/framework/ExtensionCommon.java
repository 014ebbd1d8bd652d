/*
 * Static registry of images, objects and animations keyed by name. It is filled by SAX-parsing XML
 * definition files from raw resources and read back by sprite and frame code. initData creates the
 * maps, so it must run before any setter or lookup. A lookup of an unknown key returns null. Also
 * turns "x,y" strings into points and sizes.
 */
package com.fenbenia.framework;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ExtensionCommon {

	static HashMap<String,Image> images;
	static HashMap<String,MObject> objects;
	static HashMap<String,MAnimation> animations;
	
	public static void addImageDefFile(int resFile)
	{
		try
		{
			// A parse failure is printed, leaving whatever was registered before it.
			parseDefinitionFile(resFile);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static void initData()
	{
		images = new HashMap<String, Image>();
		objects = new HashMap<String, MObject>();
		animations = new HashMap<String, MAnimation>();
	}
	
	public static void parseDefinitionFile(int resFile) throws Exception
	{
		SAXParserFactory spf = SAXParserFactory.newInstance(); 
		spf.setNamespaceAware(true);
		SAXParser sp = spf.newSAXParser(); 
		XMLReader xr = sp.getXMLReader();
		DefinitionHandler handler = new DefinitionHandler(); 
		xr.setContentHandler(handler); 
				
		// The resource is opened through the Director's activity, which CDEFramework attaches in
		// onStart before loading these files; the stream is closed even if parsing throws.
		InputStream in = Director.sharedDirector().getActivity().getResources().openRawResource(resFile);
		try
		{
			xr.parse(new InputSource(in));
		}finally
		{
			in.close();
		}
		
	}
	
	public static void setImage(Image img,String key)
	{
		images.put(key, img);
	}
	
	public static void setObject(MObject object,String key)
	{
		objects.put(key, object);
	}
	public static void setAnimation(MAnimation anim,String key)
	{
		animations.put(key, anim);
	}
	
	public static FrameStruct frameStructByKey(String key)
	{
		// Builds a new frame on every call; nothing is cached.
		return new FrameStruct(key);
	}
	
	public static SpriteFS spriteByKey(String key)
	{
		return new SpriteFS(key);
	}
	
	public static Image imageByKey(String key)
	{
		return images.get(key);
	}
	
	public static MObject objectByKey(String key)
	{
		return objects.get(key);
	}
	
	public static MAnimation animByKey(String key)
	{
		return animations.get(key);
	}
	
	public static CCPoint pointWithString(String str)
	{
		// "12.5,40" gives (12.5, 40); spaces around each number are accepted, parts after a second
		// comma are ignored, and fewer than two parts throws.
		String[] pair = str.split(","); 
		float num1 = Float.parseFloat(pair[0]);
		float num2 = Float.parseFloat(pair[1]);
		return CCPoint.ccp(num1, num2);
	}
	
	public static CCSize sizeWithString(String str)
	{
		String[] pair = str.split(","); 
		float num1 = Float.parseFloat(pair[0]);
		float num2 = Float.parseFloat(pair[1]);
		
		return CCSize.make(num1, num2);
	}
	
}
