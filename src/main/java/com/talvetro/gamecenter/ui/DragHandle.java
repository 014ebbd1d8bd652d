package com.talvetro.gamecenter.ui;

import android.view.View;

/**
 * The handle under the message panel. A tap opens or closes the panel.
 */
class DragHandle extends View {

	Panel2 mPanel;

	/**
	 * Opens or closes the panel of the DragHandle or TitleBar tapped.
	 */
	static final View.OnClickListener TOGGLE_PANEL = new View.OnClickListener() {
		public void onClick(View v) {
			Panel2 p = v instanceof TitleBar ? ((TitleBar) v).mPanel : ((DragHandle) v).mPanel;
			if (null != p) {
				p.setOpen(!p.isOpen(), true);
			}
		}
	};

	public DragHandle(Profile profile) {
		super(profile);
		setOnClickListener(TOGGLE_PANEL);
	}
}
