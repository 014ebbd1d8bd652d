/*
 * Builds a full-screen Sina Weibo login form entirely in code. It holds a label, an account field,
 * a password field, a login button and a register button, stacked upward from the bottom of one
 * RelativeLayout. The constructor builds the whole view, so the getters, clearEditText and the
 * listener setters work as soon as the dialog exists. setBindCallback puts a listener on the login
 * button. That listener reads both fields, requests an access token through xAuth, stores the
 * token on the OAuthConstant singleton and then binds the account. The register button dismisses
 * this dialog and calls DGCInternal's showSinaRegister.
 */
package com.talvetro.gamecenter.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.resource.SocialConnection;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.social.net.BaseOauthRequest;
import com.talvetro.gc.social.net.OAuthConstant;
import com.talvetro.gc.social.net.SinaWeiboOauthRequest;

public class SinaWeiboLoginDialog extends Dialog{
    
    private DGCInternal mInternal;
    
    private EditText mUserName;
    
    private EditText mPassword;
    
    private Context mContext;
    
    /**
     * The username field is anchored ABOVE the password id, and the label ABOVE the username id.
     * These ids must stay unique among the layout's children and differ from the local ids 116 and
     * 114.
     */
    private static final int ID_LOGIN_USERNAME_SINA = 49;
    
    private static final int ID_LOGIN_PASSWORD_SINA = 50;
    
    /**
     * Kept as a field so setButtonClickable and setPositiveBtnClickListener can reach the login
     * button after construction.
     */
    private TextView sureBtn;
    
    /**
     * An id of zero or less leaves the view's id unset. Only views given a positive id can act as
     * anchors for the ABOVE rules below.
     */
    private TextView generateTextView(Context context, int id, String text){
        TextView textView = new TextView(context);
        if(id > 0){
            textView.setId(id);
        }
        textView.setText(text);
        return textView;
    }
    
    private EditText generateEditText(Context context, int id){
        EditText et = new EditText(context);
        et.setId(id);
        return et;
    }
    
    @SuppressWarnings("deprecation")
    public SinaWeiboLoginDialog(Context context){
       // The constructor calls setupSinaLogin last because requestWindowFeature has to run before
       // setContentView, and setupSinaLogin is where setContentView is called.
       super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       
       this.mContext = context;
       this.mInternal = DGCInternal.getInstance(); 
       
       this.setupSinaLogin();
    }

    private void setupSinaLogin() {
        // Every size is in dp times density. At density 1.5 the 369-wide controls become
        // (int)553.5 = 553 px, and the 30 dp bottom margin becomes 45 px.
        final float density = Configuration.getDensity(mContext);
        
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_login_blank));
        
        RelativeLayout sinaBg = new RelativeLayout(mContext);
        
        sinaBg.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_login_logo));
        relativeLayout.addView(sinaBg, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 
                RelativeLayout.LayoutParams.FILL_PARENT));
        
        
        // The views form a chain. Register is pinned to the bottom, login sits ABOVE register, the
        // password field ABOVE login, the username field ABOVE the password field, and the label
        // ABOVE the username field.
        final int REGISTER_ID = 116;
        TextView register = generateTextView(mContext, REGISTER_ID, "新浪微博账号註冊");
        
        
        register.setGravity(Gravity.CENTER);
        register.setTextColor(0xff393939);
        register.setTextSize(16.0f);
        register.setBackgroundDrawable(
                mInternal.getDrawable(R.drawable.dgc_btn_long_blue));
        register.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closing comes first. The typed text stays in the fields, so it is still there if
                // this dialog is shown again, unless clearEditText runs.
                dismiss();
                mInternal.showSinaRegister();
            }
        });
        RelativeLayout.LayoutParams registerLayoutParams = new RelativeLayout.LayoutParams((int)(369.0f * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        registerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );       
        registerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        registerLayoutParams.bottomMargin = (int)(30 * density);
        relativeLayout.addView(register,registerLayoutParams);
        
        
        final int LOGIN_ID = 114;
        sureBtn = generateTextView(mContext, LOGIN_ID, "登录");
        
        
        sureBtn.setGravity(Gravity.CENTER);
        sureBtn.setTextColor(0xff393939);
        sureBtn.setTextSize(16.0f);
        sureBtn.setBackgroundDrawable(
                mInternal.getDrawable(R.drawable.dgc_btn_addfriend));
        RelativeLayout.LayoutParams loginLayoutParams = new RelativeLayout.LayoutParams((int)(369.0f * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        loginLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );     
        loginLayoutParams.addRule(RelativeLayout.ABOVE,REGISTER_ID);
        loginLayoutParams.bottomMargin = (int)(10 * density);
        relativeLayout.addView(sureBtn,loginLayoutParams);
        
        
        mPassword = generateEditText(mContext, ID_LOGIN_PASSWORD_SINA);
        mPassword.setSingleLine();
        mPassword.setHint("密码");
        
        // The transformation masks the shown characters. The input type also marks the field as
        // password text for the keyboard.
        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.setCompoundDrawablePadding((int) (10 * density));
        RelativeLayout.LayoutParams passwordLayoutParams = new RelativeLayout.LayoutParams((int)(369.0f * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        passwordLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );     
        passwordLayoutParams.addRule(RelativeLayout.ABOVE,LOGIN_ID);
        passwordLayoutParams.bottomMargin = (int)(10 * density);
        relativeLayout.addView(mPassword,passwordLayoutParams);
        
        mUserName = generateEditText(mContext, ID_LOGIN_USERNAME_SINA);
        
        mUserName.setHint("输入新浪账号");
        mUserName.setSingleLine();
        
        mUserName.setCompoundDrawablePadding((int) (10 * density));
        RelativeLayout.LayoutParams userNameLayoutParams = new RelativeLayout.LayoutParams((int)(369.0f * density), RelativeLayout.LayoutParams.WRAP_CONTENT);
        userNameLayoutParams.bottomMargin = (int)(10 * density);
        userNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );       
        userNameLayoutParams.addRule(RelativeLayout.ABOVE,ID_LOGIN_PASSWORD_SINA);
        relativeLayout.addView(mUserName, userNameLayoutParams);
        
        TextView labelSina = new TextView(mContext);
        
        labelSina.setText("新浪微博账号登录");
        labelSina.setTextColor(0xff888888);
        labelSina.setTextSize(15.0f);
        labelSina.setCompoundDrawablesWithIntrinsicBounds(
                mInternal.getDrawable(R.drawable.dgc_ico_sina_s), null, null, null);
        RelativeLayout.LayoutParams labelParams = 
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, 
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.leftMargin = (int) (60 * density);   
        labelParams.addRule(RelativeLayout.ABOVE,ID_LOGIN_USERNAME_SINA);
        relativeLayout.addView(labelSina,labelParams);
        
        
        this.setContentView(relativeLayout);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * setText(null) leaves each field empty. It does not reset the login button's listener or its
     * clickable state.
     */
    public void clearEditText(){
        mUserName.setText(null); 
        mPassword.setText(null);
    }
    
    public String getPassword() {
        // Returned untrimmed, so leading and trailing spaces count as part of the password.
        // getUserName trims.
        return mPassword.getText().toString();
    }

    public String getUserName() {
        return mUserName.getText().toString().trim();
    }

    public void setButtonClickable(boolean clickable){
        // Affects only the login button. The fields and the register button keep accepting input.
        sureBtn.setClickable(clickable);
    }
    
    public void setPositiveBtnClickListener(View.OnClickListener listener){
        // Replaces any earlier listener, including the one that setBindCallback installs.
        sureBtn.setOnClickListener(listener);
    }
    
    /**
     * The login button logs in to Sina Weibo with the typed account and binds it to the current
     * player; cb hears the binding's result. Blank fields show a toast and keep the dialog open.
     */
    public void setBindCallback(final SocialConnection.SCCallback cb){
        setPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String user = getUserName();
                // The username is checked first and the password second. The first blank one shows
                // its toast and ends the click, and no request is made.
                if ("".equals(user.trim())) {
                    mInternal.makeToast("用户名不能为空");
                    return;
                }
                String pwd = getPassword();
                // The trim applies only to this check. The untrimmed pwd is what gets sent, so "
                // ab " is sent with its spaces.
                if ("".equals(pwd.trim())) {
                    mInternal.makeToast("密码不能为空");
                    return;
                }

                OAuthConstant oAuthConstant = OAuthConstant.getInstance();
                // curWeibo is set to "sina" before getOauthRequest is called. The cast that
                // follows requires the returned object to be a SinaWeiboOauthRequest, and any
                // other type throws ClassCastException.
                oAuthConstant.setCurWeibo("sina");
                SinaWeiboOauthRequest  sinaWeiboOauthRequest = (SinaWeiboOauthRequest) oAuthConstant.getOauthRequest();
                sinaWeiboOauthRequest.retrieveAccessTokenByXAuth(user, pwd, new BaseOauthRequest.AccessTokenCallback() {
                    @Override
                    public void onRetrieveAccessTokenSuccess(String token, String secret) {
                        // Token and secret are stored on the singleton before bindSinaAccount runs
                        // on that same instance, so the binding can use them.
                        OAuthConstant oAuthConstant = OAuthConstant.getInstance();
                        oAuthConstant.setAccessToken(token);
                        oAuthConstant.setAccessTokenSecret(secret);
                        
                        oAuthConstant.bindSinaAccount(cb);
                    }
                    
                    @Override
                    public void onRetrieveAccessTokenFail(String error) {
                        // When the token request fails, this toast is the only reaction. cb is not
                        // called in this case.
                        mInternal.makeToast(error);
                    }
                });
            }
        });
    }
}
