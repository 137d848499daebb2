package com.evrinex.fbd.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/**
 * Process-wide holder of the service objects. All services are created in the private constructor
 * and handed to native code by Init.
 */
public class PlatformServices 
{
	private static PlatformServices m_Instance = null;

	// Services
	private GraphicsServices m_Graphics = null;
	private UINotificationServices m_UINotifications = null;
	private FileServices m_Files = null;
	private AppSettings m_AppSettings = null;
	private UIConfiguration m_UIConfig = null;
	private SystemServices m_SystemServices = null;
	
	
	public native boolean IsFreeApp();
	public native boolean IsForceEffectApp();
	public native boolean isCommandAvailable(String command);
	
	/**
	 * Returns an instance of the PlatformServices
	 * @return instance of the PlatformServices
	 */
	public static PlatformServices GetInstance()
	{
		if (m_Instance == null)
		{
			m_Instance = new PlatformServices();
		}
		
		return m_Instance;
	}
	
	/**
	 * Returns an instance of the graphics services
	 * @return instance of the graphics services
	 */
	public GraphicsServices GetGraphics() { return m_Graphics; }
	
	/**
	 * Returns an instance of the UI notification services
	 * @return instance of the UI notification services
	 */
	public UINotificationServices GetUINotifications() { return m_UINotifications; }
	
	/**
	 * Returns an instance of the file services
	 * @return instance of the file services
	 */
	public FileServices GetFiles() { return m_Files; }
	
	/**
	 * Returns an instance of the app setting
	 * @return instance of the app settings
	 */
	public AppSettings GetAppSettings() { return m_AppSettings; }
	
	public SystemServices GetSystemServices() { return m_SystemServices; }
	
	/**
	 * Initializes the Platform Services.
	 */
	public void Init()
	{
		// Must run after construction so every service passed is non-null. m_UIConfig is not
		// passed; it is created lazily.
		nativeInit(m_AppSettings, m_Files, m_Graphics, this, m_UINotifications, m_SystemServices);
	}
	
	/**
	 * Private constructor.
	 */
	private PlatformServices()
	{
		m_Graphics = new GraphicsServices();
		m_UINotifications = new UINotificationServices();
		m_Files = new FileServices();
		m_AppSettings = new AppSettings();
		m_SystemServices = new SystemServices();
		
		m_Instance = this;
	}
	
	/**
	 * Returns a UIConfiguration object. This differentiates between the phone
	 * and tablet form factor. At the momement this only checks if it runs on a 3 or 10 inches tablet.
	 */
	public UIConfiguration getUIConfig()
	{
		// The choice is made once, on first call. Retina phones also get the tablet layout, and
		// later changes of those flags are ignored.
		if (m_UIConfig == null)
		{
			if (AppManager.getInstance().isTablet() || AppManager.getInstance().isRetina()) 
			{
				m_UIConfig = new UIConfiguration10_1();
			}
			else 
			{
				m_UIConfig = new UIConfiguration3_2();
			}
		}
		return m_UIConfig;
	}
	
	/**
	 * Loads the stored preview bitmap of a document for the current orientation.
	 * The preview file name is appended to outFilename if it is given.
	 * 			
	 * @param filename document path
	 * @return the preview bitmap or null if no preview file exists
	 */
	public static Bitmap getPreviewBitmap(String filename, StringBuilder outFilename)
	{
		Bitmap result = null;
		String previewfilename;
		
		// The preview file depends on the orientation at call time.
		if (AppManager.getInstance().isLandscape())
		{
			previewfilename = FileServices.getLandscapePreviewFileName(filename);
		}
		else 
		{			
			previewfilename = FileServices.getPortraitPreviewFileName(filename);
		}
		
		if (outFilename != null)
		{
			// The name is appended even when no preview file exists.
			outFilename.append(previewfilename);
		}
		
		try 
		{
			File file = new File(previewfilename);
			if (file.exists())
			{
				// decodeFile returns null for a file it cannot decode, so callers get null in that
				// case too.
				result = BitmapFactory.decodeFile(previewfilename);
			}					
		} 
		catch (Exception e) 
		{
			Log.e("FBD", e.getLocalizedMessage());
		}
		
		return result;
	}
	
	/******* Native *******/
	
	public static native void nativeInit(AppSettings appSettings, FileServices fileServices, GraphicsServices graphicsServices, PlatformServices platformServices, UINotificationServices uiNotifications, SystemServices systemServices);
	public static native String nativeGetNewDocumentFile(String new_doc_path);
	public static native String nativeCopyToDocuments(String filename, String targetPath, boolean basicFile);
	public static native void nativeGeneratePreview(boolean landscape, String documentPath, String previewPath, int width, int height);
	public static native byte[] nativeGetPreview(boolean landscape, String filename);
	public static native void nativeReleasePreviewResources();
	
	public static native String nativeGetLatestExistingTempFileName(String baseFilename, String extension);
}
