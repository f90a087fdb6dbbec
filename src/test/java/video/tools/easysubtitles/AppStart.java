/*
 * Sets SERVICE_ROOT_PROPERTY to the root of the local server that TranslationServiceStandIn
 * starts, before the activity is built, so NetworkHelper.serviceUrl sends every service call there
 * with its path kept. Once the translate-file button shows, it draws the decor view into a bitmap
 * and walks the view tree for texts.
 */
package video.tools.easysubtitles;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import video.tools.easysubtitles.helper.NetworkHelper;
import video.tools.easysubtitles.standin.TranslationServiceStandIn;

/**
 * The start command (README): runs the home screen with the translation service stand-in, saves
 * a picture of it to target/home.png and prints the texts it shows. Run it with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		TranslationServiceStandIn service = TranslationServiceStandIn.start();
		System.setProperty(NetworkHelper.SERVICE_ROOT_PROPERTY, service.getRoot());
		try {
			Screens.grantStorage();
			EasySubtitleActivity home = Robolectric.buildActivity(EasySubtitleActivity.class).setup().get();
			// Nothing is drawn until bTranslateFile is visible, so the picture shows the home
			// screen after that change.
			Screens.waitFor(() -> home.findViewById(R.id.bTranslateFile).getVisibility() == View.VISIBLE);

			View root = home.getWindow().getDecorView();
			// The bitmap takes the decor view's size; the @Config qualifiers, 360dp by 640dp at
			// xhdpi's scale of 2, give a 720 by 1280 pixel screen, and a zero width or height
			// would make createBitmap throw.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File file = new File("target", "home.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Home screen (" + root.getWidth() + "x" + root.getHeight() + ") saved to " + file.getAbsolutePath());
			System.out.println("Translation service stand-in at " + service.getRoot());
			printTexts(root);
		} finally {
			// Undone in finally, whatever failed, so later tests in the same JVM reach the
			// addresses as written.
			System.clearProperty(NetworkHelper.SERVICE_ROOT_PROPERTY);
			service.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is not shown is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		// Robolectric draws no web page, so a WebView's page is printed as the text it holds.
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
			System.out.println("  WebView: " + Html.fromHtml(shadowOf((WebView) view).getLastLoadData().data).toString().trim());
		}
		if (view instanceof ViewGroup) {
			// Children are visited depth first in index order, so the printout follows the view
			// tree.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
