/*
 * Declares the string keys under which the plug-in stores its preferences. Apart from the category
 * and plug-in id, each key is the shared V3 prefix plus a dot and a suffix; for example,
 * V3PLUGIN_BUILD_COMMAND is the prefix followed by ".BuildCommand".
 */
package com.ebay.tools.common;

/**
 * 
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants 
{
	public static final String EBAY_CATEGORY = "com.ebay.tools.ui.preferenceCategory";
	
	// V3 Build preferences.
	public static final String V3PLUGIN_ID = "com.ebay.kernel.EbayToolBox";
	/**
	 * This prefix differs from V3PLUGIN_ID above, and the keys below are built from the prefix,
	 * not from the id.
	 */
	public static final String V3PLUGIN_PREFERENCE_PREFIX = "com.ebay.kernel.wsad.toolbox.plugin";
	/**
	 * Every derived key is built from this dotted form, so changing the prefix renames all the V3
	 * keys, and values stored under the old names would no longer be read through these constants.
	 */
	public static final String V3PLUGIN_PREFERENCE_PREFIX_WITHDOT = V3PLUGIN_PREFERENCE_PREFIX + ".";
	public static final String V3PLUGIN_VIEW_STORAGE_DIRECTORY = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "ViewStorageDirectory";
	public static final String V3PLUGIN_SNAPSHOT_VIEW_NAME = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "SnapshotViewName";
	public static final String V3PLUGIN_BUILD_COMMAND = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "BuildCommand";
	public static final String V3PLUGIN_PSF_FILES = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "PSFFiles";
	public static final String V3PLUGIN_XSL_BUILD_COMMAND = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "XslBuildCommand";
	/**
	 * Unlike the other check-box keys, its suffix lacks the CheckBox part and ends in
	 * ".RemoveProjects".
	 */
	public static final String CHECK_BOX_REMOVE_PROJECTS = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "RemoveProjects";
	public static final String CHECK_BOX_REMOVE_VIEW = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxRemoveView";
	public static final String CHECK_BOX_CREATE_VIEW = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxCreateView";
	public static final String CHECK_BOX_UPDATE_VIEW = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxUpdateView";
	public static final String CHECK_BOX_V3BUILD = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxV3BuildView";
	public static final String CHECK_BOX_IMPORT_PROJECTS = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxImportProjects";
	public static final String CHECK_BOX_XSLBUILD = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxXslBuildView";
	public static final String CHECK_BOX_BUILD_WORKSPACE = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxBuildWorkspace";
	public static final String CHECK_BOX_RECYCLE_SERVER = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxRecycleServer";
	public static final String CHECK_BOX_START_SERVER = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxStartServer";
	public static final String CHECK_BOX_START_SERVER_DEBUG = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "CheckBoxStartServerDebug";

	// Text config spec
	public static final String TEXT_CONFIG_SPEC = V3PLUGIN_PREFERENCE_PREFIX_WITHDOT + "TextConfigSpec";
	
}
