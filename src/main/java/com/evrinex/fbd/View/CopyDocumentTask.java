/*
 * Duplicates a document as a long-running task, then shows the copy in the gallery. The background
 * step asks the document interop layer for the copy and takes the new name from it. It then copies
 * the landscape and portrait preview files, each only if it exists, under the names derived from
 * the new document. The completion step refreshes the gallery with that name, which is carried
 * between the two steps in a field.
 */
package com.evrinex.fbd.View;

import android.util.Log;

import com.evrinex.fbd.activities.R;
import com.evrinex.fbd.services.AppManager;
import com.evrinex.fbd.services.FileServices;

import java.io.File;

public class CopyDocumentTask extends LongTask{
	GalleryView mGalleryView;
	String mSelectedDocument;
	String mNewDocumentName;
	
	public CopyDocumentTask(GalleryView galleryView, String selectedDocument, boolean showProgressDialog ) { 
		super(	R.string.gallery_copydocument );
		mGalleryView = galleryView;
		mSelectedDocument = selectedDocument;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Boolean doInBackground(Void... unused) {
		super.doInBackground();
		mNewDocumentName = AppManager.getInstance().getDocumentInterop().DuplicateDocument(mSelectedDocument);
		
		
		String previewfilename = FileServices.getLandscapePreviewFileName(mSelectedDocument);
		String newPreviewfilename = FileServices.getLandscapePreviewFileName(mNewDocumentName);
		File f = new File(previewfilename);
		if (f.exists())
			FileServices.copyfile(previewfilename, newPreviewfilename);
		
		previewfilename = FileServices.getPortraitPreviewFileName(mSelectedDocument);
		newPreviewfilename = FileServices.getPortraitPreviewFileName(mNewDocumentName);
		File f1 = new File(previewfilename);
		if (f1.exists())
			FileServices.copyfile(previewfilename, newPreviewfilename);
		
		
		
		return true;
	}
	@Override
	protected void onPostExecute(Boolean finished) {
		Log.d("FBDLOG", "onPostExecute");
		super.onPostExecute(finished);
		
		
		Log.v("FBDLOG", mNewDocumentName);
		mGalleryView.refresh(mNewDocumentName);
	}
}
