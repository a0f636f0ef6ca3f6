package com.miveto.sdk.utils;

/**
 * Picks the ad server host for an environment name given in the ad request ("dev", "qa", "stg" or
 * "prod"). Any other name gets the production host.
 */
public class ASVEnvironment implements ASVConstant
{
	public static String takeAction(String env)
	{
		if ("dev".equalsIgnoreCase(env))
		{
			return DEVURL;
		}
		if ("qa".equalsIgnoreCase(env))
		{
			return QAURL;
		}
		if ("stg".equalsIgnoreCase(env))
		{
			return STGURL;
		}
		return PRODURL;
	}
}
