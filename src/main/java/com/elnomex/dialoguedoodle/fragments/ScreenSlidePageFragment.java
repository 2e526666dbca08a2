/*
 * Runs one page of a dialogue-guessing puzzle. It loads a question by id from a level table,
 * builds a grid of letter options and a grid of answer boxes, and lets the player move letters
 * between them until the answer is checked. BackgroundTask fills the question fields off the main
 * thread and, for unanswered questions, the two AlphaUnitList models; onPostExecute then shows
 * either the answered view or the question view, whose adapters render those same lists. Option
 * and answer cells share AlphaUnit objects, so a letter placed in the answer grid keeps the option
 * index it came from and can be sent back. Helpers such as hints, removing unused letters and
 * revealing a letter or the whole answer are usually confirmed in a popup, change the score and
 * record their use through DBHelper; applyFilteredData replays saved moves, removals and reveals
 * whenever the grid is rebuilt.
 */
package com.elnomex.dialoguedoodle.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.elnomex.dialoguedoodle.R;
import com.elnomex.dialoguedoodle.activities.BaseActivity;
import com.elnomex.dialoguedoodle.activities.ScreenSlidePagerActivity;
import com.elnomex.dialoguedoodle.components.SlidingPanel;
import com.elnomex.dialoguedoodle.constants.AppConstants;
import com.elnomex.dialoguedoodle.models.AlphaUnit;
import com.elnomex.dialoguedoodle.models.AlphaUnitList;
import com.elnomex.dialoguedoodle.models.Question;
import com.elnomex.dialoguedoodle.utils.AppUtils;
import com.elnomex.dialoguedoodle.utils.DBHelper;
import com.elnomex.dialoguedoodle.utils.MediaPlayerUtils;
import com.elnomex.dialoguedoodle.utils.RandomCharGenerator;
import com.elnomex.dialoguedoodle.utils.ScoreUtils;
import com.elnomex.dialoguedoodle.utils.SharedPreferenceUtils;

import java.util.ArrayList;

/**
 * Each instance shows one question. Views, the typeface and the screen width are read by casting
 * getActivity() to ScreenSlidePagerActivity or BaseActivity, so the fragment only works inside an
 * activity of that type.
 */
public class ScreenSlidePageFragment extends Fragment implements View.OnClickListener {

    /**
     * Question id read from the "Id" argument. It is the row looked up in levelTableName for every
     * DBHelper call. It also selects the question background colour for ids 1 to 10, and it turns
     * on the intro option animation only for id 1.
     */
    public int id;
    private TextView tvDialogue;
    private TextView tvAnswer;
    private TextView tvInformation;
    private RelativeLayout rlContainerAnswered;
    /**
     * Player for the question's dialogue audio, shared by the play buttons on the question and
     * answered views. onDestroy releases it and sets it to null, so nothing may use it after that.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private AssetFileDescriptor assetFileDescriptor = null;
    private GridView gridviewOptions;
    private GridView gridviewUserInput;
    public SlidingPanel popup;

    // Animations
    private Animation animationError = null;
    private Animation animationErrorInfinite = null;
    /**
     * One animation per option position 0 to 19. initGridAnimations reloads them and gives
     * position p a start offset of optionAnimStartOffSet plus p times optionAnimStartOffSetGap.
     */
    private Animation animationOption1 = null;
    private Animation animationOption2 = null;
    private Animation animationOption3 = null;
    private Animation animationOption4 = null;
    private Animation animationOption5 = null;
    private Animation animationOption6 = null;
    private Animation animationOption7 = null;
    private Animation animationOption8 = null;
    private Animation animationOption9 = null;
    private Animation animationOption10 = null;
    private Animation animationOption11 = null;
    private Animation animationOption12 = null;
    private Animation animationOption13 = null;
    private Animation animationOption14 = null;
    private Animation animationOption15 = null;
    private Animation animationOption16 = null;
    private Animation animationOption17 = null;
    private Animation animationOption18 = null;
    private Animation animationOption19 = null;
    private Animation animationOption20 = null;
    private Animation animShow, animHide;

    /**
     * Letters of the options grid as stored for this question. Once generated, the string is
     * written back through DBHelper, so the same letters in the same order appear on every visit.
     */
    private String optionString;

    // Activity Parameters
    private int maxRevealLetters = 0;

    // Question Parameters
    private String dialogueText;
    private String answer;

    /**
     * Name of the database table that holds this deck's questions; every DBHelper read and write
     * for the page passes it together with id.
     */
    public String levelTableName = null;

    private Button btnPlay, btnCheck;
    private ImageButton btnPlayAnswered, slideToNext;
    private Button btnFeedback, btnGetCoins;
    private Button btnHidePopup, btnOkPopup;
    private TextView popupDescription;
    private String hint1;
    private String hint2;
    private String information;
    /**
     * Flags copied from the question row in BackgroundTask. addHelperScreen reads the hasTaken
     * flags to show helpers that were already bought as disabled.
     */
    public boolean answered;
    public boolean hasTakenHint1;
    public boolean hasTakenHint2;
    public boolean hasTakenRemovedUnused;
    private String alternate;
    private String[] alternateArray;
    private String audio = null;

    /**
     * Option count passed to RandomCharGenerator when no option string is stored yet.
     */
    private int numberOfLettersForOptions = 20;

    /**
     * How many letters have been revealed with the helper. It is refreshed from DBHelper after
     * each paid reveal, during replay and when the helper screen opens.
     */
    private int revealLetterUsedCount;
    private ImageView btnAskFb, btnAskFbMsg, btnAskWhatsApp;
    /**
     * Answer text trimmed, cut to 30 characters and upper-cased in BackgroundTask. Its word breaks
     * decide the answer-grid layout, and checkAnswer compares the player's entry with it.
     */
    private String correctAnswerFromDb = null;
    /**
     * Same answer with all whitespace removed, so character k belongs to the k-th letter box. It
     * is used to mark which options belong to the solution and to pick the letter for a revealed
     * box.
     */
    private String correctAnswerFromDbTrimmed = null;
    private ImageButton btnShowHint1, btnShowHint2, btnRemoveUnused,
            btnRevealLetter;
    private LinearLayout containerHelperHints, containerHelperHint1,
            containerHelperHint2;
    private TextView helperHint1, helperHint2, removeUnusedbtnText,
            revealLetterbtnText, revealAnswerbtnText, hint1btnText,
            hint2btnText;
    private Button getCoinsHelper, feedbackHelper;
    private ImageButton soundHelperBtn;
    private RelativeLayout messageBubble;
    private TextView messageBubbleTextView;

    private RelativeLayout rlContainerQuestion;
    private RelativeLayout containerHelper;
    private RelativeLayout containerSoundHelper;

    private LayoutInflater layoutInflater;
    /**
     * True while the player is choosing a box for Reveal Letter. While it is set, a tap on an
     * option or a button only cancels the mode, and the end of the long shake animation clears it
     * as well.
     */
    private boolean revealLetterModeEnabled = false;
    /**
     * Cells of the answer grid in row order, ten per row. Each cell is a '?' box, a ' ' gap or an
     * AlphaUnit moved in from the options list. The solution adapter keeps the inner ArrayList, so
     * the code changes that list in place rather than replacing it.
     */
    public AlphaUnitList alphaUnitListSolution = new AlphaUnitList();
    /**
     * Cells of the options grid, one per letter of optionString. A cell that has been placed in
     * the answer grid stays in this list with includeInLayout false, so its slot is kept but drawn
     * invisible.
     */
    private AlphaUnitList alphaUnitListOptions = new AlphaUnitList();

    private Question questionActive = null;
    private LinearLayout mascot = null;
    private ImageView mascotImage = null;

    /**
     * True until the solution adapter has rendered its last position once. While it is true, the
     * adapter gives letter boxes the lettered a to n backgrounds.
     */
    private boolean firstTimeLoadSolution = true;
    /**
     * Enables the staggered option animation. onCreate sets it only for page 1, and the first tap
     * on either grid clears it so later redraws don't replay the animation.
     */
    private boolean shouldShowOptionAnimation = false;

    /**
     * Saved index strings from the question row and the arrays that AppUtils.getIndices splits
     * them into. The played pair records option positions and the answer positions they were
     * placed at, in matching order; the revealed one records answer positions filled by Reveal
     * Letter.
     */
    private String[] revealedIndicesArray = null;
    private String revealedIndices = null;
    private String playedOptionIndices = null;
    public String[] playedOptionIndicesArray = null;
    private String playedInputIndices = null;
    public String[] playedInputIndicesArray = null;

    /**
     * Answer-grid position that the player last focused by tapping a '?' box.
     * getSolutionGridNextVacantPosition starts its search here; onCreate sets it to 0.
     */
    private int currentAlphaIndex = -1;

    /**
     * Delay in milliseconds before the first option cell animates. Each later position adds
     * optionAnimStartOffSetGap, so position 19 starts at 1600 + 19 × 50 = 2550 ms.
     */
    private int optionAnimStartOffSet = 1600;
    private int optionAnimStartOffSetGap = 50;

    private Animation answerAnimation = null;
    private Animation helperOpenAnimation = null;
    private Animation helperCloseAnimation = null;
    private Animation helpOptionAnimation = null;
    private Animation helpOptionRevealAnimation = null;
    /**
     * Expression codes accepted by setMascotState; showMascotExpression always returns to
     * MASCOT_BASIC after its delay.
     */
    private static final int MASCOT_BASIC = 0;
    private static final int MASCOT_LAUGH = 1;
    private static final int MASCOT_SIDE_SMILE = 2;
    private static final int MASCOT_STRAIGHT_SMILE = 3;
    /**
     * Words of correctAnswerFromDb, split on whitespace by createUserInputPanel. getAskMessage
     * reports how many there are. The array stays null for a question that opens already answered,
     * because the grid is never built then.
     */
    private String[] answerParts;
    /**
     * Frame animation taken from the mascot's background by startMascotConversation, kept so that
     * onPause can stop it.
     */
    private AnimationDrawable mascotConversation = null;
    private LinearLayout helperCoverup = null;
    /**
     * Wrong submissions on this page that were not close enough. From the third one on, the bubble
     * shows the multiple-wrong-attempts message.
     */
    private int wrongAttemptsCount = 0;
    public ViewGroup rootView;
    private Animation mascotTapAnimation = null;

    // Introduces the mascot when the intro notification is broadcast.
    private BroadcastReceiver mascotIntroReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("",
                        "mascotIntroReceiver called from BroadcastReceiver !!");
            }
            // The receiver is registered only between onResume and onPause, so the greeting,
            // talking animation and bounce run only on pages that are resumed when the broadcast
            // arrives.
            showMessageBubble("Pumpkin says, Hello!");
            startMascotConversation();
            bounceView(mascot);
        }
    };

    /**
     * Builds a fresh fragment that carries the level count, question id and table name as
     * arguments; the instance it is called on is not changed. onCreate reads "Id" and
     * "levelTableName" back from these arguments.
     */
    public ScreenSlidePageFragment newInstance(int countLevelNumber, int number,
            String levelTableNameIntent) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        args.putInt("countLevels", countLevelNumber);
        args.putInt("Id", number);
        args.putString("levelTableName", levelTableNameIntent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            id = getArguments().getInt("Id");
            levelTableName = getArguments().getString("levelTableName");
            layoutInflater = getActivity().getLayoutInflater();
            currentAlphaIndex = 0;
            if (id == 1) {
                shouldShowOptionAnimation = true;
            } else {
                shouldShowOptionAnimation = false;
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment onCreate", ex.toString(),
                        true);
            } else {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment onCreate",
                        "ScreenSlidePageFragment onCreate exception", true);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_screen_slide_page, container, false);
        try {
            initUI();
            // The helper panel starts hidden, without its close animation.
            removeHelper(false);
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment initUI", ex.toString(), true);
            } else {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment initUI",
                        "ScreenSlidePageFragment initUI exception", true);
            }
        }

        try {
            BackgroundTask task = new BackgroundTask();
            // Passes the page id, which doInBackground reads as id[0].
            task.execute(id);
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment BackgroundTask",
                        ex.toString(), true);
            } else {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment BackgroundTask",
                        "ScreenSlidePageFragment BackgroundTask exception",
                        true);
            }
        }
        return rootView;
    }

    /**
     * Looks up the bubble views and starts with the bubble hidden and empty.
     */
    private void initMessageBubble() {
        messageBubble = (RelativeLayout) rootView
                .findViewById(R.id.messageBubble);
        messageBubbleTextView = (TextView) rootView
                .findViewById(R.id.messageBubbleTextView);
        hideMessageBubble();
    }

    /**
     * The null check lets onDestroy call this even when initMessageBubble never ran.
     */
    private void hideMessageBubble() {
        if (messageBubble != null) {
            messageBubble.setVisibility(View.GONE);
            messageBubbleTextView.setText("");
        }
    }

    /**
     * Shows the text at once and hides it again from a background thread after 3000 ms. The hide
     * is posted to the UI thread, because views may only be changed there, and it is skipped when
     * the fragment is no longer attached.
     */
    private void showMessageBubble(String message) {
        messageBubble.setVisibility(View.VISIBLE);
        messageBubbleTextView.setText(message);
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    sleep(3000);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideMessageBubble();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    // Function to stop player and set resource
    public void resetMediaPlayer() {
        try {
            if (btnPlay != null) {
                if (AppUtils.getInstance().isMusicPlayerSoundEnabled(
                        getActivity().getApplicationContext())) {
                    btnPlay.setBackgroundResource(R.drawable.play);
                } else {
                    btnPlay.setBackgroundResource(R.drawable.mute);
                }
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment resetMediaPlayer",
                        ex.toString(), true);
            } else {
                ((BaseActivity) getActivity()).sendExceptionAnalytics(
                        "ScreenSlidePageFragment",
                        "ScreenSlidePageFragment resetMediaPlayer",
                        "ScreenSlidePageFragment resetMediaPlayer exception",
                        true);
            }
        }
    }

    // Function to stop player and set resource
    public void resetMediaPlayerAnswered() {
        try {
            if (btnPlayAnswered != null) {
                if (AppUtils.getInstance().isMusicPlayerSoundEnabled(
                        getActivity().getApplicationContext())) {
                    btnPlayAnswered.setBackgroundResource(R.drawable.play);
                } else {
                    btnPlayAnswered.setBackgroundResource(R.drawable.mute);
                }
            }
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment resetMediaPlayerAnswered",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment resetMediaPlayerAnswered",
                                "ScreenSlidePageFragment resetMediaPlayerAnswered exception",
                                true);
            }
        }
    }

    /**
     * Looks up and wires every view of the question page. It casts the activity to
     * ScreenSlidePagerActivity for the typeface and screen width, so it must run while the
     * fragment is attached.
     */
    private void initUI() {
        initAnimations();

        rlContainerQuestion = (RelativeLayout) rootView
                .findViewById(R.id.containerQuestion);
        rlContainerAnswered = (RelativeLayout) rootView
                .findViewById(R.id.containerAnswered);
        tvDialogue = (TextView) rootView.findViewById(R.id.home_text_view);
        tvDialogue.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);

        btnCheck = (Button) rootView.findViewById(R.id.btnCheck);
        btnCheck.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);

        btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
        mascot = (LinearLayout) rootView.findViewById(R.id.containerMascot);
        mascotImage = (ImageView) rootView.findViewById(R.id.mascotImage);

        btnAskFb = (ImageView) rootView.findViewById(R.id.btnAskFb);
        btnAskFbMsg = (ImageView) rootView.findViewById(R.id.btnAskFbMsg);
        btnAskWhatsApp = (ImageView) rootView.findViewById(R.id.btnAskWhatsApp);

        // The ask-a-friend buttons are made square at a tenth of the screen width. On a
        // 1080-pixel-wide screen that is 108 pixels, the same size as an option cell.
        int ht = ((ScreenSlidePagerActivity) getActivity())
                .getScreenWidthInPixel() / 10;
        btnAskFb.getLayoutParams().width = ht;
        btnAskFb.getLayoutParams().height = ht;
        btnAskFbMsg.getLayoutParams().width = ht;
        btnAskFbMsg.getLayoutParams().height = ht;
        btnAskWhatsApp.getLayoutParams().width = ht;
        btnAskWhatsApp.getLayoutParams().height = ht;

        ((BaseActivity) getActivity()).applyElevation(btnAskFb);
        ((BaseActivity) getActivity()).applyElevation(btnAskFbMsg);
        ((BaseActivity) getActivity()).applyElevation(btnAskWhatsApp);
        btnAskFb.setOnClickListener(this);
        btnAskFbMsg.setOnClickListener(this);
        btnAskWhatsApp.setOnClickListener(this);

        btnAskFb.setBackgroundColor(getResources().getColor(R.color.alpha_bg_light));
        btnAskFbMsg.setBackgroundColor(getResources().getColor(R.color.alpha_bg_light));
        btnAskWhatsApp.setBackgroundColor(getResources().getColor(R.color.alpha_bg_light));

        ((ScreenSlidePagerActivity) getActivity()).applyElevation(mascot);

        containerHelper = (RelativeLayout) rootView
                .findViewById(R.id.containerHelper);
        containerSoundHelper = (RelativeLayout) rootView
                .findViewById(R.id.containerSoundHelper);

        // Pages 1 to 10 each get their own question background colour; any other id keeps the
        // colour from the layout.
        if (id == 1) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box1));
        } else if (id == 2) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box2));
        } else if (id == 3) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box3));
        } else if (id == 4) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box4));
        } else if (id == 5) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box5));
        } else if (id == 6) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box6));
        } else if (id == 7) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box7));
        } else if (id == 8) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box8));
        } else if (id == 9) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box9));
        } else if (id == 10) {
            rlContainerQuestion.setBackgroundColor(getResources().getColor(
                    R.color.light_box10));
        }

        // Its id has no case in onClick, so a tap here only matters while Reveal Letter mode is
        // on, where it cancels the mode.
        rlContainerQuestion.setOnClickListener(this);

        mascot.setOnClickListener(this);
        ((BaseActivity) getActivity()).applyElevation(mascot);

        btnPlay.setOnClickListener(this);
        ((BaseActivity) getActivity()).applyElevation(btnPlay);

        btnCheck.setOnClickListener(this);
        ((BaseActivity) getActivity()).applyElevation(btnCheck);
        containerHelper.setOnClickListener(this);

        containerSoundHelper.setOnClickListener(this);

        btnHidePopup = (Button) rootView.findViewById(R.id.btnPopupCancle);
        btnOkPopup = (Button) rootView.findViewById(R.id.btnPopupOk);
        popupDescription = (TextView) rootView
                .findViewById(R.id.site_description);

        // When dialogue audio finishes, the button icon is reset on whichever view is showing. The
        // choice is made by reading the answered flag from the database rather than the cached
        // field.
        mediaPlayer
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (DBHelper.getInstance(getActivity()).IsAnswered(id,
                                levelTableName)) {
                            resetMediaPlayerAnswered();
                        } else {
                            resetMediaPlayer();
                        }
                    }
                });

        // The popup and cover-up are prepared last, because initPopup uses the popup views looked
        // up above. hidePopUp checks helperCoverup for null, since initPopup calls it before that
        // view is found.
        initMessageBubble();
        initPopup();
        helperCoverup = (LinearLayout) rootView
                .findViewById(R.id.helperCoverUp);
        helperCoverup.setVisibility(View.GONE);
    }

    /**
     * Loads the one-off animations used for error feedback, the helper screen, helper buttons and
     * mascot taps.
     */
    private void initAnimations() {
        animationError = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake);
        animationErrorInfinite = AnimationUtils.loadAnimation(getActivity(),
                R.anim.shake_long);
        // When the long shake on blank boxes ends, Reveal Letter mode is switched off, which
        // limits how long the player has to pick a box.
        animationErrorInfinite
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setRevealLetterModeEnabled(false);
                    }
                });

        answerAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale1);
        answerAnimation.setStartOffset(0);

        helperOpenAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.helper_open_anim);
        helperOpenAnimation.setStartOffset(0);
        helperCloseAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.helper_close_anim);
        helperCloseAnimation.setStartOffset(0);

        helpOptionAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_help_option);

        mascotTapAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_mascot_tap);

        // Loaded as a separate instance from helpOptionAnimation, so startRevealAnimation can
        // attach its own listener without affecting the other helper buttons.
        helpOptionRevealAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.anim_help_option);
    }

    /**
     * Reloads all twenty option animations with offsets of 1600, 1650 and so on up to 2550 ms. The
     * options adapter calls this on every getView while the intro animation is on, so each redraw
     * gets fresh animation objects.
     */
    private void initGridAnimations() {
        animationOption1 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption1.setStartOffset(optionAnimStartOffSet);
        animationOption2 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption2.setStartOffset(optionAnimStartOffSet
                + optionAnimStartOffSetGap);
        animationOption3 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption3.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 2));
        animationOption4 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption4.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 3));
        animationOption5 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption5.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 4));
        animationOption6 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption6.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 5));
        animationOption7 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption7.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 6));
        animationOption8 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption8.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 7));
        animationOption9 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption9.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 8));
        animationOption10 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption10.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 9));

        animationOption11 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption11.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 10));
        animationOption12 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption12.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 11));
        animationOption13 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption13.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 12));
        animationOption14 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption14.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 13));
        animationOption15 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption15.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 14));

        animationOption16 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption16.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 15));
        animationOption17 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption17.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 16));
        animationOption18 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption18.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 17));
        animationOption19 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption19.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 18));
        animationOption20 = AnimationUtils.loadAnimation(getActivity(),
                R.anim.wave_scale);
        animationOption20.setStartOffset(optionAnimStartOffSet
                + (optionAnimStartOffSetGap * 19));
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mascotIntroReceiver, new IntentFilter("MASCOT_INTRO_NOTIFIER"));
        super.onResume();
    }

    /**
     * Chooses where the tick button on the answered view sends the player, based on how many
     * questions in this table are answered. With at most 9 answered, a page with id 9 or less
     * passes its own id to slideToNextScreen. Otherwise the first unanswered id from 1 up is found
     * and one less is passed: with ids 1 and 2 answered and 3 not, i ends at 3 and position 2 is
     * passed. With 10 or more answered, the deck-complete popup opens instead.
     */
    private void handleTickClick() {
        try {
            int answeredCount = DBHelper.getInstance(getActivity())
                    .getCountAnswered(levelTableName);

            if (answeredCount <= 9) {
                if (id <= 9) {
                    slideToNextScreen(id);
                } else {
                    int i = 1;
                    // The loop stops at 10 at the latest, so it checks at most ids 1 to 9.
                    while (i < 10
                            && DBHelper.getInstance(getActivity()).IsAnswered(
                                    i, levelTableName)) {
                        i++;
                    }

                    slideToNextScreen(i - 1);
                }
            } else {
                showPopup("Swipe left or go back");
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment handleTickClick",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment handleTickClick",
                                "ScreenSlidePageFragment handleTickClick exception",
                                true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isRevealLetterModeEnabled()) {
            MediaPlayerUtils.getInstance().stop();
            setRevealLetterModeEnabled(false);
        } else {
            switch (v.getId()) {
            case R.id.btnTick:
                handleTickClick();
                break;
            case R.id.btnFeedbackAnsweredScreen:
            case R.id.btnFeedbackHelperScreen:
                v.startAnimation(helpOptionAnimation);

                AppUtils.getInstance().sendMail(getActivity(),
                        AppConstants.FEEDBACK_SUBJECT,
                        AppConstants.FEEDBACK_BODY,
                        AppConstants.FEEDBACK_EMAILID);
                break;
            case R.id.btnGetCoinsAnswerScreen:
            case R.id.btnGetCoinsHelperScreen:
                v.startAnimation(helpOptionAnimation);
                ((BaseActivity) getActivity()).showCoinStore();
                break;
            // Hint 1: a premium account gets it at once with no coin cost. Other accounts need at
            // least 20 coins and must confirm in the popup; with fewer coins the get-coins popup
            // opens. The analytics event carries the current score.
            case R.id.helperBtnHint1:
                ((BaseActivity) getActivity())
                        .sendEventAnalytics(
                                AppConstants.EVENT_CATEGORY_HELPER_HINT,
                                String.valueOf(ScoreUtils.getInstance()
                                        .getScore(
                                                getActivity()
                                                        .getApplicationContext())));
                v.startAnimation(helpOptionAnimation);
                boolean isPremium = AppUtils.getInstance()
                        .hasPurchasedPremiumAccount(
                                getActivity().getApplicationContext());
                if (isPremium) {
                    if (btnShowHint1 != null) {
                        // The button is dimmed and disabled before the hint shows, so it can't be
                        // pressed again while this helper screen stays open.
                        btnShowHint1.setEnabled(false);
                        btnShowHint1.setAlpha(50);
                        btnShowHint1.getBackground().setAlpha(50);
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "chimes.mp3");
                        showHint(1);
                    }
                } else {
                    if (ScoreUtils.getInstance().getScore(getActivity()) >= 20) {
                        showPopup("Hint1");
                    } else {
                        ((BaseActivity) getActivity())
                                .showGetCoinsPopup("Ehh! you don't seem to have enough coins to use Hint.");
                    }
                }

                break;
            // Answer-type hint: same rules as Hint 1, with the same 20-coin threshold. It shows
            // hint2 through getDialogueTypeMessage.
            case R.id.helperBtnHint2:
                ((BaseActivity) getActivity())
                        .sendEventAnalytics(
                                AppConstants.EVENT_CATEGORY_HELPER_DIALOGUE_TYPE,
                                String.valueOf(ScoreUtils.getInstance()
                                        .getScore(
                                                getActivity()
                                                        .getApplicationContext())));
                v.startAnimation(helpOptionAnimation);
                boolean isPremiumAccount = AppUtils.getInstance()
                        .hasPurchasedPremiumAccount(
                                getActivity().getApplicationContext());
                if (isPremiumAccount) {
                    if (btnShowHint2 != null) {
                        btnShowHint2.setEnabled(false);
                        btnShowHint2.setAlpha(50);
                        btnShowHint2.getBackground().setAlpha(50);
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "chimes.mp3");
                        showHint(2);
                    }
                } else {
                    if (ScoreUtils.getInstance().getScore(getActivity()) >= 20) {
                        showPopup("Answer Type");
                    } else {
                        ((BaseActivity) getActivity())
                                .showGetCoinsPopup("Ehh! you don't seem to have enough coins to use Hint.");
                    }
                }

                break;
            // Remove Unused needs at least 60 coins before the popup is offered; the coins are
            // only charged when the popup's OK is pressed.
            case R.id.helperBtnRemoveUnusedLetters:
                ((BaseActivity) getActivity())
                        .sendEventAnalytics(
                                AppConstants.EVENT_CATEGORY_HELPER_REMOVE_UNUSED,
                                String.valueOf(ScoreUtils.getInstance()
                                        .getScore(
                                                getActivity()
                                                        .getApplicationContext())));
                v.startAnimation(helpOptionAnimation);
                if (ScoreUtils.getInstance().getScore(getActivity()) >= 60) {
                    showPopup("Remove Unused");
                } else {
                    ((BaseActivity) getActivity())
                            .showGetCoinsPopup("Ehh! you don't seem to have enough coins to use Remove Unused letters.");
                }
                break;
            // Reveal Letter needs at least 20 coins to open the popup. Each box revealed
            // afterwards is charged 20 inside solutionClickHandler, not here.
            case R.id.helperBtnRevealLetter:
                ((BaseActivity) getActivity()).sendEventAnalytics(
                        AppConstants.EVENT_CATEGORY_HELPER_REVEAL_LETTER,
                        String.valueOf(ScoreUtils.getInstance().getScore(
                                getActivity().getApplicationContext())));
                v.startAnimation(helpOptionAnimation);
                if (ScoreUtils.getInstance().getScore(getActivity()) >= 20) {
                    showPopup("Reveal Letter");
                } else {
                    ((BaseActivity) getActivity())
                            .showGetCoinsPopup("Ehh! you don't seem to have enough coins to use Reveal Letter.");
                }
                break;
            // The eye animation plays even when the 80-coin check fails and only the get-coins
            // popup follows.
            case R.id.helperBtnRevealAnswer:
                ((BaseActivity) getActivity())
                        .sendEventAnalytics(
                                AppConstants.EVENT_CATEGORY_HELPER_REVEAL_ANSWER,
                                String.valueOf(ScoreUtils.getInstance()
                                        .getScore(
                                                getActivity()
                                                        .getApplicationContext())));
                startRevealAnimation((ImageButton) v);
                if (ScoreUtils.getInstance().getScore(getActivity()) >= 80) {
                    showPopup("Reveal Answer");
                } else {
                    ((BaseActivity) getActivity())
                            .showGetCoinsPopup("Ehh! you don't seem to have enough coins to use Reveal Answer.");
                }
                break;
            case R.id.helperBtnCancel:
                removeHelper(true);
                break;
            // Turns the stored sound preference on and switches both play buttons to the play
            // icon. Either button may not exist yet, so each is null-checked. Then the sound
            // overlay closes.
            case R.id.btnSound_sound_helper:
                SharedPreferenceUtils.getInstance(getActivity())
                        .savePreferences(
                                AppConstants.SHARED_PREF_MUSIC_PLAYER_SOUND,
                                true);
                if (btnPlay != null) {
                    btnPlay.setBackgroundResource(R.drawable.play);
                }
                if (btnPlayAnswered != null) {
                    btnPlayAnswered.setBackgroundResource(R.drawable.play);
                }
                removeSoundHelper();
                break;
            // A tap on the helper backdrop first closes an open popup; only a tap with no popup
            // open closes the helper itself.
            case R.id.containerHelper:
                if (isPopUpVisible()) {
                    hidePopUp();
                } else {
                    removeHelper(true);
                }
                break;
            // Tapping the mascot clears its bubble and opens the helper screen.
            case R.id.containerMascot:
                v.startAnimation(mascotTapAnimation);
                hideMessageBubble();
                addHelperScreen();
                break;
            case R.id.containerSoundHelper:
                removeSoundHelper();
                break;
            case R.id.soundHelperCancle:
                removeSoundHelper();
                break;
            case R.id.btnAskFb:
                askAFriend(1);
                break;
            case R.id.btnAskWhatsApp:
                askAFriend(0);
                break;
            case R.id.btnAskFbMsg:
                askAFriend(2);
                break;
            // On a correct answer the page switches to the answered view with its animation and
            // the database row is marked answered. checkAnswer has already added the score by this
            // point.
            case R.id.btnCheck:
                if (checkAnswer()) {// Answer is all correct
                    MediaPlayerUtils.getInstance().initMediaPlayer(
                            getActivity().getApplicationContext(),
                            "bell_tree.mp3");
                    showAnsweredView(true, false);

                    DBHelper.getInstance(getActivity()).updateAnswered(id,
                            levelTableName);
                }
                break;
            // When sound is off, both play buttons open the sound overlay instead of playing.
            case R.id.btnPlayAnswerScreen:
                if (AppUtils.getInstance().isMusicPlayerSoundEnabled(
                        getActivity().getApplicationContext())) {
                    initMediaPlayerAnswered(audio);
                } else {
                    addSoundHelper();
                }
                break;

            case R.id.btnPlay:
                v.startAnimation(mascotTapAnimation);
                if (AppUtils.getInstance().isMusicPlayerSoundEnabled(
                        getActivity().getApplicationContext())) {
                    initMediaPlayer(audio);
                } else {
                    addSoundHelper();
                }
                break;

            default:
                break;
            }
        }
    }

    // 0: WhatsApp, 1: Facebook, 2: Facebook Messenger
    private void askAFriend(int id) {
        switch (id) {

        case 1:
            shareOnFB();
            break;
        case 2:
            shareOnFBMessenger();
            break;
        case 0:
            String message = getAskMessage(false);
            AppUtils.getInstance().shareWhatsApp(this.getActivity(), message);
        }
    }

    /**
     * Builds the help request from the dialogue and the answer's word count; a three-word answer
     * adds "The answer has 3 words! Any idea?". The word count is left out when answerParts is
     * null or empty. The store link is appended only for non-Facebook shares, because those shares
     * carry the app page as their content URL instead.
     */
    private String getAskMessage(boolean isFBShare) {
        String askMessage = "Hey there! I am playing this additive trivia game & I am stuck. Can you help?\n\nA dialogue goes like this :\n\""
                + dialogueText + "\"\n";
        if (answerParts != null && answerParts.length > 0) {
            if (answerParts.length == 1) {
                askMessage += "The answer has " + answerParts.length
                        + " word! Any idea?\n\n";
            } else {
                askMessage += "The answer has " + answerParts.length
                        + " words! Any idea?\n\n";
            }
        }
        if (!isFBShare) {
            askMessage += "You too can get this app from\n"
                    + AppConstants.APP_PLAYSTORE_URL_WEB;
        }
        return askMessage;
    }

    /**
     * Opens the Facebook share dialog with a link post built from the help message. The result
     * callback is registered on the activity's callbackManager; success logs an analytics event
     * and shows an interstitial ad, and errors show a toast. When the dialog can't show link
     * content nothing appears, and any exception shows the generic error toast.
     */
    private void shareOnFB() {
        try {

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.registerCallback(
                    ((BaseActivity) getActivity()).callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("",
                                        "registerCallback shareButton onSuccess, getPostId: "
                                                + result.getPostId());
                            }
                            ((BaseActivity) getActivity())
                                    .sendEventAnalytics(
                                            AppConstants.EVENT_CATEGORY_SHARING_FB_ASK_A_FRIEND,
                                            String.valueOf(ScoreUtils
                                                    .getInstance()
                                                    .getScore(
                                                            getActivity()
                                                                    .getApplicationContext())));
                            ((BaseActivity) getActivity()).showInterstitialAd();
                        }

                        @Override
                        public void onCancel() {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("", "shareButton registerCallback onCancel");
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("",
                                        "registerCallback onError -  FacebookException:"
                                                + error.getMessage());
                            }
                            // A failure while offline gets the no-network message; any other
                            // failure gets the generic one.
                            if (!AppUtils.getInstance()
                                    .isConnectedToNetwork(
                                            getActivity()
                                                    .getApplicationContext())) {
                                AppUtils.getInstance().showToast(
                                        getActivity().getApplicationContext(),
                                        AppConstants.MESSAGE_NO_NETWORK);
                            } else {
                                AppUtils.getInstance().showToast(
                                        getActivity().getApplicationContext(),
                                        AppConstants.MESSAGE_GENERIC_ERROR);
                            }
                        }
                    });

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                String msg = getAskMessage(true);
                ShareLinkContent newlinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(AppConstants.MESSAGE_SHARE_FB_TITLE)
                        .setContentDescription(msg)
                        .setContentUrl(
                                Uri.parse(AppConstants.APP_FB_APP_PAGE))
                        .build();

                shareDialog.show(newlinkContent);
            }
        } catch (Exception ex) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "shareOnFB Exception:" + ex.getMessage());
            }
            AppUtils.getInstance().showToast(
                    getActivity().getApplicationContext(),
                    AppConstants.MESSAGE_GENERIC_ERROR);
        }
    }

    /**
     * Same flow as shareOnFB, but through MessageDialog, with its own callback registration and
     * its own canShow check.
     */
    private void shareOnFBMessenger() {
        try {
            MessageDialog shareDialog = new MessageDialog(this);
            shareDialog.registerCallback(
                    ((BaseActivity) getActivity()).callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("",
                                        "registerCallback shareButton onSuccess, getPostId: "
                                                + result.getPostId());
                            }
                            ((BaseActivity) getActivity())
                                    .sendEventAnalytics(
                                            AppConstants.EVENT_CATEGORY_SHARING_FB_ASK_A_FRIEND,
                                            String.valueOf(ScoreUtils
                                                    .getInstance()
                                                    .getScore(
                                                            getActivity()
                                                                    .getApplicationContext())));
                            ((BaseActivity) getActivity()).showInterstitialAd();
                        }

                        @Override
                        public void onCancel() {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("", "shareButton registerCallback onCancel");
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (AppConstants.ENABLE_LOGS) {
                                Log.v("",
                                        "registerCallback onError -  FacebookException:"
                                                + error.getMessage());
                            }
                            if (!AppUtils
                                    .getInstance()
                                    .isConnectedToNetwork(
                                            getActivity()
                                                    .getApplicationContext())) {
                                AppUtils.getInstance().showToast(
                                        getActivity(),
                                        AppConstants.MESSAGE_NO_NETWORK);
                            } else {
                                AppUtils.getInstance().showToast(
                                        getActivity(),
                                        AppConstants.MESSAGE_GENERIC_ERROR);
                            }
                        }
                    });

            if (MessageDialog.canShow(ShareLinkContent.class)) {
                String msg = getAskMessage(true);
                ShareLinkContent newlinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(AppConstants.MESSAGE_SHARE_FB_TITLE)
                        .setContentDescription(msg)
                        .setContentUrl(
                                Uri.parse(AppConstants.APP_FB_APP_PAGE))
                        .build();
                shareDialog.show(newlinkContent);
            }
        } catch (Exception ex) {
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "shareOnFBMessenger Exception:" + ex.getMessage());
            }
            AppUtils.getInstance().showToast(getActivity(),
                    AppConstants.MESSAGE_GENERIC_ERROR);
        }
    }

    /**
     * Shows the closed-eye icon while the help animation runs and switches back to the open eye
     * when it ends. The listener on the shared reveal animation is replaced on each call, so only
     * the latest button is restored.
     */
    private void startRevealAnimation(final ImageButton v) {
        v.setImageResource(R.drawable.ic_action_eye_closed);
        helpOptionRevealAnimation
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.setImageResource(R.drawable.ic_action_eye_open);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        v.startAnimation(helpOptionRevealAnimation);
    }

    /**
     * Play/stop toggle for the question screen. If audio is playing, it stops and shows the play
     * icon. Otherwise it loads the asset named mediaFileName plus ".mp3", prepares it
     * synchronously and starts it, showing the pause icon. Errors such as a missing asset are sent
     * to analytics after the icon has already changed to pause.
     */
    private void initMediaPlayer(String mediaFileName) {
        try {
            if (!AppUtils.getInstance().isMusicPlayerSoundEnabled(
                    getActivity().getApplicationContext())) {
                btnPlay.setBackgroundResource(R.drawable.ic_action_playback_play);
            } else {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (btnPlay != null) {
                            btnPlay.setBackgroundResource(R.drawable.play);
                        }
                        mediaPlayer.stop();
                    } else {
                        if (btnPlay != null) {
                            btnPlay.setBackgroundResource(R.drawable.pause);
                        }
                        assetFileDescriptor = getActivity().getAssets().openFd(
                                mediaFileName + ".mp3");
                        // reset returns the player to its idle state, so setDataSource is allowed
                        // even after an earlier play or stop.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(assetFileDescriptor
                                .getFileDescriptor(), assetFileDescriptor
                                .getStartOffset(), assetFileDescriptor
                                .getLength());
                        // The player has what it needs once setDataSource returns, so the asset
                        // descriptor can be closed before prepare.
                        assetFileDescriptor.close();
                        // prepare blocks until the file is ready, and here it runs on the UI
                        // thread.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment initMediaPlayer",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment initMediaPlayer",
                                "ScreenSlidePageFragment initMediaPlayer exception",
                                true);
            }
        }
    }

    /**
     * Same toggle as initMediaPlayer, driving the answered view's play button with the same shared
     * player.
     */
    private void initMediaPlayerAnswered(String mediaFileName) {
        try {
            if (!AppUtils.getInstance().isMusicPlayerSoundEnabled(
                    getActivity().getApplicationContext())) {
                btnPlayAnswered
                        .setBackgroundResource(R.drawable.ic_action_playback_play);
            } else {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        if (btnPlayAnswered != null) {
                            btnPlayAnswered.setBackgroundResource(R.drawable.play);
                        }
                        mediaPlayer.stop();
                    } else {
                        if (btnPlayAnswered != null) {
                            btnPlayAnswered
                                    .setBackgroundResource(R.drawable.pause);
                        }
                        assetFileDescriptor = getActivity().getAssets().openFd(
                                mediaFileName + ".mp3");
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(assetFileDescriptor
                                .getFileDescriptor(), assetFileDescriptor
                                .getStartOffset(), assetFileDescriptor
                                .getLength());
                        assetFileDescriptor.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment initMediaPlayerAnswered",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment initMediaPlayerAnswered",
                                "ScreenSlidePageFragment initMediaPlayerAnswered exception",
                                true);
            }
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mascotIntroReceiver);
        resetMediaPlayer();
        resetMediaPlayerAnswered();
        if (mascotConversation != null) {
            mascotConversation.stop();
        }
        MediaPlayerUtils.getInstance().stop();
        
        if(animationErrorInfinite!=null){
            animationErrorInfinite.cancel();
        }
        super.onPause();
    }

    /**
     * Binds the two grids to adapters over the lists BackgroundTask already filled, then replays
     * saved progress. It runs on the UI thread from showQuestionView.
     */
    private void initGridUI() {
        // The dialogue is shown wrapped in quotation marks.
        tvDialogue.setText("\"" + dialogueText + "\"");
        gridviewOptions = (GridView) rootView
                .findViewById(R.id.gridviewOptions);
        gridviewUserInput = (GridView) rootView
                .findViewById(R.id.gridviewUserInput);

        gridviewOptions.setAdapter(new BaseAdapterOptionsGrid(getActivity(),
                alphaUnitListOptions));
        gridviewOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // In Reveal Letter mode an option tap only cancels the mode. Otherwise the letter
                // goes to the next free answer box; -1 asks optionClickHandler to find that box.
                if (isRevealLetterModeEnabled()) {
                    MediaPlayerUtils.getInstance().stop();
                    setRevealLetterModeEnabled(false);
                } else {
                    shouldShowOptionAnimation = false;
                    optionClickHandler(position, false, -1, false);
                }
            }
        });

        gridviewUserInput.setAdapter(new BaseAdapterSolutionGrid(getActivity(),
                alphaUnitListSolution));
        gridviewUserInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                shouldShowOptionAnimation = false;
                // The tapped cell and its position go to solutionClickHandler, which reveals,
                // focuses or returns the letter depending on the mode and the cell's content.
                solutionClickHandler(
                        position,
                        alphaUnitListSolution.getAlphaUnitList().get(position),
                        false);
            }
        });

        maxRevealLetters = AppUtils.getInstance().getMaxRevealLetters(answer);
        // Must run after both adapters are set, because replaying moves calls notifyDataSetChanged
        // on them.
        applyFilteredData();
    }

    /**
     * Clears both lists in place, keeping the list objects that adapters will hold, then fills the
     * options and the answer boxes. On first load it runs in doInBackground, before any adapter is
     * attached.
     */
    private void resetGridData() {
        alphaUnitListSolution.getAlphaUnitList().clear();
        alphaUnitListOptions.getAlphaUnitList().clear();
        createOptions();
        createUserInputPanel();
    }

    /**
     * Fills the options list from the stored option string. When none is stored,
     * RandomCharGenerator builds a string from the trimmed answer and a count of 20; that string
     * is saved through updateOptionString, and optionString takes whatever that call returns. Each
     * character becomes a visible cell that remembers its position and carries the flag from
     * isPartOfSolution.
     */
    private void createOptions() {
        try {
            String fullStringForOptions = null;
            RandomCharGenerator randomCharGenerator;
            if (optionString != null && optionString.length() > 0) {
                fullStringForOptions = optionString;
            } else {
                randomCharGenerator = new RandomCharGenerator(
                        correctAnswerFromDbTrimmed, numberOfLettersForOptions);
                fullStringForOptions = randomCharGenerator.generateRandomString();
                optionString = DBHelper.getInstance(
                        getActivity().getApplicationContext()).updateOptionString(
                        id, levelTableName, fullStringForOptions);
            }

            // Cleared again so that isPartOfSolution, which counts cells already in the list, sees
            // only the earlier cells of this pass.
            alphaUnitListOptions.getAlphaUnitList().clear();
            for (int temp = 0; temp < fullStringForOptions.length(); temp++) {
                AlphaUnit alphaUnit = new AlphaUnit();
                alphaUnit.setCharacter(fullStringForOptions.charAt(temp));
                alphaUnit.setOptionIndex(temp);
                alphaUnit.setIncludeInLayout(true);
                // The flag depends on the cells added before this one. So the first k copies of a
                // letter that the answer uses k times are marked as solution letters, and any
                // later copies as extra.
                if (isPartOfSolution(fullStringForOptions.charAt(temp))) {
                    alphaUnit.setIsPartOfSolution(true);
                } else {
                    alphaUnit.setIsPartOfSolution(false);
                }
                alphaUnitListOptions.getAlphaUnitList().add(alphaUnit);
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment createOptions",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment createOptions",
                                "ScreenSlidePageFragment createOptions exception",
                                true);
            }

        }
    }

    /*
     * This method finds out whether a char from the options grid is part of
     * the solution or is extra.
     * 
     * Approach: as many occurrences of the char in the options as it has in
     * the solution are part of the solution; the rest are extra.
     */
    private Boolean isPartOfSolution(Character ch) {
        Boolean partOfSolution;
        // A letter that doesn't occur in the answer is always extra.
        if (correctAnswerFromDbTrimmed.indexOf(ch) == -1) {
            partOfSolution = false;
        } else {
            // For the answer BOOK and options holding three O's, the first O sees 0 earlier O's
            // (fewer than 2, part of the solution), the second sees 1 (part) and the third sees 2
            // (equal, so extra).
            int countOccuranceInSolution = 0;
            for (int i = 0; i < correctAnswerFromDbTrimmed.length(); i++) {
                if (correctAnswerFromDbTrimmed.charAt(i) == ch) {
                    countOccuranceInSolution++;
                }
            }

            int countOccuranceInOptions = 0;
            ArrayList<AlphaUnit> list = alphaUnitListOptions.getAlphaUnitList();
            for (AlphaUnit unit : list) {
                if (unit.getCharacter().equals(ch)) {
                    countOccuranceInOptions++;
                }
            }

            if (countOccuranceInSolution == countOccuranceInOptions) {
                partOfSolution = false;
            } else if (countOccuranceInOptions < countOccuranceInSolution) {
                partOfSolution = true;
            } else {
                partOfSolution = false;
            }
        }
        return partOfSolution;
    }

    /*
     * This method creates the user panel as rows of ten boxes:
     * '?' marks a box to be filled by the user, a blank marks a space
     * between words. Each row is centered.
     */
    private void createUserInputPanel() {
        try {
            // Nothing is built for an empty or missing answer, which leaves the list empty.
            if (correctAnswerFromDb == null
                    || correctAnswerFromDb.length() == 0) {
                return;
            }
            // Words are split on runs of whitespace. Each word takes its length in boxes plus one
            // gap cell.
            answerParts = correctAnswerFromDb.split("\\s+");
            // remainingSpaceInCurrentRow counts the free cells in the current ten-cell row.
            // nextPosition is where the next row starts if a word has to wrap.
            int remainingSpaceInCurrentRow = 10;
            int nextPosition = 0;
            for (int count = 0; count < answerParts.length; count++) {
                // move the word to the next row if it doesn't fit in the current one
                if (remainingSpaceInCurrentRow < answerParts[count].length()) {
                    // Worked example for THE DARK KNIGHT: THE and its gap use cells 0 to 3, DARK
                    // and its gap cells 4 to 8, which leaves 1 free cell. KNIGHT needs 6, so
                    // nextPosition becomes 9 + 1 = 10 and one blank pads the row before KNIGHT
                    // starts at cell 10.
                    nextPosition = nextPosition + remainingSpaceInCurrentRow;
                    for(int x= alphaUnitListSolution.getAlphaUnitList().size(); x< nextPosition;x++){
                        AlphaUnit alphaUnit = new AlphaUnit();
                        alphaUnit.setCharacter(' ');
                        alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
                    }
                    remainingSpaceInCurrentRow = 10;
                }
                for (int temp = 0; temp < answerParts[count].length(); temp++) {
                    char ch = answerParts[count].charAt(temp);
                    if (ch == ' ') {
                        AlphaUnit alphaUnit = new AlphaUnit();
                        alphaUnit.setCharacter(' ');
                        alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
                    } else {
                        AlphaUnit alphaUnit = new AlphaUnit();
                        alphaUnit.setCharacter('?');
                        alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
                    }
                }
                nextPosition = alphaUnitListSolution.getAlphaUnitList().size()+1;
                remainingSpaceInCurrentRow = (remainingSpaceInCurrentRow - answerParts[count].length())-1;
                // insert a space
                AlphaUnit alphaUnit = new AlphaUnit();
                alphaUnit.setCharacter(' ');
                alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
            }
            // The list is now cut into rows of ten. With 17 cells that is 1 full row plus 7 left
            // over, so 2 rows.
            int numOfLines = alphaUnitListSolution.getAlphaUnitList().size()
                    / 10;
            int remainingLetters = alphaUnitListSolution.getAlphaUnitList()
                    .size()
                    % 10;
            if (remainingLetters > 0) {
                numOfLines++;
            }

            ArrayList<String> lineBasedStringsList = new ArrayList<String>(
                    numOfLines);
            String term;
            int startIndex = 0;
            int endIndex = 10 - 1;
            int x = 0;
            Boolean isLastLine = false;
            do {
                x++;
                term = "";
                int i = startIndex;
                while (i <= endIndex) {
                    // The last cell is always the gap added after the final word, so it is left
                    // out of the row text. With 17 cells, the second row takes cells 10 to 15
                    // only.
                    if (i != alphaUnitListSolution.getAlphaUnitList().size() - 1) {
                        term = term
                                + alphaUnitListSolution.getAlphaUnitList()
                                        .get(i).getCharacter();
                    } else {
                        break;
                    }
                    i++;
                }

                if (numOfLines == x) {
                    isLastLine = true;
                } else {
                    isLastLine = false;
                }
                // Each row is re-centred; only the last row is first padded to ten characters.
                term = getCenteredString(term, isLastLine);
                lineBasedStringsList.add(term);
                startIndex = startIndex + 10;
                endIndex = endIndex + 10;
            } while (numOfLines != x);

            // The row strings replace the list with one visible cell per character, so cell
            // positions now follow the centred layout.
            alphaUnitListSolution.getAlphaUnitList().clear();
            for (String str : lineBasedStringsList) {
                for (int idx = 0; idx <= str.length() - 1; idx++) {
                    AlphaUnit alphaUnit = new AlphaUnit();
                    alphaUnit.setCharacter(str.charAt(idx));
                    alphaUnit.setVisible(true);
                    alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
                }
            }
            int difference;
            // A one-row answer is padded with blanks to 10 cells and a longer one to 20. A list
            // already at or past that size gets no padding.
            if (numOfLines == 1) {
                difference = 10
                        - alphaUnitListSolution.getAlphaUnitList().size();
            } else {
                difference = 10 * 2
                        - alphaUnitListSolution.getAlphaUnitList().size();
            }
            for (int i = 0; i < difference; i++) {
                AlphaUnit alphaUnit = new AlphaUnit();
                alphaUnit.setCharacter(' ');
                alphaUnitListSolution.getAlphaUnitList().add(alphaUnit);
            }

            // Hide the last row if it holds only spaces.
            int total = alphaUnitListSolution.getAlphaUnitList().size();
            boolean allTenSpaces = true;
            for (int c = total - 10; c < total; c++) {
                if (!alphaUnitListSolution.getAlphaUnitList().get(c)
                        .getCharacter().equals(' ')) {
                    allTenSpaces = false;
                }
            }

            // Hidden cells keep their place in the list, but the solution adapter renders them
            // GONE.
            if (allTenSpaces) {
                for (int abc = 1; abc <= 10; abc++) {
                    alphaUnitListSolution
                            .getAlphaUnitList()
                            .get(alphaUnitListSolution.getAlphaUnitList()
                                    .size() - abc).setVisible(false);
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment createUserInputPanel",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment createUserInputPanel",
                                "ScreenSlidePageFragment createUserInputPanel exception",
                                true);
            }
        }
    }

    /**
     * Moves half of a row's trailing blanks to the front. The last row is first padded to 10. With
     * two or more trailing blanks, half of them (rounded down) go before the text and the same
     * number after it, and a row left at nine characters gets one more leading blank. "??????    "
     * becomes "  ??????  ", and "???????   " becomes " ??????? " plus a leading blank. With zero
     * or one trailing blank, the unpadded input str is returned.
     */
    private String getCenteredString(String str, Boolean isLastLine) {
        String centeredString = "";
        String originalString = str;
        int i;
        if (isLastLine) {
            if (originalString.length() < 10) {
                int diff = 10
                        - originalString.length();
                for (int ch = 0; ch < diff; ch++) {
                    originalString = originalString + " ";
                }
            }
        }

        int numEndingSpaces = 0;
        i = originalString.length() - 1;
        // i stops above 0, so a row made only of blanks counts at most length minus 1 of them.
        while (i > 0 && originalString.charAt(i) == ' ') {
            numEndingSpaces++;
            i--;
        }
        if (numEndingSpaces > 1) {
            int spacesToMove = numEndingSpaces / 2;
            if (spacesToMove > 0) {
                String withoutSpaces = originalString.substring(0,
                        originalString.length() - numEndingSpaces);
                for (int count = 0; count < spacesToMove; count++) {
                    centeredString = centeredString + " ";
                }
                centeredString = centeredString + withoutSpaces;
                for (int count = 0; count < spacesToMove; count++) {
                    centeredString = centeredString + " ";
                }

                if (centeredString.length() < 10) {
                    centeredString = " " + centeredString;
                }
            }
        } else {
            centeredString = str;
        }
        return centeredString;
    }

    /**
     * Moves option cell optionsIndex into the answer grid. The target is solutionIndex when it
     * comes from a reveal or a replay, and otherwise the next '?' box. If the option is already
     * used or no box is free, nothing changes. The same AlphaUnit object ends up in both lists,
     * the option is hidden in place, both grids redraw, and the key sound plays only for a direct
     * tap.
     */
    private void optionClickHandler(int optionsIndex,
            boolean comingFromRevealLetterFlow, int solutionIndex,
            boolean dataFilterFlow) {
        try {
            if (alphaUnitListOptions.getAlphaUnitList().get(optionsIndex)
                    .getIncludeInLayout()) {
                int newPositionInSolutionGrid = -1;

                if (comingFromRevealLetterFlow) {
                    newPositionInSolutionGrid = solutionIndex;
                } else {
                    // Incase solutionIndex comes with a value, just use it &
                    // not calculate again.
                    if (solutionIndex > -1) {
                        newPositionInSolutionGrid = solutionIndex;
                    } else {
                        newPositionInSolutionGrid = getSolutionGridNextVacantPosition();
                    }
                }

                if (newPositionInSolutionGrid != -1) {
                    AlphaUnit alphaUnit = alphaUnitListOptions
                            .getAlphaUnitList().get(optionsIndex);
                    if (comingFromRevealLetterFlow) {
                        // The revealed flag turns the answer cell green, blocks tapping it back,
                        // and lets enableRevealLetterModeAnimation stop its shake.
                        alphaUnit.setHasBeenRevealedUsingHelper(true);
                    } else {
                        alphaUnit.setHasBeenRevealedUsingHelper(false);
                    }

                    // set overwrites the '?' at that position, so the list size never changes
                    // here.
                    alphaUnitListSolution.getAlphaUnitList().set(
                            newPositionInSolutionGrid, alphaUnit);
                    alphaUnitListOptions.getAlphaUnitList()
                            .get(optionsIndex).setIncludeInLayout(false);
                    ((BaseAdapterOptionsGrid) gridviewOptions.getAdapter())
                            .notifyDataSetChanged();

                    ((BaseAdapterSolutionGrid) gridviewUserInput.getAdapter())
                            .notifyDataSetChanged();

                    if (!comingFromRevealLetterFlow && !dataFilterFlow) {
                        MediaPlayerUtils.getInstance().initMediaPlayerShort(
                                getActivity().getApplicationContext(),
                                "key_press.mp3");
                    }
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment optionClickHandler",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment optionClickHandler",
                                "ScreenSlidePageFragment optionClickHandler exception",
                                true);
            }
        }
    }

    /*
     * In reveal letter mode (or when restoring), a '?' box is filled with the
     * correct letter taken from the options grid. Otherwise tapping a '?' box
     * moves the focus marker there, and tapping a filled box sends its letter
     * back to the options grid.
     */
    private void solutionClickHandler(int optionsIndex, AlphaUnit unit,
            boolean comingToRestore) {
        try {
            if (isRevealLetterModeEnabled() || comingToRestore) {
                if (unit.getCharacter().equals('?')) {
                    // The k-th non-blank cell, counted up to and including the tapped one, holds
                    // answer letter k-1. For the cells " ??? ????", a tap on position 5 counts 4
                    // non-blank cells, so newIndex is 3 and the letter is D of THEDARKKNIGHT.
                    String fullUserString = getUserInputString();
                    int newIndex = -1;
                    for (int i = 0; i <= optionsIndex; i++) {
                        if (fullUserString.charAt(i) != ' ') {
                            newIndex++;
                        }
                    }
                    Character ch = correctAnswerFromDbTrimmed.charAt(newIndex);

                    ArrayList<AlphaUnit> unitList = alphaUnitListOptions
                            .getAlphaUnitList();
                    boolean letterFound = false;
                    // The first unused option cell holding that letter moves into the tapped box.
                    // If every copy of the letter is already placed elsewhere, letterFound stays
                    // false.
                    for (int i = 0; i < unitList.size(); i++) {
                        AlphaUnit alphaUnit = unitList.get(i);
                        if (alphaUnit.getCharacter().equals(ch)
                                && alphaUnit.getIncludeInLayout()) {
                            letterFound = true;
                            optionClickHandler(i, true, optionsIndex, false);
                            // Only a live reveal charges 20 coins and stores the new count and the
                            // tapped position. A restore replays a reveal that was already paid
                            // for and stored.
                            if (!comingToRestore) {
                                revealLetterUsedCount = DBHelper
                                        .getInstance(
                                                getActivity()
                                                        .getApplicationContext())
                                        .getRevealIndicesCount(id,
                                                levelTableName);
                                ScoreUtils.getInstance().updateScore(
                                        getActivity(),
                                        20);
                                // The stored count is set to the value read just before plus one,
                                // then read back so that the field matches the database.
                                DBHelper.getInstance(getActivity())
                                        .updateNoOfTimesUsed(id,
                                                levelTableName,
                                                revealLetterUsedCount + 1);
                                DBHelper.getInstance(getActivity())
                                        .updateRevealedIndices(id,
                                                levelTableName, optionsIndex);
                                revealLetterUsedCount = DBHelper
                                        .getInstance(
                                                getActivity()
                                                        .getApplicationContext())
                                        .getRevealIndicesCount(id,
                                                levelTableName);
                                MediaPlayerUtils.getInstance().stop();
                            }
                            break;
                        }
                    }

                    // Reveal Letter mode ends after one attempt, whether or not a letter was
                    // placed.
                    if (!comingToRestore && !letterFound) {
                        AppUtils.getInstance()
                                .showToast(
                                        getActivity(),
                                        "You have already used this letter!");
                        setRevealLetterModeEnabled(false);
                    }
                    if (!comingToRestore) {
                        setRevealLetterModeEnabled(false);
                    }
                }
            } else {
                // In normal mode, taps on blank gaps and on revealed letters are ignored.
                if (!unit.getCharacter().equals(' ')
                        && !unit.isHasBeenRevealedUsingHelper()) {

                    if (unit.getCharacter().equals('?')) {
                        // Move the focus marker to the tapped box.
                        currentAlphaIndex = optionsIndex;
                        if (currentAlphaIndex > -1
                                && alphaUnitListSolution != null
                                && alphaUnitListSolution.getAlphaUnitList() != null) {

                            ArrayList<AlphaUnit> list = alphaUnitListSolution
                                    .getAlphaUnitList();
                            if (list != null && currentAlphaIndex < list.size()) {
                                // Any earlier focus marker '_' is turned back into '?' across all
                                // grid children before the tapped box gets the marker. Only the
                                // text view changes; the model keeps '?'.
                                for (int a = 0; a < list.size(); a++) {
                                    TextView tv1 = (TextView) gridviewUserInput
                                            .getChildAt(a).findViewById(
                                                    R.id.tvLetter);
                                    tv1.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
                                    if(tv1.getText().equals("_")){
                                        tv1.setText("?");
                                    }
                                }
                                View v = gridviewUserInput
                                        .getChildAt(currentAlphaIndex);
                                TextView tv = (TextView) v
                                        .findViewById(R.id.tvLetter);
                                tv.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
                                tv.setText("_");
                            }
                        }
                    } else {
                        // Semantics: If user clicks a char in solution grid the
                        // following test happens:
                        // 1. Create a blank unit
                        // 2. Set this as the same position in solutionList
                        // 3. Set the relevant option grid item as show char
                        // present in solutionList
                        if (optionsIndex > -1) {
                            // The replacement '?' keeps the option index, so the cell's origin
                            // isn't lost, and the original option cell is shown again in the
                            // options grid.
                            AlphaUnit blankUnit = new AlphaUnit();
                            blankUnit.setCharacter('?');
                            blankUnit.setIncludeInLayout(true);
                            blankUnit.setVisible(true);
                            blankUnit.setOptionIndex(unit.getOptionIndex());

                            alphaUnitListSolution.getAlphaUnitList().set(
                                    optionsIndex, blankUnit);
                            ((BaseAdapterSolutionGrid) gridviewUserInput
                                    .getAdapter()).notifyDataSetChanged();

                            alphaUnitListOptions.getAlphaUnitList()
                                    .get(unit.getOptionIndex())
                                    .setIncludeInLayout(true);
                            ((BaseAdapterOptionsGrid) gridviewOptions
                                    .getAdapter()).notifyDataSetChanged();

                            MediaPlayerUtils.getInstance()
                                    .initMediaPlayerShort(
                                            getActivity()
                                                    .getApplicationContext(),
                                            "key_press.mp3");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment solutionClickHandler",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment solutionClickHandler",
                                "ScreenSlidePageFragment solutionClickHandler exception",
                                true);
            }
        }
    }

    /**
     * Plays the short shake once on a view. Null views are skipped.
     */
    private void shakeView(View view) {
        if (view != null) {
            view.startAnimation(animationError);
        }
    }

    /**
     * Starts the shared long shake, whose end listener switches Reveal Letter mode off.
     */
    private void shakeViewInfinitly(View view) {
        if (view != null) {
            view.startAnimation(animationErrorInfinite);
        }
    }

    /**
     * Clearing the animation stops the endless shake on that cell.
     */
    private void shakeViewInfinitlyStop(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Shakes every '?' box in the answer grid and returns false if there was at least one. It
     * looks up the grid child at the same index as the list position.
     */
    private boolean checkForBlankInputBoxesAndShake() {
        boolean isValid = true;
        if (alphaUnitListSolution != null
                && alphaUnitListSolution.getAlphaUnitList() != null) {
            ArrayList<AlphaUnit> list = alphaUnitListSolution
                    .getAlphaUnitList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCharacter().equals('?')) {
                    View v = gridviewUserInput.getChildAt(i);
                    shakeView(v);
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Concatenates every answer cell, including '?' and blanks, so each index of the result
     * matches a grid position.
     */
    private String getUserInputString() {
        String answer = "";
        if (alphaUnitListSolution != null
                && alphaUnitListSolution.getAlphaUnitList() != null) {
            ArrayList<AlphaUnit> list = alphaUnitListSolution
                    .getAlphaUnitList();
            for (int i = 0; i < list.size(); i++) {
                Character ch = list.get(i).getCharacter();
                answer = answer + ch;
            }
        }
        return answer;
    }

    /**
     * Same string with its ends trimmed and every run of two or more whitespace characters
     * collapsed to one space. This turns the row gaps and padding back into single word breaks: "
     * THE DARK " followed by "  KNIGHT  " becomes "THE DARK KNIGHT".
     */
    private String getUserInputStringTrimmed() {
        String answer = "";
        if (alphaUnitListSolution != null
                && alphaUnitListSolution.getAlphaUnitList() != null) {
            ArrayList<AlphaUnit> list = alphaUnitListSolution
                    .getAlphaUnitList();
            for (int i = 0; i < list.size(); i++) {
                Character ch = list.get(i).getCharacter();
                answer = answer + ch;
            }
        }
        return answer.trim().replaceAll("\\s+\\s+", " ");
    }

    /**
     * Hides every option cell not flagged as a solution letter, then resets to '?' any answer cell
     * whose letter isn't a solution letter. Answers longer than 19 letters only get a bubble
     * message, and nothing is removed. It runs from the Remove Unused popup and again from
     * applyFilteredData whenever the grid is rebuilt after the helper was bought.
     */
    public void removeUnusedLetters() {
    	if(correctAnswerFromDbTrimmed.length()>19){
    		showMessageBubble(AppConstants.MESSAGE_BUBBLE_NO_UNUSED_LETTER);
    	}
    	else{
	        if (alphaUnitListOptions != null
	                && alphaUnitListOptions.getAlphaUnitList() != null) {
	            ArrayList<AlphaUnit> list = alphaUnitListOptions
	                    .getAlphaUnitList();
	            for (int i = 0; i < list.size(); i++) {
	                // Extra options are hidden, not deleted, so the option indices stored in
	                // answer cells stay valid.
	                if (!list.get(i).isPartOfSolution()) {
	                    alphaUnitListOptions.getAlphaUnitList().get(i)
	                            .setIncludeInLayout(false);
	                    ((BaseAdapterOptionsGrid) gridviewOptions.getAdapter())
	                            .notifyDataSetChanged();
	                }
	            }
	        }
	
	        // Now filter the data in solution panel by putting '?' in boxes where
	        // it's not supposed to be.
	        if (alphaUnitListSolution != null
	                && alphaUnitListSolution.getAlphaUnitList() != null) {
	            ArrayList<AlphaUnit> list = alphaUnitListSolution
	                    .getAlphaUnitList();
	            for (int i = 0; i < list.size(); i++) {
	                // The cleared cells become new '?' units with no option index set; the extra
	                // letter that filled them stays hidden in the options grid.
	                if (!list.get(i).isPartOfSolution()
	                        && !list.get(i).getCharacter().equals(' ')) {
	                    AlphaUnit blankUnit = new AlphaUnit();
	                    blankUnit.setCharacter('?');
	                    blankUnit.setIncludeInLayout(true);
	                    blankUnit.setVisible(true);
	
	                    alphaUnitListSolution.getAlphaUnitList().set(i, blankUnit);
	                    ((BaseAdapterSolutionGrid) gridviewUserInput.getAdapter())
	                            .notifyDataSetChanged();
	                }
	            }
	        }
    	}
    }

    /* Apply user specific filter data if there is any */
    private void applyFilteredData() {
        try {
            // Saved moves are replayed only when both index lists exist and have the same length.
            // Entry a pairs an option position with the answer position it was placed at. Replays
            // pass the data-filter flag, so no key sound plays.
            if (playedOptionIndicesArray != null
                    && playedOptionIndicesArray.length > 0
                    && playedInputIndicesArray != null
                    && playedOptionIndicesArray.length == playedInputIndicesArray.length) {
                for (int a = 0; a < playedOptionIndicesArray.length; a++) {
                    int index = Integer.parseInt(playedOptionIndicesArray[a]);
                    int indexOptions = Integer
                            .parseInt(playedInputIndicesArray[a]);
                    optionClickHandler(index, false, indexOptions, true);
                }
            }

            // Removal runs after the moves, so any extra letter the player had placed is cleared
            // again.
            if (hasTakenRemovedUnused) {
                removeUnusedLetters();
            }

            // Reveal state is read again from the database instead of the values loaded in
            // BackgroundTask, so reveals made since loading are included.
            revealedIndices = DBHelper.getInstance(
                    getActivity().getApplicationContext()).getRevealIndices(id,
                    levelTableName);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "revealedIndices: " + revealedIndices);
            }

            revealLetterUsedCount = DBHelper.getInstance(
                    getActivity().getApplicationContext())
                    .getRevealIndicesCount(id, levelTableName);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "revealLetterUsedCount: " + revealLetterUsedCount);
            }
            revealedIndicesArray = getIndices(revealedIndices);
            if (AppConstants.ENABLE_LOGS) {
                Log.v("", "revealedIndicesArray: " + revealedIndicesArray);
            }
            // Reveals are replayed only when the stored count equals the number of stored
            // positions. Each one goes through solutionClickHandler in restore mode, which places
            // the letter without charging.
            if (revealLetterUsedCount > 0 && revealedIndicesArray != null
                    && revealedIndicesArray.length == revealLetterUsedCount) {
                for (int i = 0; i < revealLetterUsedCount; i++) {
                    int index = Integer.parseInt(revealedIndicesArray[i]);
                    AlphaUnit unit = alphaUnitListSolution.getAlphaUnitList()
                            .get(index);
                    solutionClickHandler(index, unit, true);
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment applyFilteredData",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment applyFilteredData",
                                "ScreenSlidePageFragment applyFilteredData exception",
                                true);
            }

        }
    }

    /**
     * Reads the question again so that hasTakenRemovedUnused reflects the flag just written by the
     * Remove Unused popup.
     */
    private void updateActiveQuestion() {
        questionActive = (Question) DBHelper.getInstance(getActivity())
                .getDetailsById(id, levelTableName);
        hasTakenRemovedUnused = questionActive.isHasTakenRemoveUnusedLetters();
    }

    /**
     * Enters Reveal Letter mode only if a '?' box remains. With a full grid, the player is told to
     * free a box and the mascot reacts instead.
     */
    private void revealLetter() {
        if (isAnyBlankLetterPresentInSolutionGrid()) {
            showMessageBubble(AppConstants.MESSAGE_BUBBLE_CHOOSE_BOX);
            setRevealLetterModeEnabled(true);
        } else {
            showMessageBubble(AppConstants.MESSAGE_BUBBLE_MAKE_SPACE_TO_REVEAL);
            if (mascot != null) {
                mascot.startAnimation(helpOptionAnimation);
            }
            showMascotExpression(MASCOT_SIDE_SMILE);
        }
    }

    // Checks whether the solution grid still has an empty ('?') box.
    private boolean isAnyBlankLetterPresentInSolutionGrid() {
        if (alphaUnitListSolution != null
                && alphaUnitListSolution.getAlphaUnitList() != null) {
            ArrayList<AlphaUnit> list = alphaUnitListSolution
                    .getAlphaUnitList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getCharacter().equals('?')) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Records the hint as taken in the database, then shows the hint area and the chosen hint.
     * Hint 2 is turned into text by getDialogueTypeMessage. The helper views must already be bound
     * by addHelperScreen, which holds because the hint buttons live on the helper screen.
     */
    private void showHint(int hintNumber) {
        switch (hintNumber) {
        case 1:
            DBHelper.getInstance(getActivity()).updateHasTakenHint1(id,
                    levelTableName);
            containerHelperHints.setVisibility(View.VISIBLE);
            containerHelperHint1.setVisibility(View.VISIBLE);
            helperHint1.setText(hint1);
            break;
        case 2:
            DBHelper.getInstance(getActivity()).updateHasTakenHint2(id,
                    levelTableName);
            containerHelperHints.setVisibility(View.VISIBLE);
            containerHelperHint2.setVisibility(View.VISIBLE);
            helperHint2.setText(AppUtils.getInstance()
                    .getDialogueTypeMessage(hint2));
            break;
        default:
            break;
        }
    }

    // ASYNC TASK
    private class BackgroundTask extends AsyncTask<Integer, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Integer... id) {
            // The varargs parameter hides the page id field; id[0] is the value passed to execute.
            questionActive = (Question) DBHelper.getInstance(getActivity())
                    .getDetailsById(id[0], levelTableName);
            dialogueText = questionActive.getDialogue();
            answer = questionActive.getAnswer();
            audio = questionActive.getAudio();
            hint1 = questionActive.getHint1();
            hint2 = questionActive.getHint2();
            answered = questionActive.isAnswered();
            information = questionActive.getInformation();
            hasTakenHint1 = questionActive.isHasTakenHint1();
            hasTakenHint2 = questionActive.isHasTakenHint2();
            alternate = questionActive.getAlternates();
            optionString = questionActive.getOptionString();
            playedOptionIndices = questionActive.getPlayedOptionIndices();
            playedInputIndices = questionActive.getPlayedInputIndices();
            hasTakenRemovedUnused = questionActive.isHasTakenRemoveUnusedLetters();
            revealLetterUsedCount = questionActive.getNumOfTimeUsed();
            revealedIndices = questionActive.getRevealedLetterIndices();

            // Index strings are split only when they are non-empty. Otherwise the arrays stay
            // null, which applyFilteredData treats as nothing to replay.
            if (revealedIndices != null && revealedIndices.length() > 0) {
                revealedIndicesArray = getIndices(revealedIndices);
            }

            if (playedOptionIndices != null
                    && playedOptionIndices.length() > 0) {
                playedOptionIndicesArray = getIndices(playedOptionIndices);
            }
            if (playedInputIndices != null && playedInputIndices.length() > 0) {
                playedInputIndicesArray = getIndices(playedInputIndices);
            }

            Boolean showAnsweredUI = false;
            if (answer != null) {

                correctAnswerFromDb = answer.trim();
            } else {
                if (AppConstants.ENABLE_LOGS) {
                    Log.v("", "Answer is NULL!!!!!!!!!");
                }
            }

            // Answers are capped at 30 characters before upper-casing, so a 34-character answer
            // keeps only its first 30.
            if (correctAnswerFromDb.length() > 30) {
                correctAnswerFromDb = correctAnswerFromDb
                        .substring(
                                0,
                                30);
            }
            correctAnswerFromDb = correctAnswerFromDb.toUpperCase();
            // Removing all whitespace leaves one character per letter box.
            correctAnswerFromDbTrimmed = correctAnswerFromDb.replaceAll("\\s+",
                    "");
            if (questionActive.isAnswered()) {
                showAnsweredUI = true;
            } else {
                // The grid models are built only for unanswered questions; an answered page never
                // builds its grids.
                resetGridData();
            }

            return showAnsweredUI;
        }

        @Override
        protected void onPostExecute(Boolean showAnsweredUI) {
            // Runs on the UI thread, so the views are switched here. The answered view is shown
            // without its entry animation.
            if (showAnsweredUI) {
                showAnsweredView(false, false);
            } else {
                showQuestionView();
            }
        }

    }

    /**
     * Renders option cells as square letter boxes, each a tenth of the screen wide. Used cells
     * stay in place but become invisible, so the other letters don't shift.
     */
    private class BaseAdapterOptionsGrid extends BaseAdapter {
        Context context;
        ArrayList<AlphaUnit> alphaUnitList;

        public BaseAdapterOptionsGrid(Context context,
                AlphaUnitList alphaUnitList) {
            this.context = context;
            this.alphaUnitList = alphaUnitList.getAlphaUnitList();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            // Views are inflated once and reused through a ViewHolder. Every property is set on
            // each call, because a reused view may still carry another cell's state.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.alphabet, null);
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.alpha_bg_light));
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView
                        .findViewById(R.id.tvLetter);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.txtTitle.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            holder.txtTitle
                    .setBackgroundResource(R.drawable.grid_option_box);
            holder.txtTitle.setTextColor(getResources().getColor(R.color.box9));

            holder.txtTitle.setText(alphaUnitList.get(position).getCharacter()
                    .toString());
            // Each cell is a square a tenth of the screen width wide, so ten cells span the
            // screen.
            holder.txtTitle.setWidth(((ScreenSlidePagerActivity) getActivity())
                            .getScreenWidthInPixel() / 10);
            holder.txtTitle.setHeight(((ScreenSlidePagerActivity) getActivity())
                            .getScreenWidthInPixel() / 10);

            if (alphaUnitList.get(position).getIncludeInLayout()) {
                holder.txtTitle.setVisibility(View.VISIBLE);
            } else {
                holder.txtTitle.setVisibility(View.INVISIBLE);
            }

            // While the intro animation is on, position p runs animationOption(p+1); positions
            // past 19 get no animation.
            if (shouldShowOptionAnimation) {
                initGridAnimations();
                switch (position) {
                case 0:
                    holder.txtTitle.startAnimation(animationOption1);
                    break;
                case 1:
                    holder.txtTitle.startAnimation(animationOption2);
                    break;
                case 2:
                    holder.txtTitle.startAnimation(animationOption3);
                    break;
                case 3:
                    holder.txtTitle.startAnimation(animationOption4);
                    break;
                case 4:
                    holder.txtTitle.startAnimation(animationOption5);
                    break;
                case 5:
                    holder.txtTitle.startAnimation(animationOption6);
                    break;
                case 6:
                    holder.txtTitle.startAnimation(animationOption7);
                    break;
                case 7:
                    holder.txtTitle.startAnimation(animationOption8);
                    break;
                case 8:
                    holder.txtTitle.startAnimation(animationOption9);
                    break;
                case 9:
                    holder.txtTitle.startAnimation(animationOption10);
                    break;
                case 10:
                    holder.txtTitle.startAnimation(animationOption11);
                    break;
                case 11:
                    holder.txtTitle.startAnimation(animationOption12);
                    break;
                case 12:
                    holder.txtTitle.startAnimation(animationOption13);
                    break;
                case 13:
                    holder.txtTitle.startAnimation(animationOption14);
                    break;
                case 14:
                    holder.txtTitle.startAnimation(animationOption15);
                    break;
                case 15:
                    holder.txtTitle.startAnimation(animationOption16);
                    break;
                case 16:
                    holder.txtTitle.startAnimation(animationOption17);
                    break;
                case 17:
                    holder.txtTitle.startAnimation(animationOption18);
                    break;
                case 18:
                    holder.txtTitle.startAnimation(animationOption19);
                    break;
                case 19:
                    holder.txtTitle.startAnimation(animationOption20);
                    break;
                default:
                    break;
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return alphaUnitList.size();
        }

        @Override
        public Object getItem(int position) {
            return alphaUnitList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return alphaUnitList.indexOf(getItem(position));
        }

        private class ViewHolder {
            TextView txtTitle;
        }
    }

    /**
     * Renders answer cells: blanks as plain gaps, letters and '?' boxes in white, revealed letters
     * in green on their own background, and hidden cells as GONE.
     */
    private class BaseAdapterSolutionGrid extends BaseAdapter {
        Context context;
        ArrayList<AlphaUnit> alphaUnitList;
        /**
         * Running count of non-blank cells rendered by this adapter. It is never reset, and during
         * the first load it picks each box's background.
         */
        int i = 0;

        public BaseAdapterSolutionGrid(Context context,
                AlphaUnitList alphaUnitList) {
            this.context = context;
            this.alphaUnitList = alphaUnitList.getAlphaUnitList();
        }

        public View getView(final int position, View convertView,
                ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.alphabet_answer, null);
                holder = new ViewHolder();
                holder.txtTitle = (TextView) convertView
                        .findViewById(R.id.tvLetter);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.txtTitle.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            holder.txtTitle.setWidth(((ScreenSlidePagerActivity) getActivity())
                    .getScreenWidthInPixel() / 10);
            holder.txtTitle.setHeight(((ScreenSlidePagerActivity) getActivity())
                    .getScreenWidthInPixel() / 10);

            if (alphaUnitList.get(position).getVisible()) {
                holder.txtTitle.setVisibility(View.VISIBLE);
            } else {
                holder.txtTitle.setVisibility(View.GONE);
            }

            // The count is raised before the background is chosen, so the first letter box sees 1.
            if (alphaUnitList.get(position).getCharacter() != ' ') {
                i++;
            }

            // If it's the first time create unit boxes in solution grid with
            // 'a', 'b' serialized.
            if (firstTimeLoadSolution) {
                // Counts map to the a to n backgrounds in a cycle of 14 up to 29: 0, 14 and 28 get
                // a; 1, 15 and 29 get b; and so on through 13 and 27, which get n.
                if (i == 0 || i == 14 || i == 28) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_a);
                } else if (i == 1 || i == 15 || i == 29) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_b);
                } else if (i == 2 || i == 16) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_c);
                } else if (i == 3 || i == 17) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_d);
                } else if (i == 4 || i == 18) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_e);
                } else if (i == 5 || i == 19) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_f);
                } else if (i == 6 || i == 20) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_g);
                } else if (i == 7 || i == 21) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_h);
                } else if (i == 8 || i == 22) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_i);
                } else if (i == 9 || i == 23) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_j);
                } else if (i == 10 || i == 24) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_k);
                } else if (i == 11 || i == 25) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_l);
                } else if (i == 12 || i == 26) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_m);
                } else if (i == 13 || i == 27) {
                    holder.txtTitle
                            .setBackgroundResource(R.drawable.rounded_corners_answer_screen_n);
                }
            }

            // Blank cells always get the blank background, which overrides the first-load colour.
            if (alphaUnitList.get(position).getCharacter() == ' ') {
                holder.txtTitle.setText("");
                holder.txtTitle
                        .setBackgroundResource(R.drawable.rounded_corners_answer_screen_blank);
            } else {
                holder.txtTitle.setText(alphaUnitList.get(position)
                        .getCharacter().toString());
            }

            // Revealed letters get green text and the revealed background; every other cell gets
            // white text, so a recycled view never keeps the green.
            if (alphaUnitList.get(position).isHasBeenRevealedUsingHelper()) {
                holder.txtTitle.setTextColor(getResources().getColor(
                        R.color.green_dark));
                holder.txtTitle
                        .setBackgroundResource(R.drawable.rounded_corners_answer_screen_releaved);
            } else {
                holder.txtTitle.setTextColor(getResources().getColor(
                        R.color.white));
            }

            // Rendering the last position ends the first load and puts the focus marker on the
            // next free box. Later redraws of that position apply the marker again.
            if (position == (getCount() - 1)) {
                firstTimeLoadSolution = false;
                startCurrentOptionFocus();
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return alphaUnitList.size();
        }

        @Override
        public Object getItem(int position) {
            return alphaUnitList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return alphaUnitList.indexOf(getItem(position));
        }

        private class ViewHolder {
            TextView txtTitle;
        }
    }

    /**
     * Inflates the answered panel into its container, hides the question, and binds the answer
     * text, the information and the buttons. The answer shown is the raw text from the row, not
     * the upper-cased grid version. resetMediaPlayerAnswered sets the play icon and stops any
     * dialogue audio.
     */
    private void showAnsweredView(boolean showAnimation, boolean showAd) {

        View addView = layoutInflater.inflate(R.layout.component_answered,
                null);
        rlContainerAnswered.addView(addView);
        if (showAnimation) {
            addView.startAnimation(answerAnimation);
        }
        rlContainerQuestion.setVisibility(View.GONE);
        rlContainerAnswered.setVisibility(View.VISIBLE);
        btnPlayAnswered = (ImageButton) addView
                .findViewById(R.id.btnPlayAnswerScreen);
        tvInformation = (TextView) addView.findViewById(R.id.tvInfo);
        slideToNext = (ImageButton) addView.findViewById(R.id.btnTick);
        btnGetCoins = (Button) addView
                .findViewById(R.id.btnGetCoinsAnswerScreen);
        btnFeedback = (Button) addView
                .findViewById(R.id.btnFeedbackAnsweredScreen);
        btnGetCoins.setOnClickListener(this);
        slideToNext.setOnClickListener(this);
        ((ScreenSlidePagerActivity) getActivity())
                .applyElevation(slideToNext);
        btnPlayAnswered.setOnClickListener(this);
        tvAnswer = (TextView) addView.findViewById(R.id.tvAnswer);
        tvAnswer.setText(answer);

        btnGetCoins.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        btnFeedback.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        tvAnswer.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        tvInformation.setText(information);
        tvInformation.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        btnFeedback.setOnClickListener(this);

        resetMediaPlayerAnswered();
    }

    /**
     * Builds the grids before showing the question container, then sets the play icon and stops
     * any audio.
     */
    private void showQuestionView() {
        initGridUI();
        rlContainerQuestion.setVisibility(View.VISIBLE);
        rlContainerAnswered.setVisibility(View.GONE);
        resetMediaPlayer();
    }

    /**
     * Opens the helper screen with its open animation and binds its buttons each time it opens.
     * Helpers already used are shown disabled at reduced opacity, and taken hints show their text
     * again; unused helpers get click listeners. Reveal Letter stays clickable only while
     * revealLetterUsedCount is below maxRevealLetters.
     */
    private void addHelperScreen() {
        try {
            ((BaseActivity) getActivity())
                    .sendPageViewAnalytics(AppConstants.SCREEN_NAME_HELPER);
            containerHelper.startAnimation(helperOpenAnimation);
            containerHelper.setVisibility(View.VISIBLE);
            containerHelper.findViewById(R.id.helperBtnCancel)
                    .setOnClickListener(this);

            btnShowHint1 = (ImageButton) containerHelper
                    .findViewById(R.id.helperBtnHint1);
            btnShowHint2 = (ImageButton) containerHelper
                    .findViewById(R.id.helperBtnHint2);
            btnRemoveUnused = (ImageButton) containerHelper
                    .findViewById(R.id.helperBtnRemoveUnusedLetters);
            helperHint1 = (TextView) containerHelper
                    .findViewById(R.id.helperHint1TextView);
            helperHint2 = (TextView) containerHelper
                    .findViewById(R.id.helperHint2TextView);
            hint1btnText = (TextView) containerHelper
                    .findViewById(R.id.hint1BtnText);
            hint2btnText = (TextView) containerHelper
                    .findViewById(R.id.hint2BtnText);
            removeUnusedbtnText = (TextView) containerHelper
                    .findViewById(R.id.removeBtnText);
            revealAnswerbtnText = (TextView) containerHelper
                    .findViewById(R.id.revealAnswerBtnText);
            revealLetterbtnText = (TextView) containerHelper
                    .findViewById(R.id.revealLetterBtnText);
            getCoinsHelper = (Button) containerHelper
                    .findViewById(R.id.btnGetCoinsHelperScreen);
            feedbackHelper = (Button) containerHelper
                    .findViewById(R.id.btnFeedbackHelperScreen);

            containerHelperHints = (LinearLayout) containerHelper
                    .findViewById(R.id.containerHintHelper);
            containerHelperHint1 = (LinearLayout) containerHelper
                    .findViewById(R.id.containerHint1Helper);
            containerHelperHint2 = (LinearLayout) containerHelper
                    .findViewById(R.id.containerHint2Helper);

            hint1btnText.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            hint2btnText.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            removeUnusedbtnText
                    .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            revealAnswerbtnText
                    .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            revealLetterbtnText
                    .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            getCoinsHelper.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            feedbackHelper.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            helperHint1.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
            helperHint2.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);

            btnRevealLetter = (ImageButton) containerHelper
                    .findViewById(R.id.helperBtnRevealLetter);

            getCoinsHelper.setOnClickListener(this);
            containerHelper.findViewById(R.id.helperBtnRevealAnswer)
                    .setOnClickListener(this);
            feedbackHelper.setOnClickListener(this);
            containerHelper.setOnClickListener(this);

            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(btnShowHint1);
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(btnShowHint2);
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(btnRevealLetter);
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(btnRemoveUnused);
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(containerHelper
                            .findViewById(R.id.helperBtnRevealAnswer));
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(containerHelper
                            .findViewById(R.id.helperBtnCancel));
            ((ScreenSlidePagerActivity) getActivity())
                    .applyElevation(btnRemoveUnused);

            // hasTakenHint1 comes from the row read in BackgroundTask. A hint taken during this
            // visit is disabled directly on its button instead.
            if (hasTakenHint1) {
                btnShowHint1.setEnabled(false);
                btnShowHint1.setAlpha(50);
                btnShowHint1.getBackground().setAlpha(50);

                if (containerHelperHints != null) {
                    containerHelperHints.setVisibility(View.VISIBLE);
                    containerHelperHint1.setVisibility(View.VISIBLE);
                    helperHint1.setText(hint1);
                }

            } else {

                btnShowHint1.setOnClickListener(this);
            }

            if (hasTakenHint2) {
                btnShowHint2.setEnabled(false);
                btnShowHint2.setAlpha(50);
                btnShowHint2.getBackground().setAlpha(50);

                if (containerHelperHint2 != null) {
                    containerHelperHints.setVisibility(View.VISIBLE);
                    containerHelperHint2.setVisibility(View.VISIBLE);
                    helperHint2.setText(AppUtils.getInstance()
                            .getDialogueTypeMessage(hint2));
                }

            } else {

                btnShowHint2.setOnClickListener(this);
            }

            if (hasTakenRemovedUnused) {
                btnRemoveUnused.setEnabled(false);
                btnRemoveUnused.setAlpha(50);
                btnRemoveUnused.getBackground().setAlpha(50);
            } else {
                btnRemoveUnused.setEnabled(true);
                btnRemoveUnused.setAlpha(255);
                btnRemoveUnused.getBackground().setAlpha(255);
                btnRemoveUnused.setOnClickListener(this);
            }

            maxRevealLetters = AppUtils.getInstance().getMaxRevealLetters(
                    answer);
            // The count is read fresh, because letters may have been revealed since the question
            // was loaded.
            revealLetterUsedCount = DBHelper.getInstance(getActivity())
                    .getRevealLetterUsedCount(id, levelTableName);

            if (maxRevealLetters > revealLetterUsedCount) {
                btnRevealLetter.setOnClickListener(this);
            } else {
                btnRevealLetter.setEnabled(false);
                btnRevealLetter.setAlpha(50);
                btnRevealLetter.getBackground().setAlpha(50);
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment addHelperScreen",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment addHelperScreen",
                                "ScreenSlidePageFragment addHelperScreen exception",
                                true);
            }

        }
    }

    /**
     * Hides the helper at once. The close animation starts only when asked for; creating the page,
     * for example, skips it.
     */
    public void removeHelper(boolean showAnimation) {
        if (showAnimation) {
            containerHelper.startAnimation(helperCloseAnimation);
        }
        containerHelper.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only VISIBLE counts as showing; GONE and INVISIBLE both report false.
     */
    public Boolean isHelperShowing() {

        int visibility = containerHelper.getVisibility();
        return visibility == View.VISIBLE;
    }

    public Boolean isSoundHelperShowing() {

        int visibility = containerSoundHelper.getVisibility();
        return visibility == View.VISIBLE;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Starts with the popup hidden and loads its show and hide animations. The cancel button
     * disables itself as soon as it is pressed, and the next showPopup enables it again.
     */
    private void initPopup() {
        popup = (SlidingPanel) rootView.findViewById(R.id.popup_window);
        hidePopUp();

        animShow = AnimationUtils.loadAnimation(getActivity(),
                R.anim.popup_show);
        animHide = AnimationUtils.loadAnimation(getActivity(),
                R.anim.popup_hide);

        popupDescription
                .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        btnHidePopup
                .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
        btnOkPopup
                .setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);

        btnHidePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.startAnimation(animHide);
                btnHidePopup.setEnabled(false);
                hidePopUp();
            }
        });
    }

    /**
     * Shows the confirmation popup for one action. If a popup is already visible, the call does
     * nothing. The OK listener is replaced on each call, so OK performs only the latest popup's
     * action. Actions are matched with ==, so a caller must pass these same literals; an equal
     * string built at run time matches no branch and leaves OK with its previous listener.
     */
    private void showPopup(String string) {
        if (popup.getVisibility() != View.VISIBLE) {
            popup.setVisibility(View.VISIBLE);
            helperCoverup.setVisibility(View.VISIBLE);
            popup.startAnimation(animShow);
            btnHidePopup.setEnabled(true);
            btnOkPopup.setEnabled(true);
            if (string == "Hint1") {
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        btnShowHint1.setEnabled(false);
                        btnShowHint1.setAlpha(50);
                        btnShowHint1.getBackground().setAlpha(50);
                        // 20 is the Hint cost stated in the popup text.
                        ScoreUtils.getInstance().updateScore(getActivity(),
                                20);
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "chimes.mp3");
                        showHint(1);

                    }
                });
                popupDescription
                        .setText("Use 20 coins to reveal Hint. Do you want to continue?");
            } else if (string == "Answer Type") {
                popupDescription
                        .setText("Use 20 coins to reveal the answer type. Do you want to continue?");
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        btnShowHint2.setEnabled(false);
                        btnShowHint2.setAlpha(50);
                        btnShowHint2.getBackground().setAlpha(50);
                        ScoreUtils.getInstance().updateScore(getActivity(),
                                20);
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "chimes.mp3");
                        showHint(2);
                    }
                });
            } else if (string == "Remove Unused") {
                popupDescription
                        .setText("Use 60 coins to remove all unused letters. Do you want to continue?");
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        btnRemoveUnused.setEnabled(false);
                        btnRemoveUnused.setAlpha(50);
                        btnRemoveUnused.getBackground().setAlpha(50);
                        // The flag is saved and the question reloaded before removeUnusedLetters
                        // runs, so the helper screen and later rebuilds see this helper as used.
                        ScoreUtils.getInstance().updateScore(getActivity(),
                                60);
                        DBHelper.getInstance(getActivity())
                                .updateHasTakenRemoveUnused(id, levelTableName,
                                        true);
                        updateActiveQuestion();
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "crush.mp3");
                        removeUnusedLetters();
                        removeHelper(true);

                    }
                });
            } else if (string == "Reveal Letter") {
                popupDescription
                        .setText("Use 20 coins to reveal a letter. Do you want to continue?");
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        // The limit is checked again when the player confirms. If the reveals are
                        // used up, the button is only dimmed and nothing is charged, since charges
                        // happen per revealed box.
                        maxRevealLetters = AppUtils.getInstance()
                                .getMaxRevealLetters(answer);
                        revealLetterUsedCount = DBHelper
                                .getInstance(getActivity())
                                .getRevealLetterUsedCount(id, levelTableName);

                        if (revealLetterUsedCount < maxRevealLetters) {
                            revealLetter();
                            removeHelper(true);
                        } else {

                            btnRevealLetter.setAlpha(50);
                            btnRevealLetter.getBackground().setAlpha(50);
                        }
                    }
                });
            } else if (string == "Reveal Answer") {
                popupDescription
                        .setText("Use 80 coins to reveal Answer. Do you want to continue?");
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        // A revealed answer counts as answered: total answered goes up, the
                        // answered view opens with its animation, and the row records both the
                        // answer and the fact that it was revealed.
                        ScoreUtils.getInstance().updateScore(getActivity(),
                                80);
                        ScoreUtils.getInstance().updateTotalAnswered(
                                getActivity());
                        removeHelper(true);
                        MediaPlayerUtils.getInstance().initMediaPlayer(
                                getActivity().getApplicationContext(),
                                "opening.mp3");
                        showAnsweredView(true, true);
                        DBHelper.getInstance(getActivity()).updateAnswered(id,
                                levelTableName);
                        DBHelper.getInstance(getActivity())
                                .updateHasTakenRevealAnswer(id, levelTableName);
                    }
                });
            } else if (string == "Swipe left or go back") {
                popupDescription
                        .setText("Congratulations! You have completed this deck. Press OK to browse other decks.");
                btnOkPopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hidePopUp();
                        // Confirming the deck-complete message closes the activity.
                        getActivity().finish();
                    }
                });
            }
        }
    }

    /**
     * Returns true only for an exact match with correctAnswerFromDb, after passing 40 to
     * updateScoreCorrectAnswer and raising total answered. Blank boxes shake and a drum sound
     * plays; a length mismatch returns false without feedback; an alternate answer or a near miss
     * shows "Close enough"; other misses vibrate and show "Try again!". Exceptions are reported
     * and the method returns false.
     */
    private boolean checkAnswer() {
        try {
            String answerString = getUserInputStringTrimmed();
            if (!checkForBlankInputBoxesAndShake()) {
                MediaPlayerUtils.getInstance().initMediaPlayer(
                        getActivity().getApplicationContext(), "drum.mp3");
                if (mascot != null) {
                    mascot.startAnimation(helpOptionAnimation);
                }
                showMascotExpression(MASCOT_SIDE_SMILE);
                return false;
            } else {
                // Lengths must match first, which also keeps the position-by-position comparison
                // below in range.
                if (answerString == null
                        || answerString.length() != correctAnswerFromDb.length()) {
                    return false;
                } else {
                    if (answerString.equals(correctAnswerFromDb)) {
                        ScoreUtils.getInstance().updateScoreCorrectAnswer(
                                getActivity(),
                                40);
                        ScoreUtils.getInstance().updateTotalAnswered(
                                this.getActivity());
                        return true;
                    } else {
                        // Alternates are matched ignoring case, but they don't count as correct.
                        if (checkAlternates(answerString)) {
                            showMessageBubble("Ehh! Close enough!");
                            if (mascot != null) {
                                mascot.startAnimation(helpOptionAnimation);
                            }
                            showMascotExpression(MASCOT_STRAIGHT_SMILE);

                            return false;
                        } else {
                            int wrongCharCount = 0;
                            int wrongLetterCountToShowCloseEnoughMessage = 0;
                            for (int i = 0; i < answerString.length(); i++) {
                                if (answerString.charAt(i) != correctAnswerFromDb
                                        .charAt(i)) {
                                    wrongCharCount++;
                                }
                            }

                            // The close-enough limit grows with answer length: up to 4 letters
                            // allows 1 wrong position, up to 10 letters allows 2, and longer
                            // answers allow 3. BATMAN entered as BATMEN has 1 wrong position among
                            // 6 letters, which is within the limit of 2.
                            if (wrongCharCount > 0) {
                                if (correctAnswerFromDbTrimmed.length() <= 4) {
                                    wrongLetterCountToShowCloseEnoughMessage = 1;
                                } else if (correctAnswerFromDbTrimmed.length() <= 10) {
                                    wrongLetterCountToShowCloseEnoughMessage = 2;
                                } else {
                                    wrongLetterCountToShowCloseEnoughMessage = 3;
                                }

                                if (wrongCharCount <= wrongLetterCountToShowCloseEnoughMessage) {
                                    showMessageBubble("Ehh! Close enough!");

                                } else {
                                    AppUtils.getInstance().vibrate(
                                            getActivity().getApplicationContext());
                                    showMessageBubble("Try again!");
                                    wrongAttemptsCount++;
                                    // From the third miss on, the bubble text is replaced at once,
                                    // so "Try again!" is not seen.
                                    if (wrongAttemptsCount >= 3) {
                                        showMessageBubble(AppConstants.MESSAGE_BUBBLE_MULTIPLE_WRONG_ATTEMPTS);
                                    }
                                }
                                startMascotConversation();
                                return false;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            if (ex != null) {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment checkAnswer",
                                ex.toString(), true);
            } else {
                ((BaseActivity) getActivity())
                        .sendExceptionAnalytics(
                                "ScreenSlidePageFragment",
                                "ScreenSlidePageFragment checkAnswer",
                                "ScreenSlidePageFragment checkAnswer exception",
                                true);
            }
        }
        return false;
    }

    /**
     * Compares the entered answer, ignoring case, with each alternate that AppUtils.getAlternates
     * extracts from the stored string.
     */
    private boolean checkAlternates(String userAnswer) {
        alternateArray = AppUtils.getInstance().getAlternates(alternate);
        for (String s : alternateArray)
            if (s.toLowerCase().equals(userAnswer.toLowerCase())) {
                return true;
            }
        return false;
    }

    private String[] getIndices(String indices) {
        return AppUtils.getInstance().getIndices(indices);
    }

    public boolean isRevealLetterModeEnabled() {
        return revealLetterModeEnabled;
    }

    /**
     * Changing the flag always updates the feedback as well: turning it on shakes the blank boxes
     * and starts the tick sound, and turning it off stops both.
     */
    public void setRevealLetterModeEnabled(boolean revealLetterModeEnabled) {
        this.revealLetterModeEnabled = revealLetterModeEnabled;
        enableRevealLetterModeAnimation(revealLetterModeEnabled);
    }

    /**
     * When enabling, every '?' cell gets the endless shake. When disabling, the shake is cleared
     * from '?' cells and from revealed cells (including the box just filled), and the shared sound
     * stops. The tick thread is created either way but started only when enabling: it plays
     * tick.mp3, waits 5 × 1000 ms and then stops the shared player.
     */
    private void enableRevealLetterModeAnimation(boolean set) {
        if (set) {
            if (alphaUnitListSolution != null
                    && alphaUnitListSolution.getAlphaUnitList() != null) {
                ArrayList<AlphaUnit> list = alphaUnitListSolution
                        .getAlphaUnitList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCharacter().equals('?')) {
                        View v = gridviewUserInput.getChildAt(i);
                        if (v != null) {
                            shakeViewInfinitly(v);
                        }
                    }
                }
            }
        } else {
            if (alphaUnitListSolution != null
                    && alphaUnitListSolution.getAlphaUnitList() != null) {
                ArrayList<AlphaUnit> list = alphaUnitListSolution
                        .getAlphaUnitList();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getCharacter().equals('?')
                            || list.get(i).isHasBeenRevealedUsingHelper()) {
                        View v = gridviewUserInput.getChildAt(i);
                        if (v != null) {
                            shakeViewInfinitlyStop(v);
                        }
                    }
                }
            }
            MediaPlayerUtils.getInstance().stop();
        }

        Thread t = new Thread() {
            int x = 5;

            @Override
            public void run() {
                try {
                    MediaPlayerUtils.getInstance().initMediaPlayer(
                            getActivity().getApplicationContext(), "tick.mp3");
                    x = 5;
                    while (x > 0) {
                        // Sleeps off the UI thread; an interrupt ends the wait early and the
                        // shared player is not stopped.
                        sleep(1000);
                        x--;
                    }
                    MediaPlayerUtils.getInstance().stop();
                } catch (InterruptedException e) {
                    if (AppConstants.ENABLE_LOGS) {
                        Log.v("",
                                "coverUpForRevealLetterTimer InterruptedException: "
                                        + e.getMessage());
                    }
                }
            }
        };

        if (set) {
            t.start();
        }
    }

    /**
     * Reports false when the popup view was never found.
     */
    public boolean isPopUpVisible() {
        boolean isPopupVisible = false;
        if (popup != null) {
            isPopupVisible = (popup.getVisibility() == View.VISIBLE);
        }
        return isPopupVisible;
    }

    /**
     * Hides the popup together with the cover-up behind it, without an animation.
     */
    public void hidePopUp() {
        if (popup != null) {
            popup.setVisibility(View.GONE);
        }
        if (helperCoverup != null) {
            helperCoverup.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the focus marker '_' on the next free answer box. Only the rendered text changes; the
     * cell stays '?' in the model.
     */
    private void startCurrentOptionFocus() {
        int focusedAlphaUnitIndex = getSolutionGridNextVacantPosition();
        if (focusedAlphaUnitIndex > -1 && alphaUnitListSolution != null
                && alphaUnitListSolution.getAlphaUnitList() != null) {
            ArrayList<AlphaUnit> list = alphaUnitListSolution
                    .getAlphaUnitList();
            if (list != null && focusedAlphaUnitIndex < list.size()) {
                final TextView tv = (TextView) gridviewUserInput.getChildAt(
                        focusedAlphaUnitIndex).findViewById(R.id.tvLetter);
                tv.setTypeface(((ScreenSlidePagerActivity) getActivity()).typeface);
                tv.setText("_");
            }
        }
    }

    /**
     * Finds the first '?' box at or after currentAlphaIndex, then wraps and searches from 0; -1
     * means the grid is full. With currentAlphaIndex 5 and boxes 2 and 7 empty it returns 7, and
     * with only box 2 empty it returns 2.
     */
    private int getSolutionGridNextVacantPosition() {
        int i = 0;
        // An index of 0 and the initial -1 both start the search at 0.
        if (currentAlphaIndex > 0) {
            i = currentAlphaIndex;
        }

        int charListSolutionSize = alphaUnitListSolution.getAlphaUnitList()
                .size();
        for (int x = i; x < charListSolutionSize; x++) {
            AlphaUnit unit = alphaUnitListSolution.getAlphaUnitList().get(x);
            if (unit.getCharacter().equals('?')) {
                return x;
            }
        }

        for (int j = 0; j < charListSolutionSize; j++) {
            AlphaUnit unit = alphaUnitListSolution.getAlphaUnitList().get(j);
            if (unit.getCharacter().equals('?')) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Passes the target position to the pager activity's setFocusPageAnimation.
     */
    private void slideToNextScreen(int pos) {
        ((ScreenSlidePagerActivity) getActivity()).setFocusPageAnimation(pos);
    }

    /**
     * Shows the sound overlay and wires its cancel and enable-sound buttons; the listeners are set
     * again each time it opens.
     */
    private void addSoundHelper() {
        containerSoundHelper.setVisibility(View.VISIBLE);
        containerSoundHelper.findViewById(R.id.soundHelperCancle)
                .setOnClickListener(this);
        soundHelperBtn = (ImageButton) containerSoundHelper
                .findViewById(R.id.btnSound_sound_helper);
        soundHelperBtn.setOnClickListener(this);
    }

    public void removeSoundHelper() {
        containerSoundHelper.setVisibility(View.GONE);
    }

    /**
     * Swaps the mascot image background for the given expression; an unknown code leaves it
     * unchanged.
     */
    public void setMascotState(int mascotState) {
        switch (mascotState) {
        case MASCOT_BASIC:
            mascotImage.setBackgroundResource(R.drawable.mascot_basic_anim);
            break;
        case MASCOT_LAUGH:
            mascotImage.setBackgroundResource(R.drawable.mascot_laugh_anim);
            break;
        case MASCOT_SIDE_SMILE:
            mascotImage.setBackgroundResource(R.drawable.mascot_side_smile_anim);
            break;
        case MASCOT_STRAIGHT_SMILE:
            mascotImage
                    .setBackgroundResource(R.drawable.mascot_straight_smile_anim);
        default:
            break;
        }
    }

    /**
     * Shows an expression, then 3000 ms later returns to the basic one on the UI thread if the
     * fragment is still attached.
     */
    private void showMascotExpression(int mascotState) {
        setMascotState(mascotState);

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setMascotState(MASCOT_BASIC);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    if (AppConstants.ENABLE_LOGS) {
                        Log.v("",
                                "ShowMascotExpression InterruptedException: "
                                        + e.getMessage());
                    }
                }
            }
        };
        if (!t.isAlive()) {
            t.start();
        }
    }

    /**
     * Sets the talking animation as the background and restarts it from its first frame. The
     * drawable is kept in mascotConversation so that onPause can stop it.
     */
    private void startMascotConversation() {
        mascotImage
                .setBackgroundResource(R.drawable.animation_mascot_conversation);
        mascotConversation = (AnimationDrawable) mascotImage.getBackground();
        mascotImage
                .setBackgroundResource(R.drawable.animation_mascot_conversation);
        mascotConversation.stop();
        mascotConversation.start();
    }

    /**
     * Drops the view from mascot_jump_height above into place with a bounce, after a 200 ms delay
     * and over 1200 ms. Fill-after keeps it at its final position.
     */
    private void bounceView(View view) {
        float val = getResources().getDimension(R.dimen.mascot_jump_height);
        TranslateAnimation translation = new TranslateAnimation(0, 0, -val, 0);
        translation.setStartOffset(200);
        translation.setDuration(1200);
        translation.setFillAfter(true);
        translation.setInterpolator(new BounceInterpolator());
        view.startAnimation(translation);
    }

    /**
     * Drops references to views, models and animations and releases the MediaPlayer's native
     * resources. The player is set to null after release because a released player can't be used
     * again.
     */
    @Override
    public void onDestroy() {
        layoutInflater = null;
        animationError = null;
        animationErrorInfinite = null;
        animShow = null;
        animHide = null;
        animationOption1 = null;
        animationOption2 = null;
        animationOption3 = null;
        animationOption4 = null;
        animationOption5 = null;
        animationOption6 = null;
        animationOption7 = null;
        animationOption8 = null;
        animationOption9 = null;
        animationOption10 = null;
        animationOption11 = null;
        animationOption12 = null;
        animationOption13 = null;
        animationOption14 = null;
        animationOption15 = null;
        animationOption16 = null;
        animationOption17 = null;
        animationOption18 = null;
        animationOption19 = null;
        animationOption20 = null;
        alphaUnitListSolution = null;
        alphaUnitListOptions = null;
        questionActive = null;
        gridviewOptions = null;
        gridviewUserInput = null;
        assetFileDescriptor = null;
        mediaPlayer.release();
        mediaPlayer = null;
        // Runs after the clearing above: hideMessageBubble checks messageBubble for null, while
        // removeHelper relies on containerHelper having been set in initUI.
        hideMessageBubble();
        removeHelper(false);
        super.onDestroy();
    }
}
