/*
 * Declares the Java side of a native document engine. It covers loading, saving, creating,
 * duplicating, deleting and closing documents, unit and precision settings, background and video
 * state, exports, actuator selection and trajectory graphs. Nearly every method is native, and the
 * instance methods act on a current document that the native side selects through SetDocumentIdx
 * or LoadDocument. The one method with Java logic is PrepareStartingDocFileAndLog, which wraps the
 * private native PrepareStartingDocFile with a marker file.
 */
package com.evrinex.fbd.services;

import java.io.File;
import java.io.IOException;

public class DocumentInterop
{

    // document
    public native String CurrentDocumentPath();

    public native int CurrentDocumentIdx();

    public native void LoadDocument(String szDocumentPath);

    public native void SaveDocument();

    public native void SetDocumentSetting(boolean imperial, boolean unitsVisible,
            String unitLength, String forceUnit, int precisionMagnitude,
            int precisionLinear, int precisionAngular,
            boolean showTrailingZeros);

    public native void NewDocument();

    public native void DeleteDocument(String path);

    public native String DuplicateDocument(String docPath);

    public native String CloseDocument();

    public native boolean NeedSaveDocument();

    public native void SetDocumentIdx(int idx);

    /**
     * Static, unlike most members, so it can be called without an instance, as ExportAsFE can.
     */
    public static native String UnpackToDocuments(String zippedPath, String targetPath);

    public native boolean Empty();

    public native boolean IsMovieValid();

    public native void MovieIsValid(boolean bMovieValid);

    public native String GetActiveVideoPath();

    public native String GetActiveVideoPathOfDocument(String strDocFile);

    public native void SetActiveVideoPath(String strVideoPath);

    public native boolean HasBackground();

    public native void RemoveBackgroundPicture();

    public native short GetDOF();

    public native int IsKinematicMode();

    public native void selectActuator(long actuatorId);

    /**
     * Whether or not does the program runs under imperial units system
     */
    public native int IsImperial();

    public static native String ExportAsFE(String fullPath);

    public native String ExportAsDXF(String fullPath);

    public native String ExportAsDefault(String fullPath);
    
    /**
     * Private, so callers reach it only through PrepareStartingDocFileAndLog and the marker file
     * is handled each time.
     */
    private native int PrepareStartingDocFile(String szFullFileName);
    
    public native String ExportAsCurrent(String fullPath);
    
    public native void HideBackground();

    /**
     * The marker is the document path plus ".tmp", for example "Bridge.afe" gives
     * "Bridge.afe.tmp". It exists on disk for as long as the native preparation runs, so finding
     * it means the native call never returned.
     */
    public int PrepareStartingDocFileAndLog(String szFullFileName) {

        // a ".tmp" flag file exists while the document is being prepared
        String szPreparingFlagFileName = szFullFileName + ".tmp";
        File preparingFlagFile = new File(szPreparingFlagFileName);
        try {
            // If the marker cannot be created, the error is only printed and preparation still
            // runs, now without a marker.
            preparingFlagFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The marker must already exist before this call for it to bracket the whole native
        // preparation.
        int result = PrepareStartingDocFile(szFullFileName);
        // The result of delete is ignored, and the native result is returned unchanged.
        preparingFlagFile.delete();

        return result;
    }

    public native boolean GetTrailingZeros();

    public native short GetSolverStability();

    public native int UnitsVisible();

    public native String GetLengthUnit();

    public native String GetForceUnit();

    public native String GetMomentUnit();

    public native int GetPrecisionLinear();

    public native int GetPrecisionAngular();

    public native int GetPrecisionMagnitude();
    
    public native double GetCurrentPlayTime();
    
    public native boolean ZoomDocForDevice();
    
    /**
     * The returned GraphData is built on the native side and carries a native handle that its own
     * native accessors use.
     */
    public native GraphData nativeGetTrajectoryGraph(boolean verticalGraph, boolean forcedAvailability);
    
    public native boolean nativeGetTrajectoryExists(boolean verticalGraph, boolean forcedAvailability);
    
    public native ActuatorsData nativeGetActuators();
    
    public native int[] getActuatorIndexArray();
    
    public native int getCountOfActuators();
    
    public native boolean IsActuatorSelected();
    
    public native boolean IsMultiSelection();
    
    public native boolean IsTrajectorySelected();
    
    public native String relatedTrajectoryElementName();
    
    public native boolean IsBackgroundActive();
    
}
