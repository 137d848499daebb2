package com.evrinex.fbd.services;

/**
 * Plain holder of four ints, two doubles, a long, boolean and object.
 */
public class ArgInfo {
	public int I1;
	public int I2;
	public int I3;
	public int I4;
	
	public double D1;
	public double D2;
	
	public long L;
	public boolean B;
	
	public Object O;
}
