/*
 * Widget that draws nothing and, on reset, opens a text-entry dialog titled title6 and prefilled
 * with defaultText; OK, Cancel and dismissal report through the inherited listener using the
 * inherited title.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.widget.EditText;

import app.ui.calendar.ContainerWidget;

public class TextInputItem extends ContainerWidget {

	static Context context;
	String defaultText;
	String title6;

	public TextInputItem(String text, String title6, String defaultText) {
		super();
		// A null default becomes empty so the input field starts blank.
		String t = defaultText == null ? "" : defaultText;
		this.title = text;
		this.defaultText = t;
		this.title6 = title6;
	}

	public static void setContext(Context context) {
		TextInputItem.context = context;
	}

	@Override
	public void onDraw(Canvas canvas) {

	}

	@Override
	public void reset() {
		// setContext must have been called first, since the builder and the input field use the
		// static context.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title6);
		final EditText input = new EditText(context);
		input.setText(defaultText);
		alert.setView(input);

		alert.setPositiveButton("Ok", new InputOkListener(this, input));
		alert.setOnCancelListener(new InputCancelListener(this));

		alert.setNegativeButton("Cancel", new NegativeClickListener(this));

		alert.show();
	}
}
