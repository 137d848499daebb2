/*
 * Keeps the unit, toolbar and precision settings in memory, backed by FBDPreference. Every getter
 * and setter of these fields first calls ApplyUnitSettings, which loads the stored values once per
 * instance, so a later first load cannot overwrite a value a setter stored. Setters change memory
 * only; SaveConfig writes all nine fields back. The integer-key methods turn a key number into a
 * preference name through StringForKey and read or write that preference directly.
 * shouldBeHintShown keeps a stored bit mask of hints already shown.
 */
package com.evrinex.fbd.services;

import com.evrinex.fbd.utils.FBDPreference;

public class AppSettings 
{
    public enum Keys {
        kAppGotSaveMSG,
        kToolbarOnRightMSG
    }

    /**
     * Bit value for shouldBeHintShown, which tests and sets it within the stored mask.
     */
    public static final int kUndoHint = 0x0001; 

    
    /**
     * Preference names under which SaveConfig and LoadConfig store each field; each name is paired
     * with the value field that follows it.
     */
    private String mRightSign = "ToolbarRight";
    private boolean mToolbarOnRight;
    private String mImperialSign = "Unit_Type";
    private boolean mIsImperialSelected;
    
    private String mLengthTypeSign = "Length_Type";
    private String mLengthTypeSelected;
    
    private String mForceTypeSign = "Force_Type";
    private String mForceTypeSelected;
    
    private String mShowUnitSign = "Show_Unit";
    private boolean mShowUnitSelected;
    
    private String mForcePrecisionSign = "Force_Precision";
    private int mForcePrecision;
    
    private String mLinearPrecisionSign = "Linear_Precision";
    private int mLinearPrecision;
    
    private String mAngularPrecisionSign = "Angular_Precision";
    private int mAngularPrecision;
    
    private String mTrailingZerosSign = "Trailing_Zeros";
    private boolean mTrailingZeros;
    
    /**
     * False until the first ApplyUnitSettings call runs LoadConfig. It is set true even when that
     * load stops early on an exception.
     */
    private boolean mAppLoaded;
    
    /**
     * Holds the preference name of the hint mask, not the mask itself.
     */
    private String mHintFlags;

    /**
     * These values last only until the first accessor triggers LoadConfig, which replaces them.
     */
    public AppSettings()
    {
        mToolbarOnRight = false;
        mIsImperialSelected = false;
        mShowUnitSelected = false;
        mLengthTypeSelected = "";
        mForceTypeSelected = "";
        mForcePrecision = 3;
        mLinearPrecision = 3;
        mAngularPrecision = 3;
        mTrailingZeros = false;
        
        mAppLoaded = false;
        
        mHintFlags = "hintFlags";
    }
    
    public boolean isToolbarOnRight()
    {
      ApplyUnitSettings();
      return mToolbarOnRight;
    }
    
    public void setToolbarOnRight(boolean bRight) 
    {
        ApplyUnitSettings();
        if ( mToolbarOnRight != bRight )
            mToolbarOnRight = bRight;
    }
    
    public boolean isImperialSelected()
    {
        ApplyUnitSettings();
        return mIsImperialSelected;
    }
    
    public void setImperialSelected(boolean mIsImperialSelected) 
    {
        ApplyUnitSettings();
        this.mIsImperialSelected = mIsImperialSelected;
    }
    
    public boolean isShowUnitSelected()
    {
        ApplyUnitSettings();
        return mShowUnitSelected;
    }
    
    public void setShowUnitSelected(boolean mShowUnitSelected) {
        ApplyUnitSettings();
        this.mShowUnitSelected = mShowUnitSelected;
    }

    
    public String getLengthTypeSelected()
    {
        ApplyUnitSettings();
        return mLengthTypeSelected;
    }
    
    public void setLengthTypeSelected(String length)
    {
        ApplyUnitSettings();
        mLengthTypeSelected = length;
    }
    
    public String getForceTypeSelected()
    {
        ApplyUnitSettings();
        return mForceTypeSelected;
    }
    
    public void setForceTypeSelected(String force)
    {
        ApplyUnitSettings();
        mForceTypeSelected = force;
    }
    
    public boolean isFirstRunApplication()
    {
        // Reads the first-run flag for sample copying, defaulting to true when never stored; the
        // unit settings are not loaded here.
        return FBDPreference.getInstance().getFirstTimeRun(FBDPreference.key_first_time_run_copy_samples, true);
    }
    
    public int getForcePrecision()
    {
        ApplyUnitSettings();
        return mForcePrecision;
    }
    
    public void setForcePrecision(int precision)
    {
        ApplyUnitSettings();
        mForcePrecision = precision;
    }
    
    public int getLinearPrecision()
    {
        ApplyUnitSettings();
        return mLinearPrecision;
    }
    
    public void setLinearPrecision(int precison)
    {
        ApplyUnitSettings();
        mLinearPrecision = precison;
    }
    
    public int getAngularPrecision()
    {
        ApplyUnitSettings();
        return mAngularPrecision;
    }
    
    public void setAngularPrecision(int precision)
    {
        ApplyUnitSettings();
        mAngularPrecision = precision;
    }
    
    public boolean getTrailingZeros()
    {
        ApplyUnitSettings();
        return mTrailingZeros;
    }
    
    public void setTrailingZeros(boolean bTrailingZeros)
    {
        ApplyUnitSettings();
        mTrailingZeros = bTrailingZeros;
    }
    
    public boolean BoolForKey(int key)
    {
        // Key numbers that StringForKey does not list, such as 1, all map to the same default name
        // and so share one entry.
        return FBDPreference.getInstance().getBoolValue(StringForKey(key));
    }

    public void SetBoolForKey(int key, boolean value)
    {
        FBDPreference.getInstance().setBoolValue(StringForKey(key), value);
    }

    public int IntForKey(int key)
    {
        // A key never stored reads as 0.
        return FBDPreference.getInstance().getIntValue(StringForKey(key), 0);
    }

    public void SetIntForKey(int key, int value)
    {
        FBDPreference.getInstance().setIntValue(StringForKey(key), value);
    }

    public double DoubleForKey(int key)
    {
        return 0.0;
    }

    public void SetDoubleForKey(int key, double value)
    {
        
    }

    /**
     * Maps key numbers 0 and 2 to 9 to preference names. Key 0 uses a constant from FBDPreference,
     * and any other number keeps the initial value.
     */
    public String StringForKey(int key)
    {
        String sKey = "";
        switch (key)
        {
        case 0:
            sKey = FBDPreference.KAppGotSaveMsg;
            break;

        case 2:
            sKey = "kJointLabelsEnabled";   
            break;

        case 3:
            sKey = "kKeepWeldAngle";
            break;

        case 4:
            sKey = "kAppPromotionCounterDiagrams";
            break;

        case 5:
            sKey = "kDisableAppPromotion";
            break;


        case 6:
            sKey = "kAppPromotionVersion";
            break;


        case 7:
            sKey = "kAppPromotionTime";
            break;

        case 8:
            sKey = "kAppPromotionBoolTime";
            break;
        case 9:
            sKey = "kFromSketchEdit";
            break;

        default:
            break;
        }

        return sKey;
    }

    
    public void SetStringForKey(int key, String value)
    {
        
    }

    public boolean  Synchronize()
    {
        return false;
    }

    public boolean Init()
    {
        return true;
    }
    
    private void ApplyUnitSettings()
    {
        // Loads once per instance; later calls return at once, so setters' in-memory changes last
        // until SaveConfig writes them.
        if(!mAppLoaded)
        {
            LoadConfig();
            mAppLoaded = true;
        }
    }
    
    public void SaveConfig()
    {
        // An exception stops the writes partway and is swallowed, so earlier fields may be stored
        // while later ones are not.
        try
        {
            FBDPreference.getInstance().setBoolValue(mRightSign, mToolbarOnRight);
            FBDPreference.getInstance().setBoolValue(mImperialSign, mIsImperialSelected);
            FBDPreference.getInstance().setStringValue(mLengthTypeSign, mLengthTypeSelected);
            FBDPreference.getInstance().setStringValue(mForceTypeSign, mForceTypeSelected);
            FBDPreference.getInstance().setBoolValue(mShowUnitSign, mShowUnitSelected);
            
            FBDPreference.getInstance().setIntValue(mForcePrecisionSign, mForcePrecision);
            FBDPreference.getInstance().setIntValue(mLinearPrecisionSign, mLinearPrecision);
            FBDPreference.getInstance().setIntValue(mAngularPrecisionSign, mAngularPrecision);
            FBDPreference.getInstance().setBoolValue(mTrailingZerosSign, mTrailingZeros);
        } 
        catch (Exception e) 
        {
           
        }
            
    }
    
    private void LoadConfig()
    {
        try
        {
            mLengthTypeSelected = FBDPreference.getInstance().getStringValue(mLengthTypeSign);
            // no stored length type: reset the unit prefs to standard values
            if (mLengthTypeSelected.length() == 0)
            {
                // Defaults used when the stored length type is empty: metric, metres and
                // kilonewtons, units shown, toolbar not on the right.
                mLengthTypeSelected = "m";
                mToolbarOnRight = false;
                mIsImperialSelected = false;
                mShowUnitSelected = true;
                mForceTypeSelected = "kN";
            }
            else
            {
                mToolbarOnRight = FBDPreference.getInstance().getBoolValue(mRightSign);
                mIsImperialSelected = FBDPreference.getInstance().getBoolValue(mImperialSign);
                mForceTypeSelected = FBDPreference.getInstance().getStringValue(mForceTypeSign);
                mShowUnitSelected = FBDPreference.getInstance().getBoolValue(mShowUnitSign);
            }
            
            // Precisions are read in either branch, falling back to 3 when never stored, matching
            // the constructor.
            mForcePrecision = FBDPreference.getInstance().getIntValue(mForcePrecisionSign, 3);
            mLinearPrecision = FBDPreference.getInstance().getIntValue(mLinearPrecisionSign, 3);
            mAngularPrecision = FBDPreference.getInstance().getIntValue(mAngularPrecisionSign, 3);
            mTrailingZeros = FBDPreference.getInstance().getBoolValue(mTrailingZerosSign);
          }
        catch (Exception e) 
        {
            
        }

    }

    public boolean shouldBeHintShown(int id)
    {
        // Returns true only the first time for a given id, because the bits are stored
        // immediately. For example, with stored flags 0 and id 0x0001, flags becomes 1 and the
        // result is true; a second call sees 1 & 1 == 1 and returns false. An id with several bits
        // counts as shown only once all of them are set.
        boolean	bRes = false;
        int flags = FBDPreference.getInstance().getIntValue(mHintFlags, 0);
        if ((flags & id) != id)
        {
            flags |= id;
            FBDPreference.getInstance().setIntValue(mHintFlags, flags);
    
            bRes=true;
        }
        
        return bRes;
    }


    public boolean ExistsKey(int key)
    {
        // Checks for the preference name that StringForKey gives, not for the number itself.
        return FBDPreference.getInstance().ExistsKey(StringForKey(key));
    }
}
