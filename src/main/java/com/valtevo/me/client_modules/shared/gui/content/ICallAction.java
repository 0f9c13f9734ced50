/*
 * A call action that also gives the number to dial.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface ICallAction extends IAction {

    public String getNumber();
}
