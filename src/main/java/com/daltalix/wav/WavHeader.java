/*
 * Holds the two size fields of a PCM WAV header and writes the fixed 44-byte header over the start
 * of a file, leaving the bytes after it in place.
 */
package com.daltalix.wav;

import com.daltalix.help.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavHeader {
	public static final byte[] riffId = new byte[]{ 'R', 'I', 'F', 'F' };
	public static final byte[] waveId = new byte[]{ 'W', 'A', 'V', 'E' };
	public static final byte[] fmtId = new byte[]{ 'f', 'm', 't', ' ' };
	public static final byte[] dataId = new byte[]{ 'd', 'a', 't', 'a' };
	
	/**
	 * RIFF size field, kept at dataLength + 36 by setDataLength.
	 */
	public int chunkSize;
	public int dataLength;
	
	/**
	 * set the data length and update chunk size accordingly
	 */
	public void setDataLength(int dataLength)
	{
		// 36 is the header length after the RIFF size field: 44 bytes minus the 4-byte id and the
		// 4-byte size. Example: 8000 data bytes give 36 + 8000 = 8036.
		this.chunkSize = dataLength + 36;
		this.dataLength = dataLength;
	}
	
	/**
	 * Writes the PCM WAV header (mono, 4000 Hz, 8 bit) at the start of the file.
	 */
	public void writeTo(File wavFile)
	{
		
		RandomAccessFile output = null;
		try {
			output = new RandomAccessFile(wavFile, "rw");

			output.seek(0);
			output.write(riffId);
			// RandomAccessFile writes big-endian, so each number is byte-reversed to get the
			// little-endian order that WAV uses.
			output.writeInt(ByteUtils.reverseBytesInt(chunkSize));
			output.write(waveId);
			output.write(fmtId);
			output.writeInt(ByteUtils.reverseBytesInt(16));
			output.writeShort(ByteUtils.reverseBytesShort((short)1));
			output.writeShort(ByteUtils.reverseBytesShort((short)1));
			output.writeInt(ByteUtils.reverseBytesInt(4000));
			// Byte rate = 4000 samples/s × 1 channel × 1 byte = 4000.
			output.writeInt(ByteUtils.reverseBytesInt(4000));
			output.writeShort(ByteUtils.reverseBytesShort((short)1));
			output.writeShort(ByteUtils.reverseBytesShort((short)8));
			output.write(dataId);
			output.writeInt(ByteUtils.reverseBytesInt(dataLength));
			output.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the file when an exception skipped the close above.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
