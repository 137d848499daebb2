/*
 * Carries a native handle given at construction, and its native accessors read trajectory samples
 * by index through that handle. The public fields hold a bitmap with its size, plus graph
 * placement and data extents that other code fills in and reads directly.
 */
package com.evrinex.fbd.services;

public class GraphData {
	
	public byte[] bitmap;
	public double bitmapWidth, bitmapHeight;
	/**
	 * Stays 0 unless a handle is passed to the constructor, and nothing in this class changes it
	 * afterwards.
	 */
	private long mNativeObject = 0;

	public GraphData(long nativeObject) {
		mNativeObject = nativeObject;
	}

	public native double GetPositionAt(long index);

	public native double GetVelocityAt(long index);

	public native double GetAccelerationAt(long index);

	public native double GetDisplacementAt(long index);

	public native double GetGraphXAt(long index);

	public native double GetTimeAt(long index);

	public native int GetActuatorType();

	/**
	 * Maps an x value to a sample index that the other accessors can take.
	 */
	public native long GetIndexForPos(double x);

	public double graphZeroOffsetY;
	public double startPtOffsetX, startPtOffsetY;
	public double graphWidth, graphHeight;
	public native boolean TrajectoryAttachedToJoint();
	public boolean isAttached;
	public double graphDataXMax;
	public double graphDataXMin;
	public double graphDataYMax;
	public double graphDataYMin;
}
