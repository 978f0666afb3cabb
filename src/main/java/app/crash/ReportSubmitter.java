/*
 * Posts the crash report's URL-encoded form values to the owning handler's upload URL through
 * HttpClient2, on its own thread.
 */
package app.crash;

import app.net.ProgressBar;
import app.upload.HttpClient2;

class ReportSubmitter extends Thread
{
	final String postValues;
	final CrashHandler owner;
	
	
	ReportSubmitter(CrashHandler owner_, String postValues_)
	{
		owner = owner_;
		postValues = postValues_;
	}

	
	@Override
	public void run()
	{
		new HttpClient2(new ProgressBar()).request(owner.uploadUrl, postValues);
	}
}
