package com.fenbenia.framework;

import java.util.ArrayList;

/** Extension data class
 Instances of this class will be created when parsing the definition object

 */

public class MObject extends DefinitionObject{
	
	/** Unique ID for the object */
	public String uniqueID;
	/** array of Part definitions*/
	protected ArrayList <Part> parts;
	
	void definitionObjectDidInit()
	{
		super.definitionObjectDidInit();
		parts = new ArrayList<Part>();
	}
	
	
	void definitionObjectDidReceiveString(String str)
	{
		super.definitionObjectDidReceiveString(str);
		
		// parse the string
		
		String[] output = str.split("\n");
		
		for (int x = 0; x < output.length; x++)
		{
			System.out.println(output[x]);
			
			// This local array hides the parts field inside the loop.
			String parts[] = output[x].split("=");
			
			String name = parts[0];
			String value = parts[1];
			
			if (name.compareTo("ObjectID") == 0)
			{
				uniqueID = value;
			}
		}
		
		
	}
	
	void definitionObjectDidFinishParsing()
	{
		super.definitionObjectDidFinishParsing();
		// Registers under uniqueID. This is null if no ObjectID line came.
		ExtensionCommon.setObject(this, uniqueID);
	}
	
	void childDefinitionObjectDidFinishParsing(DefinitionObject childObject){
		super.childDefinitionObjectDidFinishParsing(childObject);
		
		// Only exact Part instances are kept, not subclasses.
		if (childObject.getClass() == Part.class)
		{
			Part part = (Part)childObject;
			
			parts.add(part);
		}
	}
}
