/*
 * A form field holding a chosen position, which can be read and set.
 */
package com.valtevo.me.client_modules.shared.gui.input_form;

import com.valtevo.trax.shared.shape.Coord;

public interface IInputFieldLocationBox extends IInputFormField {

    Coord getLocation();

    void setLocation(Coord location);
}
