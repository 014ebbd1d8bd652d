package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import java.util.Date;

public class PopupMessage extends Property {

	public int type;
	public String content;
	public Date created;
	public String link;

	public static PropertyClass getResourceClass() {
		return new PropertyClass(PopupMessage.class, "popup_message") {
			@Override
			public Property factory() {
				return new PopupMessage();
			}
		};
	}
}
