/*
 * Static entry points that build AdConversion objects from either the ConversionType enum or a
 * free-form type string, with or without a strategy id. Every public method goes through the
 * shared instance's protected innerCreate overloads, so a subclass assigned to instance changes
 * what gets built. The overloads without a strategy id pass null, which AdConversion turns into an
 * empty string.
 */
package com.bridenia.sdk.ad.factories;

import android.content.Context;

import com.bridenia.sdk.ad.open.AdConversion;
import com.bridenia.sdk.ad.open.AdConversion.ConversionType;

public class AdConversionFactory
{
	/**
	 * Protected and non-final so a subclass instance can be swapped in before any create call.
	 */
	protected static AdConversionFactory instance = new AdConversionFactory();
	
	public static AdConversion createAdConversion(Context context, String adId, ConversionType type)
	{
		return instance.innerCreate(context, adId, type, null);
	}
	
	public static AdConversion createAdConversion(Context context, String adId, ConversionType type, String conversionStrategyId)
	{
		return instance.innerCreate(context, adId, type, conversionStrategyId);
	}
	
	protected AdConversion innerCreate(Context context, String adId, ConversionType type, String conversionStrategyId)
	{
		return new AdConversion(context,adId,type,conversionStrategyId);
	}
	
	public static AdConversion createAdConversion(Context context, String adId, String conversionType)
	{
		return instance.innerCreate(context, adId, conversionType, null);
	}
	
	public static AdConversion createAdConversion(Context context, String adId, String conversionType, String conversionStrategyId)
	{
		return instance.innerCreate(context, adId, conversionType, conversionStrategyId);
	}
	
	protected AdConversion innerCreate(Context context, String adId, String conversionType, String conversionStrategyId)
	{
		return new AdConversion(context,adId,conversionType,conversionStrategyId);
	}

	 /**
     * Gets the SDK version.
     *
     * @return String representing the current version.
     */
    public static String getVersion() {
        // Matches the literal that AdConversion passes to SdkInitializer.
        return "PYSDK_V1.2";
    }
}
