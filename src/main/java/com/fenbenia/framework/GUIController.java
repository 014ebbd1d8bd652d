/*
 * Process-wide registry of GUI nodes: sharedController lazily creates one instance under a class
 * lock, and registerGUI and unregisterGUI add nodes to or remove them from its list.
 */
package com.fenbenia.framework;

import java.util.Vector;

public class GUIController  {
    private static GUIController _sharedController;
    Vector _activeGUIList = new Vector();

    public static GUIController sharedController()
    {
        synchronized (GUIController.class)
        {
            if (_sharedController == null)
                _sharedController = new GUIController();
            return _sharedController;
        }
    }

    public void registerGUI(GUIBase gui) {
        _activeGUIList.addElement(gui);
    }

    public void unregisterGUI(GUIBase gui) {
        _activeGUIList.removeElement(gui);
    }
}
