/*
 * Builds a two-phase, full-screen Sina Weibo registration dialog. Phase one takes a phone number,
 * shows a captcha image and has a send button. Phase two takes an SMS code, a nickname, a password
 * and a gender, with submit and give-up buttons. Both phases are built into one RelativeLayout in
 * the constructor, and showRegisterView switches from the first to the second. The dialog itself
 * only shows and fetches a captcha, in firstShow. Callers attach every other action through the
 * listener setters and read input through the getters.
 */
package com.talvetro.gamecenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;
import com.talvetro.gc.social.api.SinaWeiboProx;
import com.talvetro.gc.social.api.SinaWeiboProx.AuthCode;
import com.talvetro.gc.social.api.SinaWeiboProx.GetAuthCodeCallBack;

/**
 * 新浪微博账号注册的对话框
 */
public class SinaWeiboRegisterDialog extends Dialog{
    
    private DGCInternal mInternal;
    
    private EditText mTel;
    private EditText mAuthCodeET;
    private EditText mActivationET;
    private EditText mUserName;
    private EditText mPassword ;
    
    private RadioGroup mGenderGroup;
    
    private LinearLayout mAuthCodeLin;
    private LinearLayout mRegisterLin;
    private RelativeLayout mParent;
    private Button mSendAuthCodeBtn;
    private Button mRegisterBtn;
    private Button mGiveUpRegister;
    private ImageView mAuthCodeIV;
    private TextView mChangeIV;
    
    /**
     * Null until firstShow's success callback or setCurrentAuthCode sets it, so getCurrentAuthCode
     * can return null before then.
     */
    private AuthCode mCurrentAuthCode;
    
    /**
     * Used as the Context for every view built here and returned by getActivity.
     */
    private Activity mContext;
    /**
     * Only firstShow uses it, to request the captcha.
     */
    private SinaWeiboProx prox;
    
    /**
     * getGender compares against RADIO_ID_FEMALE. These ids must differ from the title ids that
     * showRegisterView finds with findViewById.
     */
    private static final int RADIO_ID_MALE = 10;
    private static final int RADIO_ID_FEMALE = 11;
    
    /**
     * Each phase has its own title, which the panel of that phase is laid out BELOW.
     * showRegisterView looks both up by these ids, so they must be unique in this dialog.
     */
    private static final int REGISTER_TITLE_ID = 100;
    private static final int REGISTER_TITLE_ID_1 = 101;
    
    @SuppressWarnings("deprecation")
    public SinaWeiboRegisterDialog(Activity context, SinaWeiboProx prox){
       super(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       // Must precede setContentView in setupSinaRegister; requesting a feature once content is
       // added throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       
       this.mContext = context;
       this.mInternal = DGCInternal.getInstance(); 
       this.prox = prox;
       
       this.setupSinaRegister();
    }

    /**
     * Both phases are built at once into one parent. The auth-code panel and its title start
     * visible; the registration panel and its title start GONE until showRegisterView swaps them.
     */
    private void setupSinaRegister() {
        // For example, at density 2 the 40 dp side margins of the panels become 80 px.
        final float density = Configuration.getDensity(mContext);
        
        RelativeLayout parent = new RelativeLayout(mContext);
        mParent = parent;
        parent.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_login_vertical));
        
        // Each helper adds its title before the panel that is laid out BELOW that title's id.
        authCode(parent, density);
        
        register(parent, density);
        
        this.setContentView(parent);
         
    }
    
    
    private void authCode(RelativeLayout parent, final float density){
        // The first title sits 360 dp from the top and the second 160 dp, so the two phases start
        // at different heights. At density 2 the first is 720 px down.
        addTitle(density, 360, parent, REGISTER_TITLE_ID, true);
        LinearLayout authCode = new LinearLayout(mContext);
        mAuthCodeLin = authCode;
        authCode.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams authCodeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        authCodeLayoutParams.topMargin = (int)(5 * density);
        authCodeLayoutParams.leftMargin = (int)(40 * density);
        authCodeLayoutParams.rightMargin = (int)(30 * density);
        // This panel has a 5 dp gap under its title. The registration panel has no top margin.
        authCodeLayoutParams.addRule(RelativeLayout.BELOW,REGISTER_TITLE_ID);
        parent.addView(authCode,authCodeLayoutParams);
        
        
        
        EditText tel = new EditText(mContext);
        tel.setSingleLine();
        tel.setTextSize(15);
        tel.setHint("输入手机号（将作为新浪微博帐号）");
        authCode.addView(tel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // getTel returns this text untrimmed, exactly as typed.
        mTel = tel;
        
        
        // A horizontal row holds a 200 dp text field, a 30 dp gap, and then a vertical column. The
        // column has the captcha image (120 by 40 dp, stretched with FIT_XY) above the refresh
        // link.
        LinearLayout code = new LinearLayout(mContext);
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        codeLayoutParams.topMargin = (int)(25 * density);
        authCode.addView(code, codeLayoutParams);
        
        EditText authCodeET = new EditText(mContext);
        authCodeET.setSingleLine();
        
        authCodeET.setHint("输入验证码");
        
        code.addView(authCodeET, new LinearLayout.LayoutParams((int)(200 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
        mAuthCodeET = authCodeET;
        
        
        LinearLayout authCodeImg = new LinearLayout(mContext);
        authCodeImg.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams authCodeImgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        authCodeImgParams.leftMargin = (int)(30 * density);
        code.addView(authCodeImg, authCodeImgParams);
        
        ImageView authCodeIV = new ImageView(mContext);
        
        authCodeIV.setScaleType(ScaleType.FIT_XY);
        mAuthCodeIV = authCodeIV;
        authCodeImg.addView(authCodeIV,new LinearLayout.LayoutParams((int)(120 * density),(int)(40 * density)));
        
        
        TextView changeIV = new TextView(mContext);
        // The dialog does not reload the image on its own. Clicking this link does only what the
        // listener from setOnChangeAuthCodeListener does.
        underline(changeIV, "看不清,换一张");
        changeIV.setGravity(Gravity.CENTER);
        changeIV.setTextColor(0xff888888);
        changeIV.setTextSize(12.0f);
        authCodeImg.addView(changeIV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mChangeIV = changeIV;
        
        Button sendAuthCode = new Button(mContext);
        sendAuthCode.setText("发送");
        sendAuthCode.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_addfriend));
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendParams.topMargin = (int)(50 * density);
        // Until setOnAuthCodeBtnClickListener supplies a listener, clicking this button does
        // nothing.
        mSendAuthCodeBtn = sendAuthCode;
        authCode.addView(sendAuthCode, sendParams);
        
        
    }

    
    private void underline(TextView tv,String str){
        // Sets the view's text to a spannable copy of str with a single UnderlineSpan from 0 to
        // str.length(), so every character is underlined.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);  
        UnderlineSpan underlineSpan = new UnderlineSpan();  
        builder.setSpan(underlineSpan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        tv.setText(builder);
    }
    
    
    
    private void register(RelativeLayout parent, final float density) {
        
        // The second title sits 160 dp down and starts GONE. showRegisterView makes it visible.
        addTitle(density, 160, parent, REGISTER_TITLE_ID_1, false);
        LinearLayout register = new LinearLayout(mContext);
        // Hidden until showRegisterView, which hides the auth-code panel at the same time.
        register.setVisibility(View.GONE);
        mRegisterLin = register;
        register.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams authCodeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        authCodeLayoutParams.leftMargin = (int)(40 * density);
        authCodeLayoutParams.rightMargin = (int)(30 * density);
        authCodeLayoutParams.addRule(RelativeLayout.BELOW,REGISTER_TITLE_ID_1);
        parent.addView(register,authCodeLayoutParams);
        
        
        EditText activationET = new EditText(mContext); 
        activationET.setSingleLine();
        activationET.setHint("请输入下行短信收到的验证码");
        register.addView(activationET, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mActivationET = activationET;
        
        EditText userName = new EditText(mContext);
        
        userName.setSingleLine();
        
        userName.setHint("设置昵称");
        
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userParams.topMargin = (int)(20 * density);
        register.addView(userName, userParams );
        mUserName = userName;
        
        EditText password = new EditText(mContext);
        password.setSingleLine();
        password.setHint("创建密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout.LayoutParams passParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passParams.topMargin = (int)(20 * density);
        register.addView(password, passParams);
        mPassword = password;
        
        // Neither button is checked at first, so getGender returns 0 until the user picks one.
        RadioGroup genderGroup = new RadioGroup(mContext);
        genderGroup.setOrientation(RadioGroup.HORIZONTAL);
        mGenderGroup = genderGroup;
        LinearLayout.LayoutParams paramsRadio = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsRadio.topMargin = (int)(20 * density);
        register.addView(genderGroup, paramsRadio);
        
        RadioButton male = new RadioButton(mContext);
        male.setTextColor(0xff888888);
        male.setTextSize(18);
        male.setId(RADIO_ID_MALE);
        male.setText("男");
        
        genderGroup.addView(male);
        
        RadioButton female = new RadioButton(mContext);
        female.setText("女");
        female.setId(RADIO_ID_FEMALE);
        female.setTextColor(0xff888888);
        female.setTextSize(18);
        
        RadioGroup.LayoutParams paramsRadio1 = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the female button gets these params. The 100 dp left margin spaces it from the male
        // button, which uses the group's default params.
        paramsRadio1.leftMargin = (int)(100 * density);
        
        genderGroup.addView(female, paramsRadio1);
        
        Button btnRegister = new Button(mContext);
        // Despite its label, this is the registration submit button; its listener comes from
        // setOnRegisterBtnClickListener.
        btnRegister.setText("登录");
        btnRegister.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_addfriend));
        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sendParams.topMargin = (int)(50 * density);
        mRegisterBtn = btnRegister;
        register.addView(btnRegister, sendParams);
        
        Button btnGiveUp = new Button(mContext);
        mGiveUpRegister = btnGiveUp;
        btnGiveUp.setText("放弃本次注册");
        btnGiveUp.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_btn_addfriend));
        LinearLayout.LayoutParams paramBtnGiveUp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramBtnGiveUp.topMargin = (int)(10 * density);
        register.addView(btnGiveUp, paramBtnGiveUp);
    }
    
    /**
     * bFlag sets the title's starting visibility. The id is what the panel's BELOW rule and
     * showRegisterView's findViewById both depend on. authCode passes (360, REGISTER_TITLE_ID,
     * true), so the first title starts visible 360 times density px down.
     */
    private void addTitle(final float density, int topMargin, RelativeLayout parent, int id, boolean bFlag) {
        TextView title = new TextView(mContext);
        title.setText("注册新浪微博");
        title.setId(id);
        title.setTextColor(0xff888888);
        title.setTextSize(18);
        title.setVisibility(bFlag ? View.VISIBLE : View.GONE);
        title.setCompoundDrawablesWithIntrinsicBounds(mInternal.getDrawable(R.drawable.dgc_ico_sina_s),
                        null, 
                        null, 
                        null); 
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int)(topMargin * density);
        params.leftMargin = (int)(60 * density);
        parent.addView(title,params);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    public void clearAuthCodeEditText(){
        // Clears only the phase-one fields. The captcha image and mCurrentAuthCode are left as
        // they are.
        mTel.setText(null);
        mAuthCodeET.setText(null);
    }
    
    public void clearRegisterEditText(){
        // Clears only the phase-two text fields. The gender choice is kept.
        mUserName.setText(null);
        mPassword.setText(null);
        mActivationET.setText(null);
    }
    
    public void firstShow(){
        // The dialog appears before the request finishes, and the image fills in only when
        // onSuccess runs. On failure a toast shows errMsg and mCurrentAuthCode keeps its earlier
        // value.
        this.show();
        prox.getAuthCode(new GetAuthCodeCallBack() {
            
            @Override
            public void onSuccess(AuthCode authCode) {
                mCurrentAuthCode = authCode;
                // The picture comes from picUrl and goes into the same view that
                // getAuthCodeImageView returns.
                BitmapRequest.fillImageView(authCode.picUrl, mAuthCodeIV);
            }
            
            @Override
            public void onFail(String errMsg) {
                mInternal.makeToast(errMsg);
            }
        });
    }
    
    public String getActivationCode() {
        return mActivationET.getText().toString();
    }

    public Activity getActivity() {
        return mContext;
    }
    
    /**
     * 得到验证码的字符
     */
    public String getAuthCode(){
        // Returned untrimmed, as typed.
        return mAuthCodeET.getText().toString();
    }
    
    public ImageView getAuthCodeImageView(){
        return this.mAuthCodeIV;
    }

    public AuthCode getCurrentAuthCode() {
        return mCurrentAuthCode;
    }

    public int getGender() {
        // Female checked gives 1 and male checked gives 0. With nothing checked,
        // getCheckedRadioButtonId returns -1, which also gives 0.
        return mGenderGroup.getCheckedRadioButtonId() == RADIO_ID_FEMALE?1:0;
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public String getTel() {
        return mTel.getText().toString();
    }
    
    public String getUserName() {
        // Returned untrimmed, unlike the trimmed username in the login dialog.
        return mUserName.getText().toString();
    }

    public void setCurrentAuthCode(AuthCode currentAuthCode) {
        // Lets a caller replace the stored captcha, for example after its own refresh from the
        // change-link listener.
        this.mCurrentAuthCode = currentAuthCode;
    }
    
    /**
     * 设置获取验证码的按钮点击事件
     * 
     * @param listener
     */
    public void setOnAuthCodeBtnClickListener(View.OnClickListener listener){
        mSendAuthCodeBtn.setOnClickListener(listener);
    }
    
    public void setOnChangeAuthCodeListener(View.OnClickListener listener){
        mChangeIV.setOnClickListener(listener);
    }
    
    public void setOnGiveUpListener(View.OnClickListener listener){
        mGiveUpRegister.setOnClickListener(listener);
    }
    
    /**
     * 设置注册按钮的点击事件
     * 
     * @param listener
     */
    public void setOnRegisterBtnClickListener(View.OnClickListener listener){
        mRegisterBtn.setOnClickListener(listener);
    }
    
    /**
     * 显示注册的视图
     */
    public void showRegisterView(){
        // Second phase: swaps panels, background and titles together, so all five steps belong
        // together. The title ids are set in addTitle, which setupSinaRegister runs during
        // construction, so findViewById finds both here.
        mAuthCodeLin.setVisibility(View.GONE);
        mRegisterLin.setVisibility(View.VISIBLE);
        mParent.setBackgroundDrawable(mInternal.getDrawable(R.drawable.dgc_bg_login_blank));
        this.findViewById(REGISTER_TITLE_ID).setVisibility(View.GONE);
        this.findViewById(REGISTER_TITLE_ID_1).setVisibility(View.VISIBLE);
    }
}
