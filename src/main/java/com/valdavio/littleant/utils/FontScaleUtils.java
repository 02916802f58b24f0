/*
 * Stores the user's chosen font scale in preferences and writes it into the Resources
 * configuration of both the given context and the application. setFontScale commits the value and
 * applies it, while displayFontScale can be called alone to apply the loaded value again.
 * getSizeStyle maps the scale to a label string.
 */
package com.valdavio.littleant.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valdavio.littleant.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per application Context object (other contexts get a new instance on each call),
 * holding the font scale saved in the "font_scale" preferences.
 */
public class FontScaleUtils {
	private SharedPreferences pref;
	/**
	 * -1 marks "not loaded yet"; getFontScale then reads the stored value, defaulting to 1.
	 */
	private float fontScale = -1;
	private Context mContext;

	private static Map<Context, FontScaleUtils> sMap=new HashMap<Context, FontScaleUtils>();
	private FontScaleUtils(Context context) {
		mContext = context;
		pref=context.getSharedPreferences("font_scale", Context.MODE_PRIVATE);
		getFontScale();
	}
	public static FontScaleUtils getInstance(Context context){
		if(context != context.getApplicationContext()){
			return new FontScaleUtils(context);
		}
		if(!sMap.containsKey(context)){
			sMap.put(context, new FontScaleUtils(context));
		}
		return sMap.get(context);
	}
	public void setFontScale(float scale) {
		fontScale = scale;
		pref.edit().putFloat("scale", scale).commit();
		displayFontScale();
	}
	/**
	 * Writes fontScale into the configuration of this context's resources and then the
	 * application's, so later resource lookups through either use it.
	 */
	public void displayFontScale(){
		Resources resource=mContext.getResources();
		Configuration c=resource.getConfiguration();
		c.fontScale=fontScale;
		resource.updateConfiguration(c, resource.getDisplayMetrics());
		Resources rs=mContext.getApplicationContext().getResources();
		Configuration cc=rs.getConfiguration();
		cc.fontScale=fontScale;
		rs.updateConfiguration(cc, rs.getDisplayMetrics());
	}
	public float getFontScale() {
		if (fontScale < 0)
			return fontScale=pref.getFloat("scale", 1);
		return fontScale;
	}
	public String getSizeStyle(){
		String style;
		// Exact float comparison against the preset scales 0.85, 1, 1.25, 1.5 and 1.7. Any other
		// value falls back to the label saved by setSizeStyle, or the standard label if none was
		// saved. For a non-application context each getInstance call here builds a fresh instance
		// that reads the scale from preferences.
		if(FontScaleUtils.getInstance(mContext).getFontScale()==0.85f){
			style= ResUtils.getString(R.string.small);
		}else if(FontScaleUtils.getInstance(mContext).getFontScale()==1f){
			style=ResUtils.getString(R.string.standard);
		}else if(FontScaleUtils.getInstance(mContext).getFontScale()==1.25f){
            style=ResUtils.getString(R.string.big);
        }else if(FontScaleUtils.getInstance(mContext).getFontScale()==1.5f){
            style=ResUtils.getString(R.string.super_);
		}else if(FontScaleUtils.getInstance(mContext).getFontScale()==1.7f){
			style=ResUtils.getString(R.string.large);
		} else{
			style=pref.getString("sizeStyle",ResUtils.getString(R.string.standard));
		}
		return style;
	}
	public String sizeStyle;
	/**
	 * Only stores the label; getSizeStyle reads it back only when the scale matches no preset.
	 */
	public void setSizeStyle(String style){
		pref.edit().putString("sizeStyle", style).commit();
	}
}
