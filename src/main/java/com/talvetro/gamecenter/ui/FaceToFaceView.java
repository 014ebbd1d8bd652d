/*
 * Builds a face-to-face stranger matching screen. It shows one searched player at a time, lets the
 * user accept or skip that player, and flips in 3D to a preference page that filters the next
 * search. enrichContent builds a top tool box and a frame that stacks the face page and the search
 * page. onFinishInit starts the first search. After that, each yes, no or confirm click calls
 * startSearch, which reads the filter fields through bindKey and calls Player.searchPlayer.
 * mSearchPlayerCB then redraws the face page through updateFaceBox. A yes click also sends a
 * friendship request and moves the shown player into the tool box.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Friendship;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen view that keeps the current candidate in mFaceBoxPlayer and the last accepted candidate
 * in mToolBoxPlayer. The search filters live in the mKey fields, which are rebuilt from the search
 * page before every search. It also acts as the click listener for every interactive child it
 * creates, and it dispatches on view ids in onClick.
 */
final class FaceToFaceView
    extends AbstractView
    implements View.OnClickListener
{

    /**
     * These ids are RelativeLayout anchors and also the cases in onClick, so each must stay unique
     * within its parent.
     */
    private static final int ID_CHALLENGE = 12;
    /**
     * Id of the user-info button at the right end of the tool box; the ID_DIVIDER line is placed
     * left of it.
     */
    private static final int ID_DETAIL = 13;
    /**
     * Id of the divider between the challenge and detail buttons; the challenge button is placed
     * left of it.
     */
    private static final int ID_DIVIDER = 14;
    private static final int ID_DIVIDER_2 = 15;
    private static final int ID_BTN_CONFIRM = 73;
    private static final int ID_CHOOSE_AGE = 71;
    private static final int ID_CHOOSE_GENDER = 72;
    private static final int ID_NO = 82;
    /**
     * Id shared by both invisible switch zones and by the synthetic view made in the confirm case,
     * so every one of them reaches the same flip branch in onClick.
     */
    private static final int ID_SWITCH_VIEW = 101;
    private static final int ID_HINT_VIEW = 102;
    private static final int ID_YES = 81;

    /**
     * Dialog labels for the age filter; index 0 means no limit, and indices 1 to 4 are turned into
     * an age range in onClick.
     */
    private static final String[] AGES = {
        "不限", "60后", "70后", "80后", "90后"
    };
    /**
     * Dialog labels for the gender filter; index 0, 1 and 2 map to the tags "-1", "1" and "2" that
     * bindKey parses.
     */
    private static final String[] GENDERS = {
        "不限", "男", "女"
    };

    /**
     * Notice image beside the switch zone on the face page; showHint toggles it.
     */
    private ImageView mImageHint = null;
    /**
     * Handler on the constructing thread, used only to hide the hint after a delay.
     */
    private final Handler mHintHandler = new Handler();

    private LinearLayout mFaceLayout;
    private LinearLayout mSearchLayout;

    private RelativeLayout mToolBox;
    private FrameLayout mShowBox;
    private LinearLayout mRootLayout;
    private ImageView mIcon;
    private TextView mNickname;

    private ProgressBar mFaceLoadingBar;
    private ImageView mFaceIcon;
    private TextView mFaceDesc;
    private TextView mFaceLevel;
    private TextView mFaceMessage;

    private EditText mEditName;
    private EditText mEditCity;
    private EditText mEditAge;
    private EditText mEditGender;

    /**
     * Player shown in the tool box, set only by showToolBox when an accepted candidate has a
     * non-null id; detail and challenge clicks act on it.
     */
    private Player mToolBoxPlayer;
    /**
     * Current candidate on the face page; it starts as an empty Player, so its id is null until a
     * search succeeds.
     */
    private Player mFaceBoxPlayer = new Player();

    /**
     * Search filters copied from the search page by bindKey; null or -1 means the filter is not
     * applied.
     */
    private String mKeyName;
    private String mKeyCity;
    private String mKeyAge;
    private int mKeyGender = -1;
    /**
     * Calendar created on the first age choice and reused for later choices.
     */
    private Calendar mCalendar;


    public FaceToFaceView(final Profile profile)
    {
        super(profile);
    }

    /**
     * Shows the hint at once when show is true; when false, it schedules the hint to turn
     * INVISIBLE 3000 ms later, so a true call followed by a false call displays it for about three
     * seconds.
     */
    private void showHint(boolean show)
    {
        if (show) {
            mImageHint.setVisibility(View.VISIBLE);
        } else {
            mHintHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mImageHint.setVisibility(View.INVISIBLE);
                }
            }, 3000);
        }

    }

    @Override
    public void enrichContent(final ViewGroup parent)
    {
        // Requires parent to be the vertical LinearLayout made by returnParent, because the cast
        // below and showToolBox's insert at index 0 depend on it.
        final Profile profile = mProfile;
        final float density = Configuration.getDensity(profile);
        mRootLayout = (LinearLayout) parent;
        // addToolBox only builds the tool box and does not attach it, so the screen starts with
        // just the show box until showToolBox inserts the tool box.
        addToolBox(profile, density, mRootLayout);
        addShowBox(profile, density, mRootLayout);
    }

    @Override
    public void onClick(View clickView)
    {
        final int id = clickView.getId();
        switch (id) {
            // Detail and challenge open new views for the accepted player, and only when that
            // player has an id.
            case ID_DETAIL:
                if (mToolBoxPlayer.id != null) {
                    new ProfileView(mProfile, mToolBoxPlayer).bringSelfToFront();
                }
                break;
            case ID_CHALLENGE:
                if (mToolBoxPlayer.id != null) {
                    new CreatePrivateChallenge(mProfile, mToolBoxPlayer).bringSelfToFront();
                }
                break;
            // Age filter: the chosen index becomes a tag of the form "low-high" in years of age,
            // or null for no limit, and the label is shown as the field text.
            case ID_CHOOSE_AGE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
                builder.setSingleChoiceItems(AGES, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int index) {
                                dialog.dismiss();
                                final String age;
                                if (index != 0) {
                                    // first year of the chosen decade, counted from 1900
                                    Date startAge = new Date((index + 5) * 10, 0, 1);
                                    // The age range is the distance from the decade's first year
                                    // to the current year: index 1 gives year (1+5)*10 = 60 after
                                    // 1900; if the current year is 50 later, years is 50 and the
                                    // tag is "41-50".
                                    Date nowDate = new Date();
                                    Calendar calendar = mCalendar;
                                    if (calendar == null) {
                                        calendar = Calendar.getInstance();
                                        mCalendar = calendar;
                                    }
                                    calendar.setTime(startAge);
                                    int yearStart = calendar.get(Calendar.YEAR);
                                    calendar.setTime(nowDate);

                                    int years = calendar.get(Calendar.YEAR) - yearStart;
                                    age = new StringBuilder().append(years - 9).append("-").append(years).toString();
                                } else {
                                    age = null;
                                }
                                // bindKey reads the tag, not the visible text, so the tag must be
                                // set together with the label.
                                mEditAge.setTag(age);
                                mEditAge.setText(AGES[index]);
                            }

                        });
                builder.show();
                break;
            }
            // Gender filter: index 0 stores "-1" (no filter), 1 stores "1" and 2 stores "2";
            // bindKey later parses the tag to an int.
            case ID_CHOOSE_GENDER: {
                AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
                builder.setSingleChoiceItems(GENDERS, -1, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int index) {
                                dialog.dismiss();
                                String gender;
                                if (index == 0)
                                    gender = "-1";
                                else if (1 == index) {
                                    gender = "1";
                                } else {
                                    gender = "2";
                                }
                                mEditGender.setTag(gender);
                                mEditGender.setText(GENDERS[index]);
                            }

                        });
                builder.show();
                break;
            }
            case ID_BTN_CONFIRM: {
                // Confirm runs a new search with the edited filters and hides the tool box. It
                // then builds a throwaway view carrying ID_SWITCH_VIEW and passes it back into
                // onClick, which flips from the search page to the face page exactly as a tap on a
                // switch zone would.
                startSearch(false);
                View animaMock = new View(mProfile);
                animaMock.setId(ID_SWITCH_VIEW);
                // mock for switch view.
                onClick(animaMock);
                break;
            }

            case ID_YES:
                // Only a player with a non-null id is befriended, since before the first result and
                // after a failed search mFaceBoxPlayer is an empty Player. The next search starts either way.
                final Player facePlayer = mFaceBoxPlayer;
                Log.d("facetoface", facePlayer  + "face");
                if (facePlayer.id != null) {
                    Friendship.createFriendship(facePlayer.id, "1",
                        new Friendship.CreateFriendshipCallback() {
                            @Override
                            public void onFail(final String errMsg) {
                                DGCInternal.getInstance()
                                    .makeToast(errMsg);
                            }

                            @Override
                            public void onSuccess(Player player) {
                                DGCInternal.getInstance()
                                        .makeToast("您已将%s加为好友",
                                                player.nickname);
                                final FriendTabView friendTabView = (FriendTabView)mProfile.getViewStrategy().getView(
                                        Profile.TAB_FRIENDS, FriendTabView.class);
                                if (friendTabView != null) {
                                    friendTabView.addFriend(player);
                                }
                            }
                        });
                }
                // startSearch(true) puts the accepted candidate into the tool box before the
                // candidate is replaced by the next search result.
                startSearch(true);
                break;
            // Skipping a candidate searches again and also hides the tool box.
            case ID_NO:
                startSearch(false);
                break;

            // Flip direction depends on which page is visible. From the face page, tag 0 rotates 0
            // to 90 degrees, and SwapViews then shows the search page from 270 to 360. From the
            // search page, tag -1 rotates 360 to 270, and SwapViews shows the face page from 90 to
            // 0.
            case ID_SWITCH_VIEW: {
                float alphaVal;
                float beta;
                final int tag;
                boolean inLeft = mFaceLayout.getVisibility() == View.VISIBLE;
                if (inLeft) {
                    tag = 0;
                    alphaVal = 0.0F;
                    beta = 90.0F;
                } else {
                    // Returning to the face page shows the hint again and schedules it to hide
                    // after three seconds.
                    showHint(true);
                    showHint(false);
                    tag = -1;
                    alphaVal = 360.0F;
                    beta = 270.0F;
                }
                applyRotation(tag, alphaVal, beta);
                break;
            }
        }
    }

    @Override
    protected void onFinishInit()
    {
        super.onFinishInit();
        // The first candidate is loaded once the view has finished initialising, with the tool box
        // hidden.
        startSearch(false);
    }

    @Override
    protected ViewGroup returnParent(final Profile profile)
    {
        // Vertical root holding the optional tool box at index 0 above the show box.
        final LinearLayout linearLayout = new LinearLayout(profile);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Builds the tool box as a RelativeLayout 100dp high, laid out right to left: detail pinned to
     * the right, then ID_DIVIDER, the challenge button and ID_DIVIDER_2, each placed LEFT_OF the
     * next id. The icon and nickname sit at the left. The layout is kept in mToolBox and is not
     * added to linearLayout here.
     */
    private void addToolBox(final Profile profile, final float density,
            final LinearLayout linearLayout)
    {
        final DGCInternal dgc = DGCInternal.getInstance();

        final RelativeLayout layout = new RelativeLayout(profile);
        mToolBox = layout;
        layout.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_bg_mainprofile));
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, (int) (100 * density));
        int margin = (int) (7 * density);

        layoutParams.setMargins(margin, (int) (10 * density), margin, 0);
        layout.setLayoutParams(layoutParams);

        final ImageView iconView = new ImageView(profile);
        mIcon = iconView;
        iconView.setId(51);
        iconView.setImageDrawable(dgc.getDrawable(R.drawable.dgc_icon_head_defualt_small));
        iconView.setBackgroundDrawable(dgc
                .getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));

        // Padding keeps the avatar inside the framed background: 1px on top and 3, 4 and 6dp on
        // the left, right and bottom.
        final int iTop = 1;
        final int iLeft = Math.round(3 * density);
        final int iRight = Math.round(4 * density);
        final int iBottom = Math.round(6 * density);
        iconView.setPadding(iLeft, iTop, iRight, iBottom);

        final RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(
                (int) (58 * density), (int) (58 * density));
        lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        lpIcon.leftMargin = (int) (15 * density);
        layout.addView(iconView, lpIcon);

        final TextView nickname = generateTextView(profile, 52, null, 16, -1, -1, null);
        mNickname = nickname;
        final RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpName.leftMargin = (int) (15 * density);
        lpName.addRule(RelativeLayout.CENTER_VERTICAL);

        lpName.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        layout.addView(nickname, lpName);

        final ImageView divider = new ImageView(profile);
        divider.setId(ID_DIVIDER_2);
        divider.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_game_line_1px));
        final RelativeLayout.LayoutParams dividerLayout = new RelativeLayout.LayoutParams(
                (int) (2 * density), LinearLayout.LayoutParams.FILL_PARENT);
        dividerLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        dividerLayout.addRule(RelativeLayout.LEFT_OF, ID_CHALLENGE);
        final int dividerMargin = (int) (5 * density);
        dividerLayout.setMargins(0, 0, dividerMargin, 0);
        layout.addView(divider, dividerLayout);

        // The challenge button anchors on ID_DIVIDER, which is added later; RelativeLayout
        // resolves the rule by id at layout time, so the add order does not matter.
        TextView challenge = generateTextView(profile, ID_CHALLENGE, null, -1, Gravity.CENTER_VERTICAL,
                R.drawable.dgc_btn_challenge_friend, this);
        final RelativeLayout.LayoutParams lpChallenge = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpChallenge.addRule(RelativeLayout.LEFT_OF, ID_DIVIDER);
        lpChallenge.addRule(RelativeLayout.CENTER_VERTICAL);
        lpChallenge.rightMargin = (int) (7 * density);
        layout.addView(challenge, lpChallenge);

        final ImageView dl = new ImageView(profile);
        dl.setId(ID_DIVIDER);
        dl.setImageDrawable(dgc.getDrawable(R.drawable.dgc_img_game_line_1px));
        final RelativeLayout.LayoutParams lpDL = new RelativeLayout.LayoutParams(
                (int) (2 * density), LinearLayout.LayoutParams.FILL_PARENT);
        lpDL.addRule(RelativeLayout.CENTER_VERTICAL);
        lpDL.addRule(RelativeLayout.LEFT_OF, ID_DETAIL);
        lpDL.setMargins(0, 0, (int) (5 * density), 0);
        layout.addView(dl, lpDL);
        final TextView detail = generateTextView(profile, ID_DETAIL, null, -1, Gravity.CENTER_VERTICAL,
                R.drawable.dgc_btn_icon_userinfo, this);
        final RelativeLayout.LayoutParams lpDetail = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpDetail.addRule(RelativeLayout.CENTER_VERTICAL);
        lpDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpDetail.rightMargin = (int) (10 * density);
        layout.addView(detail, lpDetail);
    }

    /**
     * Builds the flipping area as a FrameLayout that fills the remaining height. The face page is
     * added visible and the search page is added GONE, so only one shows at a time and SwapViews
     * switches them. The persistent animation cache keeps drawing during the 3D rotation cheap.
     */
    private void addShowBox(final Profile profile, final float density,
            final LinearLayout linearLayout)
    {

        final FrameLayout faceBox = new FrameLayout(profile);
        mShowBox = faceBox;
        faceBox.setPadding((int) (7 * density), 0, 0, 0);
        faceBox.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        final LinearLayout.LayoutParams lpBoxView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lpBoxView.topMargin = (int) (10 * density);
        linearLayout.addView(faceBox, lpBoxView);

        final LinearLayout mainFace = new LinearLayout(profile);
        mFaceLayout = mainFace;
        mainFace.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout.LayoutParams lpMainFace = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        faceBox.addView(mainFace, lpMainFace);

        final LinearLayout searchFace = new LinearLayout(profile);
        mSearchLayout = searchFace;
        searchFace.setVisibility(View.GONE);
        searchFace.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout.LayoutParams lpSearchView = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        faceBox.addView(searchFace, lpSearchView);

        fillFacePage(profile, density, mainFace);
        fillSearchPage(profile, density, searchFace);
        // The hint starts visible by default; this call hides it three seconds after the screen is
        // built.
        showHint(false);
    }

    /**
     * Fills the face page. It holds a RelativeLayout with weight 1, which takes the height left
     * over by the yes/no row added after it. Inside, the message is pinned to the bottom, the
     * level sits ABOVE the message (id 24), the name ABOVE the level (25), and the big avatar
     * fills the space ABOVE the name (23). A switch zone and its hint sit at the top right, and a
     * centred progress bar shows while a search runs.
     */
    private void fillFacePage(final Profile profile, final float density,
            final LinearLayout mainFace)
    {
        final DGCInternal dgc = DGCInternal.getInstance();

        final RelativeLayout mainLayout = new RelativeLayout(profile);
        mainLayout.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_btn_face_search));
        final LinearLayout.LayoutParams mainLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        mainFace.addView(mainLayout, mainLP);
        final int padding = (int) (20 * density);

        final ImageView icon = new ImageView(profile);
        mFaceIcon = icon;
        icon.setId(22);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_img_big_head));
        final RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        lpIcon.setMargins(padding, padding, (int) (32 * density), 0);
        lpIcon.addRule(RelativeLayout.ABOVE, 23);
        mainLayout.addView(icon, lpIcon);

        final TextView name = generateTextView(profile, 23, null, 18, -1, -1, null);
        mFaceDesc = name;
        name.setTextColor(Profile.getSecondLineTextColor());
        final RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpName.leftMargin = padding;
        lpName.addRule(RelativeLayout.ABOVE, 25);
        mainLayout.addView(name, lpName);

        final TextView level = generateTextView(profile, 25, null, 16, -1, -1, null);
        mFaceLevel = level;
        level.setTextColor(Profile.getSecondLineTextColor());
        final RelativeLayout.LayoutParams lpLevel = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpLevel.leftMargin = padding;
        lpLevel.addRule(RelativeLayout.ABOVE, 24);
        mainLayout.addView(level, lpLevel);

        final TextView more = generateTextView(profile, 24, null, 15, -1, -1, null);
        mFaceMessage = more;
        more.setTextColor(Profile.getSecondLineTextColor());
        final RelativeLayout.LayoutParams lpMore = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpMore.leftMargin = padding;
        lpMore.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(more, lpMore);

        addChooseBox(profile, density, mainFace);

        // Transparent 60x72dp tap target in the top-right corner that triggers the page flip.
        ImageView switchZone = new ImageView(profile);
        switchZone.setId(ID_SWITCH_VIEW);
        switchZone.setOnClickListener(this);
        switchZone.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams switchZoneLP = new RelativeLayout.LayoutParams((int)(60*density), (int)(72*density));
        switchZoneLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        switchZoneLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(switchZone, switchZoneLP);

        ImageView imageHint = new ImageView(profile);
        mImageHint = imageHint;
        imageHint.setId(ID_HINT_VIEW);
        imageHint.setBackgroundResource(R.drawable.dgc_img_facetofacenotice);
        RelativeLayout.LayoutParams hintLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The hint is placed just left of the switch zone, so it points at the invisible tap
        // target.
        hintLP.addRule(RelativeLayout.LEFT_OF, ID_SWITCH_VIEW);
        hintLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainLayout.addView(imageHint, hintLP);

        final ProgressBar loading = new ProgressBar(profile);
        mFaceLoadingBar = loading;
        final RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(
                (int) (48 * density), (int) (48 * density));
        lpLoading.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLayout.addView(loading, lpLoading);
    }

    /**
     * Adds the yes/no row under the face area: both buttons are 160dp wide with "yes" inset 40dp
     * from the left and "no" aligned right with the same inset.
     */
    private void addChooseBox(final Profile profile, final float density,
            final LinearLayout mainFace)
    {

        final RelativeLayout choose = new RelativeLayout(profile);
        final LinearLayout.LayoutParams lpChoose = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpChoose.bottomMargin = 20;
        mainFace.addView(choose, lpChoose);

        final int pad = (int) (6 * density);
        final int rightPad = (int) (40 * density);

        final TextView agree = generateTextView(profile, ID_YES, "我有兴趣", 16, Gravity.CENTER,
                R.drawable.dgc_btn_short_green, this);
        final RelativeLayout.LayoutParams lpYes = new RelativeLayout.LayoutParams(
                (int) (160 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        lpYes.setMargins(rightPad, pad, 0, pad);

        choose.addView(agree, lpYes);
        final TextView decline = generateTextView(profile, ID_NO, "我没兴趣", 16, Gravity.CENTER,
                R.drawable.dgc_btn_short_blue, this);
        final RelativeLayout.LayoutParams lpNo = new RelativeLayout.LayoutParams(
                (int) (160 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
        lpNo.setMargins(0, pad, rightPad, pad);
        lpNo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        choose.addView(decline, lpNo);
    }

    /**
     * Fills the search page. A weighted frame holds the centred filter fields and a top-right
     * switch zone, and the confirm button sits below that frame. The name and city are typed in.
     * Age and gender are non-focusable, so a tap raises their click and opens a choice dialog
     * instead of a keyboard.
     */
    private void fillSearchPage(final Profile profile, final float density,
            final LinearLayout searchFace)
    {

        final DGCInternal dgc = DGCInternal.getInstance();

        final FrameLayout backFrame = new FrameLayout(profile);
        backFrame.setBackgroundDrawable(dgc.getDrawable(R.drawable.dgc_btn_face_back));
        final LinearLayout.LayoutParams lpBackFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        searchFace.addView(backFrame, lpBackFrame);

        final LinearLayout selectLayout = new LinearLayout(profile);
        selectLayout.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout.LayoutParams lpSelectLayout = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpSelectLayout.gravity = Gravity.CENTER_VERTICAL;
        backFrame.addView(selectLayout, lpSelectLayout);

        ImageView switchZone = new ImageView(profile);
        switchZone.setId(ID_SWITCH_VIEW);
        switchZone.setOnClickListener(this);
        switchZone.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams switchZoneLP = new FrameLayout.LayoutParams((int)(60*density), (int)(72*density));
        switchZoneLP.gravity = Gravity.RIGHT | Gravity.TOP;
        backFrame.addView(switchZone, switchZoneLP);

        final TextView title = generateTextView(profile, -1, "偏好设定", 16, Gravity.CENTER, -1,
                null);
        final LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpTitle.gravity = Gravity.CENTER;
        selectLayout.addView(title, lpTitle);

        final EditText name = new EditText(profile);
        mEditName = name;
        name.setHint("用户名");
        final LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int leftPad = (int) (40 * density);
        final int rightPad = (int) (47 * density);
        lpName.setMargins(leftPad, (int) (5 * density), rightPad, 0);
        selectLayout.addView(name, lpName);

        final EditText where = new EditText(profile);
        mEditCity = where;
        where.setHint("城市");
        final LinearLayout.LayoutParams lpWhere = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int intervalPad = (int) (15 * density);
        lpWhere.setMargins(leftPad, intervalPad, rightPad, 0);
        selectLayout.addView(where, lpWhere);

        final EditText editAge = new EditText(profile);

        // age
        editAge.setId(ID_CHOOSE_AGE);
        mEditAge = editAge;
        editAge.setOnClickListener(this);
        editAge.setFocusable(false);
        editAge.setHint("选择年龄范围");
        final LinearLayout.LayoutParams lpAge = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpAge.setMargins(leftPad, intervalPad, rightPad, 0);
        selectLayout.addView(editAge, lpAge);

        final EditText gender = new EditText(profile);
        gender.setId(ID_CHOOSE_GENDER);
        mEditGender = gender;
        gender.setOnClickListener(this);
        gender.setFocusable(false);
        gender.setHint("选择性别");
        final LinearLayout.LayoutParams lpGender = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpGender.setMargins(leftPad, intervalPad, rightPad, 0);
        selectLayout.addView(gender, lpGender);

        final TextView confirm = generateTextView(profile, ID_BTN_CONFIRM, "确认", 16, Gravity.CENTER,
                R.drawable.dgc_btn_addfriend, this);
        final LinearLayout.LayoutParams lpConfirm = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpConfirm.rightMargin = (int) (7 * density);
        lpConfirm.topMargin = (int) (10 * density);

        searchFace.addView(confirm, lpConfirm);
    }

    /**
     * Plays the top-out animation and removes the tool box after Profile.NORMAL_OUT_IN_DURATION,
     * so the removal happens after the animation rather than cutting it off. It does nothing when
     * the box is already detached.
     */
    private void hideToolBox()
    {
        final RelativeLayout toolBox = mToolBox;
        final ViewGroup parent = (ViewGroup) toolBox.getParent();
        if (parent != null) {
            toolBox.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    parent.removeView(toolBox);
                }
            }, Profile.NORMAL_OUT_IN_DURATION);
            toolBox.startAnimation(mProfile.checkTopOutAnimation());
        }
    }

    /**
     * Copies the current candidate into the tool box only when it has an id, so a failed or empty
     * search never replaces the accepted player. The default head is set before the avatar
     * request, so a slow load does not show the previous player's picture. The box is inserted at
     * index 0 and animated in only if it is detached, so repeated yes clicks just refresh its
     * contents.
     */
    private void showToolBox()
    {
        final Player faceBoxPlayer = mFaceBoxPlayer;
        if (faceBoxPlayer.id != null) {
            mToolBoxPlayer = faceBoxPlayer;
            mIcon.setImageDrawable(DGCInternal.getInstance().getDrawable(
                    R.drawable.dgc_icon_head_defualt_small));
            BitmapRequest.fillImageView(faceBoxPlayer.avatarUrl, mIcon);
            mNickname.setText(faceBoxPlayer.nickname);
            final RelativeLayout toolBox = mToolBox;
            if (toolBox.getParent() == null) {
                mRootLayout.addView(toolBox, 0, toolBox.getLayoutParams());
                toolBox.startAnimation(mProfile.checkTopInAnimation());
            }
        }
    }

    /**
     * Snapshots the filter fields: empty name or city becomes null, a missing age tag becomes null
     * and a missing gender tag becomes -1. Otherwise the gender tag is parsed, for example "2"
     * gives 2.
     */
    private void bindKey()
    {
        final CharSequence name = mEditName.getText();
        final CharSequence city = mEditCity.getText();
        final Object age = mEditAge.getTag();
        final Object gender = mEditGender.getTag();

        mKeyName = (name.length() > 0 ? name.toString() : null);
        mKeyCity = (city.length() > 0 ? city.toString() : null);
        mKeyAge = (age != null ? age.toString() : null);
        mKeyGender = (gender != null ? Integer.parseInt(gender.toString()) : -1);
    }

    /**
     * Shows a found player, or the no-user image with the text lines set GONE when the id is null.
     * The text lines are made visible again only when they were GONE, so a found player after an
     * empty result shows them again.
     */
    private void updateFaceBox(final Player player)
    {
        mFaceBoxPlayer = player;
        mFaceIcon.setImageDrawable(DGCInternal
                .getInstance()
                .getDrawable(
                        player.id != null ? R.drawable.dgc_img_big_head
                                : R.drawable.dgc_img_no_user));
        if (player.id != null) {
            BitmapRequest.fillImageView(Player.getLargeAvatarUrl(player), mFaceIcon);
            final TextView name = mFaceDesc;
            if (View.GONE == name.getVisibility())
                name.setVisibility(View.VISIBLE);
            name.setText(player.nickname);
            final TextView level = mFaceLevel;
            if (View.GONE == level.getVisibility())
                level.setVisibility(View.VISIBLE);
            level.setText("等级 " + player.level);
            final TextView more = mFaceMessage;
            if (View.GONE == more.getVisibility())
                more.setVisibility(View.VISIBLE);
            // The status message is wrapped in double quotes; an empty or null message leaves the
            // line blank rather than showing "".
            final StringBuilder sb = new StringBuilder();
            final String message = player.message;
            if (message != null && message.length() > 0) {
                sb.append("\"").append(message).append("\"");
            }
            more.setText(sb);
        }else {
            mFaceDesc.setVisibility(View.GONE);
            mFaceLevel.setVisibility(View.GONE);
            mFaceMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the first half of the flip around the centre of the show box at depth 310, over 400
     * ms with acceleration. setFillAfter keeps the box at its end angle (edge-on) until SwapViews
     * starts the second half. The listener carries switchWay so that SwapViews knows which page to
     * show.
     */
    private void applyRotation(int switchWay, float fromDegrees, float toDegrees)
    {
        final FrameLayout switchBox = mShowBox;
        // Compute the center of the view
        final float centerX = switchBox.getWidth() / 2.0f;
        final float centerY = switchBox.getHeight() / 2.0f;

        final float depthZ = 310;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation animation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX,
                centerY, depthZ, true);
        final long duration = 400;
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new DisplayNextView(switchWay));

        switchBox.startAnimation(animation);
    }

    /**
     * Each search first rebuilds the filters. notice chooses between showing the accepted player
     * in the tool box (yes) or hiding the box (no, confirm, first load). The face image is cleared
     * and the spinner shown until mSearchPlayerCB hides it.
     */
    private void startSearch(final boolean notice)
    {
        bindKey();
        if (!notice) {
            hideToolBox();
        }else {
            showToolBox();
        }
        mFaceLoadingBar.setVisibility(View.VISIBLE);
        mFaceIcon.setImageDrawable(null);
        Player.searchPlayer(mKeyName, mKeyCity, mKeyAge, mKeyGender,
                mSearchPlayerCB);
    }

    /**
     * Both outcomes hide the spinner and go through updateFaceBox. A failure shows a toast and
     * installs an empty Player, which clears the candidate so a later yes befriends no one.
     */
    private Player.GetPlayerCallback mSearchPlayerCB =
        new Player.GetPlayerCallback()
        {
            @Override
            public void onSuccess(final Player player)
            {
                mFaceLoadingBar.setVisibility(View.GONE);
                updateFaceBox(player);
            }

            @Override
            public void onFail(final String reason)
            {
                DGCInternal
                        .getInstance()
                        .makeToast("搜索失败");
                mFaceLoadingBar.setVisibility(View.GONE);
                updateFaceBox(new Player());
            }
        };

    /**
     * This class listens for the end of the first half of the animation. It then posts a new
     * action that effectively swaps the views when the container is rotated 90 degrees and thus
     * invisible.
     */
    private final class DisplayNextView implements Animation.AnimationListener
    {
        private final int mPosition;

        private DisplayNextView(int position)
        {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation)
        {
        }

        /**
         * Swapping is posted to the show box rather than done inside the callback, so the page
         * change and the second animation start after the first animation has finished its own
         * handling.
         */
        public void onAnimationEnd(Animation animation)
        {
            mShowBox.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * This class is responsible for swapping the views and start the second half of the animation.
     */
    private final class SwapViews implements Runnable
    {
        private final int mPosition;

        public SwapViews(int position)
        {
            mPosition = position;
        }

        /**
         * A position of 0 (from the face page) hides the face page and shows the search page, then
         * rotates 270 to 360 degrees. A position of -1 does the reverse and rotates 90 to 0, so
         * each half starts edge-on where the first half stopped. The centre is measured again
         * here, and the second half decelerates over 400 ms.
         */
        public void run()
        {
            final FrameLayout switchBox = mShowBox;
            final float centerX = switchBox.getWidth() / 2.0f;
            final float centerY = switchBox.getHeight() / 2.0f;
            float fromDegrees;
            float toDegrees;
            if (mPosition > -1) {
                mFaceLayout.setVisibility(View.GONE);
                mSearchLayout.setVisibility(View.VISIBLE);
                // Focus moves to the page now shown, so it is the one that receives key input
                // after the flip.
                mSearchLayout.requestFocus();

                fromDegrees = 270.0f;
                toDegrees = 360.0f;
            } else {
                mSearchLayout.setVisibility(View.GONE);
                mFaceLayout.setVisibility(View.VISIBLE);
                mFaceLayout.requestFocus();

                fromDegrees = 90.0f;
                toDegrees = 0.0f;
            }
            final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees,
                    centerX, centerY, 310.0f, false);
            rotation.setDuration(400);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            switchBox.startAnimation(rotation);
        }
    }
}
