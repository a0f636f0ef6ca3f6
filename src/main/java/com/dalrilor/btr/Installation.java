package com.dalrilor.btr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One id per installation: made on the first call and kept in a file in the app's files dir.
 */
public class Installation
{
	private static final String INSTALLATION = "INSTALLATION";

	public static synchronized String id(final Context context)
	{
		final File installation = new File(context.getFilesDir(), INSTALLATION);
		try
		{
			if (!installation.exists())
			{
				final FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes());
				out.close();
			}
			final RandomAccessFile f = new RandomAccessFile(installation, "r");
			final byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes);
		}
		catch (final IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
