package com.talvetro.gamecenter.ui;

import android.widget.LinearLayout;

/**
 * The left part of the Profile title: the unread count and the nickname. A tap opens or closes
 * the message panel.
 */
class TitleBar extends LinearLayout {

	Panel2 mPanel;

	public TitleBar(Profile profile) {
		super(profile);
		setOnClickListener(DragHandle.TOGGLE_PANEL);
	}
}
