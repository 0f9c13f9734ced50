/*
 * Keeps one shared, lazily created array of icon objects and picks icons from it by index,
 * returning null for any index outside the array. getIconToAction turns an action's custom icon
 * value, or its action type when that value is 0, into such an index.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.IActionIconProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.Action;

public class ActionIconProvider implements IActionIconProvider {
	private static ActionIconProvider theInstance = null;
	
	public static IActionIconProvider instance() {
		if(theInstance == null)
			theInstance = new ActionIconProvider();
		return theInstance;
	}
	
	private ActionIconProvider() {
		icons = new Object[0];
	}
	
	/**
	 * A null set is ignored, so the current icons stay in place.
	 */
	public void setIconSet(Object[] nuIconSet) {
		if(nuIconSet != null)
			icons = nuIconSet;
	}
	
	public Object getIcon(byte iconIndex) {
		// Reading the field once means the bounds check and the lookup use the same array even if
		// setIconSet swaps it in between.
		final Object[] iconsCopy = icons;
		return (iconIndex >= 0 && iconIndex < iconsCopy.length) ? iconsCopy[iconIndex] : null;
	}
	
	public void reset() {
		icons = new Object[0];
	}
	
	private Object[] icons;
	
	public Object getIconToAction(IPushEvent linkedEvent, Action action) {
		Object icon = null;
		
		// custom icon 1 means no icon, 0 means the default icon for the action type
		if(linkedEvent != null && action != null && action.getCustomIcon() != 1) {
			if(action.getCustomIcon() == 0) {			
				// Any action type without a case here leaves icon null.
				switch(action.getActionType()) {
					case 0:
						icon = getIcon((byte) 2);
						break;
					case 5:
						icon = getIcon((byte) 4);
						break;
					case 6:
						icon = getIcon((byte) 5);
						break;
					case 7:
						icon = getIcon((byte) 3);
						break;
					case 8:
						icon = getIcon((byte) 5);
				}
			}
			else
				icon = getIcon(action.getCustomIcon());
		}
		
		return icon;
	}
}
