/*
 * Shows an ad-choice icon for a campaign as a clickable image and opens a privacy page when it is
 * tapped. setCampaign works out three URLs (privacy, image and logo) and stores them in fields.
 * Each URL falls back from campaign values to the appEx settings when empty. performClick later
 * reads privacyUrl. The image URL always goes to setImageUrl, and goes to the shared image loader
 * only when all three URLs are non-empty.
 */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.internal.measurement.u1_2;
import com.mbridge.msdk.setting.SdkContextHolder;
import com.mbridge.msdk.setting.SdkSettings;
import com.mbridge.msdk.foundation.controller.SdkController;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignEx.AdChoiceInfo;
import com.mbridge.msdk.foundation.same.image.ImageLoaderListener;
import com.mbridge.msdk.foundation.same.image.ImageLoaderManager;
import com.mbridge.msdk.foundation.tools.UrlOpener;
import com.mbridge.msdk.out.BaseTrackingListener;
import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends MBImageView {

    private final Context context;
    /**
     * All three start empty, so a click before setCampaign opens nothing, and a campaign that is
     * not a CampaignEx leaves earlier values unchanged.
     */
    private String imageUrl = "";
    private String logoUrl = "";
    private String privacyUrl = "";


    /**
     * Each constructor keeps the context for performClick, then sets FIT_CENTER scaling and makes
     * the view clickable.
     */
    public MBAdChoice(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    private void initView() {
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Returns true even when no URL is set, so every click is reported as handled.
        if (!TextUtils.isEmpty(privacyUrl)) {
            UrlOpener.open(context, privacyUrl, (BaseTrackingListener) null);
        }
        return true;
    }

    public void setCampaign(Campaign campaign) {
        if (campaign instanceof CampaignEx) {
            CampaignEx ex = (CampaignEx) campaign;

            SdkSettings appEx = u1_2.e(SdkContextHolder.getContext());
            if(ex != null) {
                // The privacy URL is looked up in this order: the campaign's own URL, then its
                // AdChoiceInfo, then appEx. Each step runs only when the step before gave an empty
                // result.
                privacyUrl = ex.getPrivacyUrl();
                if (TextUtils.isEmpty(privacyUrl)) {
                        AdChoiceInfo adchoice = ex.getAdchoice();
                        if (adchoice != null) {
                            privacyUrl = adchoice.getPrivacyUrl();
                        }
                        if (TextUtils.isEmpty(privacyUrl)) {
                        if(appEx != null) {
                            privacyUrl = appEx.getPrivacyUrl();
                        }
                    }
                }
            } else {
                if(appEx != null) {
                    privacyUrl = appEx.getPrivacyUrl();
                }
            }

            if(ex != null) {
                AdChoiceInfo adchoice = ex.getAdchoice();
                // Image and logo have no campaign-level field, so they try only AdChoiceInfo and
                // then appEx.
                imageUrl = adchoice != null ? adchoice.getImageUrl() : "";
                if (TextUtils.isEmpty(imageUrl)) {
                    if(appEx != null) {
                        imageUrl = appEx.getImageUrl();
                    }
                }
            } else {
                if(appEx != null) {
                    imageUrl = appEx.getImageUrl();
                }
            }
            if(ex != null) {
                AdChoiceInfo adchoice = ex.getAdchoice();
                logoUrl = adchoice != null ? adchoice.getLogoUrl() : "";
                if (TextUtils.isEmpty(logoUrl)) {
                    if(appEx != null) {
                        logoUrl = appEx.getLogoUrl();
                    }
                }
            } else {
                if(appEx != null) {
                    logoUrl = appEx.getLogoUrl();
                }
            }

            // Example: campaign privacy empty, adchoice privacy "p", image "i", logo empty and
            // appEx logo "l" make all three non-empty, so hasData stays true.
            boolean hasData = true;
            // 三个数据都拿到了才加载图片
            if(TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(logoUrl) ) {
                hasData = false;
            }

            // Runs whatever hasData is, so an empty imageUrl is passed on as it is.
            setImageUrl(imageUrl);

            if(hasData && context != null) {
                // The loader is built from the SdkController context, not the view's; the context
                // check only guards the view's own field.
                ImageLoaderManager.getInstance(SdkController.getInstance().getContext()).load(imageUrl, new ImageLoaderListener(){
                    public void onSuccessLoad(Bitmap resource, View view) {
                    }

                    public void onFailedLoad(String message, View view) {
                    }
                });
            }
        }
    }

    public MBAdChoice(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MBAdChoice(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
}
