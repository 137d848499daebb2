package com.evrinex.fbd.interfaces;

public interface SketchEditListener
{
	void onStartChangeValueDialog(String strTitle, String strParamName, double value, int nX, int nY);
	void onShowPopupMenu(int nMenuID, int nX, int nY);
}
