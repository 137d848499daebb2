/*
 * Mutable start, end and direction of one slot; ActuatorData edits these fields in place.
 */
package com.evrinex.fbd.services;

public class ActuatorTimeSlot
{
    public ActuatorTimeSlot(double begin,double end, boolean bForward)
    {
        mStartTime = begin;
        mEndTime = end;
        mbForward = bForward;
    }
    public double mStartTime;
    public double mEndTime;
    public boolean mbForward;
}
