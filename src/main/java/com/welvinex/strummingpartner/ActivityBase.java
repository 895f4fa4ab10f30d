package com.welvinex.strummingpartner;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Base of the main screen: the message, help and about dialogs.
 */
public class ActivityBase extends Activity {

	/**
	 * Returns the dialog so that a caller can reach its views after it shows.
	 */
	protected AlertDialog showMessage(String title, String text) {
		return showDialog(title, text);
	}

	protected void showHelp(String html) {
		showDialog("Help", Html.fromHtml(html));
	}

	/**
	 * The body is the about text followed by extraHtml, such as the free edition's upgrade note.
	 */
	protected void showAbout(String appName, String extraHtml) {
		AlertDialog alertDialog = showDialog(appName, Html.fromHtml("<p>" + getString(R.string.about) + "</p>" + extraHtml));
		// The message view is only there once show() has run, so links can be added only after
		// showDialog returns.
		Linkify.addLinks((TextView)alertDialog.findViewById(android.R.id.message), Linkify.ALL);
	}

	private AlertDialog showDialog(String title, CharSequence text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setCancelable(true);
		// A null listener makes OK just dismiss the dialog.
		builder.setPositiveButton("OK", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}
}
