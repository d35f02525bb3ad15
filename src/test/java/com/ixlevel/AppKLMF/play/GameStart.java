package com.ixlevel.AppKLMF.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.ixlevel.federation.FederationServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host would do it: launches Start as the launcher does, follows the activity
 * that Start starts (MultipleScreen's choice) into the game activity, drives it through its
 * lifecycle, lets the frame loop run, then writes target/screen-WxH.png and prints the fit.
 * Run by the README's start command; -Dscreen=WxH picks the device size (800x480 by default),
 * -Diap=true turns in-app purchases on for the run (Start turns them off), and the federation
 * server stand-in runs on this machine meanwhile.
 */
@RunWith(GameTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	/** cGame's plain background, the colour of the game area. */
	public static final int GAME_BACKGROUND = 0x1F3A5C;

	/** Launches Start on a device of w x h pixels and returns the game activity it started, resumed and focused. */
	public static ActivityController<? extends Activity> launch(int w, int h) throws Exception {
		RuntimeEnvironment.setQualifiers("w" + w + "dp-h" + h + "dp-land-mdpi");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
		Activity start = Robolectric.buildActivity(Start.class, main).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		if (Boolean.getBoolean("iap")) {
			MIDlet.m_useIAP = true;
		}
		Class<? extends Activity> game = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(game, next).create().start().postCreate(null).resume().visible()
				.windowFocusChanged(true);
	}

	/** Runs the host's frames for the given time: each tick idles the main looper and draws the screen. */
	public static Bitmap runFrames(Activity activity, int w, int h, long millis) {
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		View decor = activity.getWindow().getDecorView();
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, w, h);
			screen.eraseColor(0);
			decor.draw(new android.graphics.Canvas(screen));
		}
		return screen;
	}

	static Object canvasField(String name) throws Exception {
		Field f = Canvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void start() throws Exception {
		String[] size = System.getProperty("screen", "800x480").split("x");
		int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
		FederationServer.start(Integer.getInteger("federation.port", 8642));
		Activity game;
		Bitmap screen;
		try {
			game = launch(w, h).get();
			screen = runFrames(game, w, h, Long.getLong("seconds", 3) * 1000);
		} finally {
			FederationServer.stop();
		}
		String png = "target/screen-" + w + "x" + h + ".png";
		try (FileOutputStream out = new FileOutputStream(png)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("running: " + game.getClass().getName());
		System.out.println("fit: virtual " + MIDlet.m_widthVirtual + "x" + MIDlet.m_heightVirtual
				+ " on " + MIDlet.m_widthReal + "x" + MIDlet.m_heightReal
				+ ", scale " + canvasField("scaleX") + "x" + canvasField("scaleY")
				+ ", translation " + canvasField("TranslateX") + "," + canvasField("TranslateY"));
		System.out.println("screenshot: " + png);
	}
}
