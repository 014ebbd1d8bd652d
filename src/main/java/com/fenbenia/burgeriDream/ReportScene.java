/*
 * Builds a scene holding one ReportLayer at z-order 1.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class ReportScene extends Scene {
	ReportScene () {
		ReportLayer reportLayer= new ReportLayer();
		addChild( reportLayer,1); 
	}	
}
