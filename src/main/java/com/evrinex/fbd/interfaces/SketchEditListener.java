/*
 * Callbacks that ask an implementer to open a numeric value dialog or a popup menu at coordinates.
 */
package com.evrinex.fbd.interfaces;

public interface SketchEditListener
{
	void onStartChangeValueDialog(String title, String label, double value, int precision, int cmdid);
	void onShowPopupMenu(int x, int y, int menuType);
}
