/*
 * Writes a Motion-JPEG AVI file. The constructor writes header placeholders, addImage and
 * repeatLastImage append one JPEG chunk each while building an idx1 index in memory, and finishAVI
 * appends that index and patches the sizes and frame counts at fixed offsets. finishAVI has to be
 * the last call, because it closes the file.
 */
package com.evrinex.fbd.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes a Motion-JPEG AVI file: RIFF headers, one JPEG chunk per frame, then the idx1 index
 *
 */
public class MJPEGCreator {

	private static final int JPEG_QUALITY = 80;
	/** file offsets of the header fields that are known only at the end */
	private static final int RIFF_SIZE_POS = 4;
	private static final int AVIH_FRAMES_POS = 48;
	private static final int STRH_LENGTH_POS = 140;
	private static final int MOVI_SIZE_POS = 216;
	private static final int MOVI_POS = 220;

	private File mFile;
	private RandomAccessFile mOut;
	private int mWidth;
	private int mHeight;
	private int mFramerate;
	private int mFrameCountLimit;
	private int mFrameCount = 0;
	private byte[] mLastImage = null;
	private ByteArrayOutputStream mIndex = new ByteArrayOutputStream();

	public MJPEGCreator(File avi, int width, int height, int fps, int frameLimit) throws IOException
	{
		mFile = avi;
		mWidth = width;
		mHeight = height;
		mFramerate = fps;
		mFrameCountLimit = frameLimit;
		mOut = new RandomAccessFile(avi, "rw");
		// Truncates any previous file at this path.
		mOut.setLength(0);
		// The size and count fields are zero here until finishAVI patches them.
		mOut.write(headers());
	}

	private byte[] headers()
	{
		ByteBuffer b = ByteBuffer.allocate(MOVI_POS + 4).order(ByteOrder.LITTLE_ENDIAN);
		fourcc(b, "RIFF"); b.putInt(0); fourcc(b, "AVI ");
		fourcc(b, "LIST"); b.putInt(192); fourcc(b, "hdrl");
		// main header
		fourcc(b, "avih"); b.putInt(56);
		// fps is a divisor here; 25 gives 40000 microseconds per frame.
		b.putInt(1000000 / mFramerate); b.putInt(0); b.putInt(0); b.putInt(0x10);
		b.putInt(0); b.putInt(0); b.putInt(1); b.putInt(0);
		b.putInt(mWidth); b.putInt(mHeight); b.putInt(0); b.putInt(0); b.putInt(0); b.putInt(0);
		fourcc(b, "LIST"); b.putInt(116); fourcc(b, "strl");
		// stream header
		fourcc(b, "strh"); b.putInt(56);
		fourcc(b, "vids"); fourcc(b, "MJPG"); b.putInt(0); b.putShort((short) 0); b.putShort((short) 0);
		b.putInt(0); b.putInt(1); b.putInt(mFramerate); b.putInt(0); b.putInt(0);
		b.putInt(0); b.putInt(-1); b.putInt(0);
		b.putShort((short) 0); b.putShort((short) 0); b.putShort((short) mWidth); b.putShort((short) mHeight);
		// stream format
		fourcc(b, "strf"); b.putInt(40);
		b.putInt(40); b.putInt(mWidth); b.putInt(mHeight); b.putShort((short) 1); b.putShort((short) 24);
		fourcc(b, "MJPG"); b.putInt(mWidth * mHeight * 3); b.putInt(0); b.putInt(0); b.putInt(0); b.putInt(0);
		// MOVI_POS is where this "movi" fourcc starts, and the size before it is patched later.
		fourcc(b, "LIST"); b.putInt(0); fourcc(b, "movi");
		return b.array();
	}

	private static void fourcc(ByteBuffer b, String code)
	{
		for (int i = 0; i < 4; i++)
			b.put((byte) code.charAt(i));
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public int getFramerate() {
		return mFramerate;
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	public int getFrameCountLimit() {
		return mFrameCountLimit;
	}

	public String getOutputFilePath() {
		return mFile.getAbsolutePath();
	}

	/** JPEG-compresses the frame and appends it */
	public void addImage(Bitmap image) throws IOException
	{
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
		// Kept so repeatLastImage can write it again; before any addImage call, a repeat writes
		// nothing.
		mLastImage = jpeg.toByteArray();
		writeFrame(mLastImage);
	}

	/** appends the last frame again, to hold it on screen */
	public void repeatLastImage() throws IOException
	{
		if (mLastImage != null)
			writeFrame(mLastImage);
	}

	private void writeFrame(byte[] jpeg) throws IOException
	{
		// Chunks are padded to even length; the size field keeps the unpadded length, and a
		// 1001-byte JPEG gets one zero byte.
		int pad = jpeg.length % 2;
		ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		fourcc(chunk, "00db");
		chunk.putInt(jpeg.length);

		ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
		fourcc(entry, "00db");
		entry.putInt(0x10);
		// Offsets count from the "movi" fourcc, so the first frame, written at MOVI_POS + 4, gets
		// offset 4.
		entry.putInt((int) (mOut.getFilePointer() - MOVI_POS));
		entry.putInt(jpeg.length);
		mIndex.write(entry.array());

		mOut.write(chunk.array());
		mOut.write(jpeg);
		if (pad != 0)
			mOut.write(0);
		mFrameCount++;
	}

	/** writes the index and the sizes and frame count into the headers */
	public void finishAVI() throws IOException
	{
		try {
			// Taken before idx1 is written; with one 1001-byte frame the pointer is 224 + 1010 =
			// 1234, so moviSize is 1014.
			int moviSize = (int) (mOut.getFilePointer() - MOVI_POS);
			byte[] index = mIndex.toByteArray();
			ByteBuffer idx1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
			fourcc(idx1, "idx1");
			idx1.putInt(index.length);
			mOut.write(idx1.array());
			mOut.write(index);

			// The RIFF size excludes the 8 bytes of the RIFF id and size field.
			putInt(RIFF_SIZE_POS, (int) (mOut.length() - 8));
			putInt(AVIH_FRAMES_POS, mFrameCount);
			putInt(STRH_LENGTH_POS, mFrameCount);
			putInt(MOVI_SIZE_POS, moviSize);
		} finally {
			// The file is closed even if a write fails, so no frames can be added afterwards.
			mOut.close();
		}
	}

	private void putInt(int pos, int value) throws IOException
	{
		// Moves the file pointer, so it runs only in finishAVI, after the last frame.
		mOut.seek(pos);
		mOut.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}
}
