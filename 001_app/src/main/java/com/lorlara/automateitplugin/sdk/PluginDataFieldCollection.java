/*
 * A serializable list of PluginField values that adds no behavior to ArrayList.
 */
package com.lorlara.automateitplugin.sdk;

import app.fields.PluginField;

import java.util.ArrayList;

public final class PluginDataFieldCollection extends ArrayList<PluginField>
{
	private static final long serialVersionUID = 1L;
}
