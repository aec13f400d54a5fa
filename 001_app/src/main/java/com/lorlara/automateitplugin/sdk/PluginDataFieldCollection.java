package com.lorlara.automateitplugin.sdk;

import app.fields.PluginDataField;

import java.util.ArrayList;

public final class PluginDataFieldCollection extends ArrayList<PluginDataField>
{
	private static final long serialVersionUID = 1L;
}
