/*
 * Callbacks a GUI node sends to its owner for each touch phase.
 */
package com.fenbenia.framework;

interface GUIDelegate {
    void touchBegan(GUIBase gui);
    void touchMoveIn(GUIBase gui);
    void touchMoveOut(GUIBase gui);
    void touchEnded(GUIBase gui);
    void touchEffectEnded(GUIBase gui);
}
