/*
 * Loads images from the application's assets folder as a Drawable, a Bitmap, or a
 * StateListDrawable that swaps images on press. Each loader opens the named asset through an
 * AssetManager, decodes the stream, and closes it with FileUtil.closeStream. A failed open is
 * printed and yields null. The instance method uses the AssetManager cached by the constructor,
 * while the static helpers fetch it from the Context on every call.
 */
package com.minevo.cert.ui.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import static com.minevo.util.FileUtil.closeStream;

import java.io.IOException;
import java.io.InputStream;

public class SAAssetsManager {
	AssetManager mAssetManager;
	Resources mResources;

	public SAAssetsManager(Context context){
		mAssetManager = context.getResources().getAssets();
		mResources = context.getResources();
	}

	/**
	 * Opening the asset is the only failure caught here; the stream is closed right after
	 * decoding.
	 */
	public Drawable loadImage(String filename){
		InputStream is = null;
		try{
			is = mAssetManager.open(filename);
		}catch(IOException ie){
			ie.printStackTrace();
			return null;
		}

		Drawable retDrawable = Drawable.createFromStream(is,filename);
		closeStream(is);

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inSampleSize = 4;

		return retDrawable;
	}

	/**
	 * Returns null when the asset cannot be opened; the finally block closes the stream on both
	 * paths.
	 */
	public static Bitmap loadBitMap(Context ctx, String filename)
	{
		AssetManager assManager = ctx.getResources().getAssets();
		InputStream is = null;
		Bitmap retBitmap = null;
		try{
			is = assManager.open(filename);
			retBitmap =  BitmapFactory.decodeStream(is);
		}catch(IOException ie){
			ie.printStackTrace();
		}finally{
			closeStream(is);
		}
		return retBitmap;
	}

	public static Drawable loadImageEx(Context context, String filename){

		AssetManager assManager = context.getResources().getAssets();

		InputStream is = null;
		try{
			is = assManager.open(filename);
		}catch(IOException ie){
			ie.printStackTrace();
			return null;
		}

		Drawable retDrawable = Drawable.createFromStream(is, filename);
		closeStream(is);

		return retDrawable;
	}

	/**
	 * The not-pressed and pressed state sets are disjoint, so each touch state picks exactly one
	 * image. If either asset fails to open, null is returned, even when the first image was
	 * already added.
	 */
	public static StateListDrawable loadImageSelector(Context context, String normal, String sel){

		AssetManager assManager = context.getResources().getAssets();

		StateListDrawable stateDrawable = new StateListDrawable();

		InputStream is = null;
		InputStream selIs = null;
		try {
			is = assManager.open(normal);
			Drawable retDrawable = Drawable.createFromStream(is, normal);
			stateDrawable.addState(new int[] {-android.R.attr.state_pressed} ,retDrawable);

			selIs = assManager.open(sel);
			Drawable pressedDrawable = Drawable.createFromStream(selIs, sel);
			stateDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
		} catch (IOException ie) {
			ie.printStackTrace();
			return null;
		} finally {
			closeStream(is);
			closeStream(selIs);
		}
		return stateDrawable;
	}

}
