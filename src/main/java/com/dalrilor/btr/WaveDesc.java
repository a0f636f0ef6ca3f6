/*
 * Walks a WAV file held in a byte array chunk by chunk, in little-endian order, and records the
 * format fields and where the sample data lies. parse reads a four-byte chunk id and hands the
 * buffer to the matching method. Each method consumes exactly that chunk so the loop lands on the
 * next id. The RIFF header is treated as a short chunk, so the chunks inside it are walked by the
 * same loop. Reading past the end, or a chunk size past 2 GB, turns into an IOException.
 */
package com.dalrilor.btr;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class WaveDesc {
	public int rate;
	public int channels;
	public int encoding;
	public int numFrames;
	public int abps;
	public int dataSize;
	public int dataOffset;
	public String name;

	public WaveDesc(String name) {
		this.name = name;
	}

	public void parse(byte[] buffer) throws IOException {
		ByteBuffer buf = ByteBuffer.wrap(buffer, 0, buffer.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);

		try {
			while (buf.hasRemaining()) {
				int chunkId = buf.getInt();
				switch (chunkId) {
				case 0x46464952: // "RIFF"
					parseRIFF(buf);
					break;

				case 0x20746d66: // "fmt "
					parseFMT(buf);
					break;

				case 0x61746164: // "data"
					parseDATA(buf);
					break;

				default:
					parseUnknown(buf);
					break;
				}
			}
		} catch (BufferUnderflowException | IllegalArgumentException e) {
			throw new IOException();
		}
	}

	private void parseRIFF(ByteBuffer buf) throws BufferUnderflowException {
		buf.getInt(); // size
		buf.getInt(); // 'WAVE'
	}

	/**
	 * Reads the fixed 16-byte format body. When the declared size is larger, a 16-bit extra length
	 * follows, and that many bytes are skipped.
	 */
	private void parseFMT(ByteBuffer buf) throws BufferUnderflowException {
		int chunkSize = buf.getInt();
		encoding = buf.getShort();
		channels = buf.getShort();
		rate = buf.getInt();
		abps = buf.getInt();
		buf.getShort(); // block align
		buf.getShort(); // bit per sample

		if (chunkSize > 16) {
			int extra = buf.getShort() & 0xFFFF; // unsigned
			((Buffer) buf).position(buf.position() + extra);
		}
	}

	private void parseDATA(ByteBuffer buf) throws BufferUnderflowException {
		// dataOffset is the index in the original array where samples begin, and dataSize is their
		// length in bytes.
		dataSize = buf.getInt();
		if (dataSize < 0) { // past 2 GB, more than any buffer holds
			throw new BufferUnderflowException();
		}
		dataOffset = buf.position();
		((Buffer) buf).position(buf.position() + dataSize);
	}

	private void parseUnknown(ByteBuffer buf) throws BufferUnderflowException {
		// Any chunk not recognised is skipped whole using its declared size.
		int size = buf.getInt();
		if (size < 0) { // past 2 GB, more than any buffer holds
			throw new BufferUnderflowException();
		}
		((Buffer) buf).position(buf.position() + size);
	}
}
