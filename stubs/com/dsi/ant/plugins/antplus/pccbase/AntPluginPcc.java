package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Handler;
import android.os.Looper;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * There is no ANT radio here: an access request is answered, on the main thread as the plugin
 * does, with {@link #accessResult} (ADAPTER_NOT_DETECTED unless a run or test sets another, e.g.
 * SUCCESS, or DEPENDENCY_NOT_INSTALLED for a missing plugin). A granted sensor delivers only the
 * readings a run or test hands it (the hand... methods of the sensor classes), through the
 * receivers the app subscribed.
 */
public abstract class AntPluginPcc
{
	/**
	 * Stand-in control: the answer to the next access requests.
	 */
	public static RequestAccessResult accessResult = RequestAccessResult.ADAPTER_NOT_DETECTED;

	static final List<AntPluginPcc> granted = new ArrayList<AntPluginPcc>();

	IDeviceStateChangeReceiver stateReceiver;
	boolean released = false;

	public interface IPluginAccessResultReceiver<T extends AntPluginPcc>
	{
		void onResultReceived(T result, RequestAccessResult resultCode, DeviceState initialDeviceState);
	}

	public interface IDeviceStateChangeReceiver
	{
		void onDeviceStateChange(DeviceState newDeviceState);
	}

	public static String getMissingDependencyName()
	{
		return "ANT+ Plugins Service";
	}

	public static String getMissingDependencyPackageName()
	{
		return "com.dsi.ant.plugins.antplus";
	}

	/**
	 * Answers the request for the sensor pcc later on the main thread.
	 */
	protected static <T extends AntPluginPcc> PccReleaseHandle requestAccess(final T pcc,
			final IPluginAccessResultReceiver<T> resultReceiver, IDeviceStateChangeReceiver stateReceiver)
	{
		pcc.stateReceiver = stateReceiver;
		final RequestAccessResult result = accessResult;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run()
			{
				if (pcc.released) return;
				if (result == RequestAccessResult.SUCCESS) {
					synchronized (granted) {
						granted.add(pcc);
					}
					resultReceiver.onResultReceived(pcc, result, DeviceState.TRACKING);
				} else {
					resultReceiver.onResultReceived(null, result, DeviceState.DEAD);
				}
			}
		});
		return new PccReleaseHandle(pcc);
	}

	/**
	 * Stand-in control: the open sensor of the given kind granted last, or null.
	 */
	public static <T extends AntPluginPcc> T getGranted(Class<T> type)
	{
		synchronized (granted) {
			for (int i = granted.size() - 1; i >= 0; i--)
				if (type.isInstance(granted.get(i))) return type.cast(granted.get(i));
		}
		return null;
	}

	/**
	 * Stand-in control: the sensor's channel changes state (e.g. DEAD when the sensor is lost).
	 */
	public void handDeviceState(DeviceState state)
	{
		if (!released && stateReceiver != null) stateReceiver.onDeviceStateChange(state);
	}

	/**
	 * Whether handed readings reach the app.
	 */
	protected boolean isOpen()
	{
		return !released;
	}

	void release()
	{
		released = true;
		synchronized (granted) {
			granted.remove(this);
		}
	}
}
