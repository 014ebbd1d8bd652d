/*
 * Builds a scene holding one RankingLayer at z-order 1.
 */
package com.fenbenia.burgeriDream;

import org.cocos2d.nodes.Scene;

public class RankingScene extends Scene
{
    RankingScene () {
		RankingLayer rankingLayer= new RankingLayer();
		addChild( rankingLayer,1 ); 
	}	
}
