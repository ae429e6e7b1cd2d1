package com.daltalix.wav;

import com.daltalix.help.ByteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records raw sample bytes to a WAV file. start writes a header with zero lengths, and finish
 * rewrites it with the real byte count.
 */
public class WavRecorder {
	private WavHeader header = null;
	private File dir = ByteUtils.getDataDir();
	private String timestamp = null;
	public WavRecorder(){
		timestamp = String.valueOf(System.currentTimeMillis());
	}

	File wavFile = null;
	private FileOutputStream output = null;
	private int dataSize = 0;

	/**
	 * finish recording and update the length field in the WAV header
	 */
	public void finish()
	{
		try
		{
			if (output != null) {
				output.close();
				output = null;
			}
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		// Only bytes whose write succeeded are counted. For example, 8000 bytes give a data length
		// of 8000 and a chunk size of 8036.
		if (header != null) {
			header.setDataLength(dataSize);
			header.writeTo(wavFile);
			header = null;
		}
	}

	/**
	 * Create a new WAV file and start recording
	 */
	public void start(String filePath)
	{
		dataSize = 0;
		try {
			wavFile = new File(filePath+".wav");
			// Append mode puts every sample after the 44-byte header that writeTo places at offset
			// 0.
			output = new FileOutputStream(wavFile, true);
			header = new WavHeader();
			header.writeTo(wavFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes audio data from a byte array, continuing immediately after any previously written samples.
	 */
	public void write(byte[] sData)
	{
		if(output!=null)
		{
			try {
				this.output.write(sData);
				this.output.flush();
				// Counted only after a successful write, so the header matches the bytes on disk.
				dataSize += sData.length;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
