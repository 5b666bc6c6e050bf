/*
 * Shows the signed-in provider's profile from the user JSON stored under the "provider_user"
 * preference: name, picture, average rating and, for admins, a weekly availability schedule. It
 * also offers switching account, changing language, checking for updates, viewing personnel or
 * provided services, and logging out. onViewCreated binds the views, then onActivityCreated parses
 * the user, fills the views, makes this fragment the click listener of the tappable views and
 * requests the rating. onClick routes taps by view id to helpers that call ApiRepository
 * asynchronously and answer with themed AlertDialogs; each request that shows the shared
 * LoadingDialog hides it again in each of its callbacks. Account switch, logout and language
 * change write to Prefs and then restart through AppUtils.startLaunchActivity, so the next load
 * reads the new values.
 */
package com.lorleto.provider.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.lorleto.provider.R;
import com.lorleto.provider.api.ApiCallback;
import com.lorleto.provider.api.ApiRepository;
import com.lorleto.provider.api.ApiResponse;
import com.lorleto.provider.response.AverageRating;
import com.lorleto.provider.response.VersionInfo;
import com.lorleto.provider.models.GroupDetail;
import com.lorleto.provider.models.ProviderAccount;
import com.lorleto.provider.models.User;
import com.lorleto.provider.ui.activities.ProvidedServicesActivity;
import com.lorleto.provider.ui.activities.ViewPersonnelActivity;
import com.lorleto.provider.utils.AlertDialogs;
import com.lorleto.provider.utils.AppUtils;
import com.lorleto.provider.utils.GlideApp;
import com.lorleto.provider.utils.Logger;
import com.lorleto.provider.utils.Navigator;
import com.lorleto.provider.utils.Prefs;
import com.lorleto.provider.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Fragment to show provider profile information such as name, rating and schedule.
 */

public class ProfileFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Log tag, used when the average rating string cannot be parsed as a float.
     */
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Filled in onActivityCreated, either by Glide from the user's image or with the default
     * avatar.
     */
    private CircularImageView profileImage;
    private TextView providerNameText;
    private MaterialRatingBar ratingBar;
    /**
     * Per-day schedule texts; showAvailability writes range strings such as "9:00 - 11:00, 14:00 -
     * 15:00" into them.
     */
    private TextView sundayText;
    private TextView mondayText;
    private TextView tuesdayText;
    private TextView wednesdayText;
    private TextView thursdayText;
    private TextView fridayText;
    private TextView saturdayText;
    /**
     * Day headings, paired one to one with the day texts above.
     */
    private TextView sunTitle;
    private TextView monTitle;
    private TextView tueTitle;
    private TextView wedTitle;
    private TextView thuTitle;
    private TextView friTitle;
    private TextView satTitle;
    /**
     * Shows the raw average rating string exactly as the server returned it, next to the bar.
     */
    private TextView ratingText;
    /**
     * User parsed from the "provider_user" preference in onActivityCreated; showAvailability
     * parses its own local copy instead of reading this field.
     */
    private User providerUser;
    /**
     * Created in onActivityCreated, so the click paths that call showLoading rely on that method
     * having run; one instance is shared by every request in this fragment.
     */
    private LoadingDialog loadingView;
    /**
     * Opens ProvidedServicesActivity; disabled for non-admin users.
     */
    private Button viewRatingButton;
    /**
     * Schedule section; hidden for non-admins and when the stored user JSON is an empty string.
     */
    private LinearLayout availabilityLayout;
    /**
     * Personnel entry; hidden for non-admin users.
     */
    private RelativeLayout personnelLayout;
    private RelativeLayout changeLanguageLayout;
    /**
     * Visible only when the user has group info with at least one account.
     */
    private RelativeLayout switchAccountLayout;
    private RelativeLayout checkForUpdateLayout;
    private RelativeLayout logoutLayout;

    /**
     * Stores instance in the arguments bundle under "com.lorleto.provider.argsInstance"; creating
     * the fragment through its no-argument constructor and passing data through arguments lets the
     * framework re-create it later.
     */
    public static ProfileFragment newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("com.lorleto.provider.argsInstance", instance);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the profile from the user JSON stored under "provider_user". The view fields assigned
     * in onViewCreated(View, Bundle) are dereferenced here, so that method must have run first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog needs the activity, which is attached from this callback on.
        loadingView = new LoadingDialog(getActivity());
        final String providerUserJson = Prefs.getString("provider_user");
        Gson gson = new Gson();
        // The stored JSON must describe a user: the lines below dereference providerUser with no
        // null check.
        providerUser = gson.fromJson(providerUserJson, User.class);

        // Formatting with "%s" turns a null name into the text "null" rather than failing.
        providerNameText.setText(String.format("%s", providerUser.getName()));

        // A null or empty picture shows the default avatar directly; otherwise Glide loads it with
        // that avatar as placeholder and error image, cross-fades it in and center-crops it.
        String picture = providerUser.getImage();
        if (picture != null) {
            if (picture.length() > 0) {
                GlideApp.with(this)
                        .loadString(picture)
                        .errorRes(R.drawable.ic_default_avatar)
                        .placeholderRes(R.drawable.ic_default_avatar)
                        .transitionOption(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .into(profileImage);
            } else {
                profileImage.setImageResource(R.drawable.ic_default_avatar);
            }
        } else {
            profileImage.setImageResource(R.drawable.ic_default_avatar);
        }

        // The account switcher is offered only when group info exists and lists at least one
        // account, so zero accounts hide it; getAccounts() must not be null whenever group info is
        // present.
        if (providerUser.getGroupInfo() != null
                && providerUser.getGroupInfo().getAccounts().size() > 0) {
            switchAccountLayout.setVisibility(View.VISIBLE);
        } else {
            switchAccountLayout.setVisibility(View.GONE);
        }

        // The bar only displays the average; it takes no user input.
        ratingBar.setIsIndicator(true);
        // Admins see their schedule; everyone else loses the rating details button, the schedule
        // section and the personnel entry.
        if (providerUser.isAdmin()) {
            showAvailability();
        } else {
            viewRatingButton.setEnabled(false);
            availabilityLayout.setVisibility(View.GONE);
            personnelLayout.setVisibility(View.GONE);
        }

        // Every tap on these views comes back to onClick(View), which tells them apart by view id.
        changeLanguageLayout.setOnClickListener(this);
        switchAccountLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        viewRatingButton.setOnClickListener(this);
        checkForUpdateLayout.setOnClickListener(this);
        ratingBar.setOnClickListener(this);
        personnelLayout.setOnClickListener(this);
        // The rating is requested for every user, admin or not.
        loadRating();
    }

    /**
     * Fetches the accounts of the user's group and lists their names in a chooser dialog; picking
     * one leads on to a confirmation prompt.
     */
    private void switchAccount() {
        loadingView.showLoading();
        ApiRepository.getInstance().getGroupAccounts(new ApiCallback<GroupDetail>() {
            @Override
            public void onSuccess(final GroupDetail groupDetail) {
                loadingView.hideLoading();
                // The response may arrive after getActivity() has become null; in that case nothing
                // is shown.
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle(getResources().getString(R.string.switch_account));
                    // Names are copied in list order, so the index i the dialog reports maps back
                    // to the same account in groupDetail.
                    String[] items = new String[groupDetail.getAccounts().size()];
                    for (int i = 0; i < groupDetail.getAccounts().size(); i++) {
                        items[i] = groupDetail.getAccounts().get(i).getName();
                    }

                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Switching is not done yet; the user must confirm first.
                            confirmSwitchAccount(groupDetail.getAccounts().get(i));
                        }
                    });

                    // Cancel has no listener, so it only dismisses the chooser.
                    builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                    builder.create();
                    builder.show();
                }
            }

            @Override
            public void onFinish() {
                loadingView.hideLoading();
            }

            @Override
            public void onError(ApiResponse error) {
                loadingView.hideLoading();
                if (getActivity() != null) {
                    // Shows the server's message under the Switch account title, with no listener
                    // on the alert.
                    AlertDialogs.showAlert(getActivity(), getResources().getString(R.string.switch_account), error.getMessage(), null);
                }
            }
        });
    }

    /**
     * Shows a yes/no prompt naming the chosen account; yes sends switchAccount with that account's
     * id.
     */
    private void confirmSwitchAccount(final ProviderAccount providerAccount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle(getResources().getString(R.string.switch_account));
        // The account name fills the format specifier in msg_switch_account.
        builder.setMessage(String.format(getResources().getString(R.string.msg_switch_account), providerAccount.getName()));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loadingView.showLoading();
                ApiRepository.getInstance().switchAccount(providerAccount.getId(), new ApiCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        loadingView.hideLoading();
                        if (getActivity() != null) {
                            // Marks the session logged in and replaces "provider_user" with the
                            // returned user, so the next onActivityCreated after the restart reads
                            // the switched account.
                            Prefs.saveBoolean("is_user_logged_in", true);

                            Gson gson = new Gson();
                            String providerUser = gson.toJson(user);
                            Prefs.saveString("provider_user", providerUser);

                            AppUtils.startLaunchActivity(getActivity());
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadingView.hideLoading();
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        // A failed switch only hides the spinner; no message is shown.
                        loadingView.hideLoading();
                    }
                });
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), null);
        builder.create();
        builder.show();
    }

    /**
     * Requests the average rating without the loading dialog. A non-blank rating string is parsed
     * as a float, e.g. "4.5" sets the bar to 4.5 and shows "4.5" as text.
     */
    private void loadRating() {
        ApiRepository.getInstance().getAverageRating(new ApiCallback<AverageRating>() {
            @Override
            public void onSuccess(AverageRating rating) {
                // A null response or a null or blank rating changes nothing here.
                if (rating != null) {
                    if (rating.getRating() != null
                            && rating.getRating().trim().length() > 0) {
                        try {
                            ratingBar.setVisibility(View.VISIBLE);
                            ratingText.setVisibility(View.VISIBLE);
                            String averageRating = rating.getRating();
                            float ratingVal = Float.parseFloat(averageRating);
                            ratingBar.setRating(ratingVal);
                            ratingText.setText(averageRating);
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, e.getMessage());
                            ratingBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                ratingBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(ApiResponse error) {
                ratingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns the admin's schedule into one text per day and hides days that have no hours. The
     * schedule comes from the stored user JSON, parsed again here; an empty JSON string hides the
     * whole schedule section instead.
     */
    private void showAvailability() {
        final String providerUserJson = Prefs.getString("provider_user");
        if (providerUserJson.length() > 0) {
            StringBuilder sunJobAvailability = new StringBuilder();
            StringBuilder monJobAvailability = new StringBuilder();
            StringBuilder tueJobAvailability = new StringBuilder();
            StringBuilder wedJobAvailability = new StringBuilder();
            StringBuilder thuJobAvailability = new StringBuilder();
            StringBuilder friJobAvailability = new StringBuilder();
            StringBuilder satJobAvailability = new StringBuilder();

            Gson gson = new Gson();
            User providerUser = gson.fromJson(providerUserJson, User.class);
            String availabilitySchedule = providerUser.getSchedule();
            // Null, blank or separator-less schedules return early and leave the section and the
            // day texts as the layout defines them; a schedule with a single entry has no ':' and
            // is handled the same way.
            if (availabilitySchedule == null) {
                return;
            }
            if (availabilitySchedule.trim().length() == 0) {
                return;
            }
            if (!availabilitySchedule.contains(":")) {
                return;
            }

            // Entries are "<day>_<hour>" separated by ':' (6 = Sunday, 0 = Monday ... 5 = Saturday)
            String[] allHours = availabilitySchedule.split(":");

            List<String> sundayHours = new ArrayList<>();
            List<String> mondayHours = new ArrayList<>();
            List<String> tuesdayHours = new ArrayList<>();
            List<String> wednesdayHours = new ArrayList<>();
            List<String> thursdayHours = new ArrayList<>();
            List<String> fridayHours = new ArrayList<>();
            List<String> saturdayHours = new ArrayList<>();

            // Groups entries by their day prefix, keeping their order in the string; entries with
            // any other prefix are dropped. The range building below assumes each day's hours
            // arrive in ascending order.
            for (String allHour : allHours) {
                if (allHour.startsWith("6_")) {
                    sundayHours.add(allHour);
                } else if (allHour.startsWith("0_")) {
                    mondayHours.add(allHour);
                } else if (allHour.startsWith("1_")) {
                    tuesdayHours.add(allHour);
                } else if (allHour.startsWith("2_")) {
                    wednesdayHours.add(allHour);
                } else if (allHour.startsWith("3_")) {
                    thursdayHours.add(allHour);
                } else if (allHour.startsWith("4_")) {
                    fridayHours.add(allHour);
                } else if (allHour.startsWith("5_")) {
                    saturdayHours.add(allHour);
                }
            }

            // Builds ranges from runs of consecutive hours. The first hour opens the text; a
            // middle hour that is not previous+1 closes the open range at the previous hour and
            // starts a new one; the last hour makes the same check and then closes with last+1.
            // E.g. 9,10,11,14 gives "9:00 - 11:00, 14:00 - 15:00", while a lone 9 gives just
            // "9:00".
            for (int i = 0; i < sundayHours.size(); i++) {
                // replace removes every "6_" from the entry, leaving the bare hour, e.g. "6_14"
                // becomes "14".
                String _hour = sundayHours.get(i).replace("6_", "");
                if (i == 0) {
                    sunJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (sundayHours.size() - 1)) {
                    // A non-numeric hour after the first makes Integer.parseInt throw
                    // NumberFormatException, and this method does not catch it; the first hour is
                    // never parsed.
                    int _hour_int_1 = Integer.parseInt(_hour);
                    // The last entry closes the range before it too when it does not follow on from it.
                    if ((_hour_int_1 - 1) != Integer.parseInt(sundayHours.get(i - 1).replace("6_", ""))) {
                        sunJobAvailability.append(" - ").append(sundayHours.get(i - 1).replace("6_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    sunJobAvailability.append(" - ");
                    sunJobAvailability.append((_hour_int_1 + 1));
                    sunJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(sundayHours.get(i - 1).replace("6_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        sunJobAvailability.append(" - ");
                        sunJobAvailability.append(sundayHours.get(i - 1).replace("6_", ""));
                        sunJobAvailability.append(":00");
                        sunJobAvailability.append(", ");
                        sunJobAvailability.append(_hour);
                        sunJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "0_"; e.g. 8,9 gives "8:00 - 10:00", since 9 is the
            // last hour and follows on from 8.
            for (int i = 0; i < mondayHours.size(); i++) {
                String _hour = mondayHours.get(i).replace("0_", "");
                if (i == 0) {
                    monJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (mondayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(mondayHours.get(i - 1).replace("0_", ""))) {
                        monJobAvailability.append(" - ").append(mondayHours.get(i - 1).replace("0_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    monJobAvailability.append(" - ");
                    monJobAvailability.append((_hour_int_1 + 1));
                    monJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(mondayHours.get(i - 1).replace("0_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        monJobAvailability.append(" - ");
                        monJobAvailability.append(mondayHours.get(i - 1).replace("0_", ""));
                        monJobAvailability.append(":00");
                        monJobAvailability.append(", ");
                        monJobAvailability.append(_hour);
                        monJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "1_".
            for (int i = 0; i < tuesdayHours.size(); i++) {
                String _hour = tuesdayHours.get(i).replace("1_", "");
                if (i == 0) {
                    tueJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (tuesdayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(tuesdayHours.get(i - 1).replace("1_", ""))) {
                        tueJobAvailability.append(" - ").append(tuesdayHours.get(i - 1).replace("1_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    tueJobAvailability.append(" - ");
                    tueJobAvailability.append((_hour_int_1 + 1));
                    tueJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(tuesdayHours.get(i - 1).replace("1_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        tueJobAvailability.append(" - ");
                        tueJobAvailability.append(tuesdayHours.get(i - 1).replace("1_", ""));
                        tueJobAvailability.append(":00");
                        tueJobAvailability.append(", ");
                        tueJobAvailability.append(_hour);
                        tueJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "2_"; e.g. 10,11,12 gives "10:00 - 13:00", because
            // the middle hour follows on from 10 and the last closes with 12+1.
            for (int i = 0; i < wednesdayHours.size(); i++) {
                String _hour = wednesdayHours.get(i).replace("2_", "");
                if (i == 0) {
                    wedJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (wednesdayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(wednesdayHours.get(i - 1).replace("2_", ""))) {
                        wedJobAvailability.append(" - ").append(wednesdayHours.get(i - 1).replace("2_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    wedJobAvailability.append(" - ");
                    wedJobAvailability.append((_hour_int_1 + 1));
                    wedJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(wednesdayHours.get(i - 1).replace("2_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        wedJobAvailability.append(" - ");
                        wedJobAvailability.append(wednesdayHours.get(i - 1).replace("2_", ""));
                        wedJobAvailability.append(":00");
                        wedJobAvailability.append(", ");
                        wedJobAvailability.append(_hour);
                        wedJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "3_"; e.g. 7,8,12,13 gives "7:00 - 8:00, 12:00 -
            // 14:00", the gap before 12 closing the first range.
            for (int i = 0; i < thursdayHours.size(); i++) {
                String _hour = thursdayHours.get(i).replace("3_", "");
                if (i == 0) {
                    thuJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (thursdayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(thursdayHours.get(i - 1).replace("3_", ""))) {
                        thuJobAvailability.append(" - ").append(thursdayHours.get(i - 1).replace("3_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    thuJobAvailability.append(" - ");
                    thuJobAvailability.append((_hour_int_1 + 1));
                    thuJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(thursdayHours.get(i - 1).replace("3_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        thuJobAvailability.append(" - ");
                        thuJobAvailability.append(thursdayHours.get(i - 1).replace("3_", ""));
                        thuJobAvailability.append(":00");
                        thuJobAvailability.append(", ");
                        thuJobAvailability.append(_hour);
                        thuJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "4_".
            for (int i = 0; i < fridayHours.size(); i++) {
                String _hour = fridayHours.get(i).replace("4_", "");
                if (i == 0) {
                    friJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (fridayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(fridayHours.get(i - 1).replace("4_", ""))) {
                        friJobAvailability.append(" - ").append(fridayHours.get(i - 1).replace("4_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    friJobAvailability.append(" - ");
                    friJobAvailability.append((_hour_int_1 + 1));
                    friJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(fridayHours.get(i - 1).replace("4_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        friJobAvailability.append(" - ");
                        friJobAvailability.append(fridayHours.get(i - 1).replace("4_", ""));
                        friJobAvailability.append(":00");
                        friJobAvailability.append(", ");
                        friJobAvailability.append(_hour);
                        friJobAvailability.append(":00");
                    }
                }
            }

            // Same range building with prefix "5_".
            for (int i = 0; i < saturdayHours.size(); i++) {
                String _hour = saturdayHours.get(i).replace("5_", "");
                if (i == 0) {
                    satJobAvailability = new StringBuilder(_hour + ":00");
                } else if (i == (saturdayHours.size() - 1)) {
                    int _hour_int_1 = Integer.parseInt(_hour);
                    if ((_hour_int_1 - 1) != Integer.parseInt(saturdayHours.get(i - 1).replace("5_", ""))) {
                        satJobAvailability.append(" - ").append(saturdayHours.get(i - 1).replace("5_", "")).append(":00, ").append(_hour).append(":00");
                    }
                    satJobAvailability.append(" - ");
                    satJobAvailability.append((_hour_int_1 + 1));
                    satJobAvailability.append(":00");
                } else {
                    int _hour_int_2 = Integer.parseInt(_hour);
                    int _hour_int_2_prev = Integer.parseInt(saturdayHours.get(i - 1).replace("5_", ""));
                    if ((_hour_int_2 - 1) != _hour_int_2_prev) {
                        satJobAvailability.append(" - ");
                        satJobAvailability.append(saturdayHours.get(i - 1).replace("5_", ""));
                        satJobAvailability.append(":00");
                        satJobAvailability.append(", ");
                        satJobAvailability.append(_hour);
                        satJobAvailability.append(":00");
                    }
                }
            }

            // A day with no hours gets an empty text, because its builder is never written to.
            sundayText.setText(sunJobAvailability.toString());
            mondayText.setText(monJobAvailability.toString());
            tuesdayText.setText(tueJobAvailability.toString());
            wednesdayText.setText(wedJobAvailability.toString());
            thursdayText.setText(thuJobAvailability.toString());
            fridayText.setText(friJobAvailability.toString());
            saturdayText.setText(satJobAvailability.toString());

            // Each empty day hides both its heading and its text; days with hours keep the
            // visibility the layout gives them.
            if (sundayHours.size() == 0) {
                sunTitle.setVisibility(View.GONE);
                sundayText.setVisibility(View.GONE);
            }

            if (mondayHours.size() == 0) {
                mondayText.setVisibility(View.GONE);
                monTitle.setVisibility(View.GONE);
            }

            if (tuesdayHours.size() == 0) {
                tuesdayText.setVisibility(View.GONE);
                tueTitle.setVisibility(View.GONE);
            }

            if (wednesdayHours.size() == 0) {
                wednesdayText.setVisibility(View.GONE);
                wedTitle.setVisibility(View.GONE);
            }

            if (thursdayHours.size() == 0) {
                thursdayText.setVisibility(View.GONE);
                thuTitle.setVisibility(View.GONE);
            }

            if (fridayHours.size() == 0) {
                fridayText.setVisibility(View.GONE);
                friTitle.setVisibility(View.GONE);
            }

            if (saturdayHours.size() == 0) {
                saturdayText.setVisibility(View.GONE);
                satTitle.setVisibility(View.GONE);
            }
        } else {
            availabilityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation, then calls logout; on success it clears the logged-in flag and
     * restarts at the launch activity. The stored "provider_user" JSON is left in place.
     */
    private void confirmLogout() {
        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
            builder.setTitle(getResources().getString(R.string.logout));
            builder.setMessage(getResources().getString(R.string.msg_logout));
            builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    loadingView.showLoading();
                    ApiRepository.getInstance().logout(new ApiCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            loadingView.hideLoading();
                            Prefs.saveBoolean("is_user_logged_in", false);
                            AppUtils.startLaunchActivity(getActivity());
                        }

                        @Override
                        public void onError(ApiResponse error) {
                            // A failed logout only hides the spinner, so the local logged-in flag
                            // stays set.
                            loadingView.hideLoading();
                        }

                        @Override
                        public void onFinish() {
                            loadingView.hideLoading();
                        }
                    });
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.no), null);
            builder.create();
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; a registered view whose id matches no case, such as the rating
        // bar, does nothing.
        switch (view.getId()) {
            case R.id.rl_switch_account:
                switchAccount();
                break;

            case R.id.rl_logout:
                confirmLogout();
                break;

            case R.id.btn_view_rating:
                // Reached only by admins, because onActivityCreated disables this button for
                // everyone else and a disabled button gets no clicks.
                Intent showRatingIntent = new Intent(getActivity(), ProvidedServicesActivity.class);
                startActivity(showRatingIntent);
                break;

            case R.id.rl_change_language:
                showLanguageDialog();
                break;

            case R.id.rl_personnel:
                openPersonnel();
                break;

            case R.id.rl_check_for_update:
                checkForUpdate();
                break;
        }
    }

    /**
     * Starts ViewPersonnelActivity only while the fragment is attached to an activity.
     */
    private void openPersonnel() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ViewPersonnelActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Offers English and Arabic; the tapped index picks the language code, 0 giving "en" and 1
     * giving "ar".
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle(getResources().getString(R.string.change_language));
        final String[] items = new String[]{
                getResources().getString(R.string.english),
                getResources().getString(R.string.arabic)
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String locale = Prefs.getString("provider_language");
                String language = "en";
                if (i == 1) {
                    language = "ar";
                }
                // Saves and restarts only on a real change: with "ar" stored, tapping English
                // saves "en" and restarts, while tapping Arabic again does nothing.
                if (!language.equals(locale)) {
                    Prefs.saveString("provider_language", language);
                    AppUtils.startLaunchActivity(getActivity());
                }
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Asks the server for version info and reports the result in a dialog, showing the spinner
     * while the request runs.
     */
    private void checkForUpdate() {
        loadingView.showLoading();
        ApiRepository.getInstance().getAppVersion(new ApiCallback<VersionInfo>() {
            @Override
            public void onSuccess(final VersionInfo info) {
                loadingView.hideLoading();
                if (getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
                    builder.setTitle(getResources().getString(R.string.check_for_update));
                    // When an update exists, Update opens info.getLink(); a forced update gets no
                    // Cancel button, so Update is the only button in the dialog.
                    if (info.getUpdate()) {
                        builder.setMessage(getResources().getString(R.string.msg_update));
                        builder.setPositiveButton(getResources().getString(R.string.update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Navigator.openUri(getActivity(), info.getLink());
                            }
                        });

                        if (!info.getForce()) {
                            builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                        }
                    } else {
                        // No update available: a single OK button that only dismisses.
                        builder.setMessage(getResources().getString(R.string.msg_no_update));
                        builder.setPositiveButton(getResources().getString(R.string.ok), null);
                    }
                    builder.create();
                    builder.show();
                }
            }

            @Override
            public void onFinish() {
                loadingView.hideLoading();
            }

            @Override
            public void onError(ApiResponse error) {
                // A failed version check only hides the spinner; no dialog appears.
                loadingView.hideLoading();
            }
        });
    }

    /**
     * Binds every view field used by onActivityCreated(Bundle). Each title view is hidden together
     * with its day text when that day has no hours.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each id must exist in R.layout.fragment_profile; otherwise findViewById returns null and
        // the first use of that field in onActivityCreated fails.
        profileImage = view.findViewById(R.id.iv_profile_image);
        providerNameText = view.findViewById(R.id.tv_provider_name);

        ratingBar = view.findViewById(R.id.rating_bar);

        sundayText = view.findViewById(R.id.tv_availability_sun);
        mondayText = view.findViewById(R.id.tv_availability_mon);
        tuesdayText = view.findViewById(R.id.tv_availability_tue);
        wednesdayText = view.findViewById(R.id.tv_availability_wed);
        thursdayText = view.findViewById(R.id.tv_availability_thu);
        fridayText = view.findViewById(R.id.tv_availability_fri);
        saturdayText = view.findViewById(R.id.tv_availability_sat);

        sunTitle = view.findViewById(R.id.tv_sun_title);
        monTitle = view.findViewById(R.id.tv_mon_title);
        tueTitle = view.findViewById(R.id.tv_tue_title);
        wedTitle = view.findViewById(R.id.tv_wed_title);
        thuTitle = view.findViewById(R.id.tv_thu_title);
        friTitle = view.findViewById(R.id.tv_fri_title);
        satTitle = view.findViewById(R.id.tv_sat_title);

        ratingText = view.findViewById(R.id.tv_rating);
        viewRatingButton = view.findViewById(R.id.btn_view_rating);
        personnelLayout = view.findViewById(R.id.rl_personnel);
        changeLanguageLayout = view.findViewById(R.id.rl_change_language);
        switchAccountLayout = view.findViewById(R.id.rl_switch_account);
        logoutLayout = view.findViewById(R.id.rl_logout);
        availabilityLayout = view.findViewById(R.id.rl_availability_schedule);
        checkForUpdateLayout = view.findViewById(R.id.rl_check_for_update);
    }

    /**
     * Names the layout whose view ids onViewCreated(View, Bundle) looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }
}
