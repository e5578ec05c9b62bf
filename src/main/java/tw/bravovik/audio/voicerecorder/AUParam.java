/*
 * Holds the app's shared constants. These are identifiers, package-name strings, message and
 * request codes, the status strings AUApplication uses for its exit-ad state, and the ID strings
 * handed to the Mobile Ads SDK.
 */
package tw.bravovik.audio.voicerecorder;

import android.os.Environment;

public class AUParam {
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    public static final String DEVELOPER_ID = "APP4U";
    public static final String EMAIL_ADDRESS = "support@mail.example";
    public static final String PACKAGE_NAME = "tw.bravovik.audio.voicerecorder";
    /**
     * Computed once, when the class is first loaded, as the absolute path of the public Pictures
     * directory with /App4UAudio appended. Being static final, it is not recomputed afterwards.
     */
    public static final String VOICE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/App4UAudio";

    public static final String QR2_PACKAGE_NAME = "com.application_4u.qrcode.barcode";
    public static final String QR2L_PACKAGE_NAME = "com.application_4u.qrcode.barcode.scanner.reader.flashlight";

    public static final String QR3_PACKAGE_NAME = "tw.mobileapp.qrcode.banner";
    public static final String QR3U_PACKAGE_NAME = "tw.mobileapp.qrcode.barcode.ultra";

    public static final String QR4_PACKAGE_NAME = "com.fancyapp.qrcode.barcode.scanner.reader";
    public static final String QR4U_PACKAGE_NAME = "fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator";
    public static final String QR5_PACKAGE_NAME = "com.gogoideal.qrcode.reader.barcode.scanner.flashlight";
    public static final String SD5_PACKAGE_NAME = "com.gogoideal.sudoku";
    public static final String ZM4_PACKAGE_NAME = "com.fancyapp.magnifier.microscope.telescope";
    public static final String WS4_PACKAGE_NAME = "com.fancyapp.word.search";

    public static final int REQUEST_PERMISSION = 6000;
    public static final int REQUEST_WRITE_DISK = 6100;
    /**
     * Message codes. AUApplication's own handler code, 88880, does not collide with them.
     */
    public static final int MESSAGE_DECODER_CAMERA_OPEN_SUCCESS = 88000;
    public static final int MESSAGE_DECODER_CAMERA_OPEN_FAIL = 88001;

    /**
     * Log tag used by AUApplication when an exit ad fails to load.
     */
    public static final String TAG = "APP4U";

    /**
     * The shown code compares status values with equals, never by reference. AUApplication cycles
     * its exit ad through NULL, RUNNING, SUCCESS and FAIL.
     */
    public static final String STATUS_NULL = "NULL";
    public static final String STATUS_SHOW = "SHOW";
    public static final String STATUS_LOAD = "LOAD";
    public static final String STATUS_SUCCESS = "SUCCESS";
    public static final String STATUS_FAIL = "FAIL";
    public static final String STATUS_RUNNING = "RUNNING";

    public static final int FUNCTION_VOICE = 100;
    public static final int FUNCTION_FILE = 200;

    // for ADMOB ---------------------------------------
    public static final String APP4U_APP_ID = "YOUR_ADMOB_APP_ID";
    /**
     * AUApplication passes APP4U_APP_ID to MobileAds.initialize and this ID to its native
     * AdLoader. InterstitialsAdBannerButton uses APP4U_BANNERBUTTON_INS.
     */
    public static final String APP4U_EXIT = "YOUR_EXIT_AD_UNIT_ID";
    public static final String APP4U_LARGE = "YOUR_LARGE_AD_UNIT_ID";
    public static final String APP4U_SMART = "YOUR_SMART_AD_UNIT_ID";

    public static final String APP4U_BANNERFREE_NATIVE = "YOUR_BANNERFREE_NATIVE_AD_UNIT_ID";
    public static final String APP4U_BANNERFREE_MEDIUM = "YOUR_BANNERFREE_MEDIUM_AD_UNIT_ID";
    public static final String APP4U_BANNERFREE_INS = "YOUR_BANNERFREE_INTERSTITIAL_AD_UNIT_ID";
    public static final String APP4U_BANNERFREE_REWARD = "YOUR_BANNERFREE_REWARD_AD_UNIT_ID";

    public static final String APP4U_BANNERBUTTON_NATIVE = "YOUR_BANNERBUTTON_NATIVE_AD_UNIT_ID";
    public static final String APP4U_BANNERBUTTON_INS = "YOUR_BANNERBUTTON_INTERSTITIAL_AD_UNIT_ID";
    public static final String APP4U_START_NATIVE = "YOUR_START_NATIVE_AD_UNIT_ID";
    public static final String APP4U_START_INS = "YOUR_START_INTERSTITIAL_AD_UNIT_ID";
}
