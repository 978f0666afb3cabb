package app.crash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.config.AppConfig;
import app.core.AppCore;
import app.settings2.UserProfile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * When an uncaught exception occurs this class generates a crash report, stores it 
 * and optionally uploads it to a server
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private String reportDir;
	String uploadUrl;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String reportFileName;
	private String reportTitle;
	private String reportText;
	private Context context;
	
	// thread safety
	private Object lock = new Object();
	
	
	/**
	 * Captures the handler installed before this one so crashes can still be forwarded to it.
	 */
	public CrashHandler(String reportDir, String uploadUrl, Context context)
	{
		this.reportDir=reportDir; 
		this.uploadUrl = uploadUrl;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;
		
		// This Part re-uploads reports that could not be sent on the last call to the report server
		SharedPreferences prefs = getPreferences(context);
		// A stored file name means the last report was saved but not cleared, so it is sent again
		// now.
		boolean storeLast = (prefs.getString("filename", null)) != null;
		
		if (storeLast == true)
		{
			// restore last failed report
			prefs = getPreferences(this.context);
			reportFileName = prefs.getString("filename", null);
			reportTitle = prefs.getString("title", null);
			reportText = prefs.getString("report", null);
			
			// the resubmitted report gets "_2" inserted before each dot of its file name
			reportFileName = reportFileName.replace(".", "_2.");
			
			// Runs on the constructing thread and can block up to 5 seconds while uploading.
			submitPendingReport();
			
			// Cleared whether or not the resubmission worked, so a report is retried at most once.
			clearPendingReport();
		}
	}
	
	
	// Writes the report file and posts the report to the upload URL, if set.
	// Returns true when the report file was written or no report directory is set.
	private boolean submitPendingReport()
	{
		// Stays false when writing throws, and then the pending report is kept.
		boolean submitted = false;
		
		// store on disk
		if (this.reportDir != null)
		{
			try {
				submitted = writeReportFile();
			} catch (Exception e) {  }
		}
		else
		{
			// With no report directory there is nothing to write, so the report counts as stored.
			submitted = true;
		}
				
		// post
		if (this.uploadUrl != null)
		{
			// Stays null if encoding fails; the submitter then posts null.
			String postValues = null; 
			try {
				postValues = "title=" + URLEncoder.encode(this.reportTitle, "UTF-8") +
					"&text=" + URLEncoder.encode(this.reportText, "UTF-8");
			} catch (UnsupportedEncodingException e) {  }

			// upload in a separate thread, waiting at most 5 seconds
			Thread thr = new ReportSubmitter(this, postValues);
			// Waits on the thread object for at most 5 seconds; the wait ends early when the
			// thread finishes, because a thread notifies waiters on its own object when it
			// terminates.
			synchronized (thr)
			{
				thr.start(); 
				try { thr.wait(5000); } catch (InterruptedException e) {}
			}
		}
		
		return(submitted);
		
		
	}

	
	// builds and stores the report, then forwards the exception to the previous handler
	public void reportCrash(Thread t, Throwable e, String errorName)
	{	
		// Serialises reports so concurrent crashes do not overwrite the shared report fields.
		synchronized (lock)
		{
		
		// generate stacktrace
		String stacktraceAsString = "no stacktrace";
		
		if (e != null)
		{
			try
			{
				StringWriter result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				stacktraceAsString = result.toString();
				printWriter.close();
				
				// Keeps only the first 2000 characters of the trace, which hold the exception and
				// the top frames.
				int cutPosition = 2000; 
				if (stacktraceAsString.length() > cutPosition)
					stacktraceAsString = stacktraceAsString.substring(0, cutPosition);
			} 
			catch (Exception e2) { }			
		}
			
		// generate report
		StringBuilder report = new StringBuilder();
		// The name has minute resolution, so two reports in the same minute share one file name.
		reportFileName = "error-" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".log";
		
		String editionStr = "unknown";
		
		switch (AppConfig.edition)
		{
			case 4: editionStr = "Light"; break;
			case 5: editionStr = "Full"; break;
			case 6: editionStr = "Full Pro"; break;
			// Any other edition counts as Trial unless the license level is 5 or 6.
			default: 
				editionStr = "Trial";
				switch (AppConfig.licenseLevel)
				{
				case 5: editionStr = "Full";
					break;
				case 6: editionStr = "Full Pro";
					break;
				}
		}
		
		// A failure while gathering details keeps whatever was appended so far.
		try {
		report.append("Run.GPS/Android ERROR LOG\n");
		
		if (errorName != null)
			{ report.append('\n'); report.append(errorName); report.append('\n'); report.append('\n'); }
		
		report.append("filename: "); report.append(reportFileName); report.append('\n');
		report.append("app name: "); report.append(editionStr); report.append('\n');
		report.append("path: "); report.append(AppCore.getInstance().getBaseDir()); report.append('\n');
		report.append("package name: "); report.append(AppConfig.packageName); report.append('\n');
		report.append("license level: "); report.append(AppConfig.licenseLevel);	report.append('\n');
		report.append("release: "); report.append(AppCore.VERSION); report.append(' '); report.append(AppCore.launchCount); report.append('\n');
		report.append("device: "); report.append(Build.MODEL+" "+Build.DEVICE); report.append('\n');
		report.append("sdk level: "); report.append(Build.VERSION.CODENAME+" "+Build.VERSION.SDK_INT); report.append('\n');
		
		UserProfile userData = AppCore.getInstance().getUserProfile();
		if (userData != null)
		{
			report.append("user: "); report.append(userData.userName); report.append('\n');
		}

		report.append(stacktraceAsString); 
		} catch (Exception e2) {}
		
		reportTitle = editionStr + "/Android: ";
		if (e == null) { reportTitle += "<none>"; } 
		else reportTitle += e.getMessage();
		
		reportText = report.toString();
		
		// store the report in prefs first, so it can be resubmitted on the next start
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString("filename", reportFileName);
		edit.putString("title", reportTitle);
		edit.putString("report", reportText);
		// Committed before the upload so a crash during submission leaves the report for the next
		// start.
		edit.commit();
		
		// Cleared only after the file write succeeded, so failed reports are resubmitted on the
		// next start.
		if (submitPendingReport())
		{
			clearPendingReport();
		}
		
		} // sync
		// only forward crash info if we have pending exception to throw
		if (t != null && e != null)
		{
			// forward
			defaultHandler.uncaughtException(t, e);			
		}
	}
	
	
	
	private void clearPendingReport()
	{
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove("filename");
		edit.remove("title");
		edit.remove("report");
		edit.commit();
	}
	
	
	/** Returns the app's shared preferences repository */
	public static final SharedPreferences getPreferences(Context context)
	{
		// Names the same file as the default shared preferences of the app package.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);		
	}
	
	
	private boolean writeReportFile()
	{
		File file = new File(reportDir + File.separatorChar + reportFileName);
		
		if (reportText == null) reportText = "NULL report";

		FileWriter fout = null;
		BufferedWriter bout = null;
		try {
			fout = new FileWriter(file);
			bout = new BufferedWriter(fout);
			bout.write("Run.GPS Error Report\n");
			bout.write(reportTitle + "\n");
			bout.write(this.reportText);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			try {
				if (bout != null) { bout.flush(); bout.close(); }
				if (fout != null) fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		// Succeeds only if the file is longer than the text, which also counts the header and
		// title lines.
		return(file.length() > reportText.length());
	}


	@Override
	public void uncaughtException(Thread t, Throwable exception)
	{
		reportCrash(t, exception, null);
	}
}
