/*
 * Loads object and animation definitions through ExtensionCommon and DefinitionHandler, then
 * builds MObjectInstance objects from them. The tests check how parts are placed, rotated, faded,
 * textured, flipped and called back as update advances time. Each test begins with wave, which
 * binds the director to a fresh activity, calls initData, loads the example file and starts Wave
 * once. Later parse calls add to the same static tables that wave filled, and objectByKey,
 * animByKey and imageByKey read them back. So parse must come after wave.
 */
package com.fenbenia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The example: res/raw/example_object.xml defines an object of two parts and an animation of two
 * frames; this loads it and plays the animation through MObjectInstance.
 */
@RunWith(RobolectricTestRunner.class)
public class MObjectInstanceTest {

	/** Loads the example file and starts the example object on Wave, without looping. */
	static MObjectInstance wave() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Director.sharedDirector().setActivity(activity);
		ExtensionCommon.initData();
		// The raw resource is looked up by name at run time; getIdentifier gives 0 if no such
		// resource exists.
		ExtensionCommon.addImageDefFile(activity.getResources().getIdentifier("example_object", "raw", activity.getPackageName()));
		MObjectInstance example = MObjectInstance.initWithName("Example");
		example.setAnimationByFrame(true);
		// Arguments are the animation id, no looping and no blending; the loop and blend tests
		// pass true in the second and third places.
		example.setAnimation("Wave", false, false);
		return example;
	}

	/** Parses definitions as ExtensionCommon does, from a string. */
	static DefinitionHandler parse(String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		DefinitionHandler handler = new DefinitionHandler();
		xr.setContentHandler(handler);
		// Parsing registers whatever the handler builds in the shared tables as a side effect; the
		// returned handler is only used to inspect the parsed root.
		xr.parse(new InputSource(new StringReader(xml)));
		return handler;
	}

	@Test
	public void exampleObjectPlaysItsAnimationFromTheDefinitionFile() {
		MObjectInstance example = wave();
		// Containers get all their children and are registered at their end tag.
		assertEquals(2, ExtensionCommon.objectByKey("Example").parts.size());
		assertEquals(2, ExtensionCommon.animByKey("Wave").frames.size());
		assertEquals(2, ExtensionCommon.animByKey("Wave").frames.get(1).partStates.size());

		CocosNode arm = example.getPartNode("arm");
		// Before any update the arm shows frame 0: x 100, y 0 and full opacity.
		assertEquals(100, arm.getPositionX(), 0);
		assertEquals(0, arm.getPositionY(), 0);
		assertEquals(255, arm.getOpacity());

		// 0.5 s in, the arm is halfway between frame 0 and frame 1: y 10 of 20 and rotation 45 of
		// 90, and the body moves the same way.
		example.update(0.5f);
		assertEquals(10, arm.getPositionY(), 0.01);
		assertEquals(45, arm.getRotation(), 0.01);
		assertEquals(10, example.getPartNode("body").getPositionY(), 0.01);
		// The texture coordinate still belongs to frame 0's image, so images switch at a frame
		// rather than tween.
		assertEquals(326f / 480, ((SpriteFS) arm)._frameStruct._textCoords.get(0), 1e-6);

		// At 1.1 s in all, the non-looping animation has passed its last frame and holds frame 1's
		// values exactly, including opacity 128.
		example.update(0.6f);
		assertEquals(20, arm.getPositionY(), 0);
		assertEquals(90, arm.getRotation(), 0);
		assertEquals(128, arm.getOpacity());
		// Frame 1 shows the part's second image.
		assertEquals(360f / 480, ((SpriteFS) arm)._frameStruct._textCoords.get(0), 1e-6);
	}

	@Test
	public void anUnknownElementLeavesTheRestOfTheTreeWhole() throws Exception {
		wave();
		// Definitions are key=value lines in each element's text. The unknown Note sits inside
		// MObject before the Part, yet the object must still get its one part and the root must
		// stay a DefinitionObject.
		DefinitionHandler handler = parse("<DefinitionObject><MObject>ObjectID=Box<Note/><Part>PartID=lid\nImageID=example_body</Part></MObject></DefinitionObject>");
		assertEquals(1, ExtensionCommon.objectByKey("Box").parts.size());
		assertEquals(DefinitionObject.class, handler.getParsedData().getClass());
	}

	@Test
	public void textWithNoCurrentObjectIsDropped() throws Exception {
		wave();
		// The first image has no size, so its end fails and leaves no current object.
		parse("<DefinitionObject><Image>ImageID=bad</Image>\n<Image>ImageID=good\nFileName=menu.png\nLeftTop=0,0\nWidthHeight=10,10</Image></DefinitionObject>");
		// The second image is still registered with its size, so the failed first one did not
		// swallow the text that follows it.
		assertEquals(10, ExtensionCommon.imageByKey("good").widthHeight.width, 0);
	}

	@Test
	public void partsAreBuiltAsTheirDefinitionsSay() throws Exception {
		wave();
		// The part of Type=5 is expected back as a ShadowLabel carrying the shadow and height
		// flags, and the icon part as an image part with blend type 1.
		parse("<DefinitionObject><Image>ImageID=Panel_Icon\nFileName=menu.png\nLeftTop=0,0\nWidthHeight=10,10</Image>"
				+ "<MObject>ObjectID=Panel<Part>PartID=title\nType=5\nContent=Hi\nAlign=1\nWidth=100\nHeight=20\nHaveShadow=1\nBlend=1</Part>"
				+ "<Part>PartID=icon\nImageID=Panel_Icon\nBlend=1</Part><Part>PartID=bar\nType=3\nImageID=example_body</Part></MObject></DefinitionObject>");
		MObjectInstance panel = MObjectInstance.initWithName("Panel");
		ShadowLabel title = (ShadowLabel) panel.getPartNode("title");
		assertTrue(title.haveShadow);
		assertEquals(20, title.getHeight(), 0);
		assertEquals(1, ((Part.PartImageInfo) panel.getPartByName("icon")._part.partInfo).blendType);
		// The bar part must end up among the children of the instance's node.
		assertTrue(panel.getNode().getChildren().contains(panel.getPartNode("bar")));
	}

	@Test
	public void shadowColourIsTheLabelsOwn() {
		ShadowLabel label = ShadowLabel.shadowLabel("Hi", "Arial", 12);
		label.setShadowColor(new CCColor3B(255, 0, 0));
		CCColor3B black = new CCColor3B(0, 0, 0);
		// showShadow takes the caller's colour; changing the shadow colour afterwards must change
		// only the label's own sColor_ and leave the black object untouched.
		label.showShadow(black, 100, CCPoint.ccp(2, 2));
		label.setShadowColor(new CCColor3B(0, 0, 255));
		assertEquals(0, black.b);
		assertEquals(255, label.sColor_.b);
	}

	@Test
	public void endCallbackRunsOnceForEachPlay() {
		MObjectInstance example = wave();
		AtomicInteger calls = new AtomicInteger();
		// The callback is given as a target and a method name, so incrementAndGet is invoked by
		// name with no arguments.
		example.setAnimationEndCallback(calls, "incrementAndGet");
		example.update(1.1f);
		// An update after the end must not call again, so one play gives one call; starting Wave
		// again with setAnimation arms it once more.
		example.update(0.1f);
		assertEquals(1, calls.get());
		example.setAnimation("Wave", false, false);
		example.update(1.1f);
		assertEquals(2, calls.get());
	}

	@Test
	public void aOneFrameLoopHoldsItsFrame() throws Exception {
		MObjectInstance example = wave();
		// Still has a single frame at time 0; looping it must keep the body at y 5 after 1.1 s
		// rather than move it.
		parse("<DefinitionObject><MAnimation>AnimationID=Still\n<MFrame>Time=0\n<PartState>PartID=body\nPosition=0,5</PartState>"
				+ "<PartState>PartID=arm\nPosition=100,0</PartState></MFrame></MAnimation></DefinitionObject>");
		example.setAnimation("Still", true, false);
		example.update(1.1f);
		assertEquals(5, example.getPartNode("body").getPositionY(), 0);
	}

	@Test
	public void blendingTweensIntoTheNewAnimation() {
		MObjectInstance example = wave();
		example.update(1.1f);
		// Third argument true blends from the current pose (the arm at y 20 after the finished
		// Wave) into the restarted animation.
		example.setAnimation("Wave", false, true);
		example.update(0.01f);
		// After 0.01 s and then 1/30 s, the arm should be near y 10, within 0.5.
		example.update(1f / 30);
		// Halfway through the blending time from y 20 back to frame 0's y 0.
		assertEquals(10, example.getPartNode("arm").getPositionY(), 0.5);
	}

	@Test
	public void fadeRunsOnceAPartAndCallsItsEndCallback() {
		MObjectInstance example = wave();
		AtomicInteger calls = new AtomicInteger();
		example.setFadeAnimationEndCallback(calls, "incrementAndGet");
		// A 1 s fade with false as the second argument; at 0.5 s the body's opacity is 127, half
		// of 255 truncated, and after 1.1 s the fade callback has run once.
		example.runFadeAnimation(1, false);
		example.update(0.5f);
		assertEquals(127, example.getPartNode("body").getOpacity());
		example.update(0.6f);
		assertEquals(1, calls.get());
	}

	@Test
	public void worldPositionOfAFlippedObjectMirrorsOnlyThePart() {
		MObjectInstance example = wave();
		// Wave is run to its end so that the arm holds frame 1's pose.
		example.update(1.1f);
		example.getNode().setPosition(300, 0);
		// Flipping mirrors the part within the object: arm x 100 becomes -100 relative to the node
		// at x 300, giving world x 200, while y 20 is unchanged.
		example.flip();
		// The arm sits at (100, 20), turned 90 degrees.
		CCPoint p = example.getWorldPos("arm");
		assertEquals(200, p.x, 0.01);
		assertEquals(20, p.y, 0.01);
	}
}
