/*
 * Starts an email to a single fixed recipient with subject, body text and file attachments,
 * through the system chooser on ScrollingActivity.activity, which must be set before calling.
 */
package com.ralronix.wally.src;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Reporter {

	public void sendMail(String[] emails, String message, String object, File[] files){
		String email = "support@mail.example";
		
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        
        ArrayList<Uri> uris = new ArrayList<Uri>();
        
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL  , new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, object);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        
        // convert from paths to Android friendly Parcelable Uri's
		for (int i = 0; i < files.length; i++)
		{
		    // Each file becomes a file scheme Uri; all go in EXTRA_STREAM, which is why the
		    // multiple-send action is used.
		    uris.add(Uri.fromFile(files[i]));
		}
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			ScrollingActivity.activity.startActivity(Intent.createChooser(emailIntent, ScrollingActivity.activity.getResources().getString(R.string.sendingdata)));
			// The activity is closed only when the chooser started; if no app can handle the
			// intent a short toast appears and it stays open.
			ScrollingActivity.activity.finish();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(ScrollingActivity.activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}
	
}
