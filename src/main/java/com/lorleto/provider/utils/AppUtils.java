package com.lorleto.provider.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorleto.provider.ui.activities.LaunchActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    public static String convertGmtToLocalTime(String gmtDate) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDate = format.parse(gmtDate);

            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            formater.setTimeZone(TimeZone.getDefault());
            date = formater.format(myDate);

        } catch (Exception e) {
            Logger.log("convertGMTToLocalTime", e.getMessage());
        }
        return date;
    }

    public static String convertCommentGmtToLocalTime(String gmtDate) {
        String date = "";
        Logger.log("convertCommentsGMTToLocalTime",gmtDate);
        try {
            SimpleDateFormat format = new SimpleDateFormat("E dd-MM-yyyy HH:mm", Locale.getDefault());
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date myDate = format.parse(gmtDate);

            SimpleDateFormat formater = new SimpleDateFormat("E dd-MM-yyyy HH:mm", Locale.getDefault());
            formater.setTimeZone(TimeZone.getDefault());
            date = formater.format(myDate);

        } catch (Exception e) {
            Logger.log("convertGMTToLocalTime", e.getMessage());
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTicketDate(String date1string) {
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("E, dd MMMM yyyy HH:mm");
        String date = "";
        try {
            Date dateFormatted = dateParser.parse(date1string);
            date = dateFormatter.format(dateFormatted);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String date1string) {
        SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
        String date = "";
        try {
            Date dateFormatted = dateParser.parse(date1string);
            date = dateFormatter.format(dateFormatted);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return date;
    }

    public static void hideKeyboard(Context context, View view) {

        if (view == null)
            return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void toggleKeyboard(Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static String stripHtml(String html) {

        return html.replaceAll("\\<.*?\\>", "").replaceAll("\r", "<br/>").replaceAll("<([bip])>.*?</\u0001>", "")
                .replaceAll("\n", " ").replaceAll("\"", "&quot;").replaceAll("<(.*?)\\>", " ")
                .replaceAll("<(.*?)\\\n", " ").replaceFirst("(.*?)\\>", " ").replaceAll("&nbsp;", " ")
                .replaceAll("&amp;", "&");

    }

    public static Spanned fromHtmlCompat(String string) {


        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(string);
    }

    public static void startLaunchActivity(Context context) {

        Intent intent = new Intent(context, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
