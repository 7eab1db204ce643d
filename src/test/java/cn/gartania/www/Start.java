package cn.gartania.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a phone's launcher would, with Robolectric as the host, lets
 * Loading hand over to TabFrame, shows the home tab and saves what shows to target/screen.png.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		AppHost.waitFor(() -> loading.isFinishing());
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(TabFrame.class.getName(), next.getComponent().getClassName());

		Recommand home = (Recommand) host.startTabs();
		AppHost.waitFor(() -> home.g.getAdapter().getCount() > 0 && home.g2.getAdapter().getCount() > 0);
		for (int i = 0; i < 50; i++) {
			AppHost.idle();
			Thread.sleep(20);
		}

		// TabFrame's window, with the page drawn where its TabHost shows the current tab.
		View frame = host.tabs.getWindow().getDecorView();
		View content = host.tabs.findViewById(android.R.id.tabcontent);
		View page = home.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		frame.draw(canvas);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		page.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
		page.layout(0, 0, content.getWidth(), content.getHeight());
		canvas.translate(at[0], at[1]);
		page.draw(canvas);
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
