/*
 * Checks the cross-promotion views that AUUtility puts into containers, together with its mail and
 * link helpers. Each test works on a main screen built after storage is aligned, and reads what a
 * tap started through Device.nextStarted, which hands over each started intent once. Generic
 * banners and natives must point at one of the listed packages and never at the running app's own.
 * Taps are expected to open a market: link, fall back to the web page when nothing takes that
 * link, and open nothing once the activity is finishing.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    /**
     * These are the packages a generic banner or native may promote; the tests accept any of them,
     * never one in particular.
     */
    private static final List<String> LISTED = Arrays.asList(AUParam.QR2_PACKAGE_NAME,
            AUParam.QR2L_PACKAGE_NAME, AUParam.QR3_PACKAGE_NAME, AUParam.QR3U_PACKAGE_NAME,
            AUParam.QR4_PACKAGE_NAME, AUParam.ZM4_PACKAGE_NAME, AUParam.QR5_PACKAGE_NAME,
            AUParam.SD5_PACKAGE_NAME);
    private MainFragmentActivity main;
    private AUUtility utility;

    /** One of the listed apps, running: it must not promote itself. */
    public static class ListedAppActivity extends Activity {
        @Override
        public String getPackageName() {
            return AUParam.QR2_PACKAGE_NAME;
        }
    }

    @Before
    public void setUp() {
        Device.alignStorage();
        // setup() runs create, start and resume, so the banner layout already holds the promotion
        // that onCreate added.
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        utility = new AUUtility(main);
    }

    /** The page that a tap on the view opened, or null. */
    private static String tap(View view, int id) {
        view.findViewById(id).performClick();
        Intent intent = Device.nextStarted();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void bannerAndNativeAddOneListedAppClearingOnlyWhenAsked() {
        LinearLayout banner = main.findViewById(R.id.bannerLayout);
        // The layout already holds onCreate's banner, so adding without clearing gives 2 children,
        // and clearing then adding gives 1.
        utility.showCustomerBanner(banner, false);
        assertEquals(2, banner.getChildCount());
        utility.showCustomerBanner(banner, true);
        assertEquals(1, banner.getChildCount());
        String page = tap(banner.getChildAt(0), R.id.app_headline);
        assertTrue(page, page.startsWith("market://details?id="));
        assertTrue(page, LISTED.contains(Uri.parse(page).getQueryParameter("id")));

        FrameLayout frame = new FrameLayout(main);
        // Passing true on an empty frame and then false leaves 2 children; the tap goes to index
        // 1, the one added last.
        utility.showCustomerNative(frame, true);
        utility.showCustomerNative(frame, false);
        assertEquals(2, frame.getChildCount());
        assertTrue(LISTED.contains(Uri.parse(tap(frame.getChildAt(1), R.id.app_install)).getQueryParameter("id")));

        // Null containers must be ignored without an exception; nothing else is checked.
        utility.showCustomerBanner(null, true);
        utility.showCustomerNative(null, true);
    }

    @Test
    public void aListedAppNeverPromotesItself() {
        Activity listed = Robolectric.buildActivity(ListedAppActivity.class).setup().get();
        AUUtility own = new AUUtility(listed);
        LinearLayout banner = new LinearLayout(listed);
        FrameLayout frame = new FrameLayout(listed);
        // Sixty rounds, each clearing both containers, and QR2's headline must not show in the
        // banner or the native in any of them.
        for (int i = 0; i < 60; i++) {
            own.showCustomerBanner(banner, true);
            own.showCustomerNative(frame, true);
            assertNotEquals(listed.getString(R.string.text_qr2),
                    ((TextView) banner.getChildAt(0).findViewById(R.id.app_headline)).getText().toString());
            assertNotEquals(listed.getString(R.string.text_qr2),
                    ((TextView) frame.getChildAt(0).findViewById(R.id.app_headline)).getText().toString());
        }
    }

    @Test
    public void tapsOpenTheStoreTheWebPageWithoutOneAndNothingWhileFinishing() {
        LinearLayout banner = main.findViewById(R.id.bannerLayout);
        // The QR5 variant promotes a fixed app, so the exact headline and link can be compared,
        // and the headline, icon and install button must all open it.
        utility.showCustomerBannerQR5(banner, true);
        View view = banner.getChildAt(0);
        String store = "market://details?id=" + AUParam.QR5_PACKAGE_NAME;
        assertEquals(main.getString(R.string.text_qr5), ((TextView) view.findViewById(R.id.app_headline)).getText());
        assertEquals(store, tap(view, R.id.app_headline));
        assertEquals(store, tap(view, R.id.app_icon));
        assertEquals(store, tap(view, R.id.app_install));

        // No app takes market: links; a browser takes the web page.
        String web = "http://play.google.com/store/apps/details?id=" + AUParam.QR5_PACKAGE_NAME;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web link only. With checkActivities on, starting an
        // intent that no activity resolves throws ActivityNotFoundException, so the market: link
        // fails and the install tap is expected to open the web page instead.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(Device.app()).checkActivities(true);
        assertEquals(web, tap(view, R.id.app_install));

        main.finish();
        // Once the activity is finishing, a tap starts nothing and tap returns null.
        assertNull(tap(view, R.id.app_headline));
    }

    @Test
    public void perAppNativesHideOrFillTheImage() {
        FrameLayout frame = new FrameLayout(main);
        utility.showCustomerNativeQR4U(frame, true);
        // The QR4U native hides its image with GONE, so the image takes no space.
        assertEquals(View.GONE, frame.getChildAt(0).findViewById(R.id.app_image).getVisibility());
        utility.showCustomerNativeWS4(frame, true);
        ImageView image = frame.getChildAt(0).findViewById(R.id.app_image);
        // getCreatedFromResId tells which resource built the drawable: the WS4 native shows
        // ws4_image, and tapping that image opens the WS4 store link.
        assertEquals(R.drawable.ws4_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("market://details?id=" + AUParam.WS4_PACKAGE_NAME, tap(frame.getChildAt(0), R.id.app_image));
    }

    @Test
    public void mailAndLinksStartTheirIntentOrSayNoAppSupportsThem() {
        // Both helpers return true when their intent starts: mail as ACTION_SEND with the address
        // first in EXTRA_EMAIL, and the link as a view of the URL itself.
        assertTrue(utility.sendEMail(AUParam.EMAIL_ADDRESS, "Subject", "Text"));
        Intent mail = Device.nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AUParam.EMAIL_ADDRESS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(utility.openURL("http://example.com/"));
        assertEquals("http://example.com/", Device.nextStarted().getDataString());

        // With no activity resolving anything, both helpers are expected to return false and show
        // an alert saying no app supports the request.
        shadowOf(Device.app()).checkActivities(true);
        assertFalse(utility.sendEMail(AUParam.EMAIL_ADDRESS, "Subject", "Text"));
        assertEquals("No Apps support.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the first alert means the isShowing check below can only pass on a new alert
        // from openURL.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(utility.openURL("http://example.com/"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
