/*
 * Hands callers the shared ButtonConfigsMgr by delegating to its getInstance.
 */
package com.dranetor.ePortfolio.framework.buttons;

public class ButtonConfigsMgrFactory {
	public static ButtonConfigsMgr getButtonConfigsMgr() {
		return ButtonConfigsMgr.getInstance();
	}
}
