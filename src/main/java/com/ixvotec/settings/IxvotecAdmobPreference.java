/*
 * A preference row that carries a banner ad. onCreateView takes the row view built by the
 * Preference superclass, appends a new smart banner AdView to it, and starts loading an ad from
 * the unit id in resources. The listener only logs a successful load or the failure code.
 */
package com.ixvotec.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.talvatix.sellinam.R;

public class IxvotecAdmobPreference extends Preference {

	private static final String TAG = "IxvotecAdmobPreference";
	private AdView adView;

	public IxvotecAdmobPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public IxvotecAdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IxvotecAdmobPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

		// The cast further down requires the root of this superclass view to be a LinearLayout.
		View preferenceView = super.onCreateView(parent);
		// The preference must be shown from an Activity context; otherwise this cast throws, and
		// the AdView is built on that activity.
		Activity contextOfPreference = (Activity) getContext();

		AdView adView = new AdView( contextOfPreference );
		adView.setAdSize( AdSize.SMART_BANNER );
		adView.setAdUnitId( getContext().getString( R.string.ad_unit_id_preference_banner) );

		adView.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded(){
				Log.i("SellinamAdmobPreference", "onAdLoaded");
			}
			@Override
			public void onAdFailedToLoad(int errorCode){
				Log.i("SellinamAdmobPreference", "onAdFailedToLoad. error code" + errorCode);
			}

		});

		((LinearLayout)preferenceView).addView(adView);
		// Loading starts after the banner is attached to the row, and a fresh banner is built and
		// loaded every time the framework asks for this row's view. The request registers one
		// device id as a test device.
		adView.loadAd(new AdRequest.Builder()
				.addTestDevice("FAC3E865035CA1AFB0DEDF5447788C07")
				.build());

		return preferenceView;
	}

}
