/*
 * Builds a recharge screen. A header sits above a scrolling gallery of payment methods taken from
 * DevSettingsSynchronizer. Below that is a card panel (denomination, card number and password) or
 * an alipay panel with its own denomination spinner, then a confirm button with a progress bar,
 * and a hidden WebView. Picking a gallery item sets mPaymentMethod, the required digit counts and
 * currentType, and switches between the two panels. The confirm handler reads that state, checks
 * the input and submits an anonymous VirtualLedouPaymentAPI. The delegate callbacks restore the
 * button and, for alipay, load the returned address in the WebView. When methods are not yet
 * synced, a dialog offers to fetch them again or close the window.
 */
package com.talvetro.gamecenter.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.payment.VirtualLedouPaymentAPI;
import com.talvetro.gamecenter.resource.Payment;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.DevSettingsSynchronizer;
import com.talvetro.gc.LogUtil;
import com.talvetro.gc.request.BitmapRequest;

import java.math.BigInteger;

/**
 * 玩家选择充值卡进行充值
 */
final class PaymentView extends AbstractView {
    /**
     * These IDs let siblings in the same RelativeLayout anchor to the header, the gallery and the
     * confirm button; the form views use the literal IDs 12 to 17 in the same way.
     */
    private static final int ID_HEAD = 201;
    private static final int ID_TOOL_BOX = 202;
    private static final int ID_CONFIRM = 204;
    private static final String TAG = "PaymentView";
    /**
     * Horizontal strip of method icons; its selection decides which panel is shown and which
     * method the confirm handler charges.
     */
    private Gallery mPaymentGallery;
    /**
     * Denomination picker of the card panel; its selected position also indexes actualValues on
     * confirm.
     */
    private Spinner mSpinner;
    /**
     * Denomination picker of the alipay panel, read only when currentType is 6.
     */
    private Spinner mSpinner2;
    private TextView mConfirmBtn;
    private EditText mEditSN;
    private EditText mEditPassword;
    private LinearLayout mAliPayLin;

    /**
     * Card panel (denomination, number, password), shown for non-alipay methods and hidden for
     * alipay.
     */
    private RelativeLayout mInnerLayout;
    /**
     * Amount taken from actualValues at the alipay spinner position; a zero here stops the charge.
     */
    private int mAliEditTextValue;
    /**
     * Stays hidden until the server answers an alipay request with a page address.
     */
    private WebView mWebView;
    /**
     * Method last picked in the gallery; both the confirm handler and the anonymous payment API
     * read it.
     */
    private PaymentMethod mPaymentMethod;
    private ProgressBar mProgressBar;

    public PaymentView(Profile profile) {
        super(profile);
    }

    /** 重新同步支付列表 */
    private DialogInterface.OnClickListener mResyncListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The list is fetched again. On success the synchronizer is updated first, so the
            // gallery adapter, the selection listener and the confirm handler all index the same
            // stored array by position.
            PaymentMethod.list(new PaymentMethod.ListCallback() {
                @Override
                public void onSuccess(PaymentMethod[] paymentMethods) {
                    DevSettingsSynchronizer.getInstance().setPaymentMethods(paymentMethods);
                    mPaymentGallery.setAdapter(new PayWayAdapter(DevSettingsSynchronizer
                            .getInstance().getPaymentMethods()));
					mPaymentGallery.setSelection(0);
					PaymentMethod paymentMethod=null;
					if(paymentMethods!=null&&paymentMethods.length>0){
						paymentMethod=paymentMethods[0];
					}
					// mSpinner gets the first method's denominations here as well; the selection
					// listener fills the spinner of each method picked afterwards.
					if(paymentMethod!=null){
						ArrayAdapter<String> adapter =new ArrayAdapter<String>(
                            mProfile, android.R.layout.simple_spinner_item, toActualStrings(paymentMethod));
						mSpinner.setAdapter(adapter);
					}
						
                }

                @Override
                public void onFail(String message) {
                    // On failure only a toast appears, and the gallery keeps the adapter it had,
                    // which is none when the first sync failed.
                    DGCInternal.getInstance().makeToast("获取支付列表失败");
                }
            });
        }
    };

    /** 取消重新同步支付列表 */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing the dialog with the back key closes the payment window, just as the
            // cancel button does.
            mProfile.tryClosePaymentWindow();
        }
    };

    /** 返回游戏 */
    private DialogInterface.OnClickListener mBackListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            mProfile.tryClosePaymentWindow();
        }
    };

    /**
     * The header carries ID_HEAD, and the gallery, cover and input area are placed BELOW it.
     * Margins are dp times density, truncated: at density 1.5, 7 dp becomes 10 px.
     */
    private void addHeader(Profile profile, float density, RelativeLayout content) {
        TextView header = generateTextView(profile, ID_HEAD, "充值乐币",
                16, Gravity.CENTER, R.drawable.dgc_bg_subtitle, null);
        header.setTextColor(Color.WHITE);
        LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        headerParams.setMargins((int)(7 * density), (int)(10 * density), (int)(7 * density), 0);
        content.addView(header, headerParams);
    }

    private void addPaymentToolBox(Profile profile, float density, RelativeLayout content) {
        mPaymentGallery = new Gallery(profile);
        mPaymentGallery.setId(ID_TOOL_BOX);
        mPaymentGallery.setOnItemSelectedListener(mSelectedListener);

        // The gallery is 126 dp tall, and the cover added later spans 156 dp from the same anchor,
        // so the cover overlaps and frames it.
        LayoutParams galleryParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                (int) (126 * density));
        galleryParams
                .setMargins((int) (10 * density), 0, (int) (10 * density), 0);
        galleryParams.addRule(RelativeLayout.BELOW, ID_HEAD);
        content.addView(mPaymentGallery, galleryParams);
        mPaymentGallery.setSpacing((int)(30 * density));

        // Without synced methods the gallery stays empty until the resync callback gives it an
        // adapter.
        if (DevSettingsSynchronizer.getInstance().isPaymentMethodsSynced()) {
            mPaymentGallery.setAdapter(new PayWayAdapter(DevSettingsSynchronizer.getInstance().getPaymentMethods()));
            // 设置默认选择第一个
            mPaymentGallery.setSelection(0);
        }
    }

    /**
     * Exposes the method array by position, matching the array the selection listener indexes
     * through DevSettingsSynchronizer.
     */
    private final class PayWayAdapter extends BaseAdapter {
        private PaymentMethod[] mPaymentMethods;

        public PayWayAdapter(PaymentMethod[] paymentMethods) {
            mPaymentMethods = paymentMethods;
        }

        @Override
        public int getCount() {
            // A null array yields an empty gallery rather than an exception.
            return mPaymentMethods != null ? mPaymentMethods.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PaymentMethod paymentMethod = mPaymentMethods[position];
            View view;
            if (convertView == null) {
                Context context = PaymentView.this.mProfile;
                TextView tv = new TextView(context);
                tv.setText(paymentMethod.name);
                tv.setTag(tv);

                ImageView iv = new ImageView(PaymentView.this.mProfile);
                float density = Configuration.getDensity(PaymentView.this.mProfile);
                // Each fresh cell is an ImageView of 113 by 80 dp, with the bitmap filled from the
                // method's iconUrl by BitmapRequest.
                iv.setLayoutParams(new Gallery.LayoutParams((int) (113 * density), (int) (80 * density)));
                BitmapRequest.fillImageView(paymentMethod.iconUrl, iv);
                view = iv;
            } else {
                ((TextView)convertView.getTag()).setText(paymentMethod.name);
                view = convertView;
            }
            return view;
        }
    }
    
    /**
     * Places left and right arrow images 120 dp down beside the gallery. The cover image is added
     * after the gallery, and later RelativeLayout children draw on top, so the cover sits above
     * it.
     */
    private void addMask(Profile profile, float density, RelativeLayout content) {
        ImageView arrowImage = new ImageView(profile);
        arrowImage.setImageDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_btn_arrow_left));
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.leftMargin = (int)(20 * density);
        imageParams.topMargin = (int)(120 * density);
        content.addView(arrowImage, imageParams);
        
        ImageView arrowImageRight = new ImageView(profile);
        arrowImageRight.setImageDrawable(DGCInternal.getInstance()
                .getDrawable(R.drawable.dgc_btn_arrow_right));
        RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams1.rightMargin = (int)(20 * density);
        imageParams1.topMargin = (int)(120 * density);
        imageParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        content.addView(arrowImageRight, imageParams1);
        
        ImageView coverImage = new ImageView(profile);
        coverImage.setBackgroundDrawable(DGCInternal.getInstance()
                .getDrawable(R.drawable.dgc_img_payment_cover));
        RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                (int)(156 * density));
        imageParams2.setMargins((int)(10 * density), 0, (int)(10 * density), 0);
        imageParams2.addRule(RelativeLayout.BELOW, ID_HEAD);
        content.addView(coverImage, imageParams2);
    }
    
    
    
    @Override
    public void enrichContent(ViewGroup viewGroup) {
        Profile profile = mProfile;
        // The dialog is only an offer: the layout below is still built, so a later resync can fill
        // the existing gallery in place.
        if (!DevSettingsSynchronizer.getInstance().isPaymentMethodsSynced()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(profile);
            builder.setMessage("当前可用支付列表同步失败，要重新同步吗？")
                    .setPositiveButton("重新同步", mResyncListener)
                    .setNegativeButton("取消", mBackListener)
                    .setOnCancelListener(mCancelListener).show();
        }
        float density = Configuration.getDensity(profile);
        RelativeLayout content = (RelativeLayout) viewGroup;
        RelativeLayout paymentlayout = new RelativeLayout(profile);
        LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        // The opaque background plus setClickable(true) makes the panel consume touches, so they
        // do not reach views behind it.
        paymentlayout.setBackgroundDrawable(new ColorDrawable(0xffded9d0));
        paymentlayout.setClickable(true);
        content.addView(paymentlayout, layoutParams);

        addHeader(profile, density, paymentlayout);
        // The input views are created before the gallery because the gallery's selection listener
        // writes to mSpinner, mSpinner2, mAliPayLin and mInnerLayout.
        addPaymentInputView(profile, density, paymentlayout);

        addPaymentToolBox(profile, density, paymentlayout);
        
        addMask(profile, density, paymentlayout);
        // 充值
        addConfirmButton(profile, density, paymentlayout);
        
        // The WebView goes into the outer content after the payment layout, so when visible it
        // covers the whole form.
        addAliPayWebView(profile, density, content);

    }

    private void addPaymentInputView(Profile profile, float density, RelativeLayout content) {
        // Both panels start with the first synced method's denominations. A null or empty list
        // leaves the spinners without adapters, and the confirm handler then rejects the empty
        // selection.
        PaymentMethod[] paymentMethod = DevSettingsSynchronizer.getInstance().getPaymentMethods();
		PaymentMethod paymentMethod2=null;
		if(paymentMethod!=null&&paymentMethod.length>0){
			paymentMethod2=paymentMethod[0];
		}
        RelativeLayout tabview = new RelativeLayout(profile);
        tabview.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
                R.drawable.dgc_bg_tablist_bottom));
        RelativeLayout.LayoutParams paramtab = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        paramtab.setMargins((int)(7 * density), 0, (int)(7 * density), 0);
        // The tab area fills the space between the header and the confirm button. ID_CONFIRM is
        // added later, which works because RelativeLayout resolves anchors at layout time.
        paramtab.addRule(RelativeLayout.ABOVE, ID_CONFIRM);
        paramtab.addRule(RelativeLayout.BELOW, ID_HEAD);
        content.addView(tabview, paramtab);
        
        
        RelativeLayout paymentRelativeLayout = new RelativeLayout(profile);
        mInnerLayout=paymentRelativeLayout;
        tabview.addView(paymentRelativeLayout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT));

        int LEFT_MARGIN = (int) (20 * density);
        final int height = (int) (20 * density);

        TextView textView1 = generateTextView(profile, 17, "面额", 16, -1, -1,
                null);
        LayoutParams params0 = new RelativeLayout.LayoutParams((int) (80 * density), LayoutParams.WRAP_CONTENT);
        // The 172 dp top offset, measured inside the tab area below the header, clears the 156 dp
        // cover over the gallery.
        params0.setMargins(LEFT_MARGIN, (int) (172 * density), 0, 0);
        paymentRelativeLayout.addView(textView1, params0);

        mSpinner = new Spinner(profile);
        mSpinner.setId(12);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(0,(int) (172 * density), LEFT_MARGIN, 0);
        // Each input sits to the right of its label and is bottom-aligned with it. Each row goes
        // BELOW the previous input (12, then 13), giving three label and input rows.
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, 17);
        layoutParams3.addRule(RelativeLayout.ALIGN_BOTTOM, 17);
        
        paymentRelativeLayout.addView(mSpinner, layoutParams3);
        if (paymentMethod2 != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                profile, android.R.layout.simple_spinner_item, toActualStrings(paymentMethod2));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);
        }

        TextView textView2 = generateTextView(profile, 15, "卡号", 16, -1, -1,
                null);
        LayoutParams params = new RelativeLayout.LayoutParams((int) (80 * density), LayoutParams.WRAP_CONTENT);
        params.setMargins(LEFT_MARGIN, height, 0, 0);
        params.addRule(RelativeLayout.BELOW, 12);
        paymentRelativeLayout.addView(textView2, params);
        
        mEditSN = new EditText(profile);
        mEditSN.setId(13);
        mEditSN.setHint("请输入充值卡卡号");
        mEditSN.setSingleLine();
        // This only brings up a numeric keyboard; the confirm handler still checks the length and
        // that the text is all digits.
        mEditSN.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        RelativeLayout.LayoutParams paramet2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramet2.setMargins(0, height,LEFT_MARGIN, 0);  
        paramet2.addRule(RelativeLayout.BELOW, 12);
        paramet2.addRule(RelativeLayout.RIGHT_OF, 15);
        paramet2.addRule(RelativeLayout.ALIGN_BOTTOM, 15);
        paymentRelativeLayout.addView(mEditSN, paramet2);
        
        TextView textView3 = generateTextView(profile, 16, "密码", 16, -1, -1,
                null);
        LayoutParams params1 = new RelativeLayout.LayoutParams((int) (80 * density), LayoutParams.WRAP_CONTENT);
        params1.setMargins(LEFT_MARGIN, height, 0, 0);
        params1.addRule(RelativeLayout.BELOW, 13);
        paymentRelativeLayout.addView(textView3, params1);
        
        mEditPassword = new EditText(profile);
        mEditPassword.setId(14);
        mEditPassword.setHint("请输入充值卡密码");
        mEditPassword.setSingleLine();        
        mEditPassword.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        RelativeLayout.LayoutParams paramet1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        paramet1.setMargins(0, height,LEFT_MARGIN, 0);  
        paramet1.addRule(RelativeLayout.BELOW, 13);
        paramet1.addRule(RelativeLayout.RIGHT_OF, 16);
        paramet1.addRule(RelativeLayout.ALIGN_BOTTOM, 16);

        paymentRelativeLayout.addView(mEditPassword, paramet1);

        addAliEditText(profile, density, tabview,paymentMethod2);
    }

    /**
     * Builds the alipay panel: one LinearLayout row, centered in the tab area, holding a label and
     * mSpinner2. It is a sibling of the card panel, and the selection listener shows one of the
     * two.
     */
    private void addAliEditText(Profile profile, float density, RelativeLayout paymentlayout,PaymentMethod paymentMethod) {
    	mAliPayLin = new LinearLayout(profile);
    	RelativeLayout.LayoutParams aliPayLinLayoutParams = new RelativeLayout.LayoutParams(
    			 LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
    	aliPayLinLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	aliPayLinLayoutParams.leftMargin=(int)(20 * density);
    	aliPayLinLayoutParams.rightMargin=(int)(20 * density);
    	aliPayLinLayoutParams.topMargin=(int)(20 * density);
    	paymentlayout.addView(mAliPayLin, aliPayLinLayoutParams);
    	
    	TextView textView = generateTextView(profile, -1, "面额", 16, -1, -1,
    			null);
    	
    	LinearLayout.LayoutParams pa= new LinearLayout.LayoutParams((int)(80 * density), LinearLayout.LayoutParams.WRAP_CONTENT);
    	mAliPayLin.addView(textView, pa);
    	 mSpinner2 = new Spinner(profile);
    	 if (paymentMethod != null) {
             ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                     profile, android.R.layout.simple_spinner_item, toActualStrings(paymentMethod));
             adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
             mSpinner2.setAdapter(adapter);
         }

    	LinearLayout.LayoutParams spinnerparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
    	mAliPayLin.addView(mSpinner2, spinnerparams);

    }

	 /**
	  * Turns listValues into String.valueOf labels in the same order, so spinner position i maps
	  * to listValues[i] and, on confirm, to actualValues[i]. A null method yields null.
	  */
	 private String[] toActualStrings(final PaymentMethod paymentMethod) {
	        String[] valueStrings = null;
	        if (paymentMethod != null) {
	            valueStrings = new String[paymentMethod.listValues.length];
	            for (int i = 0; i < valueStrings.length; i++) {
	                valueStrings[i] = String.valueOf(paymentMethod.listValues[i]);
	            }
	        }
	        return valueStrings;
	    }
    
    /**
     * JavaScript is enabled, and the view stays GONE until onTiantianfuServerResponse loads a page
     * for an alipay request.
     */
    private void addAliPayWebView(final Profile profile, float density, RelativeLayout paymentlayout) {
        mWebView = new WebView(profile);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is logged. In the first branch the WebView is hidden and true
                // keeps it from loading the address; otherwise the default WebViewClient handling
                // decides.
                LogUtil.e(TAG, "url:"+url);
                boolean shouldOverrideUrlLoading;
                if(url.contains("")){
                	 mWebView.setVisibility(View.GONE);
                    shouldOverrideUrlLoading=true;
                }else{
                    shouldOverrideUrlLoading=  super.shouldOverrideUrlLoading(view, url);
                }

                return   shouldOverrideUrlLoading  ;
            }
        });
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        paymentlayout.addView(mWebView, layoutParams1);
    }

	private void addConfirmButton(Profile profile, float density, RelativeLayout content) {
        mConfirmBtn = generateTextView(profile, ID_CONFIRM, "确认充值", 16,
                Gravity.CENTER, R.drawable.dgc_btn_addfriend, mConfirmListener);
        LayoutParams confirmLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        confirmLayoutParams.setMargins((int)(7 * density), (int)(10 * density),
                (int)(7 * density), (int)(10 * density));
        confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        content.addView(mConfirmBtn, confirmLayoutParams);
        
        mProgressBar = new ProgressBar(profile);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams progressParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.setMargins((int)(7 * density), (int)(10 * density),
                (int)(7 * density), (int)(10 * density));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        content.addView(mProgressBar, progressParams);

    }

    /**
     * Required digit counts for the card number and password of the selected method, or -1 when no
     * rule applies. Since no string has length -1, such methods always fail the check on confirm.
     */
    private int mLenSN = -1;
    private int mLenPwd = -1;
    /**
     * Holds 3, 4 and 5 for the three yeepay card carriers, 6 for alipay and -1 otherwise. It is
     * passed to setPaymentWay and selects the validation and follow-up paths.
     */
    private int currentType = -1;

    private AdapterView.OnItemSelectedListener mSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The gallery position indexes the synchronizer array directly; it is the same array
            // the adapter displays.
            mPaymentMethod = DevSettingsSynchronizer.getInstance()
                    .getPaymentMethods()[position];
            String paymentWay = mPaymentMethod.identifier;
            if ("yeepay_yidong".equalsIgnoreCase(paymentWay)) {
                mLenSN = 17;
                mLenPwd = 18;
                currentType = 3;
            } else if ("yeepay_liantong".equalsIgnoreCase(paymentWay)) {
                mLenSN = 15;
                mLenPwd = 19;
                currentType = 4;
            } else if ("yeepay_dianxin".equalsIgnoreCase(paymentWay)) {
                mLenSN = 19;
                mLenPwd = 18;
                currentType = 5;
            } else if ("alipay".equalsIgnoreCase(paymentWay)) {
                currentType = 6;
            } else {
                mLenSN = -1;
                mLenPwd = -1;
                currentType = -1;
            }
            // The spinner that the method uses shows its own denominations, so its position
            // indexes the same method's actualValues on confirm.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                mProfile, android.R.layout.simple_spinner_item, toActualStrings(mPaymentMethod));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // After each selection exactly one panel is visible, and only that panel's spinner
            // gets the new denominations.
            if("alipay".equalsIgnoreCase(paymentWay)){
                mSpinner2.setAdapter(adapter);
        	    mAliPayLin.setVisibility(View.VISIBLE);
        	    mInnerLayout.setVisibility(View.GONE);
        	}else{
                mSpinner.setAdapter(adapter);
			     mAliPayLin.setVisibility(View.GONE);
				    mInnerLayout.setVisibility(View.VISIBLE);
        	}
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order: sync, then a selected denomination, then the per-type
            // input. Each failure shows a toast and returns before any request is made.
            if (!DevSettingsSynchronizer.getInstance().isPaymentMethodsSynced()) {
                DGCInternal.getInstance().makeToast("充值失败，选择支付方式");
                return;
            }

            Object obj = mSpinner.getSelectedItem();
            if (obj == null) {
                DGCInternal.getInstance().makeToast("充值失败，请选择充值卡面额");
                return;
            }
            // value is the displayed denomination label parsed back to a number; actualValue is
            // the parallel actualValues entry at the same spinner position.
            final float value = Float.parseFloat(obj.toString());
            LogUtil.e(TAG, "value:" + value);
            final String sn = mEditSN.getText().toString().trim();
            final String pwd = mEditPassword.getText().toString().trim();
            int actualValue = mPaymentMethod.actualValues[mSpinner
                    .getSelectedItemPosition()];
            if (currentType != 6) {
                // For card methods, with yeepay_liantong a 15-digit number and a 19-digit password
                // pass, while a 14-digit number is rejected.
                if (sn.length() != mLenSN || pwd.length() != mLenPwd) {
                    DGCInternal.getInstance().makeToast("充值失败，卡号或者密码的位数不正确，请输入正确的卡号和密码");
                    return;
                }else{
                    try {
                        // BigInteger is used only as a digits check, so 19-digit card numbers above
                        // the long range pass too.
                        new BigInteger(sn);
                        new BigInteger(pwd);
                    } catch (Exception e) {
                        DGCInternal.getInstance().makeToast("充值失败，卡号和密码只能是数字");
                        return;
                    }
                    
                }
                // The inputs are cleared only after sn and pwd are captured in final locals, which
                // the anonymous API below still reads.
                mEditSN.setText(null);
                mEditPassword.setText(null);
            }else{
                // For alipay, the amount comes from mSpinner2's position in the same method's
                // actualValues and replaces actualValue; zero aborts with no message.
                mAliEditTextValue = mPaymentMethod.actualValues[mSpinner2.getSelectedItemPosition()];
                
                if(mAliEditTextValue==0){
                    return;
                }
                actualValue = mAliEditTextValue;
            }
            
            // The API pulls the request fields through overrides. getCardValue truncates value, so
            // 50.0 gives 50. getWapMoney returns the alipay amount for type 6 and the card label
            // otherwise.
            final VirtualLedouPaymentAPI paymentApi = new VirtualLedouPaymentAPI(mLedouDelegate) {

                @Override
                protected int getCardValue() {
                    int funValue = (int)value;
                    return funValue;
                }

                @Override
                protected String getPaymentMethod() {
                    return mPaymentMethod.identifier;
                }

                @Override
                protected String getSN() {
                    return sn;
                }

                @Override
                protected String getPassword() {
                    return pwd;
                }

                @Override
                protected float getWapMoney() {
                   if (currentType == 6) {
                       return mAliEditTextValue;
                   } else {
                       return value;
                   }
               }
            };

            // The button stays hidden and the progress bar shown until a delegate callback
            // reverses them.
            mProgressBar.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.GONE);
            paymentApi.setPaymentWay(currentType);
            paymentApi.purchaseVirtualLedou(actualValue);
			DGCInternal.getInstance().makeToast("充值请求已提交，等待耐心服务器响应");
            
            // Card requests close the screen after 150 ms: the activity finishes when it was
            // launched with command extra 9, otherwise the payment window closes. Alipay stays
            // open so the WebView can show the returned page.
            if(currentType!=6){
                DGCInternal.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(9 == mProfile.getIntent().getIntExtra("command", -1)){
                            mProfile.finish();
                        }else{
                            mProfile.tryClosePaymentWindow();
                        }
                    }
                }, 150L);
            }

        }
    };

    /**
     * Every callback hides the progress bar and restores the button. Only the server-response
     * callback, and only for alipay, shows the WebView and loads the returned address.
     */
    private VirtualLedouPaymentAPI.VirtualLedouDelegate mLedouDelegate = new VirtualLedouPaymentAPI.VirtualLedouDelegate() {

        @Override
        public void onVirtualCreditCharged(Payment payment) {
            LogUtil.e(TAG, "充值成功，感谢您的使用");
            mProgressBar.setVisibility(View.GONE);
            mConfirmBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTiantianfuServerResponse(String paramString) {
            mProgressBar.setVisibility(View.GONE);
			mConfirmBtn.setVisibility(View.VISIBLE);
            if (currentType == 6) {
                Log.v(TAG, "onTiantianfuServerResponse "+paramString);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(paramString);
                mWebView.requestFocus();
            }
            
        }

        @Override
        public void onVirtualCreditChargeFailed(String error) {
            LogUtil.e(TAG, "充值失败，" + error);
            mProgressBar.setVisibility(View.GONE);
			mConfirmBtn.setVisibility(View.VISIBLE);
        }
    };
    
    /**
     * Hides the WebView and clears the card inputs. mWebView is used without a null check, so
     * enrichContent must have run first.
     */
    public void restorePaymentView() {
        mWebView.setVisibility(View.GONE);
        if(mEditSN!=null){
            mEditSN.setText(null);
        }
        if(mEditPassword!=null){
            mEditPassword.setText(null);
        }
    }
}
