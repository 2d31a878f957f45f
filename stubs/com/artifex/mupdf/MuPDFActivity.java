package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for MuPDF's viewer, a renderer that is not served here: it draws no page and only
 * shows the name and size of the file given as the "path" extra.
 */
public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getStringExtra("path"));
		TextView text = new TextView(this);
		text.setText(file.getName() + "\n" + file.length() + " bytes");
		setContentView(text);
	}
}
