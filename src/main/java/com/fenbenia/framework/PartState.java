/*
 * Holds one keyframe of a part, parsed from Key=Value lines in the same way Part parses its
 * definition. definitionObjectDidInit sets a frame of -1, a scale of 1 and an opacity of 255. pos
 * stays null unless a Position line is given. PartInstance.setTarget(float, int) reads the
 * position, angle, opacity and scales from the state.
 */
package com.fenbenia.framework;

import org.cocos2d.types.CCPoint;

public class PartState extends DefinitionObject
{
	public String uniqueID;
	public CCPoint pos;
	public float angle;
	public int frame;
	public float scaleX;
	public float scaleY;
	public float opacity;

	@Override
	void definitionObjectDidInit()
	{
		super.definitionObjectDidInit();

		frame = -1;
		scaleX = 1.0f;
		scaleY = 1.0f;
		opacity = 255.0f;
	}

	@Override
	void definitionObjectDidReceiveString(String objectString)
	{
		super.definitionObjectDidReceiveString(objectString);

		String[] lines = objectString.split("\n");
		for (String line : lines)
		{
			System.out.println(line);

			// A line without '=' throws ArrayIndexOutOfBoundsException, and keys not listed here
			// are ignored.
			String[] arr = line.split("=");
			String key = arr[0];
			String value = arr[1];

			if (key.compareTo("PartID") == 0)
			{
				uniqueID = value;
			}
			else if (key.compareTo("Position") == 0)
			{
				pos = ExtensionCommon.pointWithString(value);
			}
			else if (key.compareTo("Angle") == 0)
			{
				angle = Float.valueOf(value);
			}
			else if (key.compareTo("Frame") == 0)
			{
				frame = Integer.valueOf(value);
			}
			else if (key.compareTo("ScaleX") == 0)
			{
				scaleX = Float.valueOf(value);
			}
			else if (key.compareTo("ScaleY") == 0)
			{
				scaleY = Float.valueOf(value);
			}
			else if (key.compareTo("Opacity") == 0)
			{
				opacity = Float.valueOf(value);
			}
		}
	}
};
