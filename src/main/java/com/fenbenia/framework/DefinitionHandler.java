package com.fenbenia.framework;

import java.lang.reflect.Constructor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a tree of DefinitionObject instances, one for each element whose local
 * name is a class in this package.
 */
public class DefinitionHandler extends DefaultHandler{

	private boolean in_outertag = false; 
	private boolean in_innertag = false; 
	private boolean in_mytag = false; 
	private DefinitionObject currentDefinitionObject;
	private Class currentClassObject;
	private StringBuilder text = new StringBuilder();
	
	public DefinitionObject getParsedData() {
		return currentDefinitionObject;
	}

	@Override 
	public void startDocument() throws SAXException { 
		System.out.println("start of file");
	} 
	
	@Override
	public void endDocument() throws SAXException {
		System.out.println("end of file");
		
	} 
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		passText();
		// Null parameter arrays select and call the public no-argument constructor.
		Class classParm[] = null;
		Object objectParm[] = null;
		DefinitionObject object = null;
		try
		{
			// each element name maps to a DefinitionObject subclass in this package
			String path = "com.fenbenia.framework.";
			Class cl =Class.forName(path+localName);
			Constructor co = cl.getConstructor(classParm);
			object = (DefinitionObject)co.newInstance(objectParm);
			// The parent is whichever object is still current, which is the enclosing element.
			object.initWithParentObject(currentDefinitionObject);
			currentClassObject = cl;
			
		}catch(Exception e)
		{
			// A failure to resolve or build the class makes this an undefined element of the
			// current object, which stays current.
			e.printStackTrace();
		}
		
		if (object != null)
		{
			// The object finishes its own init before its parent is told about the child.
			object.definitionObjectDidInit();
			if (object.parentDefinitionObject != null)
				object.parentDefinitionObject.childDefinitionObjectDidInit(object);
			currentDefinitionObject = object;
		}else
			currentDefinitionObject.undefinedElementDidStart(localName);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException{
		passText();
		
		try
		{
			
			String path = "com.fenbenia.framework.";
			Class cl =Class.forName(path+localName);
			// Only an end tag whose class is exactly the current object's class finishes that
			// object, and its parent becomes current again; the root stays current, for
			// getParsedData. Other end tags go to it as undefined elements.
			if (cl == currentDefinitionObject.getClass())
			{
				currentDefinitionObject.definitionObjectDidFinishParsing();
				if (currentDefinitionObject.parentDefinitionObject != null)
				{
					currentDefinitionObject.parentDefinitionObject.childDefinitionObjectDidFinishParsing(currentDefinitionObject);
					currentDefinitionObject = currentDefinitionObject.parentDefinitionObject;
				}
			}else if (currentClassObject == currentDefinitionObject.getClass())
            {
                
            	currentDefinitionObject.undefinedElementDidFinish(localName);
            }else
              	currentDefinitionObject.undefinedElementDidFinish(localName);
            
		}catch(ClassNotFoundException e)
		{
			// An end tag with no class in this package ends an undefined element too.
			currentDefinitionObject.undefinedElementDidFinish(localName);
		}catch(Exception e)
		{
			e.printStackTrace();
			currentDefinitionObject = null;
		} 
	} 
	
	
	@Override
	public void characters(char[] ch, int start, int length) {
			
		  // SAX may split one text node across several calls, so the chunks are collected and
		  // passed on whole at the next tag.
		  text.append(ch, start, length);
	}
	
	private void passText() {
		  if (text.length() == 0)
			  return;
		  String str = text.toString();
		  text.setLength(0);
		  
		  if (currentDefinitionObject != null){
            
              currentDefinitionObject.definitionObjectDidReceiveString(str);
   		  	
              if (currentDefinitionObject.parentDefinitionObject != null)
            	  currentDefinitionObject.parentDefinitionObject.childDefinitionObjectDidReceiveString(currentDefinitionObject, str);
      
          }
	
		 
	}
	
	/**
	 * Warnings, errors and fatal errors are only printed, never rethrown.
	 */
	@Override
	public void warning(SAXParseException e) throws SAXException{
		e.printStackTrace();
		
	} 
	@Override
	public void error(SAXParseException e) throws SAXException{
		e.printStackTrace();
		
	} 
	@Override
	public void fatalError(SAXParseException e) throws SAXException{
		e.printStackTrace();
		
	} 
	
}
