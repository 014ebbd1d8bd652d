/*
 * Builds and runs the scrollable edit-profile screen as a stack of sections in one RelativeLayout:
 * phone binding and account switching, avatar, nickname, gender and birthday, password, a
 * pay-password switch, Sina Weibo binding and local account erase. Each section is placed by a
 * BELOW rule on the id of the section above, and both "完 成" save buttons bracket the stack.
 * Buttons go to a few shared click listeners that branch on the view id, check the input, show a
 * loading state and call Account or SocialConnection. Their callbacks release the loading state,
 * copy returned data into the shared player, options and security objects, and refresh the
 * switches. The avatar choice is kept in the static Profile.avatarSet, which the constructor
 * resets to 0 and the save handler reads.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.Account;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Options;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.PlayerOptions;
import com.talvetro.gamecenter.resource.Security;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.resource.UpdateInfo;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DGCUtils;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

final class EditProfileView extends AbstractView {

	/**
	 * View ids for the widgets built below. RelativeLayout rules such as BELOW and ALIGN_BASELINE
	 * find siblings by these numbers, so each must differ from the others in the same layout.
	 * Changing one means changing every rule that names it.
	 */
	private static final int ID_SINA_ICON = 89;
	private static final int ID_SINA_SYNC = 90;
	
    private static final int ID_TOP_HEAD      = 12;
    private static final int ID_HEAD          = 11;
	private static final int ID_HEAD_PANEL    = 72;
	private static final int ID_HEAD_SAVE     = 70;
	private static final int ID_CELLPHONE_PANEL = 41;
	private static final int ID_ACCOUNT_PANEL = 73;
	private static final int ID_TAKE_PHOTO    = 80;
	private static final int ID_CHOOSE_ALBUM  = 79;
	private static final int ID_DEFAULT_AVATAR = 78;
	private static final int ID_BIRTHDAY      = 82;
	private static final int ID_ERASE_ACCOUNT      = 99;
	private static final int ID_BIRTHDAY_EDIT = 81;
    private static final int ID_NAME          = 23;
    private static final int ID_NAME_EDIT     = 24;
    private static final int ID_GENDER        = 26;
    private static final int ID_SPINNER_GENDER= 27;
	private static final int ID_ACCOUNT_LINE  = 28;
	private static final int ID_EMAIL_EDIT    = 42;
	private static final int ID_PWD_1         = 51;
	private static final int ID_PASSWORD_TITLE= 75;
	private static final int ID_BOTTOM_SAVE   = 13;
	private static final int ID_SNS_LINE      = 77;
	private static final int ID_SNS_TITLE     = 76;
	private static final int ID_SNS_SINA      = 87;
	private static final int ID_PWD_1_EDIT	  = 52;
	private static final int ID_PWD_2 		  = 53;
	private static final int ID_PWD_2_EDIT    = 54;	
	private static final int ID_PASSWORD_PANEL= 74;	
	private static final int ID_PAY_SECURITY  = 96;
	private static final int ID_PAY_LINE      = 95;
	private static final int ID_BIND_CELLPHONE= 94;
	private static final int ID_PASSWD_MSG    = 93;
	private static final int ID_MODIFY_PASSWD = 83;
	private static final int ID_OLD_PWD       = 84;
	private static final int ID_OLD_PWD_EDIT  = 85;
	private static final int ID_OLD_PASSWORD_PANEL = 86;
	private static final int ID_CHECK_PAY_CONFIRM = 98;
	private static final int ID_CHECK_PAY     = 97;
	/**
	 * Phone section widgets, assigned in addCellphonePanel and rewritten by updateCellphonePanel,
	 * so that method can run only after the section is built.
	 */
	private TextView mTvCellphone, mTvPhonePanelMsg, mBtBindCellphone;
	/**
	 * One Calendar used as scratch by the date picker callback, the birthday click handler and the
	 * save handler. Each sets it fully before reading it, so no value carries over between them.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * The picker's zero-based month goes straight to Calendar.set, which uses the same base, and
	 * the date is written back as yyyy-MM-dd. For example, picking 15 March 1990 arrives as (1990,
	 * 2, 15) and shows "1990-03-15".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar calendar = mCalendar;
			calendar.set(year, month, day);
			mEditBirthday.setText(DGCUtils.dateFormat(calendar.getTime(), FORMATTER));
		}
	};
	
	/**
	 * Clears the static avatar choice, so a choice left from an earlier screen is not uploaded on
	 * the next save here.
	 */
	public EditProfileView(Profile profile) {
		super(profile);
		Profile.avatarSet = 0;
	}

	/**
	 * Registered in onFinishInit and removed in onRemovedFromWindow; its callback body is empty,
	 * so a player change does not touch this view's widgets.
	 */
	private DGCInternal.PlayerChangedListener mPlayerChangedListener = new DGCInternal.PlayerChangedListener() {
		@Override
		public void onPlayerChanged(Player curPlayer) {
		}
	};
	
	/**
	 * Asks for confirmation before switching account. On confirm the host activity is finished
	 * first and the switch is requested after; cancel only closes the dialog.
	 */
	private View.OnClickListener mSwitchAccountListener = new View.OnClickListener() {
		public void onClick(View v) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
	        builder.setTitle("注销");
	        builder.setMessage("此操作会注销本次登录，如果您之前没有为当前用户设置密码或者绑定手机号码，请谨慎操作。");
	        builder.setPositiveButton("注销", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	mProfile.finish();
	            	DGCInternal.getInstance().switchAccount();
	            }
	        });
	        builder.setNegativeButton("取消", null);
	        builder.show();
		}
	};
	
	/**
	 * The switch's Boolean tag holds whether Sina Weibo is bound: true leads to an unbind
	 * confirmation, false opens the login dialog to bind.
	 */
	private View.OnClickListener mSyncSnsClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DGCInternal di = DGCInternal.getInstance();
			if((Boolean) mBtSyncSina.getTag()) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(mProfile);
		        builder.setMessage("确定要取消绑定新浪微博?");
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
		            public void onClick(DialogInterface dialog, int which) {
		            	// Unbinds with the id from the current player's Sina info. Only on success
		            	// are the tag, the switch image and mPlayer.isSinaBinded all set to
		            	// unbound, so a failed call leaves the switch showing bound and shows a
		            	// toast.
		            	SocialConnection.unbindSinaAccount(DGCInternal.getInstance().getCurPlayerSinaInfo().sinaId, 
		            			new SocialConnection.SCCallback() {
		            				@Override
		            				public void onSuccess(SocialConnection sc) {
		            					mBtSyncSina.setTag(false);
		            					mBtSyncSina.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_off));
		            					mPlayer.isSinaBinded = false;
		            				}
									@Override
									public void onFail(String message) {
										DGCInternal.getInstance().makeToast("取消绑定失败，请稍候再试");
									}
		            			});
		            }
		        });
		        builder.setNegativeButton("取消", null);
		        builder.show();
			} else {
				// Remembers which switch started the bind, so updateSyncButton can turn it on once
				// the bind succeeds.
				mSyncButton = mBtSyncSina;
				mSinaLoginDialog = new SinaWeiboLoginDialog(mProfile);
				mSinaLoginDialog.setPositiveBtnClickListener(mSinaLoginListener);
				mSinaLoginDialog.show();
			}
		}
	};
	
	/**
	 * Login dialog opened by the sync switch. mSinaLoginListener reads its fields and dismisses it
	 * once an access token is obtained.
	 */
	SinaWeiboLoginDialog mSinaLoginDialog;
	 
	/**
	 * Game read at construction; its name goes into the share message posted after a bind.
	 */
	private Game mGame = DGCInternal.getInstance().getCurrentGame(); 
	/**
	 * Set only when a bind starts, and cleared by updateSyncButton after it turns the switch on.
	 */
	private View mSyncButton;
	/**
	 * Bind flow: check the input, get an access token from the username and password, store it,
	 * bind the account, then post and import friends. The loading state set here is released in
	 * each failure callback and in the bind success callback.
	 */
	private View.OnClickListener mSinaLoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			String strUserName = mSinaLoginDialog.getUserName();
	        // Trimmed text is checked, so entries made only of spaces are rejected before any
	        // network call.
	        if("".equals(strUserName.trim())) {
		        	DGCInternal.getInstance().makeToast("用户名不能为空");//用户名不能为空
	            	return;
	        	}
	        String strPassword = mSinaLoginDialog.getPassword();
	        if("".equals(strPassword.trim())) {	
	        	DGCInternal.getInstance().makeToast("密码不能为空");//密码不能为空
	            return;
	        }
            final DGCInternal internal = DGCInternal.getInstance();
            internal.setLoading(null);
            final OAuthConstant oauth =OAuthConstant.getInstance();
            // Selects the Sina Weibo client before getOauthRequest, whose result is cast to the
            // Sina request type below.
            oauth.setCurWeibo("sina");
			((SinaWeiboOauthRequest)oauth
            		.getOauthRequest())
            		.retrieveAccessTokenByXAuth(strUserName, strPassword, new BaseOauthRequest.AccessTokenCallback(){
                @Override
                public void onRetrieveAccessTokenFail(String errorMessage) {
                    internal.releaseLoading();
                    // When the token request fails the login dialog stays open, so the user can
                    // correct the credentials and press again.
                    DGCInternal.getInstance().makeToast(errorMessage);
                }

                @Override
                public void onRetrieveAccessTokenSuccess(String token, String tokenSecret) {
                    // Token and secret are stored on the OAuth singleton before the bind call is
                    // made.
                    oauth.setAccessToken(token);
                    oauth.setAccessTokenSecret(tokenSecret);
                    oauth.bindSinaAccount(new SocialConnection.SCCallback() {
                        @Override
                        public void onSuccess(SocialConnection sc) {
                            internal.releaseLoading();
                            DGCInternal.getInstance().makeToast("绑定成功！");//绑定成功
                            // Turns the remembered switch to bound; the switch image and tag
                            // change only on this success path.
                            updateSyncButton();

                            UpdateInfo updateInfo = DGCInternal.getInstance().getUpdateInfo();
                            // The download link is added only when both the update info and its
                            // url exist. Otherwise an empty string is added, and the message ends
                            // at the second game-name tag.
                            String url = null;
                            if(updateInfo!=null && updateInfo.url!=null) {
                            	url = updateInfo.url;
                            }

                            // After a bind the code follows an account, posts a share message
                            // naming the game and imports friends, without waiting for or checking
                            // any of these calls.
                            oauth.followDreamSky();
                            oauth.getCurWeibo().postMessage("好游戏必须分享！我最近在体验很好玩的#乐逗游戏##" + mGame.name + 
                            		"#，并完全沉浸在游戏的美妙乐趣中。一起来，召唤同道中人从幕后现身。#" + mGame.name + "#" + (null==url?"":"下载地址："+url),
                            		null);
                            oauth.importSinaFriends();
                        }

                        @Override
                        public void onFail(String reason) {
                            internal.releaseLoading();
                        	DGCInternal.getInstance().makeToast("绑定失败，请稍候再试!", reason);//绑定失败，请稍候再试！
                        }
                    });
                    // Dismissed right after the bind starts, not after it finishes, so a bind
                    // failure is reported by toast with the dialog already gone.
                    mSinaLoginDialog.dismiss();
                }
            });  			
		}
	};
	
	/**
	 * Handles the phone bind button, the set-password button, the pay switch and the confirm
	 * control in the pay dialog, chosen by the clicked view's id.
	 */
	private View.OnClickListener mSecurityListener = new View.OnClickListener() {
		public void onClick(View v) { 
			int id = v.getId();
			if(ID_BIND_CELLPHONE == id) {
				// Opens the phone binding view; updateCellphonePanel keeps this button disabled
				// until a password is set.
				new SetCellphoneView(mProfile).bringSelfToFront();
			} else if(ID_MODIFY_PASSWD == id) {
				String password1 = mEditPassword1.getText().toString();
				String password2 = mEditPassword2.getText().toString();
				// Checks run in order. First the two new entries must match, then the length must
				// lie within the minimum and maximum, both inclusive. For example, if the bounds
				// were 6 and 12, "abcde" would fail and "abcdef" would pass.
				if(!password1.equals(password2)) {
					DGCInternal.getInstance().makeToast("密码不一致");
					return;
				}
				int pLen = password1.length();
				int lenMin = DGCInternal.getMinPasswordLength();
				int lenMax = DGCInternal.getMaxPasswordLength();
				if(pLen > lenMax || pLen < lenMin) {
					DGCInternal.getInstance().makeToast("密码长度必须在%d-%d之间", lenMin, lenMax);
					return;
				}
				mProfile.setLoading("更新中，请稍候...");
				// Sends the old-password text, which is empty while that row is hidden, and the
				// new password. The last two arguments are null and -1, where the pay switch
				// passes null and 0 or 1.
				Account.updateSecurity(mEditOldPassword.getText().toString(), password1, 
						null, -1, 
						new Account.UpdateAccountCallback() {
						public void onSuccess(PlayerOptions po) { 
							mProfile.releaseLoading();
							// The returned security is copied into the shared security object.
							// mPlayerSecurity was read from getCurrentSecurity at construction, so
							// the checks below see the new state only if that call returns the
							// same object.
							DGCInternal.getInstance().getCurrentSecurity().copySecurity(po.security);
							DGCInternal.getInstance().makeToast("更新密码成功");
							mEditPassword1.setText("");
							mEditPassword2.setText("");
							// Once a password exists, later changes need the old one, so the
							// old-password row is shown, the hint about setting a password is
							// hidden and the old field is cleared.
							if(mPlayerSecurity.isPasswordSet) {
								mOldPasswdPanel.setVisibility(View.VISIBLE);
								mOldPasswdMsg.setVisibility(View.GONE);
								mEditOldPassword.setText("");
							}
							// Refreshes the phone section, whose bind button depends on
							// isPasswordSet.
							updateCellphonePanel();
						}

						public void onFail(String message) { 
							mProfile.releaseLoading();
							DGCInternal.getInstance().makeToast("更新密码失败，%s", message);
						}
				});
			} else if(ID_CHECK_PAY == id) {
				// Builds a fresh dialog on each click, which also replaces mEditInputPasswd with
				// the new dialog's field.
				float density = Configuration.getDensity(mProfile);
				View view = prepareDialogView(density);
				mPasswdDialog = new AlertDialog.Builder(mProfile)
				.setView(view).show();
			} else if (ID_CHECK_PAY_CONFIRM == id) {
				// The dialog is closed before the checks, so a failed check leaves it closed and
				// the user must tap the switch again.
				mPasswdDialog.dismiss();
                final DGCInternal di = DGCInternal.getInstance();
				// The current required flag sets the direction. If required, the code sends 0 and
				// shows the switch off on success; if not, it sends 1 and shows it on.
				boolean required = mPlayerSecurity.paySecurityRequired;
				String newPaySecurity = mEditInputPasswd.getText().toString().trim();
				// A login password must already be set before the pay requirement can change; this
				// is checked before the typed text is looked at.
				if(!mPlayerSecurity.isPasswordSet) {
					di.makeToast("请先设置密码");
					return;
				}
				
				if (newPaySecurity == null || newPaySecurity.equals("")) {
					di.makeToast("请输入密码");
					return;
				}

				mProfile.setLoading("更新中，请稍候...");
				// The switch image changes only in onSuccess, so a failed request leaves the
				// switch as it was and shows the server message.
				if (required) {
					Account.updateSecurity(mEditInputPasswd.getText().toString().trim(), 
							null, null, 0, new Account.UpdateAccountCallback() {

						public void onSuccess(PlayerOptions po) {
						    mProfile.releaseLoading();
							di.getCurrentSecurity().copySecurity(po.security);
							mCheckPay.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_off));
						}

						public void onFail(String message) {
						    mProfile.releaseLoading();
							di.makeToast(message);
						}});
				} else {
					Account.updateSecurity(mEditInputPasswd.getText().toString().trim(), 
							null, null, 1, new Account.UpdateAccountCallback() {

						public void onSuccess(PlayerOptions po) {
						    mProfile.releaseLoading();
							di.getCurrentSecurity().copySecurity(po.security);
							mCheckPay.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_on));
						}

						public void onFail(String message) {
						    mProfile.releaseLoading();
							di.makeToast(message);
						}});
				}
			} 
		}		
	};
	
	/**
	 * Handles the avatar sources, birthday picking, the default avatar, account erase and both
	 * save buttons, chosen by view id. mProfile is held in a local for the callbacks.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Profile profile = mProfile;
			int id = view.getId();
			if(ID_TAKE_PHOTO == id) { 
				// Camera capture; the result returns to the Profile activity under
				// Profile.TAKE_PHOTO.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				mProfile.startActivityForResult(intent, Profile.TAKE_PHOTO);
			} else if(ID_CHOOSE_ALBUM == id) {
				// Gallery pick with crop extras asking for a square 320 by 320 image, returned as
				// data in the result under Profile.CHOOSE_PHOTO.
				Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
				intent.setType("image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 320);
				intent.putExtra("outputY", 320);
				intent.putExtra("return-data", true);
				mProfile.startActivityForResult(intent, Profile.CHOOSE_PHOTO);
			} else if(ID_BIRTHDAY_EDIT == id) {
				// The birthday field holds yyyy-MM-dd text, set from the player or from the
				// picker, and the picker opens on that date.
				Date date = DGCUtils.str2Date(mEditBirthday.getText().toString(), FORMATTER);
				
				Calendar calendar = mCalendar;
				calendar.setTimeInMillis(date.getTime());
				new DatePickerDialog(profile, mDateSetListener, 
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			} else if(ID_DEFAULT_AVATAR == id) {
				DGCInternal di = DGCInternal.getInstance();
				di.makeToast("这是默认头像");
				// Marks the default avatar as chosen and shows the default image; nothing is sent
				// until save.
				Profile.avatarSet = 2;
				mIconImageView.setImageDrawable(di.getDrawable(R.drawable.dgc_icon_head_defualt));
			} else if(ID_ERASE_ACCOUNT == id) {
				// Confirmation before erasing. On success, logout runs before the activity is
				// finished; on failure only a toast is shown.
				new AlertDialog.Builder(mProfile).setMessage("本操作将在本机上清除你的账号数据，请记录好您的乐逗账号或进行手机号码绑定，方便日后使用。\n如果您未设置密码，将无法用此账号登录!")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mProfile.setLoading("注销中，请稍候...");
						Account.eraseAccount(new Account.AccountEraseCB() {

							public void onSuccess() {
								mProfile.releaseLoading();
								DGCInternal.getInstance().logout();	
								mProfile.finish();
							}

							public void onFail(String message) {
								mProfile.releaseLoading();
								DGCInternal.getInstance().makeToast("请求失败");
							}
						});
					}
				}).show();
			} else if(ID_BOTTOM_SAVE == id || ID_HEAD_SAVE == id) {
				// If either charset is unsupported, the exception is swallowed and the length
				// check is skipped, so the save goes ahead.
				try {
					String newUname = mEditName.getText().toString();
					// Counts GBK bytes: the text is encoded as GBK and decoded as ISO8859_1, which
					// maps each byte to one char. For example, "abc" counts 3 and a two-character
					// Chinese name counts 4, so the 1 to 45 range is in bytes.
					int len = (new String(newUname.getBytes("GBK"), "ISO8859_1")).length();
					if (len > 45 || len < 1) {
						DGCInternal.getInstance().makeToast("用户名长度应在1到45字符之间");
						return;
					}
				} catch (UnsupportedEncodingException ue) {
				}
				profile.setLoading("更新中，请稍候...");
				HashMap<String, String> args = new HashMap<String, String>();
				args.put("nickname", mEditName.getText().toString());
				// Gender is sent as the spinner position, the index into Player.GENDER_STRINGS
				// that the spinner was set from.
				args.put("gender", String.valueOf(mSpinnerGender.getSelectedItemPosition()));
				Date newDate = DGCUtils.str2Date(mEditBirthday.getText().toString(), FORMATTER);
				
				Calendar c = mCalendar;
				c.setTimeInMillis(newDate.getTime());
				args.put("birth_year", ""+c.get(Calendar.YEAR));
				// Calendar months are zero-based, so one is added; for example, "1990-03-15" gives
				// MONTH 2 and sends birth_month "3".
				args.put("birth_month", ""+(c.get(Calendar.MONTH) + 1));
				args.put("birth_day", ""+c.get(Calendar.DAY_OF_MONTH));
				// On success the returned player and options are copied into both the shared state
				// and this view's objects, listeners are notified and the screen goes back. On
				// failure the screen stays as it is.
				Account.updateProfile(args, new Account.UpdateAccountCallback() {
					public void onSuccess(PlayerOptions po) {
						profile.releaseLoading();
						DGCInternal.getInstance().makeToast("更新个人信息成功");
						Player player = po.player;
						Options options = po.options;
						DGCInternal.getInstance().copyPlayer(player);
						DGCInternal.getInstance().copyOptions(options);
						DGCInternal.getInstance().notifyPlayerChanged(player);
						mPlayer.copyPlayer(player);
						mOptions.copyOptions(options);
						profile.getViewStrategy().backToPreviousView();
					}

					public void onFail(String message) {
						profile.releaseLoading();
						DGCInternal.getInstance().makeToast("更新个人信息失败，%s", message);
					}
				});
				// 1: custom picture chosen, 2: default avatar chosen
				if(1 == Profile.avatarSet || 2 == Profile.avatarSet) {
					byte[] imgData = null;
					String mimeType = null;
					// The image view's drawable is cast to BitmapDrawable. For the default choice
					// the bitmap is read but not sent.
					Bitmap bm = ((BitmapDrawable)mIconImageView.getDrawable()).getBitmap();
					// Only a custom picture is encoded, as quality-100 JPEG. For the default
					// choice, imgData and mimeType stay null and are passed as null.
					if(Profile.avatarSet == 1) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(8 * 1024);
						if(bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
							imgData = baos.toByteArray();
							mimeType = "image/jpeg";
						}
					}
					// The old URL is kept so that, once the new URL is stored, the cached bitmap
					// for the old one is removed from the pool.
					final String uploadBefore = mPlayer.avatarUrl;
					Account.uploadAvatar(imgData, mimeType, new Account.UpdateAccountCallback() {
							public void onSuccess(PlayerOptions po) {
								DGCInternal.getInstance().makeToast("更新头像成功");
								Player player = po.player;
								String avatarUrl = player.avatarUrl;
								mPlayer.avatarUrl = player.avatarUrl;
								// The current player's URL is updated too, when one exists, before
								// listeners are notified.
								Player currentPlayer = DGCInternal.getInstance().getCurrentPlayer();
								if(currentPlayer != null) {
									currentPlayer.avatarUrl = avatarUrl;
								}
								BitmapRequest.removeBitmapFromPool(uploadBefore);
								DGCInternal.getInstance().notifyPlayerChanged(player);
							}

							public void onFail(String message) {
								DGCInternal.getInstance().makeToast("更新头像失败");
							}
					});
				}
			}
		}
	};
	
	/**
	 * Date pattern shared by the birthday field, the picker callback and the save handler; parsing
	 * on save relies on the field holding this format.
	 */
	private static final String FORMATTER = "yyyy-MM-dd";

	/**
	 * Read once at construction. The save and upload callbacks copy new data into these objects
	 * instead of replacing them.
	 */
	private final Player mPlayer = DGCInternal.getInstance().getCurrentPlayer();
	private final Options mOptions = DGCInternal.getInstance().getCurrentOptions();
	/**
	 * Security state read by the password, pay and phone sections.
	 */
	private Security mPlayerSecurity = DGCInternal.getInstance().getCurrentSecurity();
	private EditText mEditName;
	private EditText mEditBirthday;
	private Spinner  mSpinnerGender;

	private Button mBtSyncSina;
	/**
	 * 更改密码时的旧密码
	 */
	private EditText mEditOldPassword;
	/**
	 * 更改密码时的需要输入的两个新密码
	 */
	private EditText mEditPassword1, mEditPassword2;
	/**
	 * Password field of the pay dialog, recreated by prepareDialogView on each switch click.
	 */
	private EditText mEditInputPasswd;
	private ViewGroup mOldPasswdPanel;
	private TextView mOldPasswdMsg;
	/**
	 * The pay switch; its background image shows the state, since no tag is kept on it.
	 */
	private Button mCheckPay;
	/**
	 * Dialog shown by the pay switch and dismissed by its confirm control.
	 */
	private AlertDialog mPasswdDialog;

	/**
	 * Avatar shown on screen; save reads its bitmap when an avatar was chosen.
	 */
	private ImageView mIconImageView;
	private ProgressDialog mProgressDialog;

	/**
	 * Adds the erase button below the Sina Weibo row; the bottom save button is then placed below
	 * this button's id.
	 */
	private void addEraseAccountPanel(Profile profile, float density, RelativeLayout relative) {
		TextView tvEraseAc = generateTextView(profile, ID_ERASE_ACCOUNT, "删除本地账号数据", 16.0f, Gravity.CENTER, R.drawable.dgc_btn_delfriend, mClickListener);
		tvEraseAc.setShadowLayer(1, 0, 1, Color.WHITE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Sizes are in dp multiplied by density and truncated. At density 1.5, 7 dp gives 10 px.
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_SNS_SINA);
		relative.addView(tvEraseAc, lp);
	}
	
	/**
	 * Adds the pay header below the password section, then a row with a label and a switch. The
	 * switch image starts from paySecurityRequired, and clicks go to mSecurityListener.
	 */
	private void addPaySecurityPanel(Profile profile, float density, RelativeLayout relative) {
		DGCInternal di = DGCInternal.getInstance();
		boolean required = mPlayerSecurity.paySecurityRequired;
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		// The header is anchored to the password section's id, so this section follows the
		// set-password button.
		lp.addRule(RelativeLayout.BELOW, ID_PASSWORD_PANEL);
		this.addHeadView(profile, relative, lp, "支付设定", ID_PAY_LINE);
		
		RelativeLayout linear = new RelativeLayout(profile);
		linear.setId(ID_PAY_SECURITY);
		linear.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_PAY_LINE);
		relative.addView(linear, lp);
		
		TextView tv = generateTextView(profile, -1, "支付前需要输入密码", -1.0f, -1, -1, null);
		tv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int)(15 * density);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		linear.addView(tv, lp);
		
		Button ckCb = new Button(profile);
		mCheckPay = ckCb;
		ckCb.setId(ID_CHECK_PAY);
		ckCb.setOnClickListener(mSecurityListener);
		if(required) {
			ckCb.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_on));
		} else {
			ckCb.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_off));
		}
		// The switch is 178 by 51 dp, the same size as the Sina Weibo switch.
		lp = new RelativeLayout.LayoutParams((int) (178 * density), (int) (51 * density));
		lp.rightMargin = (int) (20 * density);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		linear.addView(ckCb, lp);
	}
	
	/**
	 * Builds the password section. It holds a header, an old-password row hidden until a password
	 * is set, the two new-password rows, a hint shown only while no password is set, and the
	 * set-password button.
	 */
	private void addPasswordPanel(Profile profile, float density, ViewGroup relative) {
		DGCInternal di = DGCInternal.getInstance();
		boolean isSet = mPlayerSecurity.isPasswordSet;
		
		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_ACCOUNT_PANEL);
		this.addHeadView(profile, relative, lp, "设置密码", ID_PASSWORD_TITLE);
		
		RelativeLayout oldPawPan = new RelativeLayout(profile);
		mOldPasswdPanel = oldPawPan;
		oldPawPan.setId(ID_OLD_PASSWORD_PANEL);
		oldPawPan.setGravity(Gravity.CENTER_HORIZONTAL);
		oldPawPan.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist));
		// Starts hidden. It is shown below when isPasswordSet is true, and by the update callback
		// after the first successful set.
		oldPawPan.setVisibility(View.GONE);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_PASSWORD_TITLE);
		relative.addView(oldPawPan, lp);
		
		TextView pawTv = new TextView(profile);
		pawTv.setId(ID_OLD_PWD);
		pawTv.setText("旧密码");
		pawTv.setGravity(Gravity.CENTER);
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_OLD_PWD_EDIT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.leftMargin = (int) (30 * density);
		oldPawPan.addView(pawTv, lp);
		
		EditText passwordEdit1 = new EditText(profile);
		mEditOldPassword = passwordEdit1;
		passwordEdit1.setId(ID_OLD_PWD_EDIT);
		passwordEdit1.setSingleLine(true);
		passwordEdit1.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lp = new RelativeLayout.LayoutParams((int)(300 * density), (int)(60 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins(0, 0, (int)(20 * density), 0);
		oldPawPan.addView(passwordEdit1, lp);
		
		RelativeLayout linear = new RelativeLayout(profile);
		linear.setId(ID_PASSWORD_PANEL);
		linear.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		// Anchored below the old-password row. While that row is GONE, RelativeLayout follows the
		// row's own BELOW rule, so this panel sits right under the header.
		lp.addRule(RelativeLayout.BELOW, ID_OLD_PASSWORD_PANEL);
		relative.addView(linear, lp);
		
		pawTv = new TextView(profile);
		pawTv.setId(ID_PWD_1);
		pawTv.setText("新密码");
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_PWD_1_EDIT);
		lp.leftMargin = (int) (30 * density);
		linear.addView(pawTv, lp);
		RelativeLayout.LayoutParams pwd1Lp = lp;
		
		EditText passwordEdit = new EditText(profile);
		mEditPassword1 = passwordEdit;
		passwordEdit.setId(ID_PWD_1_EDIT);
		passwordEdit.setSingleLine(true);
		passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lp = new RelativeLayout.LayoutParams((int)(300 * density), (int)(60 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.setMargins(0, (int) (10 * density), (int) (20 * density), (int) (10 * density));
		linear.addView(passwordEdit, lp);
		
		pawTv = new TextView(profile);
		pawTv.setId(ID_PWD_2);
		pawTv.setText("再输一次");
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * density);
		lp.addRule(RelativeLayout.BELOW, ID_PWD_1_EDIT);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_PWD_2_EDIT);
		pwd1Lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_PWD_1);
		linear.addView(pawTv, lp);
		
		passwordEdit = new EditText(profile);
		mEditPassword2 = passwordEdit;
		passwordEdit.setId(ID_PWD_2_EDIT);
		passwordEdit.setSingleLine(true);
		passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		lp = new RelativeLayout.LayoutParams((int)(300 * density), (int)(60 * density));
		lp.addRule(RelativeLayout.BELOW, ID_PWD_1_EDIT);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_PWD_2);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_PWD_1_EDIT);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_PWD_1_EDIT);
		lp.bottomMargin = (int) (10 * density);
		linear.addView(passwordEdit, lp);
		
		// The hint carries the id the button is placed below. When the hint is GONE, the button
		// follows the hint's own BELOW anchor, the second password field.
		TextView msg = generateTextView(profile, ID_PASSWD_MSG, "", -1f, Gravity.CENTER_HORIZONTAL, -1, null);
		mOldPasswdMsg = msg;
		msg.setText("设置密码可以使账号更安全，游戏更轻松。\n还可以使用手机号作为账号。");
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_PWD_2_EDIT);
		lp.topMargin = (int) (10 * density);
		linear.addView(msg, lp);
		
		if(isSet) {			//设置过密码
			oldPawPan.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
		}
		
		//button
		Button bt = new Button(profile);
		bt.setId(ID_MODIFY_PASSWD);
		bt.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_addfriend));
		bt.setText("设置密码");
		bt.setTextColor(Color.BLACK);
		bt.setOnClickListener(mSecurityListener);
		lp = new RelativeLayout.LayoutParams((int)(165 * density), (int)(73 * density));
		lp.addRule(RelativeLayout.BELOW, ID_PASSWD_MSG);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = (int)(10 * density);
		lp.topMargin = (int)(10 * density);
		linear.addView(bt, lp);
	}

	/**
	 * Builds the avatar section below the phone section. It has a header, then a row with the
	 * current avatar, a thin divider and a three-column table of camera, album and default
	 * buttons.
	 */
	private void addHeadPanel(Profile profile, float density, ViewGroup relative) {
		DGCInternal di = DGCInternal.getInstance();
		int margin_p;
		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		// Anchored to the phone section's id, so the avatar header comes right after it.
		lp.addRule(RelativeLayout.BELOW, ID_CELLPHONE_PANEL);
		this.addHeadView(profile, relative, lp, "个性设置", ID_HEAD);
		
		margin_p = (int) (7 * density);
		LinearLayout linear = new LinearLayout(profile);
		linear.setId(ID_HEAD_PANEL);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		linear.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(margin_p, 0, margin_p, 0);
		lp.addRule(RelativeLayout.BELOW, ID_HEAD);
		relative.addView(linear, lp);
		
		margin_p = (int) (9 * density);
		ImageView head = new ImageView(profile);
		// Uses an id constant from Profile rather than one of this class's ids.
		head.setId(Profile.ID_EDIT_PROFILE_AVATAR);
		mIconImageView = head;
		// The default image shows until fillImageView loads mPlayer.avatarUrl into this view.
		head.setImageDrawable(di.getDrawable(R.drawable.dgc_icon_head_defualt));
		head.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_icon_head_6_2_6_10));
		head.setPadding((int)(6*density), (int)(2*density), (int)(6*density), (int)(10*density));
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)(82 * density), (int)(82 * density));
		llp.setMargins((int) (15 * density), margin_p, (int) (15 * density), margin_p);
		linear.addView(head, llp);
		
		BitmapRequest.fillImageView(mPlayer.avatarUrl, head);
		
		head = new ImageView(profile);
		head.setImageDrawable(di.getDrawable(R.drawable.dgc_img_game_line_1px));
		// The divider width is 3 raw pixels, not scaled by density, while its height is 87 dp.
		linear.addView(head, new LinearLayout.LayoutParams(3, (int) (87 * density)));
		
		TableLayout table = new TableLayout(profile);
		// All three columns stretch, so the camera, album and default buttons share the extra
		// width.
		for(int i = 0; i < 3; i++) {
			table.setColumnStretchable(i, true);
		}
		TableRow tr = new TableRow(profile);
		table.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp2.gravity = Gravity.CENTER_VERTICAL;
		linear.addView(table, llp2);
		
		head = new ImageView(profile);
		head.setId(ID_TAKE_PHOTO);
		head.setOnClickListener(mClickListener);
		head.setImageDrawable(di.getDrawable(R.drawable.dgc_btn_icon_takephoto));
		tr.addView(head, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		head = new ImageView(profile);
		head.setId(ID_CHOOSE_ALBUM);
		head.setOnClickListener(mClickListener);
		head.setImageDrawable(di.getDrawable(R.drawable.dgc_btn_icon_alumb));
		tr.addView(head, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		head = new ImageView(profile);
		head.setId(ID_DEFAULT_AVATAR);
		head.setOnClickListener(mClickListener);
		head.setImageDrawable(di.getDrawable(R.drawable.dgc_btn_icon_default_head));
		tr.addView(head, new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Adds a grey section header. The id is applied only when positive, and a null lp falls back
	 * to full width and wrap height.
	 */
	private static TextView addHeadView(Profile profile, ViewGroup viewGroup, ViewGroup.LayoutParams lp, String msg, int id) {
		DGCInternal di = DGCInternal.getInstance();
		float density = Configuration.getDensity(profile);
		TextView tv = new TextView(profile);
		if(id > 0) { tv.setId(id); }
		tv.setTextColor(Color.WHITE);
		tv.setText(msg);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(16.0f);
		tv.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_subtitle_grey));
		tv.setPadding((int)(15 * density), 0, 0, 0);
		if(null == lp) { lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); }
		viewGroup.addView(tv, lp);
		return tv;
	}

	/**
	 * Builds the nickname, gender and birthday rows, preloaded from mPlayer; save reads these
	 * three widgets.
	 */
	private void addAccountInfo(Profile profile, float density, ViewGroup relative) {
		DGCInternal di = DGCInternal.getInstance();
		RelativeLayout linear = new RelativeLayout(profile);
		linear.setId(ID_ACCOUNT_PANEL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		linear.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		// Anchored to the avatar row's id with no header of its own, so it reads as part of the
		// same section.
		lp.addRule(RelativeLayout.BELOW, ID_HEAD_PANEL);
		relative.addView(linear, lp);
				
		TextView pawTv = new TextView(profile);
		pawTv.setText("用户名");
		pawTv.setId(ID_NAME);
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (10 * density);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_NAME_EDIT);
		lp.addRule(RelativeLayout.BELOW, ID_ACCOUNT_LINE); 
		linear.addView(pawTv, lp);
		
		EditText editText = new EditText(profile);
		mEditName = editText;
		editText.setId(ID_NAME_EDIT);
		
		editText.setText(mPlayer.nickname);
		editText.setGravity(Gravity.TOP);
		editText.setSingleLine(true);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF, ID_NAME);
		lp.addRule(RelativeLayout.BELOW, ID_EMAIL_EDIT);
		lp.setMargins((int)(30 * density), (int)(10 * density), (int)(20 * density), (int)(10 * density));
		linear.addView(editText, lp);
		
		pawTv = new TextView(profile);
		pawTv.setId(ID_GENDER);
		pawTv.setText("性别");
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_NAME);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_SPINNER_GENDER);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_NAME);
		linear.addView(pawTv, lp);
		
		final Spinner sp = new Spinner(profile);
		mSpinnerGender = sp;
		sp.setId(ID_SPINNER_GENDER);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(profile, android.R.layout.simple_spinner_item, Player.GENDER_STRINGS);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(aa);
		// Selects mPlayer.gender as the spinner position, so the value must be a valid index into
		// Player.GENDER_STRINGS.
		sp.setSelection(mPlayer.gender);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_NAME_EDIT);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME_EDIT);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_NAME_EDIT);
		lp.bottomMargin = (int) (10 * density);
		linear.addView(sp, lp);
		
		pawTv = new TextView(profile);
		pawTv.setId(ID_BIRTHDAY);
		pawTv.setText("生日");
		pawTv.setTextColor(Color.BLACK);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_GENDER);
		lp.addRule(RelativeLayout.ALIGN_BASELINE, ID_BIRTHDAY_EDIT);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_NAME);
		linear.addView(pawTv, lp);
		
		editText = new EditText(profile);
		editText.setSingleLine(true);
		editText.setId(ID_BIRTHDAY_EDIT);
		// Not focusable, so typing cannot change it. A click opens the date picker, and the picker
		// callback is what writes new text.
		editText.setFocusable(false);
		editText.setOnClickListener(mClickListener);
		mEditBirthday = editText;
		editText.setText(DGCUtils.dateFormat(mPlayer.birthday, FORMATTER));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_SPINNER_GENDER);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME_EDIT);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_NAME_EDIT);
		lp.bottomMargin = (int) (10 * density);
		linear.addView(editText, lp);		
	}

	/**
	 * Builds the Sina Weibo section below the pay row. It has a header, then a row with an icon, a
	 * label and a switch whose Boolean tag and image start from mPlayer.isSinaBinded.
	 */
	private void addSnsPanel(Profile profile, float density, ViewGroup viewGroup) {
		DGCInternal di = DGCInternal.getInstance();
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_PAY_SECURITY);
		this.addHeadView(profile, viewGroup, lp, "新浪微博", ID_SNS_TITLE);
		
		LinearLayout snsLine = new LinearLayout(profile);
		snsLine.setId(ID_SNS_LINE);
		snsLine.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_SNS_TITLE);
		viewGroup.addView(snsLine, lp);
		
		RelativeLayout snsPanel = new RelativeLayout(profile);
		snsPanel.setId(ID_SNS_SINA);
		snsPanel.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_SNS_TITLE);
		viewGroup.addView(snsPanel, lp);
		
		ImageView icon = new ImageView(profile);
		icon.setId(ID_SINA_ICON);
		icon.setImageDrawable(di.getDrawable(R.drawable.dgc_sico_weibo));
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpp.leftMargin = (int) (10 * density);
		lpp.addRule(RelativeLayout.CENTER_VERTICAL);
		snsPanel.addView(icon, lpp);
		
		TextView tv = new TextView(profile);
		tv.setText("绑定新浪微博");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		lpp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpp.leftMargin = (int) (10 * density);
		lpp.addRule(RelativeLayout.CENTER_VERTICAL);
		lpp.addRule(RelativeLayout.RIGHT_OF, ID_SINA_ICON);
		lpp.addRule(RelativeLayout.LEFT_OF, ID_SINA_SYNC);
		snsPanel.addView(tv, lpp);
		
		Button sync = new Button(profile);
		sync.setId(ID_SINA_SYNC);
		mBtSyncSina = sync;
		sync.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_off));
		// The tag must always hold a Boolean, since the click handler and updateSyncButton cast
		// and unbox it.
		sync.setTag(false);
		if(mPlayer.isSinaBinded) {
			sync.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_on));
			sync.setTag(true);
		} else {
			sync.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_switch_off));
			sync.setTag(false);
		}
		sync.setOnClickListener(mSyncSnsClickListener);
		lpp = new RelativeLayout.LayoutParams((int) (178 * density), (int) (51 * density));
		lpp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpp.addRule(RelativeLayout.CENTER_VERTICAL);
		lpp.rightMargin = (int) (20 * density);
		snsPanel.addView(sync, lpp);

	}

	@Override
	public void enrichContent(ViewGroup parent) {
		Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		RelativeLayout relative = new RelativeLayout(profile); 
		
		mProgressDialog = new ProgressDialog(profile);
		mProgressDialog.setTitle("处理中，请稍候");
		mProgressDialog.setIndeterminate(true);
		
		DGCInternal di = DGCInternal.getInstance();

		TextView tv = generateTextView(profile, ID_HEAD_SAVE, "完 成", 16.0f, Gravity.CENTER, R.drawable.dgc_btn_addfriend, mClickListener);
		tv.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relative.addView(tv, lp);
		
		// addCellphonePanel creates the widgets that updateCellphonePanel writes, and it calls
		// that method itself once they exist.
		addCellphonePanel(profile, density, relative);
		addHeadPanel(profile, density, relative);
		addAccountInfo(profile, density, relative);
		addPasswordPanel(profile, density, relative);
		addPaySecurityPanel(profile, density, relative);
		addSnsPanel(profile, density, relative);
		addEraseAccountPanel(profile, density, relative);
		
		Button bt = new Button(profile);
		bt.setId(ID_BOTTOM_SAVE);
		bt.setOnClickListener(mClickListener);
		bt.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_addfriend));
		bt.setText("完 成");
		bt.setTextSize(16.0f);
		lp  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_ERASE_ACCOUNT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), (int)(15 * density));
		// After this button, the whole layout becomes the only child of parent. The cast assumes
		// parent is the ScrollView that returnParent creates.
		relative.addView(bt, lp);
		
		((ScrollView)parent).addView(relative, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the account section. The header sits below the top save button, then a vertical panel
	 * holds the phone text, a red note, the bind button and the switch-account control, with the
	 * texts filled in by updateCellphonePanel.
	 */
	private void addCellphonePanel(Profile profile, float density,
			ViewGroup relative) {
		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
		// The header is anchored to the top save button's id, which makes this the first section.
		lp.addRule(RelativeLayout.BELOW, ID_HEAD_SAVE);
		this.addHeadView(profile, relative, lp, "账户信息", ID_TOP_HEAD);
		
		DGCInternal di = DGCInternal.getInstance();
		int margin = (int)(10 * density), margin2 = (int)(7 * density);
		LinearLayout panel = new LinearLayout(profile);
		panel.setId(ID_CELLPHONE_PANEL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_bg_tablist_bottom));
		panel.setOrientation(LinearLayout.VERTICAL);
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
		lp.addRule(RelativeLayout.BELOW, ID_TOP_HEAD);
		relative.addView(panel, lp);
		
		TextView tvContact = generateTextView(profile, -1, "", -1f, Gravity.LEFT, -1, null);
		mTvCellphone = tvContact;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.topMargin = margin;
		panel.addView(tvContact, llp);
		
		// Red note that updateCellphonePanel shows only while no phone is bound.
		tvContact = generateTextView(profile, -1, "(需要先设置密码)", -1f, Gravity.LEFT, -1, null);
		mTvPhonePanelMsg = tvContact;
		tvContact.setTextColor(Color.RED);
		panel.addView(tvContact, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		Button bt = new Button(profile);
		mBtBindCellphone = bt;
		bt.setId(ID_BIND_CELLPHONE);
		bt.setBackgroundDrawable(di.getDrawable(R.drawable.dgc_btn_addfriend));
		bt.setOnClickListener(mSecurityListener);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.setMargins(margin2, margin, margin2, margin);
		panel.addView(bt, llp);
		
		tvContact = generateTextView(profile, -1, "使用其他用户登录", -1f, Gravity.CENTER, R.drawable.dgc_btn_addfriend, mSwitchAccountListener);
		tvContact.setTextColor(Color.BLACK);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		llp.setMargins(margin2, 0, margin2, margin);
		panel.addView(tvContact, llp);
		
		updateCellphonePanel();
	}
	
	@Override
	public ViewGroup returnParent(Profile profile) {
		// Content goes in a ScrollView so the tall stack of sections can scroll.
		return new ScrollView(profile);
	}
	
	/**
	 * Builds the pay dialog body. It has a title, a password field stored in mEditInputPasswd, and
	 * a confirm control whose id sends its click to the ID_CHECK_PAY_CONFIRM branch of
	 * mSecurityListener.
	 */
	private View prepareDialogView(float density) {
		LinearLayout linear = new LinearLayout(mProfile);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER_HORIZONTAL);
		linear.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		TextView tv = generateTextView(mProfile, -1, "请输入密码", 16.0f, Gravity.CENTER, -1, null);
		tv.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.topMargin = (int) (15 * density);
		linear.addView(tv, llp);  
		
		EditText passwordEdit = new EditText(mProfile);
		mEditInputPasswd = passwordEdit;
		passwordEdit.setGravity(Gravity.TOP);
		passwordEdit.setSingleLine(true);
		passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins((int) (10 * density), (int) (15 * density), (int) (10 * density), 0); 
		linear.addView(passwordEdit, llp);
		
		tv = generateTextView(mProfile, ID_CHECK_PAY_CONFIRM, "确定", -1, Gravity.CENTER, R.drawable.dgc_btn_short_blue, mSecurityListener);
		tv.setTextColor(Color.WHITE);
		llp = new LinearLayout.LayoutParams((int)(150 * density), (int)(60 * density));
		llp.setMargins(0, (int) (10 * density), 0, (int) (10 * density));
		linear.addView(tv, llp);
		
		return linear;
	}

    @Override
	protected void onFinishInit() {
		super.onFinishInit();
		// Paired with the unregister call in onRemovedFromWindow.
		DGCInternal.getInstance().registerPlayerChangedListener(mPlayerChangedListener);
	}
	
	@Override
	protected void onRemovedFromWindow() {
		super.onRemovedFromWindow();
		DGCInternal.getInstance().unregisterPlayerChangedListener(mPlayerChangedListener);
	}

	/**
	 * A phone counts as bound when non-null and non-empty; this picks the text, the note's
	 * visibility and the button label. The button is then enabled only when a password is set, so
	 * a bound phone without a password still leaves it disabled.
	 */
	void updateCellphonePanel() {
		boolean hasCellphone = mPlayerSecurity.phone!=null && !mPlayerSecurity.phone.equals("");
		
		if(hasCellphone) {
			mTvCellphone.setText("绑定的手机号码:"+mPlayerSecurity.phone);
			mTvPhonePanelMsg.setVisibility(View.GONE);
			mBtBindCellphone.setText("更换绑定号码");
			mBtBindCellphone.setEnabled(true);
		} else {
			mTvCellphone.setText("使用手机号码作为乐逗账号更易记，更方便");
			mTvPhonePanelMsg.setVisibility(View.VISIBLE);
			mBtBindCellphone.setText("绑定手机号码");
		}
		if(!mPlayerSecurity.isPasswordSet) {
			mBtBindCellphone.setEnabled(false);
		} else {
			mBtBindCellphone.setEnabled(true);
		}
    }

	/**
	 * Turns the remembered switch to bound only when its tag is false, then forgets it so later
	 * calls do nothing. With no remembered switch it returns at once.
	 */
	public void updateSyncButton() {
		if(null == mSyncButton) { return; }
		Boolean isOpen = (Boolean) mSyncButton.getTag();
    	if(!isOpen) {
    		mSyncButton.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_btn_switch_on));
    		mSyncButton.setTag(true);
    		mSyncButton = null;
        }
	}
	
}
