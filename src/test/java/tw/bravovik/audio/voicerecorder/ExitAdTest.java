/*
 * Tests the exit ad that AUApplication loads and keeps for the process. Its status starts at
 * STATUS_NULL and moves to STATUS_RUNNING while a load is pending. It ends at STATUS_FAIL or
 * STATUS_SUCCESS once the main looper delivers the answer. MobileAds.serveForTest sets what a load
 * gets back, with null meaning failure, and it is reset after each test so no ad carries over.
 */
package tw.bravovik.audio.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {
    /**
     * A single instance, so the bound icon can be checked with assertSame.
     */
    private final ColorDrawable icon = new ColorDrawable(0xff00897b);
    private AUApplication application;

    @Before
    public void setUp() {
        application = (AUApplication) Device.app();
    }

    @After
    public void tearDown() {
        MobileAds.serveForTest(null);
    }

    /**
     * Price, store and rating may be null, to check how the bound view treats missing fields.
     */
    private UnifiedNativeAd ad(String price, String store, Double rating) {
        return new UnifiedNativeAd("Headline", "Body", "Get it", new UnifiedNativeAd.Image(icon), price, store, rating);
    }

    private View view(int id) {
        return application.getNativeExitAdView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void aSecondAfterStartTheExitAdLoadsAndFailsWithoutANetwork() throws Exception {
        assertEquals(AUParam.STATUS_NULL, application.getExitAdStatus());
        // The start's delayed message arrives from its thread; the load then answers later.
        for (int i = 0; i < 250 && application.getExitAdStatus().equals(AUParam.STATUS_NULL); i++) {
            // The loop waits up to 250 times 20 ms, about five seconds. It runs one task at a time
            // so it stops as soon as the load has started, before its answer is handled;
            // Device.idle would run straight through that answer.
            Thread.sleep(20);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        assertEquals(AUParam.STATUS_RUNNING, application.getExitAdStatus());
        Device.idle();
        // Idling delivers the failed answer, as nothing is served.
        assertEquals(AUParam.STATUS_FAIL, application.getExitAdStatus());
        assertTrue(application.isNativeExitAdNull());
    }

    @Test
    public void aServedAdIsBoundAndKeptUntilRefreshed() {
        application.restartNativeExitAd();
        Device.idle();
        assertEquals(AUParam.STATUS_FAIL, application.getExitAdStatus());
        MobileAds.serveForTest(ad("Free", "Store", 4.5));
        application.restartNativeExitAd();
        // The load has started, but its answer still waits on the main looper.
        assertEquals(AUParam.STATUS_RUNNING, application.getExitAdStatus());
        // Neither a pending nor a held ad is loaded again: such a load would now fail.
        MobileAds.serveForTest(null);
        application.restartNativeExitAd();
        Device.idle();
        // SUCCESS here shows the ad served earlier was used, not the null served since.
        assertEquals(AUParam.STATUS_SUCCESS, application.getExitAdStatus());
        View held = application.getNativeExitAdView();
        application.restartNativeExitAd();
        Device.idle();
        // With an ad held, a restart keeps the same view.
        assertSame(held, application.getNativeExitAdView());

        assertEquals("Headline", text(R.id.appinstall_headline));
        assertEquals("Body", text(R.id.appinstall_body));
        assertEquals("Get it", text(R.id.appinstall_call_to_action));
        assertSame(icon, ((ImageView) view(R.id.appinstall_app_icon)).getDrawable());
        assertEquals("Free", text(R.id.appinstall_price));
        assertEquals("Store", text(R.id.appinstall_store));
        // A delta of 0 means the 4.5 rating must come through exactly.
        assertEquals(4.5f, ((RatingBar) view(R.id.appinstall_stars)).getRating(), 0);
        assertEquals(View.VISIBLE, view(R.id.appinstall_stars).getVisibility());

        MobileAds.serveForTest(ad(null, null, null));
        application.refreshNativeExitAd();
        // Refresh drops the held ad at once and starts a load before the looper runs.
        assertTrue(application.isNativeExitAdNull());
        assertEquals(AUParam.STATUS_RUNNING, application.getExitAdStatus());
        Device.idle();
        assertNotSame(held, application.getNativeExitAdView());
        // Missing price, store and rating are made INVISIBLE, which keeps their space in the
        // layout.
        assertEquals(View.INVISIBLE, view(R.id.appinstall_price).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.appinstall_store).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.appinstall_stars).getVisibility());
    }
}
