/*
 * Definition object for one image, filled from text of key=value lines. The parse hook stores
 * ImageID, FileName, LeftTop, WidthHeight and AnchorPoint. When parsing finishes, the anchor is
 * converted and the image is registered under its ID through ExtensionCommon.setImage. The init
 * hook must run before finishing so the anchor starts at the INFINITY marker.
 */
package com.fenbenia.framework;

import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

public class Image extends DefinitionObject {

    public String uniqueID;
    public String filename;
    public CCPoint topLeft;
    public CCSize widthHeight;
    public CCPoint anchor;

    /**
     * Marker meaning no AnchorPoint was given; a real anchor at exactly this value would be
     * treated as missing.
     */
    public float INFINITY = 999999f;
    @Override
    void definitionObjectDidInit() {
        super.definitionObjectDidInit();
        anchor = CCPoint.ccp(this.INFINITY, this.INFINITY);
    }

    @Override
    void definitionObjectDidReceiveString(String xmlStr) {
        System.out.println("Image definitionObjectDidReceiveString");
        super.definitionObjectDidReceiveString(xmlStr);
        String attributes[] = xmlStr.split("\n");
        for (String attr : attributes) {
            System.out.println(attr);
            // Each line needs an '='. The key is the text before it and the value the text up to
            // any next '=', and unknown keys are ignored.
            String strs[] = attr.split("=");
            String key = strs[0];
            String value = strs[1];
            if (key.compareTo("ImageID") == 0)
                uniqueID = value;
            else if (key.compareTo("FileName") == 0)
                filename = value;
            else if (key.compareTo("LeftTop") == 0)
                topLeft = ExtensionCommon.pointWithString(value);
            else if (key.compareTo("WidthHeight") == 0)
                widthHeight = ExtensionCommon.sizeWithString(value);
            else if (key.compareTo("AnchorPoint") == 0)
                anchor = ExtensionCommon.pointWithString(value);
        }
    }

    @Override
    void definitionObjectDidFinishParsing() {
        super.definitionObjectDidFinishParsing();
        // A missing anchor defaults to the centre, and a given anchor has its y flipped from
        // top-down to bottom-up, so height 40 and y 10 give y 30. Both cases read widthHeight, so
        // WidthHeight must have been parsed.
        if ((anchor.x == INFINITY) && (anchor.y == INFINITY))
            anchor = CCPoint.ccp(widthHeight.width / 2.0f, widthHeight.height / 2.0f);
        else
            anchor = CCPoint.ccp(anchor.x, widthHeight.height - anchor.y);

        ExtensionCommon.setImage(this, uniqueID);
    }
}
