/*
 * Static helpers that write a report file, compare dotted version names, and reformat a CST
 * date-time string for display.
 */
package com.evrinex.fbd.utils;

import android.util.Log;

import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.PlatformServices;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FBDUtil {
	
	
	/**
	 * Generating report file.
	 * 
	 * @param filename
	 * @param bLowMemorydevice
	 * @return the full path of the report file
	 */
	public static String generateReport(String filename, boolean bLowMemorydevice)
	{
		// The path is worked out before the try block and is returned even when writing fails; any
		// exception is only printed.
		String reportFullPath = PlatformServices.GetInstance().GetFiles().getReportFullPath(filename);
		try {
			String reportFolderPath = PlatformServices.GetInstance().GetFiles().getReportFolderPath();
			File reportFolder = new File(reportFolderPath);
			
			if (!reportFolder.exists())
			{
		       reportFolder.mkdirs();
		    }
			
			File f = new File(reportFullPath);
			FileOutputStream fout;
			
			// Neither branch opens the file in append mode, so an existing report is overwritten
			// from the start.
			if (!f.exists()) {
				f.createNewFile();
				fout = new FileOutputStream(f);
			} else {
				fout = new FileOutputStream(reportFullPath);
			}
			
			boolean isTablet = AppManager.getInstance().isTablet();
			String fContent  = AppManager.getInstance().getCommandManager().GetReportFileFullName(isTablet, bLowMemorydevice);
			
			try {
				// getBytes encodes with the platform default charset.
				fout.write(fContent.getBytes());
			} finally {
				fout.close();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return reportFullPath;
	}

	
	/**
	 * Returns if the current Application Version Name is equal to or greater than testedVersionName
	 * @param testedVersionName
	 * @param currentAppVersionName 
	 * @return
	 */
	public static boolean isAppVersionEqualOrGreater(String testedVersionName, String currentAppVersionName){
		boolean result = false;
		
		//versionName "0.0.1"
		String[] testedVersion = testedVersionName.split("\\.");
		String[] currentVerion = currentAppVersionName.split("\\.");
		// Only the parts both names share are compared, and they are compared as numbers, so "1.9"
		// counts as below "1.10".
		int steps = currentVerion.length > testedVersion.length? testedVersion.length:currentVerion.length;
		for (int i = 0; i < steps; i++) {
			int testedVersionNum = 0;
			try {
				// A non-numeric part logs an error and makes the method return false, because
				// result is still false whenever the loop reaches a parse.
				testedVersionNum = Integer.parseInt( testedVersion[i] );
			} catch (Exception e) {
				Log.e("FBDLOG", "Error while comparing versionName of the application.");
				break;
			}
			try {
				int activeVersiontNum = Integer.parseInt( currentVerion[i] );
				// a higher leading part decides regardless of the following parts
				if(testedVersionNum < activeVersiontNum)
				{
					result = true;
					break;
				}
				if(testedVersionNum == activeVersiontNum)
				{
					// When every shared part is equal, the longer or equally long current name
					// wins: current "1.2" against tested "1.2.0" gives false, while current
					// "1.2.0" against tested "1.2" gives true.
					if( i == (steps -1) )
						result = currentVerion.length >= testedVersion.length;
					
					continue;
				}
				// The tested part is higher here, so result stays false.
				break;
			} catch (Exception e) {
				Log.e("FBDLOG", "Error while comparing versionName of the application.");
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Parses a date time given in CST and formats it for the default locale and time zone.
	 * @param strDate
	 * @return formattedString
	 */
	public static final String formattedDateTimeFromCST(String strDate)
	{
		String formattedDateTime = strDate;
		
		String strModifiedDate = strDate;
		
		try
		{
			// Turns the "yyyy-MM-ddTHH:mm:ssZ" shape into the pattern parsed below; replace
			// affects every T and Z in the string.
			strModifiedDate = strModifiedDate.replace("T", " ");
			strModifiedDate = strModifiedDate.replace("Z", "");
			
			  SimpleDateFormat dateF =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			  dateF.setTimeZone(TimeZone.getTimeZone("CST"));
			  Date d = dateF.parse(strModifiedDate);
			  // Formats in the default locale and time zone; on a ParseException the input comes
			  // back unchanged, while a null input throws because only ParseException is caught.
			  formattedDateTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(d);
		}
		catch (ParseException e) {                   
		  Log.e("Date time Conversion:", e.getMessage(), e);
		}
		 
		return formattedDateTime;
	}
}
