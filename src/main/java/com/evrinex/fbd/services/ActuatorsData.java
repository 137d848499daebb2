/*
 * Groups the actuators of one timeline and fans calls out to each. Adding an actuator links it
 * back here so its snap can see its siblings' slots, and getActuators hands out a read-only view.
 * Selection refresh and edit cancel are forwarded to every actuator.
 */
package com.evrinex.fbd.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActuatorsData
{
    public void addActuator(ActuatorData data)
    {
        data.mActuatorsData = this;
        mActuators.add(data);
    }
    
    public List<ActuatorData> getActuators()
    {
        return Collections.unmodifiableList(mActuators);
    }
    /**
     * Largest last-slot end over all actuators, or 0.0 when there are none; it is seeded from the
     * first actuator, so negative ends still count.
     */
    public double getMaxTime()
    {
        double maxTime = 0.0;
        List<ActuatorData> alist = Collections.unmodifiableList(mActuators);
        if (alist.isEmpty()) return maxTime;
        
        Iterator<ActuatorData> i = alist.iterator();
        // pick first element
        maxTime = i.next().getMaxTime();
        // pick from remaining elements
        while (i.hasNext())
        {
            ActuatorData adata = i.next();
            double eTime = adata.getMaxTime();
            if (eTime > maxTime) maxTime = eTime;
        }
        return maxTime;
    }
    public void refreshSelectionState()
    {
        List<ActuatorData> alist = Collections.unmodifiableList(mActuators);
        for (ActuatorData a : alist)
        {
            a.isSelected();
        }
    }
    
    public void cancelActiveEdits()
    {
        for (ActuatorData a : mActuators)
        {
            a.cancelActiveEdits();
        }
    }
    
    List<ActuatorData> mActuators = new ArrayList<ActuatorData>();
}
