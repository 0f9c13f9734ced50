/*
 * One callback per changed dashboard field, with the field's short id.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.trax.shared.fields.Field;

/**
 * Told when the server changes a field of the dashboard channel.
 */
public interface IDashboardFieldListener {

	public void handleDashboardField(short id, Field field);
}
