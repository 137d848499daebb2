/*
 * Exposes native entry points for scene setup, resizing, drawing, preview and clearing of the text
 * manager and scene mesh library.
 */
package com.evrinex.fbd.graphics;

public class GraphicsRenderer {	
	
	public native void init();	
	public native void clearTextManager();
	public native void resize(int width, int height);	
	public native void render();	
	public native void renderPreview();
	public native void clearSceneMeshLibrary();
}
