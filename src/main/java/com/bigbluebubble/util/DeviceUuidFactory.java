package com.bigbluebubble.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One UUID per device: made from ANDROID_ID where there is one, else at random, and kept in the
 * app's preferences so that it stays.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(final Context context)
	{
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null)
		{
			uuid = UUID.fromString(id);
		}
		else
		{
			final String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
			uuid = (androidId != null) ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid()
	{
		return uuid;
	}
}
