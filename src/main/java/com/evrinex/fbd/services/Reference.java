/*
 * A plain data holder for an id, an external flag, a position, a size and bytes.
 */
package com.evrinex.fbd.services;

public class Reference 
{
	public String id;
	public boolean external;
	public long pos;
	public long size;
	public byte[] data;
}
