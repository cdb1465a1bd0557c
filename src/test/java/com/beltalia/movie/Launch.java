/*
 * Launches the app from its splash screen, builds each activity and service that it started, walks
 * the four main tabs, and prints the texts and saves a PNG image for each one.
 */
package com.beltalia.movie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.beltalia.activity.MainTabActivity;
import com.beltalia.activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the launcher under Robolectric against the stand-ins (mvn -B test -Dtest=Launch), plays the host
 * until MainTabActivity shows, answers the city dialog with 是, then prints each tab's texts and saves
 * target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The splash is only built and set up; Host.next below picks up the activity that it
		// starts.
		Robolectric.buildActivity(Splash.class).setup();
		// Services the splash started are created before the main screen is built.
		Host.startServices();
		MainTabActivity main = Host.next(MainTabActivity.class);
		save(main.getWindow().getDecorView(), "main");
		// The city dialog may never appear; idleUntil then returns false and the run goes on
		// without answering it.
		if (Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			print("对话框", dialog.getWindow().getDecorView());
			Button yes = (Button) dialog.findViewById(R.id.bt_confirm);
			// A confirm button labelled anything other than 是 is not pressed; the dialog is
			// dismissed instead.
			if ("是".contentEquals(yes.getText())) {
				yes.performClick();
			} else {
				dialog.dismiss();
			}
		}
		String[] names = {"film", "cinema", "community", "mine"};
		android.support.v4.app.FragmentTabHost tabs = (android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < names.length; i++) {
			// Tabs are visited by index, and each image is named from names at the same index.
			tabs.setCurrentTab(i);
			settle();
			View decor = main.getWindow().getDecorView();
			print(tabs.getCurrentTabTag(), decor);
			save(decor, names[i]);
		}
	}

	/** Lets requests and image loads finish, moving the clock so that Picasso's batched deliveries are due. */
	private static void settle() throws InterruptedException {
		// Forty rounds advance the looper clock by 10 seconds in all, with about 2 seconds of real
		// sleep so worker threads can deliver.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(50);
		}
	}

	private static void print(String title, View view) {
		List<String> texts = new ArrayList<String>();
		Host.texts(view, texts);
		System.out.println("[" + title + "] " + String.join(" | ", texts));
	}

	private static void save(View view, String name) throws Exception {
		// The bitmap is the size of the decor view; native graphics mode lets draw fill it with
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
