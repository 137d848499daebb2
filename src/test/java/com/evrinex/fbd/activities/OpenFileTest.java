package com.evrinex.fbd.activities;

import static com.evrinex.fbd.AppStart.docs;
import static com.evrinex.fbd.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evrinex.fbd.AppStart;
import com.evrinex.fbd.services.AppManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: a diagram file handed over by another app (a VIEW intent) becomes a document and opens. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest
{
	private static ActivityController<GalleryActivity> open(String name, String text) throws Exception
	{
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		if (text != null)
			Files.writeString(file.toPath(), text);
		return AppStart.launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
	}

	@Test
	public void aHandedOverDiagramOpensInTheEditor() throws Exception
	{
		ActivityController<GalleryActivity> gallery = open("Roof truss.afe", Files.readString(Paths.get("src/main/assets/Samples/Beam.afe")));
		Set<String> started = new HashSet<>();
		waitFor(() -> {
			for (Intent next; (next = shadowOf(gallery.get()).getNextStartedActivity()) != null; )
				started.add(next.getComponent().getClassName());
			return started.contains(SketchEditActivity.class.getName());
		});
		assertTrue("the first run shows getting started too", started.contains(HelpActivity.class.getName()));
		File opened = new File(AppManager.getInstance().getDocumentInterop().CurrentDocumentPath());
		assertEquals(docs(), opened.getParentFile());
		assertTrue(opened.getName().startsWith("FEFile"));
		assertTrue(Files.readString(opened.toPath()).contains("\nsample 0\n"));
		assertTrue("the first run copies the samples too", new File(docs(), "Beam.afe").exists());
	}

	@Test
	public void anAttachmentWhoseProviderGivesNoNameBecomesADocument() throws Exception
	{
		Uri attachment = Uri.parse("content://mail/attachment/1");   // the provider answers no query
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(attachment,
				new ByteArrayInputStream(Files.readAllBytes(Paths.get("src/main/assets/Samples/Beam.afe"))));
		AppStart.launch(new Intent(Intent.ACTION_VIEW, attachment));
		File[] added = docs().listFiles((dir, name) -> name.startsWith("FEFile") && name.endsWith(".afe"));
		assertEquals(1, added.length);
		assertTrue(Files.readString(added[0].toPath()).contains("\nsample 0\n"));
	}

	@Test
	public void aForeignOrNewerFileIsRefusedAndAMissingOneIgnored() throws Exception
	{
		String[] refused = {"PK\u0003\u0004", "FBDSTANDIN 2\nkind afe\n"};
		int[] messages = {R.string.doc_open_error1, R.string.doc_open_error2};
		for (int i = 0; i < refused.length; i++) {
			ActivityController<GalleryActivity> gallery = open("Attachment.afe", refused[i]);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(gallery.get().getString(messages[i]), shadowOf(dialog).getMessage());
			AppStart.click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertTrue(gallery.get().isFinishing());
		}

		ShadowAlertDialog.reset();
		ActivityController<GalleryActivity> gallery = open("Missing.afe", null);
		AppStart.idleFor(1000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(gallery.get()).getNextStartedActivity());
		assertFalse(gallery.get().isFinishing());
	}
}
