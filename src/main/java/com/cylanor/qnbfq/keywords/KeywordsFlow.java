package com.cylanor.qnbfq.keywords;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * A keyword cloud. Keywords are fed first, then go2Show lays them out as TextViews at random
 * places, two to a row, and flies them in from the centre. With ANIMATION_OUT the keywords shown
 * before fly out first. A click on a keyword reaches the item click listener with its TextView.
 */
public class KeywordsFlow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	/** The most keywords shown at one time; further ones fed are dropped. */
	public static final int MAX = 12;
	private static final long ANIM_DURATION = 800l;
	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 24;
	private static final int[] COLORS = { 0xFFD32F2F, 0xFF1976D2, 0xFF388E3C, 0xFFF57C00,
			0xFF7B1FA2, 0xFF00838F, 0xFF5D4037 };

	private ArrayList<String> vecKeywords = new ArrayList<String>();
	private long animDuration = ANIM_DURATION;
	private View.OnClickListener itemClickListener;
	private Random random = new Random();
	// An animation type waiting for the frame to get its size, or 0.
	private int pendingType;

	public KeywordsFlow(Context context) {
		super(context);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		itemClickListener = listener;
	}

	public boolean feedKeyword(String keyword) {
		if (vecKeywords.size() < MAX) {
			return vecKeywords.add(keyword);
		}
		return false;
	}

	/** Forgets the keywords fed so far; the ones on screen stay until the next go2Show. */
	public void rubKeywords() {
		vecKeywords.clear();
	}

	/**
	 * Shows the fed keywords with animType ANIMATION_IN or ANIMATION_OUT. Before the frame has a
	 * size the show waits for its first layout.
	 */
	public void go2Show(int animType) {
		if (getWidth() > 0 && getHeight() > 0) {
			show(animType);
		} else {
			pendingType = animType;
		}
	}

	@Override
	public void onGlobalLayout() {
		if (pendingType != 0 && getWidth() > 0 && getHeight() > 0) {
			int type = pendingType;
			pendingType = 0;
			show(type);
		}
	}

	private void show(int animType) {
		int width = getWidth();
		int height = getHeight();
		if (animType == ANIMATION_OUT) {
			// A removed child keeps drawing until its animation ends.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View old = getChildAt(i);
				old.startAnimation(outAnimation(old, width, height));
				removeViewAt(i);
			}
		} else {
			removeAllViews();
		}
		ArrayList<String> words = new ArrayList<String>(vecKeywords);
		Collections.shuffle(words, random);
		int rows = (words.size() + 1) / 2;
		if (rows == 0) {
			return;
		}
		int rowHeight = height / rows;
		int halfWidth = width / 2;
		for (int i = 0; i < words.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setText(words.get(i));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			tv.setTextColor(COLORS[random.nextInt(COLORS.length)]);
			tv.setSingleLine(true);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(itemClickListener);
			tv.measure(MeasureSpec.makeMeasureSpec(halfWidth, MeasureSpec.AT_MOST),
					MeasureSpec.UNSPECIFIED);
			int column = i % 2;
			int x = column * halfWidth + random.nextInt(Math.max(1, halfWidth - tv.getMeasuredWidth()));
			int y = (i / 2) * rowHeight + Math.max(0, (rowHeight - tv.getMeasuredHeight()) / 2);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
			lp.leftMargin = x;
			lp.topMargin = y;
			addView(tv, lp);
			tv.startAnimation(inAnimation(x + tv.getMeasuredWidth() / 2, y + tv.getMeasuredHeight() / 2, width, height));
		}
	}

	/** Grows from the frame's centre to the keyword's place (cx, cy) while fading in. */
	private Animation inAnimation(int cx, int cy, int width, int height) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(width / 2 - cx, 0, height / 2 - cy, 0));
		set.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(animDuration);
		return set;
	}

	/** Flies a shown keyword away from the centre, past the frame's edge, while fading out. */
	private Animation outAnimation(View v, int width, int height) {
		int dx = v.getLeft() + v.getWidth() / 2 - width / 2;
		int dy = v.getTop() + v.getHeight() / 2 - height / 2;
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(0, dx, 0, dy));
		set.addAnimation(new ScaleAnimation(1f, 2f, 1f, 2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(animDuration);
		return set;
	}
}
