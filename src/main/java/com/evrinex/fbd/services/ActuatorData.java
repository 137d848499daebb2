/*
 * Holds one actuator's ordered list of time slots and edits it by pointer time, keeping a native
 * peer in step. An edit runs in a fixed order: GetTimeSlotForTime picks the slot under a time, or
 * inserts an empty one, and records which edge or whether the whole slot is moving.
 * UpdateTimeSlotTime is then called repeatedly as the time changes, and ConfirmTimeSlotEdit or
 * cancelActiveEdits ends the edit. Dragged edges snap to slot edges of sibling actuators reached
 * through mActuatorsData. The native side hears of a slot only on creation, confirmation, reversal
 * or deletion, never during the drag.
 */
package com.evrinex.fbd.services;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActuatorData
{
    private long mNativeObject = 0;
    /**
     * Back-link set by ActuatorsData.addActuator; while it is null, snap leaves every time
     * unchanged and reports no snap.
     */
    public ActuatorsData mActuatorsData = null;
    /**
     * Second result of snap, read by callers right after each call: true when the returned time
     * was pulled onto an edge.
     */
    private boolean mbSnap = false;

    public ActuatorData(long nativeObject)
    {
        mNativeObject = nativeObject;
        mTimeSlots = new ArrayList<ActuatorTimeSlot>();
    }

    /**
     * Native counterparts of the list edits; the index passed is the slot's position in mTimeSlots
     * at the time of the call, so both sides must keep the same order.
     */
    protected native void CreateTimeSlot(int index, double begin, boolean bForward);
    protected native void UpdateTimeSlot(int index, double begin, double end, boolean bForward);
    protected native void DeleteTimeSlot(int index);

    /**
     * 0 while the start edge is dragged, 1 for the end edge, 2 when the whole slot moves.
     */
    public int ActiveTimeSlotSubindex() { return mActiveTimeSlotSubindex;}

    public long mActuatorIndex;
    public boolean mbIsSelected;
    public long mObjId;
    public boolean mbIsCircular;

    public List<ActuatorTimeSlot> mTimeSlots;

    private boolean mbPlayEnabled;
    public boolean GetPlayEnabled() { return mbPlayEnabled; }
    /**
     * Keeps a Java copy and forwards the flag to the native peer; the getter returns the copy
     * without asking the native side.
     */
    public void SetPlayEnabled(boolean bEnable)
            {
                mbPlayEnabled = bEnable;
                SetPlayEnabledNative(mbPlayEnabled);
            }

    protected native void SetPlayEnabledNative(boolean bEnable);
    protected native boolean GetPlayEnabledNative();

    protected native boolean isSelectedNative();

    /**
     * Re-reads the selection from the native side on each call and caches it in mbIsSelected.
     */
    public boolean isSelected() { mbIsSelected = isSelectedNative(); return mbIsSelected; }

    /**
     * -1 means no edit is open; GetTimeSlotForTime only inserts a new slot while it is -1, and
     * ReverseTimeSlot, ConfirmTimeSlotEdit and cancelActiveEdits set it back.
     */
    private int mActiveTimeSlotIndex = -1;
    private int mActiveTimeSlotSubindex;
    /**
     * Pointer time that move deltas are measured from; set at the lookup and advanced after each
     * accepted move.
     */
    private double mActiveTimeSlotInitTime;

    /**
     * True only for the empty slot the last lookup inserted, so cancelling deletes it instead of
     * restoring it.
     */
    private boolean mActiveTimeSlotNewlyCreated = false;
    /**
     * Copy of the active slot taken at lookup, put back into the list by cancelActiveEdits.
     */
    private ActuatorTimeSlot mActiveTimeSlotBaseline = null;

    /**
     * Appends at the end without telling the native side, so slots must be added in time order;
     * getMaxTime and the lookup rely on that order.
     */
    public void AddTimeSlot(double begin, double end, boolean bForward)
    {
        mTimeSlots.add(new ActuatorTimeSlot(begin, end, bForward));
    }

    /**
     * The last slot's end time, or 0.0 when there are no slots.
     */
    public double getMaxTime()
    {
        int timeSlotCnt = mTimeSlots.size();
        if (timeSlotCnt < 1) return 0.0;
        return mTimeSlots.get(timeSlotCnt-1).mEndTime;
    }

    /**
     * Chooses the slot and the edge to edit for time t, and always returns true. A slot is hit
     * when t lies within tolerance of its span; the scan stops at the first slot starting more
     * than tolerance after t.
     */
    public boolean GetTimeSlotForTime(double t, double tolerance)
    {
        mActiveTimeSlotNewlyCreated = false;

        int i = 0;
        // A hit does not end the loop, so when t is within tolerance of two neighbouring slots the
        // later one wins.
        for (i = 0; i < mTimeSlots.size(); i++)
        {
            if (t < mTimeSlots.get(i).mStartTime - tolerance)
            {
                break;
            }
            if (t > mTimeSlots.get(i).mEndTime + tolerance)
            {
                continue;
            }

            mActiveTimeSlotIndex = i;

            // The edge zone is tolerance capped at a third of the slot length. For slot 2..5 with
            // tolerance 0.5 the zone is 0.5, so t 2.3 grabs the start, 4.8 the end, and 3.5 moves
            // the slot; slot 2..2.6 gives a zone of 0.2.
            double inslot_tolerance = (mTimeSlots.get(i).mEndTime - mTimeSlots.get(i).mStartTime) / 3.0;
            if (tolerance < inslot_tolerance) inslot_tolerance = tolerance;

            if (t < mTimeSlots.get(i).mStartTime + inslot_tolerance) 
            {
                Log.d("ActuatorData", "GetTimeSlot - start time");
                mActiveTimeSlotSubindex = 0;
            }
            else if (t > mTimeSlots.get(i).mEndTime - inslot_tolerance)            
            {
                Log.d("ActuatorData", "GetTimeSlot - end time");
                mActiveTimeSlotSubindex = 1;
            }
            else
            {                
                Log.d("ActuatorData", "GetTimeSlot - move both");
                mActiveTimeSlotSubindex = 2;
            }
        }
        // Nothing was hit: a zero-length forward slot is inserted at i, the first slot starting
        // past t, which keeps the list ordered. Its end edge is grabbed so the drag stretches it,
        // and the native side creates it at once.
        if (mActiveTimeSlotIndex == -1)
        {
            mTimeSlots.add(i, new ActuatorTimeSlot(t, t, true));
            mActiveTimeSlotIndex = i;
            mActiveTimeSlotSubindex = 1;

            mActiveTimeSlotNewlyCreated = true;
            CreateTimeSlot(mActiveTimeSlotIndex, t, true);
        }

        mActiveTimeSlotInitTime = t;
        // A separate copy is needed because the drag mutates the listed slot in place.
        mActiveTimeSlotBaseline = new ActuatorTimeSlot(mTimeSlots.get(mActiveTimeSlotIndex).mStartTime, mTimeSlots.get(mActiveTimeSlotIndex).mEndTime, mTimeSlots.get(mActiveTimeSlotIndex).mbForward);

        return true;
    }

    public ActuatorTimeSlot GetActiveTimeSlot()
    {
        return mActiveTimeSlotIndex != -1 ? mTimeSlots.get(mActiveTimeSlotIndex) : null;
    }

    /**
     * Returns t moved onto the first slot edge of another actuator lying strictly closer than
     * tolerance, checked in list order with start before end. For this actuator itself, while one
     * edge is dragged, t can snap onto the active slot's other edge, which collapses the slot to
     * zero length.
     */
    private double snap(double t, double tolerance)
    {
        mbSnap = false;
        if (mActuatorsData != null)
        {
            List<ActuatorData> data = mActuatorsData.getActuators();
            for (int index = 0; index < data.size(); index++)
            {
                ActuatorData ad = data.get(index);
                // Actuators are told apart by mObjId, so one sharing this mObjId counts as this
                // actuator.
                if (ad.mObjId != mObjId)
                {
                    for (int i = 0; i < ad.mTimeSlots.size(); i++)
                    {
                        double diff = Math.abs(t - ad.mTimeSlots.get(i).mStartTime);
                        if (diff < tolerance)
                        {
                            mbSnap = true;
                            t = ad.mTimeSlots.get(i).mStartTime;
                            break;
                        }
                        diff = Math.abs(t - ad.mTimeSlots.get(i).mEndTime);
                        if (diff < tolerance)
                        {
                            mbSnap = true;
                            t = ad.mTimeSlots.get(i).mEndTime;
                            break;
                        }
                    }
                    if (mbSnap) break;
                }
                else if (mActiveTimeSlotSubindex != 2)
                {
                    double otherSubIndexVal = 0.0;
                    if (mActiveTimeSlotSubindex == 1)
                    {
                        otherSubIndexVal = ad.mTimeSlots.get(mActiveTimeSlotIndex).mStartTime;
                    }
                    else otherSubIndexVal = ad.mTimeSlots.get(mActiveTimeSlotIndex).mEndTime;
                    double diff = Math.abs(t - otherSubIndexVal);
                    if (diff < tolerance)
                    {
                        mbSnap = true;
                        t = otherSubIndexVal;
                        break;
                    }
                }
            }
        }
        return t;
    }

    public void ReverseTimeSlot(double t, double tolerance)
    {
        if (GetTimeSlotForTime(t, tolerance))
        {
            if (mActiveTimeSlotNewlyCreated)
            {
                // no slot at t: the one of no length that the lookup made goes again
                cancelActiveEdits();
                return;
            }
            // A real hit flips direction and goes straight to the native side, ending the edit
            // without a confirm.
            ActuatorTimeSlot ts = mTimeSlots.get(mActiveTimeSlotIndex);
            ts.mbForward = !ts.mbForward;
            UpdateTimeSlot(mActiveTimeSlotIndex, mTimeSlots.get(mActiveTimeSlotIndex).mStartTime, mTimeSlots.get(mActiveTimeSlotIndex).mEndTime, mTimeSlots.get(mActiveTimeSlotIndex).mbForward);
            mActiveTimeSlotIndex = -1;
        }
    }

    public void UpdateTimeSlotTime(double time, double tolerance)
    {
        // Does nothing unless a lookup left an active slot.
        if (mActiveTimeSlotIndex < 0 || mActiveTimeSlotIndex > mTimeSlots.size()) return;
        // Snapping uses half the edit tolerance.
        double snaptol = tolerance/2.0;
        ActuatorTimeSlot prevTS = mActiveTimeSlotIndex-1 >= 0 ? mTimeSlots.get(mActiveTimeSlotIndex-1) : null;
	    // The neighbours' edges bound the drag; with no neighbour on a side the bound is time
	    // itself, so that side is not clamped in the edge cases.
	    double minTime = (prevTS != null) ? prevTS.mEndTime : time;
	    
        ActuatorTimeSlot nextTS = mActiveTimeSlotIndex+1 < mTimeSlots.size() ? mTimeSlots.get(mActiveTimeSlotIndex+1) : null;
        double maxTime = (nextTS != null) ? nextTS.mStartTime : time;
	    
        switch (mActiveTimeSlotSubindex)
        {
        case 0:
            {
                // START 
                if (time > mTimeSlots.get(mActiveTimeSlotIndex).mEndTime)
                {
                    // Start dragged past the end: the slot collapses to zero length at its end,
                    // which ConfirmTimeSlotEdit then deletes.
                    mTimeSlots.get(mActiveTimeSlotIndex).mStartTime = mTimeSlots.get(mActiveTimeSlotIndex).mEndTime;
                }
                else
                {
                    // Clamped to the previous slot's end before snapping; the snapped value is
                    // stored without a second clamp.
                    if (time < minTime) time = minTime;
                    double snapTime = snap(time, snaptol);
                    String msg = String.format("START: time = %f, minTime=%f, snapTime=%f", time, minTime, mbSnap ? snapTime : 0.0);
                    Log.d("FBDLOG_TIME", msg);
                    time = snapTime;
                    mTimeSlots.get(mActiveTimeSlotIndex).mStartTime = time;
                }
            }
            break;
        case 1:
            {
                // END
                if (time < mTimeSlots.get(mActiveTimeSlotIndex).mStartTime)
                {
                    // Mirror of the start case: an end dragged before the start collapses the slot
                    // onto its start.
                    mTimeSlots.get(mActiveTimeSlotIndex).mEndTime = mTimeSlots.get(mActiveTimeSlotIndex).mStartTime;
                }
                else
                {
                    if (time > maxTime) time = maxTime;
                    double snapTime = snap(time, snaptol);
                    String msg = String.format("END: time = %f, maxTime=%f, snapTime=%f", time, maxTime, mbSnap ? snapTime : 0.0);
                    Log.d("FBDLOG_TIME", msg);
                    time = snapTime;
                    mTimeSlots.get(mActiveTimeSlotIndex).mEndTime = time;
                }
            }
            break;
        case 2:
            {
                // MOVE
                double newStart = mTimeSlots.get(mActiveTimeSlotIndex).mStartTime + time - mActiveTimeSlotInitTime;
                // Both edges shift by the pointer's travel since mActiveTimeSlotInitTime, which
                // keeps the length.
                double newEnd = mTimeSlots.get(mActiveTimeSlotIndex).mEndTime + time - mActiveTimeSlotInitTime;
                double size = newEnd - newStart;

                double snapTimeS = snap(newStart, snaptol);
                boolean snappedS = mbSnap;

                double snapTimeE = snap(newEnd, snaptol);
                boolean snappedE = mbSnap;

                String msg = String.format("MOVE: time = %f,at = %f, snapStart=%f, snapEnd=%f", time, mActiveTimeSlotInitTime, snappedS ? snapTimeS : 0.0, snappedE ? snapTimeE : 0.0);
                Log.d("FBDLOG_TIME", msg);
                
                // A start snap wins over an end snap; either way the other edge follows to keep
                // the length. Slot 2..4 moved to 2.5..4.5, with a sibling edge at 2.6 and snap
                // tolerance 0.25, becomes 2.6..4.6.
                if (snappedS)
                {
                    newStart = snapTimeS;
                    newEnd = newStart + size;
                }
                else if (snappedE)
                {
                    newEnd = snapTimeE;
                    newStart = newEnd - size;
                }

                // The move is dropped whole when it would overlap a neighbour or, for the first
                // slot, go below 0; the last slot has no upper bound.
                boolean startOK = (prevTS == null) ? (newStart >= 0.0) : (newStart >= minTime);
                boolean endOK = (nextTS == null) ? true : (newEnd <= maxTime);
                if (startOK && endOK)
                {
                    // the reference time moves as far as the slot did, snapped or not
                    mActiveTimeSlotInitTime += newStart - mTimeSlots.get(mActiveTimeSlotIndex).mStartTime;
                    mTimeSlots.get(mActiveTimeSlotIndex).mStartTime = newStart;
                    mTimeSlots.get(mActiveTimeSlotIndex).mEndTime = newEnd;
                }
            }
            break;
        }
    }

    public void ConfirmTimeSlotEdit()
    {
        // With no edit open, only resets the index.
        if (mActiveTimeSlotIndex < 0 || mActiveTimeSlotIndex > mTimeSlots.size()) {
            mActiveTimeSlotIndex = -1;
            return;
        }

        // A slot that ends at zero length is deleted from both lists, which also drops a new slot
        // that was never stretched.
        if (mTimeSlots.get(mActiveTimeSlotIndex).mStartTime == mTimeSlots.get(mActiveTimeSlotIndex).mEndTime)
        {
            mTimeSlots.remove(mActiveTimeSlotIndex);
            DeleteTimeSlot(mActiveTimeSlotIndex);
        }
        else
        {
            // Only here does the native side learn the dragged times.
            UpdateTimeSlot(mActiveTimeSlotIndex, mTimeSlots.get(mActiveTimeSlotIndex).mStartTime, mTimeSlots.get(mActiveTimeSlotIndex).mEndTime, mTimeSlots.get(mActiveTimeSlotIndex).mbForward);
        }
        mActiveTimeSlotIndex = -1;
    }

    /**
     * Undoes the open edit. A slot the lookup inserted is deleted in both lists, since the native
     * side already created it. Otherwise the baseline copy replaces the listed slot, and the
     * native side needs no call because drags never reached it.
     */
    public void cancelActiveEdits()
    {
        if (mActiveTimeSlotIndex != -1)
        {
            if (mActiveTimeSlotNewlyCreated)
            {
                mTimeSlots.remove(mActiveTimeSlotIndex);
                DeleteTimeSlot(mActiveTimeSlotIndex);
            }
            else
            {
                // Restore baseline version of time slot
                mTimeSlots.set(mActiveTimeSlotIndex, mActiveTimeSlotBaseline);
            }
            mActiveTimeSlotIndex = -1;
            mActiveTimeSlotNewlyCreated = false;
            mActiveTimeSlotBaseline = null;
        }
    }
}
