package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * The handle under the message panel. A tap opens or closes the panel.
 */
class DragHandle extends View {

	Panel2 mP;

	public DragHandle(Profile profile) {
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
