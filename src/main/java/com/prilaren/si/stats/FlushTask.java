/*
 * Timer callback that flushes the shared stats collector when it fires.
 */
package com.prilaren.si.stats;

import java.util.TimerTask;

public class FlushTask extends TimerTask  {

	@Override
	public void run() {
		StatsCollector.getInstance().flush();
	}

}
