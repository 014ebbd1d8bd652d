/*
 * Turns a part definition, given as newline-separated Key=Value lines, into the fields
 * PartInstance reads to build a cocos2d node. definitionObjectDidInit must run before
 * definitionObjectDidReceiveString, because it creates the images list and sets the default type.
 * Lines are handled in order. A Type line creates the type-specific PartInfo, so the keys that
 * fill that info must come after it. ImageID lines before Type are stored even for labels.
 */
package com.fenbenia.framework;

import java.util.ArrayList;

public class Part extends DefinitionObject
{
	/**
	 * The Type value indexes these constants, so reordering or inserting one changes what every
	 * stored number means; for example Type=3 selects PART_TYPE_LABELATLAS. A value outside 0 to 5
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static enum PartType 
	{
		PART_TYPE_IMAGE,
		
		PART_TYPE_BUTTON,
		PART_TYPE_CHECKBOX,
		PART_TYPE_PROGRESS_BAR,
		PART_TYPE_LABELATLAS,
		
		PART_TYPE_LABEL,
		PART_TYPE_DUMMY,
	}		
	
	/**
	 * Read back by PartInstance.getName.
	 */
	public String uniqueID;
	/**
	 * Passed as the z order when PartInstance adds the node to its parent.
	 */
	public int zAxis;
	public PartType type;

	/**
	 * ImageID values in file order. PartInstance uses entry 0 as the main frame, entry 1 as a
	 * button's second state, and all entries as animation frames for a multi-image image part.
	 */
	protected ArrayList<String> images;
	
	// for particular type
	public interface PartInfo{}

	/**
	 * Set when a Type line names a progress bar, label atlas, label or dummy part. Image, button
	 * and checkbox parts get image info from a Blend line, and null without one.
	 */
	public PartInfo partInfo;
	
	/**
	 * Created only by a Blend line while partInfo is still null.
	 */
	public class PartImageInfo implements PartInfo
	{
		int blendType;
	}
	
	/**
	 * The colour and shadow fields are bytes filled by Byte.parseByte, so the text must lie in
	 * -128 to 127. PartInstance masks the shadow values with 0xff, so -1 is read as 255.
	 */
	public class PartLabelInfo implements PartInfo
	{
		String content;
		int fontType;
		int fontSize;
		int alignment;
		
		// RGB
		byte r;
		byte g;
		byte b;
		
		int width;
		int height;
		
		boolean haveShadow;
		byte shadowR;
		byte shadowG;
		byte shadowB;
		int shadowOffsetX;
		int shadowOffsetY;
		byte shadowOpacity;
	}
	
	/**
	 * The atlas frame is divided into totalChar columns and totalRow rows. The Type line sets
	 * totalRow to 1 and startChar to '0'.
	 */
	public class PartLabelAtlasInfo implements PartInfo
	{
		String content;
		int totalChar;
		int charSpace;
		int totalRow;
		char startChar;
		int alignment;
	}
	
	public class PartProgressBarInfo implements PartInfo
	{
		int alignment;
	}
	
	/**
	 * Sets the hit box that PartInstance.insideDummyArea centres on the node origin. The Type line
	 * makes it 20 by 20.
	 */
	public class PartDummyInfo implements PartInfo
	{
		int width;
		int height;
	}
	
	/**
	 * A definition with no Type line stays an image part with no info.
	 */
	@Override
	void definitionObjectDidInit()
	{
		super.definitionObjectDidInit();
		
		images = new ArrayList<String>();
		type = PartType.PART_TYPE_IMAGE;
		
		partInfo = null;
	}
	
	/**
	 * Each line is split at '=' into a key and a value, and keys not listed here are ignored. A
	 * line without '=' throws ArrayIndexOutOfBoundsException. Type-specific keys cast partInfo, so
	 * they throw ClassCastException or NullPointerException unless a matching Type line came
	 * earlier.
	 */
	@Override
	void definitionObjectDidReceiveString(String objectString)
	{
		System.out.println("Image definitionObjectDidReceiveString");
		super.definitionObjectDidReceiveString(objectString);
		
		String[] lines = objectString.split("\n");
		for (String line : lines)
		{
			System.out.println(line);
			
			// Only the text up to the next '=' is kept as the value, so "Content=a=b" stores "a".
			String[] arr = line.split("=");
			String key = arr[0];
			String value = arr[1];
			
			if (key.compareTo("PartID") == 0)
			{
				uniqueID = value;
			}
			else if (key.compareTo("ImageID") == 0)
			{
				// don't added into list if type is label
				if (type != PartType.PART_TYPE_LABEL)
					images.add(value);
			}
			else if (key.compareTo("ZAxis") == 0)
			{
				// Throws NumberFormatException unless the value is an integer.
				zAxis = Integer.parseInt(value);
			}
			else if (key.compareTo("Type") == 0)
			{
				// the type id is the ordinal of PartType
				int typeId = Integer.parseInt(value);
				// A later Type line replaces partInfo, which drops fields set before it. The
				// image, button and checkbox types leave partInfo as it was.
				type = PartType.values()[typeId];
				
				if (type == PartType.PART_TYPE_PROGRESS_BAR)
				{
					partInfo = new PartProgressBarInfo();
				}
				else if (type == PartType.PART_TYPE_LABELATLAS)
				{
					partInfo = new PartLabelAtlasInfo();
					((PartLabelAtlasInfo)partInfo).totalRow = 1;
					((PartLabelAtlasInfo)partInfo).startChar = '0';
				}
				else if (type == PartType.PART_TYPE_LABEL)
				{
					partInfo = new PartLabelInfo();
					((PartLabelInfo)partInfo).haveShadow = false;
					((PartLabelInfo)partInfo).shadowR = 0;
					((PartLabelInfo)partInfo).shadowG = 0;
					((PartLabelInfo)partInfo).shadowB = 0;
					((PartLabelInfo)partInfo).shadowOffsetX = 2;
					((PartLabelInfo)partInfo).shadowOffsetY = 2;
					((PartLabelInfo)partInfo).shadowOpacity = 100;
				}
				else if (type == PartType.PART_TYPE_DUMMY)
				{
					partInfo = new PartDummyInfo();
					((PartDummyInfo)partInfo).width = 20;
					((PartDummyInfo)partInfo).height = 20;
				}
			}
			else if (key.compareTo("Content") == 0)
			{
				// Every type other than label atlas is cast to label info.
				if (type == PartType.PART_TYPE_LABELATLAS)
					((PartLabelAtlasInfo)partInfo).content = value;
				else
					((PartLabelInfo)partInfo).content = value;
			}
			else if (key.compareTo("Align") == 0)
			{
				if (type == PartType.PART_TYPE_PROGRESS_BAR)
				{
					((PartProgressBarInfo)partInfo).alignment = Integer.parseInt(value);
				}
				else if (type == PartType.PART_TYPE_LABELATLAS)
				{
					((PartLabelAtlasInfo)partInfo).alignment = Integer.parseInt(value);
				}
				else if (type == PartType.PART_TYPE_LABEL)
				{
					((PartLabelInfo)partInfo).alignment = Integer.parseInt(value);
				}
			}
			else if (key.compareTo("Blend") == 0)
			{
				// Only parts with no other info (image, button, checkbox) take blend info.
				if (partInfo == null)
				{
					partInfo = new PartImageInfo();
					((PartImageInfo)partInfo).blendType = Integer.parseInt(value);
				}
			}
			else if (key.compareTo("TotalChar") == 0)
			{
				((PartLabelAtlasInfo)partInfo).totalChar = Integer.parseInt(value);
			}
			else if (key.compareTo("CharSpace") == 0)
			{
				((PartLabelAtlasInfo)partInfo).charSpace = Integer.parseInt(value);
			}
			else if (key.compareTo("Row") == 0)
			{
				((PartLabelAtlasInfo)partInfo).totalRow = Integer.parseInt(value);
			}
			else if (key.compareTo("StartChar") == 0 )
			{
				((PartLabelAtlasInfo)partInfo).startChar = value.charAt(0);
			}
			else if (key.compareTo("Font") == 0)
			{
				((PartLabelInfo)partInfo).fontType = Integer.parseInt(value);
			}
			else if (key.compareTo("FontSize") == 0)
			{
				((PartLabelInfo)partInfo).fontSize = Integer.parseInt(value);
			}
			else if (key.compareTo("Width") == 0)
			{
				// Label parts take the width; any other type is cast to dummy info. The Height
				// branch below works the same way.
				if (type == PartType.PART_TYPE_LABEL)
					((PartLabelInfo)partInfo).width = Integer.parseInt(value);
				else
					((PartDummyInfo)partInfo).width = Integer.parseInt(value);
			}
			else if (key.compareTo("Height") == 0)
			{
				if (type == PartType.PART_TYPE_LABEL)
					((PartLabelInfo)partInfo).height = Integer.parseInt(value);
				else
					((PartDummyInfo)partInfo).height = Integer.parseInt(value);
			}
			else if (key.compareTo("LabelR") == 0)
			{
				((PartLabelInfo)partInfo).r = Byte.parseByte(value);
			}
			else if (key.compareTo("LabelG") == 0)
			{
				((PartLabelInfo)partInfo).g = Byte.parseByte(value);
			}
			else if (key.compareTo("LabelB") == 0)
			{
				((PartLabelInfo)partInfo).b = Byte.parseByte(value);
			}
			else if (key.compareTo("HaveShadow") == 0)
			{
				((PartLabelInfo)partInfo).haveShadow = (Integer.parseInt(value) == 0) ? false: true;
			}
			else if (key.compareTo("ShadowR") == 0)
			{
				((PartLabelInfo)partInfo).shadowR = Byte.parseByte(value);
			}
			else if (key.compareTo("ShadowG") == 0)
			{
				((PartLabelInfo)partInfo).shadowG = Byte.parseByte(value);
			}
			else if (key.compareTo("ShadowB") == 0)
			{
				((PartLabelInfo)partInfo).shadowB = Byte.parseByte(value);
			}
			else if (key.compareTo("ShadowOffsetX") == 0)
			{
				((PartLabelInfo)partInfo).shadowOffsetX = Integer.parseInt(value);
			}
			else if (key.compareTo("ShadowOffsetY") == 0)
			{
				((PartLabelInfo)partInfo).shadowOffsetY = Integer.parseInt(value);
			}
			else if (key.compareTo("ShadowOpacity") == 0)
			{
				((PartLabelInfo)partInfo).shadowOpacity = Byte.parseByte(value);
			}
		}
	}
}
