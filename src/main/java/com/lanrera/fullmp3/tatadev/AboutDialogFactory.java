/*
 * Builds the about dialog without showing it. It inflates a layout under a themed context, fills
 * whichever text views the layout contains with formatted strings, hides the separator, custom
 * text and analytics notice, and wraps the view in an alert dialog with one OK button. Every view
 * lookup is null-checked, so a layout that lacks any of these ids still yields a dialog. The
 * version line comes from the package manager and falls back to an empty string.
 */
package com.lanrera.fullmp3.tatadev;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(final Context context) {
        final String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));

        // The themed wrapper is used both to inflate the view and to build the dialog, so both get
        // the AboutDialog style; string lookups still go through the plain context.
        final ContextThemeWrapper contextWrapper =
            new ContextThemeWrapper(context, R.style.AboutDialog);
        final View aboutView = View.inflate(contextWrapper, R.layout.about_dialog, null);

        final TextView version = (TextView) aboutView.findViewById(R.id.app_version);
        if (version != null) {
            // fromHtml lets the version resource carry markup, with the version name filled in as
            // its format argument.
            version.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version,
                    getVersionName(context))));
        }

        final TextView developed = (TextView) aboutView.findViewById(R.id.app_developer);
        if (developed != null) {
            // The link movement method makes the anchor in the formatted text respond to taps;
            // without it the link would only be drawn. The view is then made visible in case the
            // layout hides it.
            developed.setMovementMethod(LinkMovementMethod.getInstance());
       	    developed.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
                "<b><a href=\"http://www.andromo.com/\">Example Developer</a></b>")));
            developed.setVisibility(View.VISIBLE);
        }

        final TextView build = (TextView) aboutView.findViewById(R.id.build_version);
        if (build != null) {
            build.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
        }

        final TextView copyright = (TextView) aboutView.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        // One listener instance is shared by the logo and the banner views below.
        final AndromoClickListener andromoListener = new AndromoClickListener(context);

        final View divider = aboutView.findViewById(R.id.about_separator);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        final TextView andromo = (TextView) aboutView.findViewById(R.id.about_andromo);
        if (andromo != null) {
            andromo.setMovementMethod(LinkMovementMethod.getInstance());
            andromo.setText(Html.fromHtml(context.getString(R.string.about_dialog_andromo_blurb,
                "<b><a href=\"http://www.andromo.com/\">Andromo</a></b>")));
        }

        final View andromoLogo = aboutView.findViewById(R.id.andromo_logo);
        if (andromoLogo != null) {
            andromoLogo.setOnClickListener(andromoListener);
        }

        final View andromoBanner = aboutView.findViewById(R.id.andromo_banner);
        if (andromoBanner != null) {
            andromoBanner.setOnClickListener(andromoListener);
        }

        final TextView custom = (TextView) aboutView.findViewById(R.id.custom_text);
        if (custom != null) {
            custom.setVisibility(View.GONE);
        }

        AnalyticsHelper.isEnabled();
        final View analyticsNotice = aboutView.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A null listener on the positive button leaves it to just dismiss the dialog; create()
        // does not show it, so the caller must call show().
        return new AlertDialog.Builder(contextWrapper)
            .setTitle(title)
            .setView(aboutView)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Looks up this app's own package and returns its versionName, or an empty string when the
     * package lookup throws NameNotFoundException.
     */
    private static String getVersionName(final Context context) {
        String version = "";
        try {
            final PackageInfo pi = context.getPackageManager().getPackageInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version name stays empty.
        }

        return version;
    }
}
