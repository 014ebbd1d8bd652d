package com.fenbenia.framework;

/**
 * Base of every object built from a definition XML element. DefinitionHandler builds one for
 * each element and calls these hooks in document order; the base hooks do nothing, so the root
 * element of a definition file can be a plain DefinitionObject.
 */
public class DefinitionObject
{

	/** The object of the enclosing element, or null at the root. */
	DefinitionObject parentDefinitionObject;

	public DefinitionObject()
	{
	}

	void initWithParentObject(DefinitionObject parent)
	{
		parentDefinitionObject = parent;
	}

	void definitionObjectDidInit()
	{
	}

	void childDefinitionObjectDidInit(DefinitionObject child)
	{
	}

	void definitionObjectDidReceiveString(String str)
	{
	}

	void childDefinitionObjectDidReceiveString(DefinitionObject child, String str)
	{
	}

	void definitionObjectDidFinishParsing()
	{
	}

	void childDefinitionObjectDidFinishParsing(DefinitionObject child)
	{
	}

	void undefinedElementDidStart(String name)
	{
	}

	void undefinedElementDidFinish(String name)
	{
	}

	void undefinedElementDidReceiveString(String str)
	{
	}
}
