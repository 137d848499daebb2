/*
 * A single callback through which an implementer hands back a Bitmap on request.
 */
package com.evrinex.fbd.interfaces;

import android.graphics.Bitmap;

public interface BlueprintListener
{
	public Bitmap OnLoadPicture();
}
