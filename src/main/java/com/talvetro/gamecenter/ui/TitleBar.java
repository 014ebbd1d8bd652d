package com.talvetro.gamecenter.ui;

import android.view.View;
import android.widget.LinearLayout;

/**
 * The left part of the Profile title: the unread count and the nickname. A tap opens or closes
 * the message panel.
 */
class TitleBar extends LinearLayout {

	Panel2 mP;

	public TitleBar(Profile profile) {
		super(profile);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mP) {
					mP.setOpen(!mP.isOpen(), true);
				}
			}
		});
	}
}
