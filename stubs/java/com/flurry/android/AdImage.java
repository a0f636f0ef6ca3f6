/**
 * Stand-in for a Flurry AppCircle ad image: a small placeholder PNG of one solid colour.
 */
package com.flurry.android;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AdImage
{
	private final int width;
	private final int height;
	private final byte[] data;

	AdImage(int width, int height, int rgb)
	{
		this.width = width;
		this.height = height;
		// The image is built here as a solid-colour PNG on the device, unlike Flurry's AppCircle,
		// whose offer images come from its servers.
		this.data = solidPng(width, height, rgb);
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public String getMimeType()
	{
		return "image/png";
	}

	public byte[] getImageData()
	{
		return data;
	}

	private static byte[] solidPng(int width, int height, int rgb)
	{
		try
		{
			// one filter byte, then RGB for each pixel, per row
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream deflate = new DeflaterOutputStream(raw);
			for(int y = 0; y < height; ++y)
			{
				deflate.write(0);
				for(int x = 0; x < width; ++x)
				{
					deflate.write(rgb >> 16);
					deflate.write(rgb >> 8);
					deflate.write(rgb);
				}
			}
			deflate.close();

			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte)0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		}
		catch(IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException
	{
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(body);
		out.writeInt(body.length);
		out.writeBytes(type);
		out.write(body);
		out.writeInt((int)crc.getValue());
	}
}
