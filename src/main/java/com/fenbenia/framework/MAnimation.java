/*
 * Holds one animation parsed from a definition: its ID, taken from an AnimationID=value line, and
 * its MFrame children in the order they finish parsing. Once its own parsing ends it registers
 * itself with ExtensionCommon under that ID.
 */
package com.fenbenia.framework;

import java.util.ArrayList;

/** Extension data class
 

 */

public class MAnimation extends DefinitionObject{
	/** unique ID for the animation */
	public String uniqueID;
	/** array of Frames */
	public ArrayList <MFrame> frames;
	
	
	void definitionObjectDidInit()
	{
		super.definitionObjectDidInit();
		// The list must exist before any child frame finishes parsing.
		frames = new ArrayList<MFrame>();
	}
	
	void definitionObjectDidReceiveString(String str)
	{
		super.definitionObjectDidReceiveString(str);
		
		// parse the string
		
		String[] output = str.split("\n");
		
		for (int x = 0; x < output.length; x++)
		{
			System.out.println(output[x]);
			
			// Each line must contain "=", or reading parts[1] throws; any text after a second "="
			// is dropped.
			String parts[] = output[x].split("=");
			
			String name = parts[0];
			String value = parts[1];
			
			if (name.compareTo("AnimationID") == 0)
			{
				uniqueID = value;
			}
		}
		
		
	}
	
	void definitionObjectDidFinishParsing()
	{
		super.definitionObjectDidFinishParsing();
		ExtensionCommon.setAnimation(this, uniqueID);
	}
	
	void childDefinitionObjectDidFinishParsing(DefinitionObject childObject){
		super.childDefinitionObjectDidFinishParsing(childObject);
		
		// Exact class match, so subclasses of MFrame are not collected.
		if (childObject.getClass() == MFrame.class)
		{
			MFrame frame = (MFrame)childObject;
			
			
			frames.add(frame);
			
		}
	}
	

}
