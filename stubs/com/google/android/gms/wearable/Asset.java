package com.google.android.gms.wearable;

import java.io.Serializable;

/**
 * Stand-in for Google Play services wearable (com.google.android.gms.wearable.Asset), which is not
 * served. A binary blob sent inside a data item; the app reads it through DataApi.getFdForAsset.
 */
public final class Asset implements Serializable
{
	/**
	 * This stub makes Asset Serializable so that DataMap's Java serialisation can carry it; the
	 * Play services Asset is Parcelable instead.
	 */
	private static final long serialVersionUID = 1;

	final byte[] data;

	private Asset(byte[] data)
	{
		this.data = data;
	}

	public static Asset createFromBytes(byte[] data)
	{
		return new Asset(data.clone());
	}
}
