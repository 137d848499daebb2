/*
 * Declares the Java entry points to the native command code; every method is native and the class
 * keeps no Java state. AppManager's constructor loads the AndroidFBD_Native library before
 * creating this object; a native method called before the library is loaded throws
 * UnsatisfiedLinkError. Touch, gesture and long-press calls pass coordinates as longs.
 */
package com.evrinex.fbd.services;

public class CommandManager
{
    public native void TouchStart(long x, long y);
    public native void TouchMove(long x, long y);
    public native void TouchEnd(long x, long y);
    public native void TouchDoubleTap(long x, long y);
    
    public native void ZoomExtentsCmd();
    public native void TouchZoomPan(double scale,int state,long x, long y);
    public native void LongPress(long x, long y);
   
    /**
     * Command lists are queried by item index, with GetAvailableCmdsCount giving the number of
     * commands to query.
     */
    public native String GetCmdIconNameByItem(int item);
    public native String GetCmdNameByItem(int item);
    public native boolean GetCmdEnabledByItem(int item);
    public native boolean GetCmdHighlightByItem(int item);
    public native int GetAvailableCmdsCount();
    public native String GetCmdHelpIDByCmdName(String cmdName);    

    public native void RedoCmd();
    public native void UndoCmd();
    public native void UndoAll();
    
    
    /**
     * AppManager.NewDocumentInSketchEditor passes these four unit values from AppSettings when
     * creating a new document.
     */
    public native void CreateNewDocumentCmd(boolean isImperialSelected, boolean isShowUnitSelected, String lengthTypeSelected, String forceTypeSelected);
    public native void ExcuteCmdByName(String cmdName);    
    public native String GetReportFileFullName(boolean isTablet, boolean lowMemoryDevice);

    public native void SetBackgroundPicture(String fullpath, int imageWidth, int imageHeight,int viewLeft, int viewTop,int viewRight, int viewBottom);
    /**
     * AppManager.showEngineeringPaper calls this before notifying an open SketchEditView.
     */
    public native void SetBackgroundEngineeringPaper();
    public native void ShowPictureCmd();
    public native void HidePictureCmd();
    public native void SelectPictureCmd();

    //record
    public native boolean GetRecordingMode();

    public native void StartRecording();   
    public native void StopRecording(boolean bCancel);
        
    public native boolean PlayCmd();
    public native void PlayCmdStopMode(boolean bCancel);
    public native void PlayCmdPauseMode(boolean bCancel);
    public native void PlayCmdPlayMode();
    public native void PlayCmdNextMode();
    public native void PlayCmdPrevMode();

    public native void PlayToTimeCmd(double dTimeStop);    
    public native void PlayFirstActuator();
    
    public native void CreateComponentCmd();    
    public native void CreateSplineCmd();
    
    public native void HomePositionCmd();
    
    
    public native void OnStartedNewThread(long pCmd);
    public native void OnContinueOnMainThread(long pCmd);

    
    // IdleCmd
    public native void IdleCmd();
    public native boolean IsIdleActive();
    
    public native void ChangeKinematicModeCmd(boolean nShow);    

    public native int GetPlayCmdMode();

    public native void DeleteComponentCmd();  
    public native void EraseComponentCmd();  

    public native void SetSupportType(int supportType);
    public native void CreateSupportCmd();
    public native void CreateDForceCmd();
    public native void CreateLinearActuatorCmd();
    public native void CreateCircularActuatorCmd();
    public native void CreateMomentCmd();
    public native void CreateForceCmd();
    public native void CreateGearBoxCmd();
    public native void CreateVariableForceCmd();
    
    public native void CreateConstructionLinesCmd();
    
    public native void ChangeDoubleValueCmdCancel();
    public native void ChangeDoubleValueCmdEnd(int cmdId,double value);

    public native void CancelActiveCommand();
    public native String GetActiveCommandName();

}
