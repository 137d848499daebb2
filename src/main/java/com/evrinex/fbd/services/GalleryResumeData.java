/*
 * Mutable holder for gallery resume state: a scrolled file path and three flags, each with its own
 * getter and setter. The constructor and reset both restore an empty path and all flags false. The
 * refresh accessors read and write the field mbResumeNeedsToDoDispatch.
 */
package com.evrinex.fbd.services;

public class GalleryResumeData{
    public GalleryResumeData(){
        reset();
    }
    public void reset() {
        // Resets the path to "" rather than null, so callers can compare it without a null check.
        mFilePath = "";
        mbResumeNeedsToDoDispatch = false;
        mbGoToSketch = false;
        mbSplashShown = false;
    }
    public void setRefreshGallery(boolean bRefresh)
    {
        mbResumeNeedsToDoDispatch = bRefresh;
    }
    public boolean getRefreshGallery()
    {
        return mbResumeNeedsToDoDispatch;
    }
    public void setScrolledFile(String strFilePath)
    {
        mFilePath = strFilePath;
    }
    public String getScrolledFile()
    {
        return mFilePath;
    }
    public void setGoToSketch(boolean bGoToSketch)
    {
        mbGoToSketch = bGoToSketch;
    }
    public boolean getGoToSketch()
    {
        return mbGoToSketch;
    }

    public void setSplashShown(boolean bSplashShown) 
    {
    	mbSplashShown = bSplashShown;
    }
    
    public boolean getSplashShown()
    {
    	return mbSplashShown;
    }   
    private String mFilePath;
    private boolean mbResumeNeedsToDoDispatch;
    private boolean mbGoToSketch;
    private boolean mbSplashShown;
}
