/*
 * Drives the app's whole start once and asserts nothing. Device.start returns every activity
 * opened, in order, and the last one is taken as the main screen. Its visible texts go to standard
 * output and its decor view is drawn into a PNG under target/, so a person reads the result rather
 * than a check.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start under its host (README): launches the launcher on a fresh install, allows what
 * it asks for, follows each screen to the main one, prints them and draws it to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Storage is pointed at target/sdcard before any activity is built, so the screens started
        // below find the recordings folder in place.
        Device.alignStorage();
        List<Activity> chain = Device.start();
        StringBuilder screens = new StringBuilder();
        for (Activity activity : chain) {
            // The arrow goes only between names, since the builder is empty before the first one,
            // giving for example "MainActivity -> PermissionActivity".
            screens.append(screens.length() > 0 ? " -> " : "").append(activity.getClass().getSimpleName());
        }
        System.out.println("Screens: " + screens);
        View screen = chain.get(chain.size() - 1).getWindow().getDecorView();
        System.out.println("Texts on the main screen:");
        printTexts(screen);

        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // The view is measured and laid out with exact specs at the display's size, so the drawing
        // covers the full screen whatever size an earlier layout pass left it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap picture = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/main-screen.png");
    }

    private static void printTexts(View view) {
        // The walk is depth first; buttons are TextViews too, so their labels print, while hidden
        // and empty ones are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
