/*
 * Loads images from the app's assets folder into drawables and bitmaps, and creates or attaches
 * common widgets in code. The widget helpers give those widgets backgrounds or images through the
 * loaders. loadImage is the main path. Names ending in ".9.png" go to load9PatchImage, which
 * decodes the file on every call and supplies a fallback chunk when the bitmap has none. Other
 * names are decoded once into a static cache and handed out as new drawables built from the cached
 * one's constant state. Each loader prints the IOException and returns null when an asset cannot
 * be opened, and the helpers pass that result straight to the view.
 */
package com.minevo.cert.ui.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import static com.minevo.util.FileUtil.closeStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class KUtil1 {
	/**
	 * Cache keyed by asset file name, shared by every context and never cleared. Only images whose
	 * names do not end in ".9.png" go in it, and every caller gets its own Drawable built from the
	 * cached one's shared state.
	 */
	private static HashMap<String, Drawable> drawableMap = new HashMap<String, Drawable>();
	// Fallback nine-patch chunks for ".9.png" images that carry no compiled chunk data
	private static final byte[] SP_ON_CHUNK = {
			1, 2, 2, 9,
			0, 0, 0, 0,
			0, 0, 0, 0,
			4, 0, 0, 0,
			4, 0, 0, 0,
			3, 0, 0, 0,
			4, 0, 0, 0,
			0, 0, 0, 0,
			4, 0, 0, 0,
			24, 0, 0, 0,
			3, 0, 0, 0,
			39, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, };
	/**
	 * Chosen for any ".9.png" image without its own chunk whose name does not end in "_on.9.png".
	 */
	private static final byte[] SP_CHUNK = {
			1, 2, 2, 9,
			0, 0, 0, 0,
			0, 0, 0, 0,
			5, 0, 0, 0,
			6, 0, 0, 0,
			5, 0, 0, 0,
			6, 0, 0, 0,
			0, 0, 0, 0,
			18, 0, 0, 0,
			20, 0, 0, 0,
			5, 0, 0, 0,
			39, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
			1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, };

	/**
	 * Returns a drawable for the named asset, or null if the asset cannot be opened. A null decode
	 * result is stored in the map, but it reads back the same as a miss, so the next call tries
	 * the file again.
	 */
	public static Drawable loadImage(Context context, String filename) {
		Drawable dd;
		
		// Nine-patch names skip the cache entirely, so each call opens and decodes the file anew.
		if (filename.endsWith(".9.png")) {
			dd=load9PatchImage(context,filename);
		}else{
			dd= drawableMap.get(filename);	
			if (dd==null){
				InputStream is;
		    	try {
		    			is = context.getAssets().open(filename);
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    		return null;
		    	}
		    	Drawable ret =Drawable.createFromStream(is, filename);		    	
		    	closeStream(is);
		    	drawableMap.put(filename, ret);
		    	dd=ret;
			}
			if (dd!=null) {
				// Each caller gets a distinct Drawable object that shares the cached one's
				// constant state. Per-instance settings such as bounds therefore stay separate
				// between views. For example, two loads of "a.png" open the asset once but return
				// two different objects.
				dd=dd.getConstantState().newDrawable();
			}
		}
		return dd;
	}
	
	/**
	 * Decodes against the app's Resources with an empty padding rect. It then uses the bitmap's
	 * own nine-patch chunk if it has one, and otherwise one of the two built-in chunks chosen by
	 * file name.
	 */
	public static NinePatchDrawable load9PatchImage(Context context, String filename) {
		InputStream is;
    	try {
    		is = context.getAssets().open(filename);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    	
    	Bitmap bmp = BitmapFactory.decodeResourceStream(
		context.getResources(), null, is, new Rect(0, 0, 0, 0), null);
    	closeStream(is);
    	byte[] c = bmp.getNinePatchChunk();
    	if (c==null) {
    		// For example, "btn_on.9.png" gets SP_ON_CHUNK, while "btn_off.9.png" or "bg.9.png"
    		// gets SP_CHUNK.
    		if (filename.endsWith("_on.9.png")) {
    			c=SP_ON_CHUNK;    		
    		}else {
    			c=SP_CHUNK;;
    		}
		}
		// The padding Rect is empty and the source name is null, so the drawable reports no
		// padding of its own.
		NinePatchDrawable ret = new NinePatchDrawable(bmp, c, new Rect(0, 0, 0, 0), null);    	
    	return ret;
	}
	
	/**
	 * Plain bitmap decode with no caching and no nine-patch handling. It returns null when the
	 * asset cannot be opened, and otherwise whatever decodeStream yields.
	 */
	public static Bitmap loadBitMap(Context context, String filename) {
		AssetManager assManager = context.getResources().getAssets();

		InputStream is;
    	try {
    		is = assManager.open(filename);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    	Bitmap ret = BitmapFactory.decodeStream(is);
    	closeStream(is);
    	return ret;	
	}

	/**
	 * Works like the uncached branch of loadImage, but never reads or writes drawableMap and
	 * ignores ".9.png" naming. Each call therefore yields an independent drawable.
	 */
	public static Drawable loadImageEx(Context context, String filename) {
		AssetManager assManager = context.getResources().getAssets();

		InputStream is;
    	try {
    		is = assManager.open(filename);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
		
    	Drawable retDrawable = Drawable.createFromStream(is, filename);
    	closeStream(is);
    	return retDrawable;
	}
	
	/**
	 * Unlike load9PatchImage, this passes the bitmap's own chunk straight to NinePatchDrawable
	 * with no fallback table.
	 */
	public static NinePatchDrawable loadNinePatch(Context context, String filename) {
		AssetManager assManager = context.getResources().getAssets();

		InputStream is;
    	try {
    		is = assManager.open(filename);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
		
    	Bitmap retBitmap = BitmapFactory.decodeStream(is);
    	closeStream(is);
    	NinePatchDrawable retDrawable = new NinePatchDrawable(retBitmap, retBitmap.getNinePatchChunk(), new Rect(0, 0, 0, 0), null);    	
    	return retDrawable;
	}
	
	/**
	 * Builds a two-state drawable that shows "sel" while the view is pressed and "normal"
	 * otherwise. The two entries are exact opposites on state_pressed, so one of them matches
	 * every state. If either file fails to open, the whole result is null. Both images bypass the
	 * cache and the nine-patch handling.
	 */
	public static StateListDrawable loadImageSelector(Context context, String normal, String sel) {
	    AssetManager assManager = context.getResources().getAssets();
	    InputStream is;
	    StateListDrawable stateDrawable = new StateListDrawable();
	    
	    try {
	        is = assManager.open(normal);
	        Drawable retDrawable = Drawable.createFromStream(is, normal);
	        closeStream(is);
	        // A negative attribute in a state set matches only when that state is absent, here
	        // when the view is not pressed.
	        stateDrawable.addState(new int[] { -android.R.attr.state_pressed }, retDrawable);
	        is = assManager.open(sel);
	        Drawable pressedDrawable = Drawable.createFromStream(is, sel);
	        closeStream(is);
	        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);   
	    
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	    
	    return stateDrawable;
	}
	
	/*
	 * **********************************************************************************
	 * *********************************   CREATE VIEW    *******************************
	 * **********************************************************************************
	 */
	
	public static ImageButton CreateImageButton(Context context, String normal, String sel)
	{
		ImageButton ib = new ImageButton(context);
		
		// A null sel uses loadImage for a single image, which is cached and nine-patch aware.
		// Otherwise a pressed-state selector is built from both files.
		if (sel == null)
		{
			Drawable d = loadImage(context, normal);
			ib.setBackgroundDrawable(d);
			
		}
		else
		{
			StateListDrawable d = loadImageSelector(context, normal, sel);
			ib.setBackgroundDrawable(d);
		}
				
		return ib;
	}
	
	public static ImageView CreateImageView(Context context, String src)
	{
		ImageView iv = new ImageView(context);
		// Set as the background rather than the image source, so it is stretched to whatever size
		// the view is given.
		iv.setBackgroundDrawable(loadImage(context, src));
		return iv;
	}
	

	/*
	 * **********************************************************************************
	 * *********************************   ADD VIEW    *******************************
	 * **********************************************************************************
	 */
	public static ImageView AddImageView(LinearLayout parent,LinearLayout.LayoutParams params,String src)
	{
		ImageView iv = new ImageView(parent.getContext());
		// Uses the asset as the background, which stretches to the bounds that params give the
		// view.
		iv.setBackgroundDrawable(loadImage(parent.getContext(),src));
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		parent.addView(iv,params);
		return iv;
	}
	
	/**
	 * Same as the asset version, but it takes a compiled resource id and bypasses the asset
	 * loaders.
	 */
	public static ImageView AddImageView(LinearLayout parent,LinearLayout.LayoutParams params,int resID)
	{
		ImageView iv = new ImageView(parent.getContext());
		iv.setBackgroundResource(resID);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		parent.addView(iv,params);
		return iv;
	}
	
	public static TextView AddTextView(LinearLayout parent,LinearLayout.LayoutParams params,String text)
	{
		TextView tv = new TextView(parent.getContext());
		parent.addView(tv,params);
		tv.setText(text);
		return tv;
	}
	public static EditText AddEditText(LinearLayout parent,LinearLayout.LayoutParams params,String text)
	{
		EditText tv = new EditText(parent.getContext());
		parent.addView(tv,params);
		tv.setText(text);
		return tv;
	}
	
	/**
	 * Attaches a LinearLayout with the given orientation that fills the parent in both directions.
	 * nOrientation is LinearLayout.HORIZONTAL or VERTICAL.
	 */
	public static LinearLayout AddLinearLayout(ViewGroup parent,int w, int h,int nOrientation)
	{
		LinearLayout l = new LinearLayout(parent.getContext());
		l.setOrientation(nOrientation);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);				
		l.setOrientation(nOrientation);
		parent.addView(l,param);
		return l;
	}
	
	/**
	 * The layout is returned without a parent, so the caller must attach it.
	 */
	public static LinearLayout AddLinearLayoutforAdapter(Context context,int w, int h,int nOrientation)
	{
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(nOrientation);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);				
		
		return l;
	}
	
	/**
	 * Goes through loadImage, so images other than nine-patches come from the shared cache.
	 */
	public static void setBG(View v,String src)
	{
		v.setBackgroundDrawable(loadImage(v.getContext(),src));
	}
	
	/**
	 * Unlike the overload above, the caller supplies the layout params.
	 */
	public static LinearLayout AddLinearLayout(ViewGroup parent,LinearLayout.LayoutParams params,int nOrientation)
	{
		LinearLayout l = new LinearLayout(parent.getContext());
		l.setOrientation(nOrientation);
		parent.addView(l,params);
		return l;
	}
	
	public static FrameLayout AddFrameLayout(ViewGroup parent,LinearLayout.LayoutParams params)
	{
		FrameLayout l = new FrameLayout(parent.getContext());
		parent.addView(l,params);
		return l;
	}	
	public static Button AddButton(ViewGroup parent,LinearLayout.LayoutParams params,String text)
	{
		Button btn = new Button(parent.getContext());
		btn.setText(text);
		parent.addView(btn,params);
		return btn;
	}
	/**
	 * With an id and a shared listener, a single OnClickListener can serve several buttons and
	 * tell them apart through getId.
	 */
	public static Button AddButton(ViewGroup parent,LinearLayout.LayoutParams params,int id,String text,View.OnClickListener l)
	{
		Button btn = new Button(parent.getContext());
		btn.setText(text);
		btn.setId(id);
		btn.setOnClickListener(l);
		parent.addView(btn,params);
		return btn;
	}
	public static Button AddButton(ViewGroup parent,LinearLayout.LayoutParams params,int id,String text,String tag,View.OnClickListener l)
	{
		Button btn = new Button(parent.getContext());
		btn.setText(text);
		btn.setTag(tag);
		btn.setId(id);
		btn.setOnClickListener(l);
		parent.addView(btn,params);
		return btn;
	}
	
	
	/**
	 * The resource is the image source rather than the background, so FIT_XY stretches it to fill
	 * the button's content area.
	 */
	public static ImageButton AddImageButton(ViewGroup parent,LinearLayout.LayoutParams params,int id,int rID,String tag,View.OnClickListener l)
	{
		ImageButton btn = new ImageButton(parent.getContext());
		btn.setImageResource(rID);
		btn.setScaleType(ImageView.ScaleType.FIT_XY);			
		btn.setTag(tag);		
		btn.setId(id);
		btn.setOnClickListener(l);
		parent.addView(btn,params);
		return btn;
	}
	/**
	 * Same as the resource version, but the image comes from loadImage. A missing asset therefore
	 * sets a null image.
	 */
	public static ImageButton AddImageButton(ViewGroup parent,LinearLayout.LayoutParams params,int id,String fileName,String tag,View.OnClickListener l)
	{
		ImageButton btn = new ImageButton(parent.getContext());
		btn.setImageDrawable(loadImage(parent.getContext(), fileName));
		btn.setScaleType(ImageView.ScaleType.FIT_XY);			
		btn.setTag(tag);		
		btn.setId(id);
		btn.setOnClickListener(l);
		parent.addView(btn,params);
		return btn;
	}
}
