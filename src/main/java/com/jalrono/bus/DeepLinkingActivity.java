package com.jalrono.bus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * An Activity for handling deep-links.
 * The main use-case is handling Branch-links.
 */
public class DeepLinkingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress layout stays up while the Branch session resolves asynchronously and during
        // the delay in showToast.
        setContentView(R.layout.deeplink_progressbar);

        Intent intent = this.getIntent();
        Uri deepLinkUri = intent.getData();

        // The launching intent must carry data, because deepLinkUri is used directly. The Branch
        // path needs the scheme, the host and the link_click_id parameter name to match together.
        if ("jalrono".equals(deepLinkUri.getScheme())
                && "open".equals(deepLinkUri.getHost())
                && deepLinkUri.getQueryParameterNames().contains("link_click_id")) {
            // The listener can run after onCreate returns, so the activity stays open until one of
            // the listener's branches finishes it.
            Branch.getInstance(getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    // On an error or a missing "deeplink" value, BusBetweenActivity opens with no
                    // route and no toast, and this activity finishes.
                    if (error == null) {
                        if (JsonUtils.isParsable(referringParams, "deeplink")) {
                            // The referred URI goes through the same path matching as a direct
                            // link, so a "deeplink" value whose path is /buses opens
                            // BusBetweenActivity plainly.
                            Uri referredUri = Uri.parse(JsonUtils.getStringVal(referringParams, "deeplink"));
                            DeepLinkingActivity.this.handleDeepLink(referredUri);
                        } else {
                            DeepLinkingActivity.this.openBusBetween();
                            DeepLinkingActivity.this.finish();
                        }
                    } else {
                        DeepLinkingActivity.this.openBusBetween();
                        DeepLinkingActivity.this.finish();
                    }
                }
            }, deepLinkUri, this);
        } else {
            handleDeepLink(deepLinkUri);
        }
    }

    /**
     * toastMessage is null when the URI has no "toast" parameter, and showToast then skips the
     * toast but still finishes the activity.
     */
    private void handleDeepLink(Uri deepLinkUri) {
        String path = deepLinkUri.getPath();

        String toastMessage = deepLinkUri.getQueryParameter("toast");

        // This is an exact match, so "/buses/" falls through to the last branch, which behaves the
        // same way.
        if (path.equals("/buses")) {
            openBusBetween();
            showToast(toastMessage);
        } else if (path.startsWith("/search/bus")) {
            // Both groups are greedy. "/search/bus/new-delhi/jaipur/" gives "new-delhi" and
            // "jaipur", and hyphens become spaces before capitalizeWord. Without the trailing
            // slash nothing matches, and the plain form opens as for any other path.
            String regex = "/search/bus/(.*)/(.*)/";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(path);
            if (m.find()) {
                String origin = StringUtils.capitalizeWord(m.group(1).replaceAll("-", " "));
                String destination = StringUtils.capitalizeWord(m.group(2).replaceAll("-", " "));

                Intent intent = new Intent(this, BusBetweenActivity.class);
                // The action and the "or"/"des" extras carry the route. The intent from
                // openBusBetween has neither.
                intent.setAction("ACTION_OPEN_BUS_BETWEEN_FOR_DEEPLINK");
                intent.putExtra("or", origin);
                intent.putExtra("des", destination);
                // Passing true makes startActivityWithBackStack build the declared parent stack
                // beneath BusBetweenActivity in a new task.
                startActivityWithBackStack(intent, true);
                showToast(toastMessage);
            } else {
                openBusBetween();
                showToast(toastMessage);
            }
        } else if (path.startsWith("/by-bus-service")) {
            // "/by-bus-service/new-delhi-to-jaipur-by-bus" gives "new-delhi" and "jaipur". The
            // first group is greedy, so "a-to-b-to-c-by-bus" gives "a-to-b" and "c".
            String regex = "/by-bus-service/(.*)-to-(.*)-by-bus";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(path);
            if (m.find()) {
                String origin = StringUtils.capitalizeWord(m.group(1).replaceAll("-", " "));
                String destination = StringUtils.capitalizeWord(m.group(2).replaceAll("-", " "));

                Intent intent = new Intent(this, BusBetweenActivity.class);
                intent.setAction("ACTION_OPEN_BUS_BETWEEN_FOR_DEEPLINK");
                intent.putExtra("or", origin);
                intent.putExtra("des", destination);
                startActivityWithBackStack(intent, true);
                showToast(toastMessage);
            } else {
                openBusBetween();
                showToast(toastMessage);
            }
        } else {
            openBusBetween();
            showToast(toastMessage);
        }
    }

    private void openBusBetween() {
        // No action or extras are set, so BusBetweenActivity opens with no route selected.
        startActivity(new Intent(getApplicationContext(), BusBetweenActivity.class));
    }

    private void showToast(final String message) {
        // The Handler posts to the calling thread's looper. The one-second delay keeps the
        // progress layout visible before the toast appears and the activity closes.
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isNotEmpty(message)) {
                        // The application context lets the 7000 ms toast outlive this activity,
                        // which finishes right after it is shown.
                        SuperToast.create(getApplicationContext(), message, 7000,
                                Style.getStyle(Style.GRAY, SuperToast.Animations.FLYIN)).show();
                    }
                    // Finishing happens here whether or not a toast was shown, so every
                    // handleDeepLink branch relies on this call.
                    DeepLinkingActivity.this.finish();
                }
            }, 1000);
    }

    public void startActivityWithBackStack(Intent intent, boolean... checkFlags) {
        // Only an explicit first argument of true builds a back stack. With no arguments, or with
        // false, the intent starts on its own, and later arguments are ignored.
        if (checkFlags.length > 0 && checkFlags[0] == true) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntentWithParentStack(intent);
            stackBuilder.startActivities();
        } else {
            super.startActivity(intent);
        }
    }
}
