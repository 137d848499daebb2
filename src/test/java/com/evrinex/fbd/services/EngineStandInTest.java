package com.evrinex.fbd.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine stand-in (stubs/native): a drawn diagram is kept in its own text format. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EngineStandInTest
{
	@Test
	public void aDrawnDiagramIsSavedInTheStandInFormat() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppManager am = AppManager.getInstance();
		am.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(new UnitTest().TestServices());
		CommandManager cm = am.getCommandManager();
		DocumentInterop di = am.getDocumentInterop();

		cm.CreateNewDocumentCmd(false, true, "m", "kN");
		cm.CreateComponentCmd();
		cm.TouchStart(100, 500); cm.TouchMove(200, 500); cm.TouchEnd(300, 500);
		assertEquals(3, di.GetDOF());                       // one bar: 3
		cm.CreateSupportCmd();
		cm.TouchStart(100, 500); cm.TouchEnd(100, 500);
		assertEquals(1, di.GetDOF());                       // a fixed pin takes 2
		assertTrue(di.NeedSaveDocument());

		String path = di.CloseDocument();
		assertTrue(new String(Files.readAllBytes(new File(path).toPath())).startsWith("FBDSTANDIN 1\n"));
		di.LoadDocument(path);
		assertEquals(1, di.GetDOF());
		assertFalse(di.NeedSaveDocument());
	}
}
