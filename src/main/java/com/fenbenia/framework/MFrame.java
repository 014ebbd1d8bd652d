package com.fenbenia.framework;

import java.util.ArrayList;

/** Extension data class
 Instances of this class will be created when parsing the definition object
 */

public class MFrame extends DefinitionObject{
	/** time of this frame within its parent animation */
	
	public float time;
	/** name of the event for this frame */
	public String event;
	 /** array of part states in this frame */
	public ArrayList <PartState> partStates;
	
	void definitionObjectDidInit()
	{
		super.definitionObjectDidInit();
		// event stays null when no Event line is given. time stays 0 without a Time line.
		event = null;
		partStates = new ArrayList<PartState>();
	}
	

	
	void definitionObjectDidReceiveString(String str)
	{
		super.definitionObjectDidReceiveString(str);
		
		// parse the string
		
		String[] output = str.split("\n");
		
		for (int x = 0; x < output.length; x++)
		{
			System.out.println(output[x]);
			
			// Each line must be name=value. A line without '=' throws at parts[1].
			String parts[] = output[x].split("=");
			
			String name = parts[0];
			String value = parts[1];
			
			if (name.compareTo("Time") == 0)
			{
				// A non-numeric Time value throws NumberFormatException.
				time = Float.parseFloat(value);
			}
			else if (name.compareTo("Event") == 0)
			{
				event = value;
				
			}
		}
		
	}
	
	void childDefinitionObjectDidFinishParsing(DefinitionObject childObject){
		super.childDefinitionObjectDidFinishParsing(childObject);
		
		// Only exact PartState instances are kept, not subclasses.
		if (childObject.getClass() == PartState.class)
		{
			PartState ps = (PartState)childObject;
			partStates.add(ps);
		}
	}
}
