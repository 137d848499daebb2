/*
 * Two-step image choice: a start callback, then an end callback that takes activity-result values.
 */
package com.evrinex.fbd.interfaces;

import android.content.Intent;

public interface ImagePickerListener
{
	public void OnStartChooseImage();
	public void OnEndChooseImage(int requestCode, int resultCode, Intent data);
}
