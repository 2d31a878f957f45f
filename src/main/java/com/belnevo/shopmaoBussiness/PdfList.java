/*
 * Lets the user download a PDF and open downloaded ones. The button starts DownPdfFileAsyncTask
 * for a fixed address. When SearchFileListInfo receives a list of files, it fills the ListView and
 * sets the click handler, which opens an existing file in MuPDFActivity.
 */
package com.belnevo.shopmaoBussiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.belnevo.adapter.PdfAdapter;
import com.belnevo.model.FileInfo;
import com.belnevo.task.DownPdfFileAsyncTask;
import com.belnevo.util.PdfUtil;

import java.io.File;
import java.util.List;

public class PdfList extends Activity implements PdfUtil.OnFileListCallback {

	ListView fileList = null;
	Button button = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pdf_list);
		button = (Button)findViewById(R.id.btn_pdf_open);
		fileList = (ListView)findViewById(R.id.pdf_file_list);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new DownPdfFileAsyncTask(PdfList.this).execute("http://test.pdf-host.example/2/pdf_demo.pdf");
			}
		});
	}

	@Override
	public void SearchFileListInfo(List<FileInfo> list) {
		fileList.setAdapter(new PdfAdapter(getApplicationContext(), list));
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				FileInfo fl = (FileInfo)fileList.getItemAtPosition(position);
				File file = new File(fl.getFilePath());  
				// Only files that exist on disk are opened; the viewer gets the path in the "path"
				// extra.
				if(file != null && file.exists()){  
						Intent intent = new Intent(PdfList.this, MuPDFActivity.class);  
						intent.putExtra("path", fl.getFilePath());  
						startActivity(intent);
				}
			}
		});
	}
}
