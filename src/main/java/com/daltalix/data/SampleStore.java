/*
 * Holds a 4096-byte buffer and a two-byte header, with start, end and count positions that the
 * constructor sets to zero.
 */
package com.daltalix.data;

public class SampleStore
{

	private static final byte[] HEADER = new byte[] { -2, -96 };
	private byte[] buffer = new byte[4 * 1024];
	private int start;
	private int end;
	private int count;
	
	public SampleStore()
	{
		start = 0;
		end = 0;
		count = 0;
	}

}
