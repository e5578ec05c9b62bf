/*
 * Builds in-house promotion views, and launches external apps, for the single Activity held in a
 * field. showCustomerBanner and showCustomerNative turn the running package name into an index
 * from 0 to 7. They draw a random index that differs from it and hand off to one of eight per-app
 * builders. The WS4, QR4U and small-QR4 builders are never chosen by these two dispatchers and run
 * only when called directly. Each builder inflates a layout, fills a headline, icon and install
 * button, and wires every clickable part to showGooglePlayAppAction, which tries a store deep link
 * and falls back to openURL with a web page. All of this touches views and starts Activities, so
 * calls belong on the main thread.
 */
package tw.bravovik.audio.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Each instance is bound to the Activity passed to its constructor. Package name, resources,
 * layout inflater, lifecycle state and startActivity all come from that one reference.
 */
public class AUUtility {
    
    /**
     * The field is package-private and not final, so code in the same package can replace it. The
     * click listeners built below read this field when they fire, not when they were bound, so a
     * replacement also changes where later clicks launch.
     */
    Activity activity;
    
    /**
     * The Activity is stored as given, with no null check. A null here only fails later: it throws
     * from the dispatchers' getPackageName calls, and it is swallowed inside the builders' try
     * blocks.
     */
    public AUUtility(Activity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Returns true as soon as the system accepts the send Intent. Returns false after raising the
     * alert. The caller learns nothing about why the launch failed. The address is wrapped in a
     * one-element array because EXTRA_EMAIL is read as a String array of recipients, so one
     * address gives one recipient.
     */
    boolean sendEMail(final String emailAddr, final String subject, final String content)
    {
        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        // add data
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
        // The subject travels as a plain extra. The receiving app decides whether and how to show
        // it.
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // With ACTION_SEND, handlers are matched by this MIME type, so the app that opens is any
        // one registered to send plain text, not only a mail client.
        intent.setType("text/plain");
        // The body is passed unchanged. A null content is stored as a null extra rather than
        // rejected here.
        intent.putExtra(Intent.EXTRA_TEXT, content);
        
        try
        {
            // When no installed app matches, startActivity throws ActivityNotFoundException.
            // Because the catch takes any Exception, other launch failures also end in the same
            // alert and a false result.
            activity.startActivity(intent);
            return true;
        }
        catch (Exception exError)
        {
            // The builder uses the Activity as its context, so the alert appears in that
            // Activity's window. Being non-cancelable, it ignores back presses and outside taps;
            // only the Close button removes it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            
            // set dialog message
            alertDialogBuilder
            .setMessage("No Apps support.")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                // The button has no follow-up action, such as a retry; pressing it only removes
                // the dialog.
                public void onClick(DialogInterface dialog,int id) {
                    // if this button is clicked, close
                    dialog.dismiss();
                }
            });
            
            // create() then show() puts the alert on screen at once. Android dialogs do not block,
            // so the method goes on to return false while the alert is still visible.
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        }
        
    }
    
    /**
     * ACTION_VIEW lets the system pick a handler by the Uri scheme, such as a browser for an http
     * address or the store app for a market link. Uri.parse does not validate the text, so a
     * malformed address usually just finds no handler and takes the alert branch. A null strURL
     * throws from Uri.parse before the try is reached and goes back to the caller.
     */
    boolean openURL(final String strURL)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        try
        {
            // The true result means only that an Activity was started, not that the page loaded.
            activity.startActivity(intent);
            return true;
        }
        catch (Exception exError)
        {
            // The alert text, icon and Close behaviour match the one in sendEMail. Keep both
            // blocks in step if the wording changes, or users will see two different messages for
            // the same failure.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            
            // set dialog message
            alertDialogBuilder
            .setMessage("No Apps support.")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .setPositiveButton("Close",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // if this button is clicked, close
                    dialog.dismiss();
                }
            });
            
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // showGooglePlayAppAction ignores this result. Its web fallback therefore ends either
            // in an opened page or in this alert, with nothing further attempted.
            return false;
        }
    }
    
    
    /**
     * Returns true only for a non-null string whose length is exactly 10, 26 or 58 and whose every
     * character is a hexadecimal digit in either case. For example, "0123456789" passes.
     * "012345678g" fails on its last character, and "abc" fails on length before any character is
     * read. It is static and private and uses no instance state.
     */
    private static boolean getHexKey(String s) {
        if (s == null) {
            return false;
        }
        int len = s.length();
        // The length test runs before the loop, so a wrong-sized string is rejected without
        // scanning any characters.
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            char c = s.charAt(i);
            // Only the ASCII ranges count, so full-width digits or other Unicode letters fail,
            // even where Character.digit would accept them.
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F')) {
                // hex character OK, go to next
                continue;
            }
            // The first character outside the three ranges ends the scan with false; later
            // characters are not examined.
            return false;
        }
        // Reached only when every position passed the range test, which, for an accepted length,
        // is the whole string.
        return true;
    }
    
    
    /**
     * Promotes an app by opening its store details page from a package id. It first tries the
     * store app's market scheme with the id in the query. If no Activity handles that, it opens
     * the web details page with the same id through openURL. Only ActivityNotFoundException is
     * caught here; any other exception from startActivity leaves this method and the calling click
     * listener, which has no catch of its own.
     */
    private void showGooglePlayAppAction(final String strCurrentAppPkg)
    {
        // get Google Play app
        final String DetailURL = "market://details?id=" + strCurrentAppPkg;
        // show Google Play app details
        try {
            // The market scheme resolves only where the store app is installed. On devices without
            // it, startActivity throws and the catch below switches to the web address.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DetailURL)));
        } catch (ActivityNotFoundException ActError) {
            // open Google Play website
            final String WebURL = "http://play.google.com/store/apps/details?id=" + strCurrentAppPkg;
            // openURL shows its "No Apps support." alert if nothing handles the web URL either.
            openURL(WebURL);
        }
    }
    
    /**
     * Chooses one of eight promotion banners at random and puts it into bannerLayoutCust. The
     * running package is matched against eight hard-coded ids, in order, to get its own index. A
     * different index is then drawn, so an app never advertises itself. An unlisted package keeps
     * 999, which no draw can equal, so all eight banners are possible, each with chance 1/8. A
     * listed package leaves seven, each with chance 1/7. The package lookup runs before any null
     * check, so the Activity must be set even when the layout is null.
     */
    public void showCustomerBanner(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        
        // 999 lies outside the drawable range 0 to 7. Any package missing from the chain below
        // therefore excludes nothing.
        int idxCurrApp = 999;
        int idxProb = 0;
        int idxShow = 0;
        // The 8 must equal both the number of package comparisons and the number of dispatch
        // branches below. Raising it without adding a branch would let some draws match no branch
        // and show nothing.
        final double dProb = 8;
        // The comparisons are exact and case-sensitive, and each index is tied to its position in
        // this chain. The branch order below must follow the same numbering.
        if(activity.getPackageName().equals("com.application_4u.qrcode.barcode"))
            idxCurrApp = 0;
        else if(activity.getPackageName().equals("com.application_4u.qrcode.barcode.scanner.reader.flashlight"))
            idxCurrApp = 1;
        else if(activity.getPackageName().equals("tw.mobileapp.qrcode.banner"))
            idxCurrApp = 2;
        else if(activity.getPackageName().equals("tw.mobileapp.qrcode.barcode.ultra"))
            idxCurrApp = 3;
        else if(activity.getPackageName().equals("com.fancyapp.qrcode.barcode.scanner.reader"))
            idxCurrApp = 4;
        else if(activity.getPackageName().equals("com.fancyapp.magnifier.microscope.telescope"))
            idxCurrApp = 5;
        else if(activity.getPackageName().equals("com.gogoideal.qrcode.reader.barcode.scanner.flashlight"))
            idxCurrApp = 6;
        else if(activity.getPackageName().equals("com.gogoideal.sudoku"))
            idxCurrApp = 7;
        
        // pick a random app other than the running one
        do
        {
            // Math.random returns a value in [0, 1). Times 8 that becomes [0, 8), and the int cast
            // truncates to 0 to 7. For example, 0.73 gives 5.84 and then 5, while 0.999 gives
            // 7.992 and then 7; 8 itself cannot occur.
            idxProb = (int)((Math.random()*dProb));
            // A draw equal to the running app's index is thrown away and redrawn. This keeps the
            // remaining indexes equally likely. For a listed app the expected number of draws is
            // 8/7, about 1.14, and the loop always ends because seven other values can come up.
            if(idxProb != idxCurrApp)
            {
                idxShow = idxProb;
                // break is the loop's only exit. The while(true) condition never stops it by
                // itself.
                break;
            }
        }while(true);
        
        // Index 0 to 7 maps to the builder whose store link is the package matched at the same
        // index above. That pairing is what makes excluding the current index rule out
        // self-promotion.
        if(idxShow == 0) {
            showCustomerBannerQR2(bannerLayoutCust, bClear);
        }
        else if(idxShow == 1) {
            showCustomerBannerQR2L(bannerLayoutCust, bClear);
        }
        else if(idxShow == 2) {
            showCustomerBannerQR3(bannerLayoutCust, bClear);
        }
        else if(idxShow == 3) {
            showCustomerBannerQR3U(bannerLayoutCust, bClear);
        }
        else if(idxShow == 4) {
            showCustomerBannerQR4(bannerLayoutCust, bClear);
        }
        else if(idxShow == 5) {
            showCustomerBannerZM4(bannerLayoutCust, bClear);
        }
        else if(idxShow == 6) {
            showCustomerBannerQR5(bannerLayoutCust, bClear);
        }
        else if(idxShow == 7) {
            // Index 7 is the last reachable value. The chain has no else, so an index outside 0 to
            // 7 would leave the layout untouched.
            showCustomerBannerSD5(bannerLayoutCust, bClear);
        }

    }
    
    /**
     * Does for a FrameLayout what showCustomerBanner does for a LinearLayout, with the native
     * builders as targets. The package-to-index table, the exclusion draw and the 1/7 or 1/8 odds
     * are the same. Each native builder links to the package at its index, so here too the running
     * app is never shown.
     */
    public void showCustomerNative(final FrameLayout frameLayoutCust, final boolean bClear)
    {
        // 999 again marks "no match", so an unlisted package allows every draw.
        int idxCurrApp = 999;
        int idxProb = 0;
        int idxShow = 0;
        // This 8 is a second copy of the count in showCustomerBanner. Both methods and both branch
        // chains have to be widened together.
        final double dProb = 8;
        // The package list repeats the banner dispatcher's list, in the same order. A reordering
        // in one method alone would make the two pick different apps for the same index.
        if(activity.getPackageName().equals("com.application_4u.qrcode.barcode"))
            idxCurrApp = 0;
        else if(activity.getPackageName().equals("com.application_4u.qrcode.barcode.scanner.reader.flashlight"))
            idxCurrApp = 1;
        else if(activity.getPackageName().equals("tw.mobileapp.qrcode.banner"))
            idxCurrApp = 2;
        else if(activity.getPackageName().equals("tw.mobileapp.qrcode.barcode.ultra"))
            idxCurrApp = 3;
        else if(activity.getPackageName().equals("com.fancyapp.qrcode.barcode.scanner.reader"))
            idxCurrApp = 4;
        else if(activity.getPackageName().equals("com.fancyapp.magnifier.microscope.telescope"))
            idxCurrApp = 5;
        else if(activity.getPackageName().equals("com.gogoideal.qrcode.reader.barcode.scanner.flashlight"))
            idxCurrApp = 6;
        else if(activity.getPackageName().equals("com.gogoideal.sudoku"))
            idxCurrApp = 7;

        // pick a random app other than the running one
        do
        {
            // The truncating cast maps the draw to 0 to 7. For instance, 0.126 times 8 is 1.008,
            // which becomes 1.
            idxProb = (int)((Math.random()*dProb));
            // A match with the running app's index sends control back for another draw. Every
            // other value is accepted on the first try.
            if(idxProb != idxCurrApp)
            {
                idxShow = idxProb;
                break;
            }
        }while(true);

        // Each branch passes frameLayoutCust and bClear through unchanged. Clearing and appending
        // happen inside the chosen builder.
        if(idxShow == 0) {
            showCustomerNativeQR2(frameLayoutCust, bClear);
        }
        else if(idxShow == 1) {
            showCustomerNativeQR2L(frameLayoutCust, bClear);
        }
        else if(idxShow == 2) {
            showCustomerNativeQR3(frameLayoutCust, bClear);
        }
        else if(idxShow == 3) {
            showCustomerNativeQR3U(frameLayoutCust, bClear);
        }
        else if(idxShow == 4) {
            showCustomerNativeQR4(frameLayoutCust, bClear);
        }
        else if(idxShow == 5) {
            showCustomerNativeZM4(frameLayoutCust, bClear);
        }
        else if(idxShow == 6) {
            showCustomerNativeQR5(frameLayoutCust, bClear);
        }
        else if(idxShow == 7) {
            showCustomerNativeSD5(frameLayoutCust, bClear);
        }
    }
    
    /**
     * Inflates custom_banner_content and fills it with the text_qr5 string and the qr5_icon
     * drawable. Every filled part opens the same store page. The inflate passes attachToRoot
     * false, so the container supplies layout parameters without receiving the view yet. Each
     * looked-up child may be null if the layout lacks that id; a null child is simply skipped. All
     * resource lookups run before any clearing, so a missing string or drawable throws into the
     * empty catch while the old content is still in place.
     */
    public void showCustomerBannerQR5(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr5));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Starting an Activity from one that is closing is pointless, so a click
                        // arriving during shutdown is ignored.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr5_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            
            // A view inflated with attachToRoot false has no parent, so this normally does
            // nothing. It guards addView, which throws IllegalStateException for a child that
            // already has a parent.
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // When bClear is true, the new view replaces whatever the container held. When it is
            // false, the view is appended, so repeated calls stack several promotions in the
            // LinearLayout.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                // removeAllViews is skipped when the container is already empty; the outcome is
                // the same either way.
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            // Without an index, addView appends the view as the last child.
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            // Every failure in the block ends here silently. The caller cannot tell whether a view
            // was added.
            ;
        }
    }

    /**
     * Same promotion as showCustomerBannerQR5, built from custom_native_content into a
     * FrameLayout. A FrameLayout draws children on top of one another, so with bClear false the
     * new view covers earlier ones instead of sitting beside them.
     */
    public void showCustomerNativeQR5(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;

        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr5));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // A finishing Activity drops the click instead of opening the store.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr5_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.qrcode.reader.barcode.scanner.flashlight");
                    }
                });
            }

            // This only acts if inflation ever returns an already-parented view. It keeps the
            // following addView from throwing.
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            // Clearing after all three children are configured means a failed lookup leaves the
            // FrameLayout's previous content showing.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Banner for the index-7 app, using the text_sd5 string and the sd5_icon drawable. Its three
     * click targets share one package id. As in the other builders, a null bannerLayoutCust
     * returns before anything is inflated, and failures stay inside the method.
     */
    public void showCustomerBannerSD5(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_sd5));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The lifecycle check is repeated in each listener because each listener
                        // can fire independently, long after the view was built.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sd5_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }
            
            // This parent check runs before the container is cleared. A stray parent is detached
            // even when bClear is false.
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }

    /**
     * Native-layout twin of showCustomerBannerSD5. The headline, icon and install button all send
     * a tap to showGooglePlayAppAction with the sudoku id; only these three children are
     * configured here.
     */
    public void showCustomerNativeSD5(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;

        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_sd5));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sd5_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.gogoideal.sudoku");
                    }
                });
            }

            // Removing the view from any previous parent keeps the FrameLayout addView below from
            // throwing.
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            // With bClear false, the new card is layered over existing children rather than
            // replacing them.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }

    /**
     * Builds the QR4 promotion from custom_banner_small_content instead of the regular banner
     * layout. The same text_qr4 and qr4_icon resources are used. Neither dispatcher calls it, so a
     * caller wanting the compact form must invoke it by name. The ids app_headline, app_icon and
     * app_install must exist in that layout for the parts to be filled; any that are missing are
     * left as the layout defines them.
     */
    public void showCustomerSmallBannerQR4(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            // The small layout is the only difference from showCustomerBannerQR4. The children are
            // found by the same ids, so the small layout has to keep them.
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_small_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // The same clear-then-append rule applies: true replaces, false adds beside the
            // current banners.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-4 banner built from custom_banner_content, with the text_qr4 headline and the qr4_icon
     * drawable. Its store id is the package the dispatchers match at index 4, so the dispatchers
     * never show this banner inside that app.
     */
    public void showCustomerBannerQR4(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (iconView != null)
            {
                // ContextCompat.getDrawable throws Resources.NotFoundException for a missing
                // drawable. That exception ends in the catch before the container has been
                // cleared.
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }

            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native-layout QR4 promotion for a FrameLayout. It is reached from showCustomerNative when
     * index 4 is drawn. Text, icon and store target match showCustomerBannerQR4, so the two
     * formats advertise the same app.
     */
    public void showCustomerNativeQR4(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.qrcode.barcode.scanner.reader");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // The child count is read only to skip clearing an empty container; it has no other
            // use.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Banner for an app whose id is not in the dispatchers' eight-package table. It is never
     * chosen at random and runs only when called directly. Because its target is absent from that
     * table, no running package is excluded from showing it.
     */
    public void showCustomerBannerQR4U(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                // text_qr4u and qr4u_icon are separate resources from the QR4 ones. Both must
                // exist or the whole banner is dropped through the catch.
                headlineView.setText(activity.getString(R.string.text_qr4u));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4u_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }

            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }

    /**
     * Native QR4U card. Unlike most native builders, it hides the layout's app_image child with
     * GONE, so that area takes no space and the card shrinks to the headline, icon and button.
     * Like the banner form, it sits outside the random selection.
     */
    public void showCustomerNativeQR4U(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;

        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr4u));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }

            if (imageView != null)
            {
                // GONE rather than INVISIBLE removes the image from layout measurement, so the
                // space it would occupy is freed and the card measures smaller.
                imageView.setVisibility(View.GONE);
            }

            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr4u_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }

            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("fancyapp.qr.qrcode.qrcodereader.barcodescanner.generator");
                    }
                });
            }

            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-5 banner, using the text_zm4 string and the zm4_icon drawable, with all three targets
     * opening one store id. It follows the common order: inflate, configure, detach if parented,
     * optionally clear, append.
     */
    public void showCustomerBannerZM4(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_zm4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The id passed here is the one matched at index 5. That match is what
                        // stops showCustomerBanner from choosing this banner inside that app.
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.zm4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }

            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }

            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }

            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native-layout counterpart of showCustomerBannerZM4, chosen by showCustomerNative at index 5.
     * Its resources and store id match the banner form.
     */
    public void showCustomerNativeZM4(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_zm4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.zm4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.magnifier.microscope.telescope");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // Clearing only when asked lets a caller keep an existing FrameLayout child, such as a
            // placeholder, under the new card.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Banner for an app outside the dispatchers' table, built from the text_ws4 and ws4_icon
     * resources. It is reached only by direct calls, and its null-layout, lookup and
     * swallowed-failure behaviour matches the other builders.
     */
    public void showCustomerBannerWS4(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_ws4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // The target package is not among the eight in the dispatchers, so no
                        // running app is kept from showing this banner.
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ws4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * The richest native card here. Besides headline, icon and button, it fills app_image with
     * ws4_image and makes that image open the store as well, giving four click targets that share
     * one package id. It is called only by name, not from showCustomerNative.
     */
    public void showCustomerNativeWS4(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_ws4));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ws4_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            // Only this builder sets a picture on app_image. A layout change that drops that id
            // just skips this block, because of the null check.
            if (imageView != null)
            {
                // The ws4_image drawable is needed only here. If it is missing, this card is
                // silently dropped, even when the other three parts loaded.
                imageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ws4_image));
                imageView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.fancyapp.word.search");
                    }
                });
            }
            
            // As elsewhere, this detach guard precedes clearing, so the final addView starts from
            // a parentless view.
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-2 banner built from the text_qr3 and qr3_icon resources. Every tap target opens the
     * package matched at index 2, which ties this banner to the exclusion in showCustomerBanner.
     */
    public void showCustomerBannerQR3(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr3));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The check reads the field at click time, so it tests whichever Activity
                        // the field holds when the tap happens.
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native QR3 card for index 2 of showCustomerNative. It uses the same text, icon and store id
     * as the banner form, in the native layout.
     */
    public void showCustomerNativeQR3(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr3));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.banner");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // A true bClear empties the FrameLayout first, so exactly one card remains once this
            // method succeeds.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-3 banner built with text_qr3u and qr3u_icon. Its target is the package matched at
     * index 3, so the dispatcher never shows it in that app.
     */
    public void showCustomerBannerQR3U(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr3u));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3u_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // Appending without clearing grows the LinearLayout by one child per call.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native card for index 3, mirroring showCustomerBannerQR3U in text, icon and store id, inside
     * a FrameLayout.
     */
    public void showCustomerNativeQR3U(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            // The container is passed to inflate only for layout parameters; it does not receive
            // the view until addView at the end.
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr3u));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr3u_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("tw.mobileapp.qrcode.barcode.ultra");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-0 banner, with the text_qr2 and qr2_icon resources. This index is picked when
     * Math.random times 8 falls below 1, for example 0.05 times 8 giving 0.4, which truncates to
     * 0.
     */
    public void showCustomerBannerQR2(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                // getString throws Resources.NotFoundException for a missing id. The catch then
                // drops the banner and leaves the old content.
                headlineView.setText(activity.getString(R.string.text_qr2));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native card chosen by showCustomerNative at index 0. Its store id is the package matched at
     * index 0, so that app never receives it.
     */
    public void showCustomerNativeQR2(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr2));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            // The same clear rule applies: a true flag replaces existing cards, and a false flag
            // layers this one on top.
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Index-1 banner, using text_qr2l and qr2l_icon. Its target package is the one matched at
     * index 1, so inside that app a draw of 1 is rejected and redrawn.
     */
    public void showCustomerBannerQR2L(final LinearLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_banner_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr2l));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        // All three listeners share this id. Changing the promoted app means
                        // editing each of them, and the matching string in the dispatchers,
                        // together.
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2l_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            ;
        }
    }
    
    /**
     * Native card for index 1, the final builder. It pairs text_qr2l and qr2l_icon with the same
     * store id as showCustomerBannerQR2L.
     */
    public void showCustomerNativeQR2L(final FrameLayout bannerLayoutCust, final boolean bClear)
    {
        if (bannerLayoutCust == null)
            return;
        
        try
        {
            View adCustomerView = activity.getLayoutInflater().inflate(R.layout.custom_native_content, bannerLayoutCust, false);
            TextView headlineView = adCustomerView.findViewById(R.id.app_headline);
            ImageView iconView = adCustomerView.findViewById(R.id.app_icon);
            ImageView imageView = adCustomerView.findViewById(R.id.app_image);
            Button installButton = adCustomerView.findViewById(R.id.app_install);
            if (headlineView != null)
            {
                headlineView.setText(activity.getString(R.string.text_qr2l));
                headlineView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            if (iconView != null)
            {
                iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr2l_icon));
                iconView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            if (installButton != null)
            {
                installButton.setText(activity.getString(R.string.btn_install));
                installButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (activity.isFinishing()) {
                            return;
                        }
                        showGooglePlayAppAction("com.application_4u.qrcode.barcode.scanner.reader.flashlight");
                    }
                });
            }
            
            if (adCustomerView.getParent() != null) {
                ((ViewGroup) adCustomerView.getParent()).removeView(adCustomerView);
            }
            
            if(bClear){
                int idx = bannerLayoutCust.getChildCount();
                if (idx > 0) {
                    bannerLayoutCust.removeAllViews();
                }
            }
            
            // After a successful call the FrameLayout holds this card as its topmost child,
            // because later children draw over earlier ones.
            bannerLayoutCust.addView(adCustomerView);
        }
        catch(Exception exError) {
            // Any failure, including a missing resource, ends here without notice. The FrameLayout
            // keeps whatever it held before the failing step.
            ;
        }
    }
    
}
