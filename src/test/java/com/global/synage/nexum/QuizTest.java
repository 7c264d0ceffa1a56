/*
 * Robolectric tests of the quiz. Each logs in a fresh user against the stub server and opens the
 * quiz from the menu. It then waits until the questions and answers are in the preferences cache
 * before playing online or offline. The tests check the per-question dialog, the score passed to
 * ScoreActivity and the emoticon DialogFragment picks from a pick's points.
 */
package com.global.synage.nexum;

import static com.global.synage.nexum.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Activity.ScoreActivity;
import com.global.synage.nexum.Fragment.DialogFragment;
import com.global.synage.nexum.Fragment.LastScoreFragment;
import com.global.synage.nexum.Fragment.QuestionFragment;
import com.global.synage.nexum.Fragment.SelectioinFragment;
import com.global.synage.nexum.Model.QuizAnswer;
import com.global.synage.nexum.Model.QuizQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void soundIsPlayable() {
        // Registers the score sound with ShadowMediaPlayer as 200 ms long with no preparation
        // delay, so the player can prepare it during the quiz.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/"
                + R.raw.score_sound2), new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    private MainActivity loggedIn() throws Exception {
        String mobile = newMobile();
        register(mobile, "pw");
        return login(mobile, "pw");
    }

    /**
     * Returns the drawable resource id the emoticon was created from, as Robolectric records it.
     */
    private int emoticon(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.ivEmoticon)).getDrawable()).getCreatedFromResId();
    }

    /** Picks row A of every question, checking each dialog; returns the points picked. */
    private int playRowA(MainActivity main) {
        int total = 0;
        for (int n = 1; n <= 10; n++) {
            assertEquals("Q " + n + " : ", text(main, R.id.tvQ));
            assertEquals(n + "/10", text(main, R.id.tvQuestionNo));
            // tvScore shows the running total before this pick, so it reads 0 on the first
            // question.
            assertEquals(String.valueOf(total), text(main, R.id.tvScore));
            idleFor(1000);
            // After one second the fifth answer row shows only on even-numbered questions. A
            // further two seconds pass before picking, three in all.
            assertEquals(n % 2 == 0, visible(main.findViewById(R.id.llAnsE)));
            idleFor(2000);
            // Row A's tag holds its QuizAnswer, so the points are read before the click moves on.
            total += ((QuizAnswer) main.findViewById(R.id.tvAnsA).getTag()).getPoints();
            main.findViewById(R.id.llAnsA).performClick();
            // Runs the pending fragment transactions so the dialog is in place for the assertions.
            main.getSupportFragmentManager().executePendingTransactions();
            // The tenth pick goes to ScoreActivity instead of a dialog.
            if (n < 10) {
                assertShown(main, DialogFragment.class);
                // Row A is worth -5 on odd questions and -4 on even ones, and both show the very
                // sad face.
                assertEquals(text(main, R.id.tvPoints), (n % 2 == 0 ? -4 : -5) + " Points");
                assertEquals(R.drawable.v_sad, emoticon(main));
                // One second later the dialog gives way to the next question.
                idleFor(1000);
                assertShown(main, QuestionFragment.class);
            }
            idle();
        }
        return total;
    }

    @Test
    public void menuOpensTheQuizAndTheLastScore() throws Exception {
        MainActivity main = quizLoaded();
        assertShown(main, QuestionFragment.class);
        // Back pops the quiz's back-stack entry and returns to the menu.
        main.onBackPressed();
        idle();
        assertShown(main, SelectioinFragment.class);
        main.findViewById(R.id.llScore).performClick();
        assertShown(main, LastScoreFragment.class);
        // The fresh user has no saved scores, so the history request ends in a toast that arrives
        // later from Retrofit's thread.
        waitFor(() -> "History not available".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the quiz online and waits until its questions and answers are cached. */
    private MainActivity quizLoaded() throws Exception {
        MainActivity main = loggedIn();
        click(main, R.id.llPlay);
        // Returns once the answer map is in preferences, with the first question already showing.
        waitFor(() -> CommonHelper.getAnswers(context) != null);
        return main;
    }

    @Test
    public void onlineQuizSumsThePickedPointsIntoTheScore() throws Exception {
        MainActivity main = quizLoaded();
        // The stub server serves ten questions, matching the ten rounds playRowA plays.
        assertEquals(10, CommonHelper.getQuestions(context).size());
        int total = playRowA(main);
        Intent score = shadowOf(main).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(String.valueOf(total), score.getStringExtra(ScoreActivity.SCORE));
        // Five odd questions at -5 and five even ones at -4 give -25 + -20 = -45, the bottom of
        // the lowest band.
        assertEquals(-45, total);
        idle();
        // After ScoreActivity starts, the menu shows again in the container.
        assertShown(main, SelectioinFragment.class);
    }

    @Test
    public void offlineQuizRunsFromTheCache() throws Exception {
        MainActivity main = quizLoaded();
        main.onBackPressed();
        idle();
        // The network goes down only after the cache is filled, and the same ten rounds must then
        // give the same -45.
        offline();
        click(main, R.id.llPlay);
        assertEquals(-45, playRowA(main));
        assertEquals("-45", shadowOf(main).getNextStartedActivity().getStringExtra(ScoreActivity.SCORE));
    }

    @Test
    public void aQuestionWhoseAnswersDidNotLoadShowsTheFirstQuestionsAnswers() throws Exception {
        MainActivity main = quizLoaded();
        main.onBackPressed();
        idle();
        List<QuizQuestion> questions = CommonHelper.getQuestions(context);
        Map<String, List<QuizAnswer>> answers = CommonHelper.getAnswers(context);
        // Drops the answers of question 2 from the cache before playing offline.
        answers.remove(questions.get(1).getIdQuestion());
        CommonHelper.saveAnswers(context, answers);
        offline();
        click(main, R.id.llPlay);
        // The same three-second wait as in playRowA before the first pick.
        idleFor(3000);
        main.findViewById(R.id.llAnsA).performClick();
        // Question 2 then shows question 1's first option in row A instead of failing on the
        // missing entry.
        assertEquals("Q 2 : ", text(main, R.id.tvQ));
        assertEquals(answers.get(questions.get(0).getIdQuestion()).get(0).getOption(), text(main, R.id.tvAnsA));
    }

    @Test
    public void dialogShowsThePicksRankAmongTheQuestionsPoints() {
        // Built with no login or server, since DialogFragment is driven only by its arguments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the picked points followed by the question's points. 5 is second of four
        // (flat), 10 is top of four (happy), 0 is fourth of five (sad) and 10 is top of five (very
        // happy), so the same top pick ranks higher when the question has five answers.
        int[][] cases = {{5, -5, 0, 5, 10}, {10, 10, -5, 0, 5}, {0, 8, -4, 10, 0, 4}, {10, 8, -4, 10, 0, 4}};
        int[] expected = {R.drawable.flat, R.drawable.happy, R.drawable.sad, R.drawable.v_happy};
        for (int i = 0; i < cases.length; i++) {
            Bundle args = new Bundle();
            args.putInt(DialogFragment.POINT, cases[i][0]);
            args.putIntArray(DialogFragment.POINTS, java.util.Arrays.copyOfRange(cases[i], 1, cases[i].length));
            DialogFragment dialog = new DialogFragment();
            dialog.setArguments(args);
            // commitNow attaches the dialog synchronously so its emoticon can be read at once, and
            // removing it after each case leaves the next one alone in the container.
            main.getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, dialog).commitNow();
            assertEquals("case " + i, expected[i], emoticon(main));
            main.getSupportFragmentManager().beginTransaction().remove(dialog).commitNow();
        }
    }
}
