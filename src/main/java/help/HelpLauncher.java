/*
 * Opens help pages through a host registered with setHost. Until a non-null host is set, every
 * call does nothing. The host must be a TrainerUV activity, because openUrl casts it before
 * starting an Intent.
 */
package help;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.alsanor.framework.rungps.coreuv.gui.android.HTMLViewerActivity;
import de.alsanor.rungps_uv_full.TrainerUV;

public class HelpLauncher {

  // paramBoolean false opens the URL in an external viewer, true in the built-in HTML viewer
  public static void openUrl(String paramString, boolean paramBoolean)
  {
    if (host == null) {
      return;
    }
    // The flag is inverted here, so the true branch below is the external ACTION_VIEW path.
    paramBoolean = !paramBoolean;
    Activity localActivity = (TrainerUV)host;
    try
    {
      Intent localIntent;
      Uri localUri;
      if (paramBoolean)
      {
        localIntent = new Intent();
        localIntent.setAction(Intent.ACTION_VIEW);
        localUri = Uri.parse(paramString);
      }
      else
      {
        // An explicit Intent to HTMLViewerActivity carries the URL as its data.
        localIntent = new Intent(

          localActivity, HTMLViewerActivity.class);
        localUri = Uri.parse(paramString);
      }
      localIntent.setData(localUri);
      localActivity.startActivity(localIntent);
    }
    catch (Exception localException)
    {
      // Start failures, such as no activity handling the URL, are printed and not thrown.
      localException.printStackTrace();
    }
  }

  public static void openLocalizedHelp(String paramString1, String paramString2) {
    if (!paramString2.equals("DE")) {
      paramString2 = "EN";
    }
    openUrl("file:///android_asset/" + paramString1 + "_" + paramString2, true);
  }

  public static void setHost(HelpHost paramHelpInterface) {
    host = paramHelpInterface;
  }

  static HelpHost host;
}
