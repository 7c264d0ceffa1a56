/*
 * Keeps app-wide state in static fields and persists three things as Gson JSON strings in one
 * private SharedPreferences file: the logged-in user, the cached quiz questions and the answers
 * per question. Reads pass a Type, so generic lists and maps come back typed. Score bands come
 * from a fixed table, and isNetworkAvailable reports whether an active network is connected.
 */
package com.global.synage.nexum;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.global.synage.nexum.Model.BandResponse;
import com.global.synage.nexum.Model.QuizAnswer;
import com.global.synage.nexum.Model.QuizQuestion;
import com.global.synage.nexum.Model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * What the screens share: the logged-in user, the quiz kept for offline play (both as JSON in
 * SharedPreferences), the score bands and the network state.
 */
public class CommonHelper {
    /**
     * Held only in memory, unlike the copy that addUser saves to preferences.
     */
    public static User USER;
    public static String IMAGE_PATH;

    private static final String PREFERENCES = "nexum";
    private static final String KEY_USER = "user";
    private static final String KEY_QUESTIONS = "questions";
    private static final String KEY_ANSWERS = "answers";
    /**
     * minband, maxband and status of each band, lowest first: ScoreActivity.setTip indexes them.
     */
    private static final String[][] BANDS = {
            {"-45", "0", "Needs attention: start with one small change today."},
            {"0", "25", "Below average: a few good habits will go a long way."},
            {"25", "50", "Average: you are on your way, keep at it."},
            {"50", "75", "Good: you are doing well, stay consistent."},
            {"75", "100", "Excellent: keep it up and share what works for you."}};
    /**
     * Created on the first getGson call and shared by the preference code and RestClient's
     * converter.
     */
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, which counts as offline, as does a network that is
        // present but not connected.
        return info != null && info.isConnected();
    }

    public static void addUser(Context context, User user) {
        save(context, KEY_USER, user);
    }

    public static User getUser(Context context) {
        return read(context, KEY_USER, User.class);
    }

    public static void saveQuestion(Context context, List<QuizQuestion> questions) {
        save(context, KEY_QUESTIONS, questions);
    }

    public static List<QuizQuestion> getQuestions(Context context) {
        // The anonymous TypeToken subclass keeps the generic List<QuizQuestion> type, which a
        // plain class literal would erase, so Gson builds QuizQuestion objects instead of maps.
        return read(context, KEY_QUESTIONS, new TypeToken<List<QuizQuestion>>() {
        }.getType());
    }

    public static void saveAnswers(Context context, Map<String, List<QuizAnswer>> answers) {
        save(context, KEY_ANSWERS, answers);
    }

    public static Map<String, List<QuizAnswer>> getAnswers(Context context) {
        return read(context, KEY_ANSWERS, new TypeToken<Map<String, List<QuizAnswer>>>() {
        }.getType());
    }

    public static BandResponse.Band[] getBands() {
        BandResponse response = new BandResponse();
        BandResponse.Band[] bands = new BandResponse.Band[BANDS.length];
        for (int i = 0; i < BANDS.length; i++) {
            // Band is an inner class of BandResponse, so each one needs an enclosing instance, and
            // response serves only that purpose.
            bands[i] = response.new Band();
            // Ids are 1-based positions in BANDS. For example, the row from 25 to 50 is the third
            // row and gets id "3", while the bounds stay strings as in the table.
            bands[i].setIdScoreBand(String.valueOf(i + 1));
            bands[i].setMinBand(BANDS[i][0]);
            bands[i].setMaxBand(BANDS[i][1]);
            bands[i].setStatus(BANDS[i][2]);
        }
        return bands;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void save(Context context, String key, Object value) {
        // apply writes to disk asynchronously, but later reads through the same SharedPreferences
        // see the new value at once.
        preferences(context).edit().putString(key, getGson().toJson(value)).apply();
    }

    /**
     * Null when nothing was saved under the key.
     */
    private static <T> T read(Context context, String key, Type type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : getGson().<T>fromJson(json, type);
    }
}
