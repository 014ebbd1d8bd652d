/*
 * Builds the screen for issuing a private challenge to one given player: a card with the current
 * game and both players, a horizontal gallery of desks, a mode picker and a create button.
 * enrichContent lays everything out inside the ScrollView that returnParent supplies. onFinishInit
 * then starts two loads through callbacks, one for desk factors and one for challenge modes. Those
 * callbacks fill mGalleryAdapter and mAdapter, which mClickListener checks. The listener
 * dispatches on view id: the mode label or icon opens the picker, or a loading dialog until modes
 * arrive, and the create button checks mode, desk and range before handing off to the delegate.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.Challenge.ChallengeFactor;
import com.talvetro.gamecenter.resource.Challenge.ListFactorsCB;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.ChallengeMode.ListModesCallback;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.JsonContextWrapper;
import com.talvetro.gc.request.BitmapRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Holds a single target player for the screen's lifetime; built views are kept in fields only
 * where listeners or load callbacks must reach them later.
 */
public class CreatePrivateChallenge extends AbstractView{
	/**
	 * These ids serve two purposes: mClickListener switches on the ids of the create button, mode
	 * label and mode icon, and RelativeLayout rules position views against the ids of the icon,
	 * divider, gallery and mode label.
	 */
	private static final int ID_CREATE_CHALLENGE = 71;
	private static final int ID_DESKS_GALLERY = 72;
	private static final int ID_CHOOSE_MODE = 73;
	private static final int ID_CHOOSE_MODE_ICON = 74;
	
	private static final int ID_TARGET_PLAYER_AVATAR = 62;
	private static final int ID_TARGET_PLAYER_NAME = 61;
	private static final int ID_CUR_PLAYER_AVATAR = 63;
	private static final int ID_CUR_PLAYER_NAME = 64;
	private static final int ID_GAME_ICON = 66;
	private static final int ID_GAME_NAME = 67;
	private static final int ID_DIVIDER = 68;
	
	private static final int ID_VS_TEXT = 70;
	
	/**
	 * Null until a row of the mode picker is tapped; the create branch refuses to go on while it
	 * is null.
	 */
	private ChallengeMode mChosenMode;
	/**
	 * Set only by the desk-factor load callback, so it stays null if that load fails or has not
	 * yet returned.
	 */
	DeskGalleryAdapter mGalleryAdapter;
	/**
	 * Built once, either by the first tap after modes are available or by the mode load callback,
	 * then reshown on later taps instead of being rebuilt.
	 */
	private AlertDialog modeDialog;
	/**
	 * Created only when the user asks for modes before they have loaded; the mode load callbacks
	 * dismiss it.
	 */
	private ProgressDialog mLoadModesDialog;
	/**
	 * Null until ChallengeMode.list succeeds; while it is null, mClickListener takes the loading
	 * branch.
	 */
	private ChallengeModesAdapter mAdapter;
	private Gallery mGallery;
	
	private TextView mTvChooseMode;
	
	private DialogInterface.OnClickListener mChooseListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the tapped row index, and the picker is always built over mAdapter, so the
			// index maps straight back to the listed mode; the label then shows that mode's title
			// in place of the prompt.
			mChosenMode = mAdapter.getObject(which);
			mTvChooseMode.setText(mChosenMode.title);
		}
	};
	
	private OnClickListener mClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case ID_CREATE_CHALLENGE:
				// The checks run in the order mode, desk, range; each failure shows a toast and
				// breaks out without creating anything.
				if(mChosenMode == null) {
					DGCInternal.getInstance().makeToast("请选择模式");
					break;
				}
				
				// If the desk load failed, the gallery has no adapter and reports -1 as its
				// selection, so the first test catches that before mGalleryAdapter is used.
				if(-1 == mGallery.getSelectedItemPosition() || null == mGalleryAdapter){
					DGCInternal.getInstance().makeToast("未选择桌子");
					break;
				}
				// The gallery item is the desk factor held as a string and parsed into the bet; a
				// non-numeric factor would make parseInt throw here. Example: items {"1","5","20"}
				// with position 2 selected give a bet of 20.
				int bet = Integer.parseInt((String) mGalleryAdapter.getItem(mGallery.getSelectedItemPosition()));
				String zoneName = mGalleryAdapter.getZoneName(mGallery.getSelectedItemPosition());
				
				int max = mGalleryAdapter.getMaxFactor();
				int min = mGalleryAdapter.getMinFactor();
				// This is the same inclusive min..max test that greys out desks in
				// DeskGalleryAdapter.getView. With min 1 and max 10, a bet of 20 is refused with a
				// toast naming that desk's zone, while a bet of 5 passes.
				if(!(bet <= max && bet >= min)){
					DGCInternal.getInstance().makeToast("不能进入%s桌，可能是因为乐豆不够或者等级太低", zoneName);
					break;
				}
				
				String modeIdentifier = mChosenMode.identifier;
				
				DGCInternal dgcInternal = DGCInternal.getInstance();
				DGCDelegate delegate = dgcInternal.getDelegate();
				// The delegate may return extra parameters for the chosen mode. They go to
				// onChallengeStart as a map and to setCreateMode Base64-encoded by
				// JsonContextWrapper. Both stay null when there is no delegate or it returns null.
				HashMap<String, String> param = null;
				String base64ParamString = null;
				if(null != delegate){
					param = delegate.onChallengeCreate(modeIdentifier);
					if(null != param){
						JsonContextWrapper w = new JsonContextWrapper();
						base64ParamString = w.encodeToBase64(param);
					}
				}
				
				// Without a delegate the tap ends here: no mode is recorded and the screen stays
				// open.
				if(delegate != null){
					Contender c = new Contender();
					c.player = mTargetPlayer;
					// The mode id, bet, a fixed string, the target's id and the encoded parameters
					// are stored on DGCInternal before the delegate is notified, and the screen
					// closes only after onChallengeStart returns.
					dgcInternal.setCreateMode(mChosenMode.id,bet,"ps",mTargetPlayer.id,base64ParamString);
					delegate.onChallengeStart(modeIdentifier, c, param);
					mProfile.finish();
				}
				break;
				
			case ID_CHOOSE_MODE:
			case ID_CHOOSE_MODE_ICON:
				// Modes are not loaded yet, so only a spinner is shown; the ChallengeMode.list
				// success callback finds the spinner, dismisses it and opens the picker itself.
				if(null == mAdapter){
					mLoadModesDialog = new ProgressDialog(mProfile);
					mLoadModesDialog.setMessage("正在挑战加载模式列表...");
					mLoadModesDialog.show();
				}else{
					if(null == modeDialog){
						modeDialog = new AlertDialog.Builder(mProfile).setTitle("选择挑战模式").setAdapter(mAdapter, mChooseListener).show();
					}else{
						modeDialog.show();
					}
				}
				break;
			}
		}
		
	};
		
	/**
	 * Opponent given at construction; its avatar and nickname fill the right column, and its id is
	 * passed to setCreateMode.
	 */
	private Player mTargetPlayer;
	
	public CreatePrivateChallenge(Profile profile, Player player){
		super(profile);
		this.mTargetPlayer = player;
	}
	
	/**
	 * Builds the top card as a RelativeLayout: the game icon with its name to the right, a divider
	 * under the icon, then the current player's column on the left, a VS badge in the centre and
	 * the target's column on the right, all placed below the divider. Sizes are dp values times
	 * density; at density 2.0 the 58dp icon is 116 px. The current player and game from
	 * DGCInternal are dereferenced, so both must be non-null.
	 */
	private void addChallengePanel(ViewGroup parent){
		float density = Configuration.getDensity(mProfile);
		DGCInternal dgcInternal = DGCInternal.getInstance();
		Player curPlayer = dgcInternal.getCurrentPlayer();
		Game g = dgcInternal.getCurrentGame();
		RelativeLayout panel = new RelativeLayout(mProfile);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		int margin = (int) (7 * density);
		layoutParam.setMargins(margin, 0, margin, 0);
		panel.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_tablist));
		panel.setPadding(0, 0, 0, (int)(20 * density));
		parent.addView(panel,layoutParam);
		
		/* icon */
		ImageView smallIcon = new ImageView(mProfile);
		smallIcon.setId(ID_GAME_ICON);
		smallIcon.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_game_default_small));
		RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams((int)(58 * density),(int)(58 * density));
		imgParam.setMargins((int)(20 * density), (int)(10 * density), 0, 0);
		panel.addView(smallIcon, imgParam);
		//set the game's icon 
		BitmapRequest.fillImageView(g.icon_url, smallIcon);
		
		/* name */
		TextView gName = generateTextView(mProfile, ID_GAME_NAME, g.name, -1, -1, -1, null);
		gName.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams nameParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		nameParam.setMargins((int)(20 * density), (int)(10 * density), 0, 0);
		nameParam.addRule(RelativeLayout.RIGHT_OF,ID_GAME_ICON);
		nameParam.addRule(RelativeLayout.ALIGN_BASELINE,ID_GAME_ICON);
		panel.addView(gName, nameParam);
		//end icon and name
		
		ImageView divider = new ImageView(mProfile);
		divider.setId(ID_DIVIDER);
		divider.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_coin_line_1px));
		RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dividerParam.setMargins((int) (20 * density), (int) (20 * density), (int) (20 * density), 0);
		dividerParam.addRule(RelativeLayout.BELOW,ID_GAME_ICON);
		panel.addView(divider, dividerParam);
		
		/* left player, current player */
		LinearLayout currentPlayerPanel = new LinearLayout(mProfile);
		currentPlayerPanel.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_user_01));
		// The column, not the avatar image, carries this id.
		currentPlayerPanel.setId(ID_CUR_PLAYER_AVATAR);
		currentPlayerPanel.setOrientation(LinearLayout.VERTICAL);
		currentPlayerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams currentPlayerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		currentPlayerParam.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		currentPlayerParam.setMargins((int)(60 * density), (int)(20 * density), 0, 0);
		panel.addView(currentPlayerPanel, currentPlayerParam);
		ImageView cuAvatar = new ImageView(mProfile);
		cuAvatar.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		cuAvatar.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		// The padding insets the avatar within its frame background, which is set just above.
		cuAvatar.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
		int edgeSize = (int) (65 * density);
		LinearLayout.LayoutParams cuAvatarParam = new LinearLayout.LayoutParams(edgeSize,edgeSize);
		currentPlayerPanel.addView(cuAvatar, cuAvatarParam);
		// Setting this after addView still takes effect, because the view holds this same params
		// object and reads it at layout.
		cuAvatarParam.topMargin = (int) (15 * density);
		BitmapRequest.fillImageView(curPlayer.avatarUrl, cuAvatar);
		TextView curPlayerNameText = generateTextView(mProfile, ID_CUR_PLAYER_NAME, curPlayer.nickname, -1, -1, -1, null);
		// The nickname is clipped to one line at most 90dp wide, with a trailing ellipsis, so a
		// long name keeps the column narrow.
		curPlayerNameText.setMaxWidth((int)(90 * density));
		curPlayerNameText.setSingleLine(true);
		curPlayerNameText.setEllipsize(TruncateAt.END);
		curPlayerNameText.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams cuNameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		cuNameParam.topMargin = (int)(10 * density);
		currentPlayerPanel.addView(curPlayerNameText, cuNameParam);
		/* end */
		
		TextView vsText = generateTextView(mProfile, ID_VS_TEXT, "", 16, Gravity.CENTER, R.drawable.dgc_img_vs_01, null);
		vsText.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams vsParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		vsParam.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		vsParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Centred horizontally and placed 45dp below the divider, compared with 20dp for the two
		// player columns.
		vsParam.setMargins(0, (int)(45*density), 0, 0);
		panel.addView(vsText,vsParam);
		
		/* right player, target player */
		LinearLayout targetPlayerPanel = new LinearLayout(mProfile);
		targetPlayerPanel.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_user_02));
		targetPlayerPanel.setId(ID_TARGET_PLAYER_AVATAR);
		targetPlayerPanel.setOrientation(LinearLayout.VERTICAL);
		targetPlayerPanel.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams targetPlayerParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		targetPlayerParam.addRule(RelativeLayout.BELOW, ID_DIVIDER);
		// Mirrors the left column: it is pinned to the right edge with a 60dp right margin instead
		// of a 60dp left margin.
		targetPlayerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		targetPlayerParam.setMargins(0, (int)(20 * density), (int)(60 * density), 0);
		panel.addView(targetPlayerPanel, targetPlayerParam);
		ImageView tarAvatar = new ImageView(mProfile);
		tarAvatar.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_defualt_small));
		tarAvatar.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_icon_head_nomask_below_3_1_4_6));
		tarAvatar.setPadding(Math.round(3 * density), 1, Math.round(4 * density), Math.round(6 * density));
		BitmapRequest.fillImageView(mTargetPlayer.avatarUrl, tarAvatar);
		LinearLayout.LayoutParams tarAvatarParam = new LinearLayout.LayoutParams(edgeSize,edgeSize);
		tarAvatarParam.topMargin = (int) (15 * density);
		targetPlayerPanel.addView(tarAvatar,tarAvatarParam);
		TextView tarNameText = generateTextView(mProfile, ID_TARGET_PLAYER_NAME, mTargetPlayer.nickname, -1, -1, -1, null);
		tarNameText.setSingleLine(true);
		tarNameText.setTextColor(Color.BLACK);
		tarNameText.setMaxWidth((int)(90 * density));
		tarNameText.setEllipsize(TruncateAt.END);
		LinearLayout.LayoutParams tarNameParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tarNameParam.topMargin = (int)(10 * density);
		targetPlayerPanel.addView(tarNameText,tarNameParam);
	}
	
	/**
	 * Builds the lower card: the desk gallery, two images pinned to the gallery's left edge (one
	 * at its top, one below it), and the mode prompt with a drop-down icon to its right. The
	 * gallery is kept in mGallery without an adapter; the desk callback in onFinishInit sets one
	 * later.
	 */
	private void addDesksPanel(ViewGroup parent){
		float density = Configuration.getDensity(mProfile);
		DGCInternal dgcInternal = DGCInternal.getInstance();
		
		int margin = (int)(7 * density);
		RelativeLayout bottom = new RelativeLayout(mProfile);
		bottom.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		bottom.setPadding(0, 0, 0, (int)(40 * density));
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		bottomParam.setMargins(margin, 0, margin, 0);
		parent.addView(bottom,bottomParam);
		
		// desk gallery
		mGallery = new Gallery(mProfile);
		mGallery.setId(ID_DESKS_GALLERY);
		mGallery.setBackgroundDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_payment_cover));
		mGallery.setGravity(Gravity.TOP);
		mGallery.setSpacing((int)(20 * density));
		// Desks away from the selected one are drawn at half opacity, so the desk the create
		// branch will read stands out.
		mGallery.setUnselectedAlpha(0.5f);
		RelativeLayout.LayoutParams galleryParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		galleryParam.setMargins((int)(4*density), 0, (int)(4*density), 0);
		bottom.addView(mGallery,galleryParam);
		
		ImageView leftChallengeImage = new ImageView(mProfile);
		leftChallengeImage.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_chalenge1));
		RelativeLayout.LayoutParams lcParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lcParam.addRule(RelativeLayout.ALIGN_LEFT,ID_DESKS_GALLERY);
		lcParam.addRule(RelativeLayout.ALIGN_TOP,ID_DESKS_GALLERY);
		bottom.addView(leftChallengeImage, lcParam);
		
		ImageView rightChallengeImage = new ImageView(mProfile);
		rightChallengeImage.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_chalenge2));
		RelativeLayout.LayoutParams rcParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rcParam.addRule(RelativeLayout.ALIGN_LEFT,ID_DESKS_GALLERY);
		rcParam.addRule(RelativeLayout.BELOW,ID_DESKS_GALLERY);
		bottom.addView(rightChallengeImage,rcParam);
		
		// choose mode text view
		mTvChooseMode = new TextView(mProfile);
		TextView tvChoose = mTvChooseMode;
		tvChoose.setId(ID_CHOOSE_MODE);
		tvChoose.setText("选择模式");
		tvChoose.setTextColor(Color.BLACK);
		tvChoose.setTextSize(18);
		// The label and the icon share mClickListener, whose switch treats ID_CHOOSE_MODE and
		// ID_CHOOSE_MODE_ICON alike.
		tvChoose.setOnClickListener(mClickListener);
		RelativeLayout.LayoutParams tvChooseParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvChooseParam.addRule(RelativeLayout.BELOW,ID_DESKS_GALLERY);
		tvChooseParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvChooseParam.topMargin = (int) (20 * density);
		bottom.addView(tvChoose,tvChooseParam);
		
		ImageView downIcon = new ImageView(mProfile);
		downIcon.setId(ID_CHOOSE_MODE_ICON);
		downIcon.setOnClickListener(mClickListener);
		downIcon.setImageDrawable(dgcInternal.getDrawable(R.drawable.dgc_img_popup_icon));
		RelativeLayout.LayoutParams downIconParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		downIconParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		downIconParam.addRule(RelativeLayout.RIGHT_OF,ID_CHOOSE_MODE);
		downIconParam.addRule(RelativeLayout.ALIGN_BOTTOM,ID_CHOOSE_MODE);
		downIconParam.leftMargin = (int) (20 * density);
		bottom.addView(downIcon,downIconParam);
		
	}
	
	@Override
	public void enrichContent(ViewGroup container) {
		float density = Configuration.getDensity(mProfile);
		
		LinearLayout root = new LinearLayout(mProfile);
		root.setOrientation(LinearLayout.VERTICAL);
		
		int margin = (int) (7 * density);
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootParam.setMargins(margin, (int)(10 * density), margin, 0);
		Profile.addHeadView(mProfile, root, rootParam, "挑战", View.NO_ID);
		addChallengePanel(root);
		
		ImageView dividerImage = new ImageView(mProfile);
		dividerImage.setId(ID_DIVIDER);
		dividerImage.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_coin_line_1px));
		LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The divider is inset by 4 raw pixels more than the cards on each side; these 4 are not
		// scaled by density.
		dividerParam.setMargins(margin + 4, 0, margin + 4, 0);
		root.addView(dividerImage, dividerParam);
		
		addDesksPanel(root);
		
		TextView createChallenge = generateTextView(mProfile, ID_CREATE_CHALLENGE, "建立挑战", -1, Gravity.CENTER, R.drawable.dgc_btn_editpsw, mClickListener);
		LinearLayout.LayoutParams createChallengeParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		createChallengeParam.setMargins(margin, (int) (15 * density), margin, 0);
		root.addView(createChallenge, createChallengeParam);
		
		// This cast relies on returnParent supplying a ScrollView. A ScrollView takes a single
		// child, so everything goes into root first.
		ScrollView scrollView = (ScrollView)container;
		scrollView.addView(root, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		Challenge.listAvailableFactors(new ListFactorsCB() {
			
			@Override
			public void onSuccess(ChallengeFactor factors) {
				// This uses mGallery, so addDesksPanel must already have created it; the create
				// branch reads this adapter for the bet, range and zone name.
				DeskGalleryAdapter adapter = new DeskGalleryAdapter(mProfile, factors);
				mGalleryAdapter = adapter;
				mGallery.setAdapter(adapter);
			}
			
			@Override
			public void onFail(String error) {
				// On failure the gallery stays empty, and the create button keeps answering with
				// the no-desk toast.
				DGCInternal.getInstance().makeToast("读取桌子失败");
			}
		});
		
		// A failed mode load leaves mAdapter null, so choosing a mode keeps taking the loading
		// branch. The failure closes the loading dialog, if any, and is told.
		ChallengeMode.list(DGCInternal.getInstance().getCurrentGame().id, new ListModesCallback() {

			@Override
			public void onFail(String error) {
				if(null != mLoadModesDialog){
					mLoadModesDialog.dismiss();
				}
				DGCInternal.getInstance().makeToast("读取模式失败");
			}

			@Override
			public void onSuccess(List<ChallengeMode> modes) {
				ChallengeModesAdapter adapter = new ChallengeModesAdapter(mProfile, modes);
				mAdapter = adapter;
				// The picker opens at once only if the user has already tapped and is waiting on
				// the spinner; otherwise the adapter is just kept for the next tap.
				if(null != mLoadModesDialog){
					mLoadModesDialog.dismiss();
					modeDialog = new AlertDialog.Builder(mProfile).setTitle("选择挑战模式").setAdapter(adapter,mChooseListener).show();
				}
			}});
	}
	
	@Override
	public ViewGroup returnParent(Profile profile) {
		return new ScrollView(profile);
	}
	
	/**
	 * Turns a ChallengeFactor into gallery cells: each factor string is one desk, and its zone
	 * name and required level sit at the same index in the parallel arrays. base is the cost per
	 * factor unit, and min..max is the factor range the create branch accepts.
	 */
	private static final class DeskGalleryAdapter extends BaseAdapter{

		/**
		 * Kept as strings and parsed to int wherever a number is needed, both here and in the
		 * create branch.
		 */
		protected String[] factors;
		protected int base;
		protected Profile mProfile;
		/**
		 * Either zone array may be shorter than factors; positions past its end read as an empty
		 * string.
		 */
		protected String[] zoneLevels;
		protected String[] zoneNames;
		int max;
		int min;
		
		public DeskGalleryAdapter(Profile profile,ChallengeFactor factors) {
			super();
			this.factors = factors.factors;
			this.base = factors.base;
			this.mProfile = profile;
			max = factors.max_factor;
			min = factors.min_factor;
			zoneNames = factors.zone_names;
			zoneLevels = factors.zone_levels;
		}
		
		@Override
		public int getCount() {
			// Null factors give an empty gallery, so getItem is never asked for a position.
			return factors == null ? 0 : factors.length;
		}

		@Override
		public Object getItem(int position) {
			return factors == null ? null : factors[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public int getMaxFactor() {
			return max;
		}
		
		public int getMinFactor() {
			return min;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String baseFactor = (String)getItem(position);
			DGCInternal dgcInternal = DGCInternal.getInstance();
			String zoneName = "";
			String zoneLevel = "";
			if(zoneNames.length > position)
				zoneName = zoneNames[position];
			if(zoneLevels.length > position){
				zoneLevel = zoneLevels[position];
			}
			int deskInt = Integer.parseInt(baseFactor);
			if(convertView == null){
				float density = Configuration.getDensity(mProfile);
				RelativeLayout deskView = new RelativeLayout(mProfile);
				ImageView tableImg = new ImageView(mProfile);
				// These local ids only need to be unique within deskView, where the description is
				// placed below the table.
				final int ID_TABLE = 1;
				tableImg.setId(ID_TABLE);
				tableImg.setImageDrawable((deskInt >= min && deskInt <= max) ? dgcInternal.getDrawable(R.drawable.dgc_img_challenge_table07) : dgcInternal.getDrawable(R.drawable.dgc_img_challenge_table07_gray));
				RelativeLayout.LayoutParams tableImgParam = new RelativeLayout.LayoutParams((int)(170 * density),LayoutParams.WRAP_CONTENT);
				tableImgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				deskView.addView(tableImg,tableImgParam);
				
				TextView factor = new TextView(mProfile);
				final int ID_FACTOR = 2;
				factor.setId(ID_FACTOR);
				factor.setText(zoneName + "桌");
				factor.setTextColor(Color.WHITE);
				factor.setMaxLines(3);
				factor.setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams factorParam = new RelativeLayout.LayoutParams((int)(139 * density),LayoutParams.WRAP_CONTENT);
				factorParam.topMargin = (int) (10 * density);
				factorParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				deskView.addView(factor, factorParam);
				
				TextView desc = new TextView(mProfile);
				desc.setTextSize(12);
				desc.setGravity(Gravity.CENTER_HORIZONTAL);
				desc.setText((deskInt >= min && deskInt <= max) ? "最低花费乐豆\n"+base * Integer.parseInt(baseFactor)+"乐豆" : "需要等级"+zoneLevel);
				desc.setTextColor(Color.BLACK);
				desc.setTypeface(Typeface.DEFAULT_BOLD);
				desc.setWidth((int)(130 * density));
				RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				descParam.addRule(RelativeLayout.BELOW,ID_TABLE);
				descParam.setMargins(0, (int) (density * 4), 0, 0);
				descParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
				deskView.addView(desc, descParam);
				DeskViewHolder holder = new DeskViewHolder();
				holder.desc = desc;
				holder.factor = factor;
				holder.table = tableImg;
				deskView.setTag(holder);
				// Gallery children need Gallery.LayoutParams; the 170dp width matches the table
				// image.
				deskView.setLayoutParams(new Gallery.LayoutParams((int)(170*density), LayoutParams.WRAP_CONTENT));
				return deskView;
			}
			// Recycled path: the holder saved at first build lets the same three views be updated
			// instead of rebuilt.
			DeskViewHolder holder = (DeskViewHolder)convertView.getTag();
			holder.desc.setText((deskInt <= max && deskInt >= min) ? "最低花费\n"+base * Integer.parseInt(baseFactor)+"乐豆" : "需要等级"+zoneLevel);
			holder.factor.setText(zoneName + "桌");
			holder.table.setImageDrawable((deskInt <= max && deskInt >= min ) ? dgcInternal.getDrawable(R.drawable.dgc_img_challenge_table07) : dgcInternal.getDrawable(R.drawable.dgc_img_challenge_table07_gray));
			return convertView;
		}
		
		/**
		 * Uses the same bound as getView, so the create-branch toast gets an empty zone name when
		 * no name exists at that position.
		 */
		public String getZoneName(int pos) {
			return zoneNames.length > pos ? zoneNames[pos] : "";
		}
	}
	/**
	 * Stored as each cell's tag so that recycled cells can reach their text and image views
	 * without searching.
	 */
	private static final class DeskViewHolder{
		TextView desc;
		TextView factor;
		ImageView table;
	}
}
