package com.valtazo.home.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * This class will provide various typefaces required globally.
 *
 */
public class TypeFaceProvider {

	public static final String FONT_DROID_SERIF = "fonts/DroidSerif.ttf";
	public static final String FONT_HELVETICA_NEUEL_TH = "fonts/HelveticaNeueLTCom-Th.ttf";
	public static final String FONT_HELVETICA_NEUEL_BOLD = "fonts/HelveticaNeueLTCom-Bd.ttf";
	public static final String FONT_HELVETICA_NEUEL_ROMAN = "fonts/HelveticaNeueLTCom-Roman.ttf";
	public static final String FONT_HELVETICA_NEUEL_LIGHT = "fonts/HelveticaNeueLTCom-Lt.ttf";
	public static final String FONT_DROID_SERIF_BOLD = "fonts/DroidSerif-Bold.ttf";
	public static final String FONT_DROID_SERIF_BOLD_ITALIC = "fonts/DroidSerif-BoldItalic.ttf";
	public static final String FONT_DROID_SERIF_ITALIC = "fonts/DroidSerif-Italic.ttf";
	public static final String PATRICK_HAND_REGULAR = "fonts/PatrickHand-Regular.ttf";

	/**
	 * Keyed by asset path, so each font file is loaded once per process. Hashtable locks each get
	 * and put, and the capacity of 4 grows as needed.
	 */
	private static Hashtable<String, Typeface> sTypeFaces = new Hashtable<String, Typeface>(
			4);

	public static Typeface getTypeFace(Context context, String path) {
		Typeface tempTypeface = sTypeFaces.get(path);

		// Check and put are separate calls, so two threads may both create the face. The last put
		// wins, and each caller still gets a usable Typeface.
		if (tempTypeface == null) {
			// If the asset is missing this throws, and nothing is cached for that path.
			tempTypeface = Typeface.createFromAsset(context.getAssets(), path);
			sTypeFaces.put(path, tempTypeface);
		}

		return (tempTypeface);
	}
}
