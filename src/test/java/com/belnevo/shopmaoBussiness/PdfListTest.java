/*
 * Checks the PDF list screen end to end: the open button downloads a demo PDF from the local shop
 * server into PdfUtil.PDF_DIR_PATH, the list then shows only the folder's .pdf files, and tapping
 * one starts MuPDFActivity with that file's path.
 */
package com.belnevo.shopmaoBussiness;

import static com.belnevo.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.belnevo.ShopTestSupport;
import com.belnevo.model.FileInfo;
import com.belnevo.util.PdfUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PdfListTest {

	@Test
	public void downloadsTheDemoListsThePdfsAndOpensOne() throws Exception {
		ShopTestSupport.startServer();
		new File(PdfUtil.PDF_DIR_PATH).mkdirs();
		// A non-PDF file beside an existing PDF tests the filter: two rows, not three.
		new File(PdfUtil.PDF_DIR_PATH, "notes.txt").createNewFile();
		new File(PdfUtil.PDF_DIR_PATH, "menu.pdf").createNewFile();
		PdfList activity = Robolectric.buildActivity(PdfList.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.pdf_file_list);

		activity.findViewById(R.id.btn_pdf_open).performClick();
		// The adapter is set only after the download, so its appearance marks the end of the
		// background work.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		// menu.pdf lists first and the downloaded demo second.
		assertEquals("menu.pdf", ((FileInfo) list.getItemAtPosition(0)).getFileName());
		File demo = new File(((FileInfo) list.getItemAtPosition(1)).getFilePath());
		assertEquals("pdf_demo.pdf", demo.getName());
		// Equal length to the server's copy shows the download arrived whole.
		assertEquals(new File("stubs/shopserver/files/2/pdf_demo.pdf").length(), demo.length());

		shadowOf(list).performItemClick(1);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives the file through the path extra.
		assertEquals(demo.getPath(), viewer.getStringExtra("path"));
	}
}
