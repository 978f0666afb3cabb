/*
 * Shows a non-cancelable upgrade prompt whose body is localized HTML with tappable links, and can
 * open the store listing of the upgrade app. Both methods use the static context, so setContext
 * must run before either is called. The dialog that was shown is kept in the static dialog field.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import app.config.AppConfig;
import app.util.TextBuilder;
import app.text.Strings;

public class ProUpgradeHelper 
{
	static AlertDialog dialog = null;
	private static Context context = null;
	
	public static void setContext(Context context) {
		ProUpgradeHelper.context = context;
	}

	@SuppressLint("NewApi")
	public static boolean showProUpgradeDialog() 
	{
		// Returns false without showing anything when the license level is above 4 or no context
		// is set. Callers such as UserScreensDialog go ahead with their action only when this
		// returns false.
		if(AppConfig.licenseLevel > 4) return false;
		if(context == null) return false;
		
		TextView explanationTextBox = new TextView(context);		
		
		StringBuilder htmlText = new StringBuilder("<html>");
		
		// The placeholders $app$ and $appStore$ in text 853 are filled in before the text is
		// joined and formatted into text 878.
		String info = Strings.get(853);
		info = info.replace("$app$", "Run.GPS Trainer");
		info = info.replace("$appStore$", "Google Play");
	    info = TextBuilder.join(info, "<br/><br/>");
	    info = TextBuilder.format(878, info);
	    htmlText.append(info);
		
		htmlText.append("</html>");
		explanationTextBox.setText(Html.fromHtml(htmlText.toString()));
		explanationTextBox.setMovementMethod(LinkMovementMethod.getInstance());
	
		AlertDialog.Builder builder = new AlertDialog.Builder(context, 2131820991);
		builder.setTitle("Run.GPS Trainer / Trainer PRO");
		builder.setView(explanationTextBox);
		builder.setIcon(2131231206);
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton ("Google Play", new ConfirmDismissListener());
		builder.setNegativeButton (Strings.get(73), new CancelDismissListener());
		dialog = builder.show();
		// make the dialog's background transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		return true;
	}
	
	/**
	 * Tries the store's market scheme first; if no activity can handle it, the same listing is
	 * opened as a web page instead.
	 */
	public static void openProInPlayStore()
	{
		try {
			context.startActivity (new Intent( Intent.ACTION_VIEW, Uri.parse(
			"market://details?id=de.alsanor.rungps_uv_full_uv_pro_full")));
		} catch (android.content.ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
					"https://play.google.com/store/apps/details?id=de.alsanor.rungps_uv_full_uv_pro_full")));
		}
	}
}
