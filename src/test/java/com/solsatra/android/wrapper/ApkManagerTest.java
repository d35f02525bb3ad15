/*
 * Launches the game and checks ApkManager's view of the installed package file. Its path matches
 * the application's sourceDir, a file's size matches the same file in the source res folder, and a
 * folder query sums the sizes or counts the files beneath it.
 */
package com.solsatra.android.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class ApkManagerTest {
	@Test
	public void readsTheInstalledApk() throws Exception {
		Activity game = GameStart.launch(800, 480).get();
		ApkManager apk = ApkManager.getInstance();
		assertEquals(game.getApplicationInfo().sourceDir, apk.getApkPath());
		assertTrue(new File(apk.getApkPath()).isFile());
		// content.txt is the only file under res/raw, so the folder's size and count equal those
		// of that one file.
		long content = new File("src/main/res/raw/content.txt").length();
		assertEquals(content, apk.getSize("res/raw/content.txt"));
		// a folder: the sum and the count of the files under it, with or without its slash
		assertEquals(content, apk.getSize("res/raw"));
		assertEquals(1, apk.getNumFiles("res/raw/"));
		assertTrue(apk.getNumFiles("res") > apk.getNumFiles("res/raw"));
		assertEquals(1, apk.getNumFiles("AndroidManifest.xml"));
		// An empty prefix matches every entry, the same as the count with no argument.
		assertEquals(apk.getNumFiles(), apk.getNumFiles(""));
		// An absent path gives 0 for both the size and the count rather than an error.
		assertEquals(0, apk.getSize("res/missing"));
		assertEquals(0, apk.getNumFiles("res/missing"));
	}
}
