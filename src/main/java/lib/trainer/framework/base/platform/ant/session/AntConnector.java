/*
 * Stores one context for the whole process through setContext and hands it back through
 * getContext; it is null until set.
 */
package lib.trainer.framework.base.platform.ant.session;

import android.content.Context;

/**
 * Keeps the context the ANT+ sensor handlers request their plugin access with (and show their
 * messages in).
 */
public class AntConnector
{
	static Context context = null;

	public static void setContext(Context context)
	{
		AntConnector.context = context;
	}

	public static Context getContext()
	{
		return context;
	}
}
