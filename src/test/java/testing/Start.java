/*
 * A runner rather than a check: it asserts nothing and passes whenever the launcher activity can
 * be built and drawn. The app runs for a fixed time of about two seconds. Its shown views are then
 * printed depth-first and drawn into a bitmap of the decor view's size.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Starts the app in its host, Robolectric: mvn -q test -Dtest=Start -Dlauncher=news|hall.
 * Resolves the manifest's launcher activity, creates it with the stub server up, prints what the
 * screen shows and writes target/&lt;launcher&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.start();
		// native graphics set up on this thread first, before the app decodes images in the background
		File warmUp = new File("target/start-warm-up.png");
		Files.write(warmUp.toPath(), StubServer.png(1, 1, 0));
		BitmapFactory.decodeFile(warmUp.getPath());
		// Any value other than hall picks the news launcher.
		String launcher = System.getProperty("launcher", "news");
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = null;
		// Only activities of this package that handle MAIN with the launcher category are listed.
		// If more than one matches, the last one wins; if none does, name stays null and
		// Class.forName throws.
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			if (info.activityInfo.name.contains(launcher.equals("hall") ? ".simplehall." : ".ntclient.")) {
				name = info.activityInfo.name;
			}
		}
		System.out.println("launcher activity: " + name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		// Runs a fixed 100 rounds of idling with 20 ms sleeps, about two seconds, rather than
		// waiting on a condition, so slower background loads may not be shown yet.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View root = activity.getWindow().getDecorView();
		print(root);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/" + launcher + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: target/" + launcher + ".png");
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so the whole subtree of a
		// hidden group is skipped.
		if (!view.isShown()) {
			return;
		}
		// Button is tested before TextView because Button extends TextView. A TextView with empty
		// text and a view with no children print nothing.
		if (view instanceof Button) {
			System.out.println("button" + (view.isEnabled() ? "" : " (disabled)") + ": " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
