/*
 * Runs a timed multiple-choice quiz. Questions come from the REST API when the network is
 * available, or from the copies CommonHelper cached earlier. After the question list arrives,
 * answers are fetched one question at a time, each reply triggering the next request, and the
 * first question is shown as soon as its answers are in. Each click adds the chosen answer's
 * points to a running total, fills in the next question and slides the answer rows in with
 * staggered animators. After the last question, the total is sent to ScoreActivity.
 */
package com.global.synage.nexum.Fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Activity.ScoreActivity;
import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Model.QuizAnswer;
import com.global.synage.nexum.Model.QuizQuestion;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as click listener for all five answer rows, telling them apart by view id in onClick.
 */
public class QuestionFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llAnsA, llAnsB, llAnsC, llAnsD, llAnsE;
    private TextView tvQuestion, tvQuestionNo, tvScore, tvQ, tvAnsA, tvAnsB, tvAnsC, tvAnsD, tvAnsE;
    List<QuizQuestion> questions;
    Map<String, List<QuizAnswer>> answersMap;

    /**
     * Position of the next question updateQuesAndAns will show; it is incremented right after a
     * question is filled in, so it runs one ahead of the question on screen.
     */
    private int currentQuestionIndex = 0;
    /**
     * Position of the question whose answers are being requested; it only moves forward inside the
     * getAnswers chain.
     */
    private int currentCallingIndex = 0;
    int totalPoints = 0;
    int noOfQuestion = 0;
    /**
     * Points of the most recently clicked answer, passed as POINT to the dialog fragment when the
     * next question is shown.
     */
    int points = 0;
    Gson gson;
    private Context context;
    /**
     * Id of the first question to get answers, set by runInStart; its answers stand in for any
     * question with no answers of its own.
     */
    String firstQuestionId = "";
    DialogFragment fragment;
    /**
     * Only created by getQuestions, so on the offline and re-created paths it stays null.
     */
    ProgressDialog dialog;
    ObjectAnimator animatorA, animatorB, animatorC, animatorD, animatorE;

    /**
     * The animators move the rows along their x position, from start to end.
     */
    private static final String property = "x";
    private static float start = -300, end = 10;
    private AnimatorSet animSet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields keep their values while the view is re-created, so the existing fragment and
        // answer map are reused when present.
        View view = inflater.inflate(R.layout.fragment_question, container, false);
        if (fragment == null)
            fragment = new DialogFragment();
        if (answersMap == null)
            answersMap = new HashMap<>();

        gson = CommonHelper.getGson();
        init(view);

        // Questions already held from an earlier view restart the quiz from the first question
        // with a zero score, without refetching.
        if (questions != null && questions.size() > 0) {
            reInit();
            updateQuesAndAns();
            animate();
        } else if (CommonHelper.isNetworkAvailable(context))
            getQuestions();
        else {
            // Offline, the quiz runs only if both questions and answers were cached; otherwise the
            // view stays empty.
            if (CommonHelper.getQuestions(context) != null && CommonHelper.getAnswers(context) != null) {
                questions = CommonHelper.getQuestions(context);
                answersMap = CommonHelper.getAnswers(context);
                noOfQuestion = questions.size();
                if (answersMap != null) {
                    // currentCallingIndex is 0 on a new instance, so runInStart shows the first
                    // question straight away.
                    runInStart(questions.get(currentCallingIndex).getIdQuestion());
                }
            }
        }
        return view;
    }

    /**
     * Requests are chained, not parallel: each success handler starts the request for the next
     * question. With 3 questions, calls go out for indexes 0, 1 and 2, and after index 2 the whole
     * map is cached. A failure stops the chain, and updateQuesAndAns later fills the gaps from the
     * first question's answers.
     */
    private void getAnswers(final String idQuestion) {
        RestClient.getApi().GetAnswersByQuestion(idQuestion, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                if (questions.size() > 0) {
                    // Every reply checks the progress dialog, but only the first one finds it
                    // still showing.
                    if (dialog.isShowing())
                        dialog.dismiss();
                    try {
                        List<QuizAnswer> list = gson.fromJson(jsonElement.toString(),
                                new TypeToken<List<QuizAnswer>>() {
                                }.getType());
                        if (list != null && list.size() > 0) {
                            answersMap.put(idQuestion, list);
                        } else if (answersMap.size() > 0) {
                            // An empty or null list reuses the first question's answers, but only
                            // once the map holds at least one entry.
                            answersMap.put(idQuestion, answersMap.get(firstQuestionId));
                        }
                        // Only a non-empty list can start the quiz, so the first question is never
                        // shown with borrowed answers.
                        if (list != null && list.size() > 0)
                            runInStart(idQuestion);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                    // The last index ends the chain and saves the map for offline use; any other
                    // index moves on to the next question.
                    if (currentCallingIndex == noOfQuestion - 1)
                        CommonHelper.saveAnswers(context, answersMap);
                    else {
                        currentCallingIndex++;
                        getAnswers(questions.get(currentCallingIndex).getIdQuestion());
                        Log.v("index", currentCallingIndex + "");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "fail to get answers", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    /**
     * Acts only while the first question's answers are being handled, so later replies in the
     * chain don't redraw the screen.
     */
    private void runInStart(String idQuestion) {
        if (currentCallingIndex == 0) {
            firstQuestionId = idQuestion;
            updateQuesAndAns();
            animate();
        }
    }

    private void getQuestions() {
        // The dialog stays up until the first answer reply, or until the questions call fails or
        // returns nothing.
        dialog = ProgressDialog.show(context, "Getting Questions", "Please wait...", true);
        RestClient.getApi().GetQuestions("1", new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                questions = gson.fromJson(jsonElement.toString(), new TypeToken<List<QuizQuestion>>() {
                }.getType());
                if (questions != null && questions.size() > 0) {
                    // Questions are cached before any answers are fetched, so the cache can hold
                    // questions whose answers were never saved.
                    CommonHelper.saveQuestion(context, questions);
                    noOfQuestion = questions.size();
                    getAnswers(questions.get(currentCallingIndex).getIdQuestion());
                } else
                    dialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "fail to get questions", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v("start", "" + start);
    }

    /**
     * Starts the set with end and start swapped, then swaps them back and starts it again through
     * animate, so the stored values always run from start to end for the next play.
     */
    private void animateReverse() {
        if (animSet != null) {
            setProperties(end, start);
            animSet.start();
            setProperties(start, end);
            animate();
        }
    }

    /**
     * Applies one range to all five animators so the rows move together.
     */
    private void setProperties(float start, float end) {
        animatorA.setFloatValues(start, end);
        animatorB.setFloatValues(start, end);
        animatorC.setFloatValues(start, end);
        animatorD.setFloatValues(start, end);
        animatorE.setFloatValues(start, end);
    }

    /**
     * Does nothing until init has built the set.
     */
    private void animate() {

        if (animSet != null)
            animSet.start();
    }

    private void reInit() {
        currentQuestionIndex = 0;
        totalPoints = 0;
    }

    /**
     * Runs inside onCreateView, after onAttach has set context, which getDimension needs.
     */
    private void init(View view) {
        llAnsA = (LinearLayout) view.findViewById(R.id.llAnsA);
        llAnsB = (LinearLayout) view.findViewById(R.id.llAnsB);
        llAnsC = (LinearLayout) view.findViewById(R.id.llAnsC);
        llAnsD = (LinearLayout) view.findViewById(R.id.llAnsD);
        llAnsE = (LinearLayout) view.findViewById(R.id.llAnsE);

        tvQuestion = (TextView) view.findViewById(R.id.tvQuestion);
        tvQuestionNo = (TextView) view.findViewById(R.id.tvQuestionNo);
        tvScore = (TextView) view.findViewById(R.id.tvScore);
        tvQ = (TextView) view.findViewById(R.id.tvQ);

        tvAnsA = (TextView) view.findViewById(R.id.tvAnsA);
        tvAnsB = (TextView) view.findViewById(R.id.tvAnsB);
        tvAnsC = (TextView) view.findViewById(R.id.tvAnsC);
        tvAnsD = (TextView) view.findViewById(R.id.tvAnsD);
        tvAnsE = (TextView) view.findViewById(R.id.tvAnsE);

        llAnsA.setOnClickListener(this);
        llAnsB.setOnClickListener(this);
        llAnsC.setOnClickListener(this);
        llAnsD.setOnClickListener(this);
        llAnsE.setOnClickListener(this);

        // start is static, so the latest init() decides the offset for every instance. The
        // animators below copy it when they are built. getDimension is already in pixels.
        start = context.getResources().getDimension(R.dimen.ll_ans_width);
        TimeInterpolator interpolator = new DecelerateInterpolator();
        animSet = new AnimatorSet();
        // Each row takes 1500 ms. With the 200 ms steps below, A starts at 0 and E at 800 ms, so E
        // ends at 2300 ms.
        int duration = 1500;

        /**
         * Animator A
         */
        animatorA = ObjectAnimator.ofFloat(llAnsA, property, start, end);
        animatorA.setInterpolator(interpolator);
        animatorA.setDuration(duration);
        // Rows are hidden until their own animator starts, which lets the stagger be seen.
        animatorA.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                llAnsA.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Whichever animator ends first re-enables all rows. Here that is A, at about 1500
                // ms, before E has finished.
                enableOrDisable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        /**
         * Animator B
         */
        animatorB = ObjectAnimator.ofFloat(llAnsB, property, start, end);
        animatorB.setInterpolator(interpolator);
        animatorB.setDuration(duration);
        animatorB.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                llAnsB.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                enableOrDisable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        /**
         * Animator C
         */
        animatorC = ObjectAnimator.ofFloat(llAnsC, property, start, end);
        animatorC.setInterpolator(interpolator);
        animatorC.setDuration(duration);
        animatorC.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                llAnsC.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                enableOrDisable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        /**
         * Animator D
         */
        animatorD = ObjectAnimator.ofFloat(llAnsD, property, start, end);
        animatorD.setInterpolator(interpolator);
        animatorD.setDuration(duration);
        animatorD.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                llAnsD.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                enableOrDisable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        /**
         * Animator E
         */
        animatorE = ObjectAnimator.ofFloat(llAnsE, property, start, end);
        animatorE.setInterpolator(interpolator);
        animatorE.setDuration(duration);
        animatorE.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Uses currentQuestionIndex - 1 because the index is incremented right after the
                // answers are filled in, so that entry is the question on screen.
                String id = questions.get(currentQuestionIndex - 1).getIdQuestion();
                // Row E appears only when the question has five or more answers.
                if (answersMap.get(id).size() > 4)
                    llAnsE.setVisibility(View.VISIBLE);
                else
                    llAnsE.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                enableOrDisable(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        int timemillis = 0;
        int difference = 200;
        // Each after() delay is measured from the start of the set, so the rows enter 200 ms
        // apart.
        animSet.play(animatorA).after(timemillis);
        animSet.play(animatorB).after(timemillis += difference);//after 200ms
        animSet.play(animatorC).after(timemillis += difference);//after 400ms
        animSet.play(animatorD).after(timemillis += difference);//after 600ms
        animSet.play(animatorE).after(timemillis += difference);//after 800ms
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for toasts, dialogs, resources and CommonHelper. updateQuesAndAns
        // also casts it to MainActivity.
        context = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llAnsA:
                // Each row's tag holds the QuizAnswer set by updateQuesAndAns. For example, a
                // total of 5 and a clicked answer worth 3 gives 8, and points becomes 3.
                points = ((QuizAnswer) tvAnsA.getTag()).getPoints();
                totalPoints += points;
                Log.v("click", "A");
                updateQuesAndAns();
                break;
            case R.id.llAnsB:
                points = ((QuizAnswer) tvAnsB.getTag()).getPoints();
                totalPoints += points;
                Log.v("click", "B");
                updateQuesAndAns();
                break;
            case R.id.llAnsC:
                points = ((QuizAnswer) tvAnsC.getTag()).getPoints();
                totalPoints += points;
                Log.v("click", "C");
                updateQuesAndAns();
                break;
            case R.id.llAnsD:
                points = ((QuizAnswer) tvAnsD.getTag()).getPoints();
                totalPoints += points;
                Log.v("click", "D");
                updateQuesAndAns();
                break;
            case R.id.llAnsE:
                points = ((QuizAnswer) tvAnsE.getTag()).getPoints();
                totalPoints += points;
                Log.v("click", "E");
                updateQuesAndAns();
                break;
        }
    }

    /**
     * Rows are locked while a question is filled in, so a click can't advance twice before the
     * rows are animated in again.
     */
    private void enableOrDisable(boolean isEnable) {
        llAnsA.setClickable(isEnable);
        llAnsB.setClickable(isEnable);
        llAnsC.setClickable(isEnable);
        llAnsD.setClickable(isEnable);
        llAnsE.setClickable(isEnable);
    }

    /**
     * Shows the question at currentQuestionIndex and advances the index. Once the index equals the
     * question count, it ends the quiz instead; for example, with 10 questions, the click on the
     * tenth leaves the index at 10.
     */
    private void updateQuesAndAns() {
        Log.v("click", "update" + currentQuestionIndex);
        //means last question and answer already update
        if (currentQuestionIndex == questions.size()) {
            // The score goes across as a String extra under ScoreActivity.SCORE.
            Intent intent = new Intent(context, ScoreActivity.class);
            // The score activity is started before this fragment is removed through MainActivity.
            intent.putExtra(ScoreActivity.SCORE, String.valueOf(totalPoints));
            startActivity(intent);
            ((MainActivity) context).removeFragment(this);
        } else {
            enableOrDisable(false);
            // The answer list must hold at least four entries, because rows A to D always read
            // positions 0 to 3.
            List<QuizAnswer> answers = answersMap.get(questions.get(
                    currentQuestionIndex).getIdQuestion());
            // Answers still loading, or never loaded or parsed, are stood in for by the first
            // question's, as getAnswers does for an empty list.
            if (answers == null) {
                answers = answersMap.get(firstQuestionId);
                // Storing the borrowed list under this question's id lets row E's animator and the
                // next call's previous-answers step find it.
                answersMap.put(questions.get(currentQuestionIndex).getIdQuestion(), answers);
            }
            tvQuestion.setText(questions.get(currentQuestionIndex).getQuestion());
            // The label is 1-based, so index 2 shows as Q 3.
            tvQ.setText("Q " + (currentQuestionIndex + 1) + " : ");

            // From the second question on, the previous question's answer points are collected.
            // For example, answers worth 0, 1, 2 and 3 give the array [0, 1, 2, 3], which goes to
            // the dialog fragment together with the chosen points.
            if (currentQuestionIndex != 0) {
                List<QuizAnswer> previousAnswers = answersMap.get(questions.get(
                        currentQuestionIndex - 1).getIdQuestion());
                int[] pointsArray = new int[previousAnswers.size()];

                for (int i = 0; i < previousAnswers.size(); i++)
                    pointsArray[i] = previousAnswers.get(i).getPoints();

                // Plays the reversed slide for the outgoing answers, then the forward slide for
                // the new ones.
                animateReverse();
                Bundle bundle = new Bundle();
                bundle.putIntArray(DialogFragment.POINTS, pointsArray);
                bundle.putInt(DialogFragment.POINT, points);
                if (fragment == null) {
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment)
                            .addToBackStack(fragment.getClass().getName()).commit();
                } else if (!fragment.isAdded() && !fragment.isVisible()) {
                    // The dialog fragment is added onto fragmentContainer and the back stack only
                    // when it is not already added or visible, so it is never added twice.
                    fragment.setArguments(bundle);
                    getFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment)
                            .addToBackStack(fragment.getClass().getName()).commit();
                }
            }
            tvAnsA.setText(answers.get(0).getOption());
            tvAnsA.setTag(answers.get(0));
            tvAnsB.setText(answers.get(1).getOption());
            tvAnsB.setTag(answers.get(1));
            tvAnsC.setText(answers.get(2).getOption());
            tvAnsC.setTag(answers.get(2));
            tvAnsD.setText(answers.get(3).getOption());
            tvAnsD.setTag(answers.get(3));
            // With only four answers, row E keeps its old text and tag, but its animator hides it.
            if (answers.size() > 4) {
                tvAnsE.setText(answers.get(4).getOption());
                tvAnsE.setTag(answers.get(4));
            }

            // Shows progress as question number over total, for example 3/10 at index 2, along
            // with the running score.
            tvQuestionNo.setText((currentQuestionIndex + 1) + "/" + questions.size());
            tvScore.setText("" + totalPoints);
            currentQuestionIndex++;
        }
    }
}
