/*
 * Custom top bar: a FrameLayout that inflates navbar2 with a title, left and right image buttons
 * and right-hand text, then configures them from XML attributes. Each constructor calls setUp
 * first, because the attribute loop writes to the views setUp looks up. Click attributes name a
 * public method on the Context's class. The listener finds that method by reflection on the first
 * click, caches it, and invokes it with the clicked view. setTitle and setRightBtnVisibile return
 * the bar so calls can be chained.
 */
package com.easemob.helpdesk.widget.navbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.helpdesk.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 自定义顶部ActionBar
 * 
 *
 */
public class Navbar2 extends FrameLayout {

	private TextView title;

	private ImageButton left_btn;

	private ImageButton right_btn;

	private Context ctx;

	private TextView rightText;

	public Navbar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
		// getIndexCount and getIndex visit only the attributes actually set, so views keep their
		// layout defaults for any attribute left out.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Navbar2);

		final int N = typedArray.getIndexCount();
		for (int i = 0; i < N; i++) {
			int attr = typedArray.getIndex(i);
			switch (attr) {
			case R.styleable.Navbar2_navTitle:
				title.setText(typedArray.getString(attr));
				break;

			case R.styleable.Navbar2_navRightText:
				rightText.setText(typedArray.getString(attr));
				break;
			case R.styleable.Navbar2_navRightTextColor:
				// Without a colour value, the text falls back to white.
				rightText.setTextColor(typedArray.getColor(attr, getResources().getColor(android.R.color.white)));
				break;
			case R.styleable.Navbar2_navRightTextSize:
				rightText.setTextSize(typedArray.getDimension(attr,
						2.1312308E09F));
				break;
			case R.styleable.Navbar2_navLeftClick:
				// Reflection-based handlers are refused in a restricted context, which throws
				// while the view is being constructed.
				if (ctx.isRestricted()) {
					throw new IllegalStateException();
				}
				// Declaring a click handler makes the button visible even if the layout hides it.
				left_btn.setVisibility(VISIBLE);
				final String leftHandlerName = typedArray.getString(attr);
				if (leftHandlerName != null) {
					left_btn.setOnClickListener(new OnClickListener() {
						private Method mHandler;

						@Override
						public void onClick(View v) {
							// The lookup is lazy and cached per listener. getMethod finds only a
							// public method with a single View parameter on the Context's class. A
							// missing method, or any failure during invoke, surfaces as
							// IllegalStateException when the button is clicked.
							if (mHandler == null) {
								try {
									mHandler = getContext().getClass().getMethod(leftHandlerName, View.class);
								} catch (NoSuchMethodException e) {
									throw new IllegalStateException("NoSuchMethodException");
								}
							}
							try {
								mHandler.invoke(getContext(), left_btn);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException();
							} catch (IllegalArgumentException e) {
								throw new IllegalStateException();
							} catch (InvocationTargetException e) {
								throw new IllegalStateException();
							}

						}
					});
				}
				break;
			case R.styleable.Navbar2_navLeftBackground:
				// If no resource id is given, the background falls back to the back icon; the
				// right button's background uses the same fallback.
				left_btn.setBackgroundResource(typedArray.getResourceId(attr, R.drawable.icon_button_back));
				break;
			case R.styleable.Navbar2_navRightClick:
				if (ctx.isRestricted()) {
					throw new IllegalStateException();
				}
				right_btn.setVisibility(VISIBLE);
				final String rightHandleName = typedArray.getString(attr);
				if (rightHandleName != null) {
					right_btn.setOnClickListener(new OnClickListener() {
						private Method mHandler;

						@Override
						public void onClick(View v) {
							if (mHandler == null) {
								try {
									mHandler = getContext().getClass().getMethod(rightHandleName, View.class);
								} catch (NoSuchMethodException e) {
									throw new IllegalStateException("NoSuchMethodException");
								}
							}
							try {
								mHandler.invoke(getContext(), right_btn);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException();
							} catch (IllegalArgumentException e) {
								throw new IllegalStateException();
							} catch (InvocationTargetException e) {
								throw new IllegalStateException();
							}

						}

					});
				}
				break;

			case R.styleable.Navbar2_navRightBackground:
				right_btn.setBackgroundResource(typedArray.getResourceId(attr, R.drawable.icon_button_back));
				break;
			case R.styleable.Navbar2_navRightTextClick:
				if (ctx.isRestricted()) {
					throw new IllegalStateException();
				}
				// A right-text click handler makes the text visible, as the button handlers do for
				// their buttons.
				rightText.setVisibility(VISIBLE);
				final String rightTextHandleName = typedArray.getString(attr);
				if (rightTextHandleName != null) {
					rightText.setOnClickListener(new OnClickListener() {
						private Method mHandler;

						@Override
						public void onClick(View v) {
							if (mHandler == null) {
								try {
									mHandler = getContext().getClass().getMethod(rightTextHandleName,
											View.class);
								} catch (NoSuchMethodException e) {
									throw new IllegalStateException("NoSuchMethodException");
								}
							}
							try {
								mHandler.invoke(getContext(), rightText);
							} catch (IllegalAccessException e) {
								throw new IllegalStateException();
							} catch (IllegalArgumentException e) {
								throw new IllegalStateException();
							} catch (InvocationTargetException e) {
								throw new IllegalStateException();
							}

						}
					});
				}
				break;
			case R.styleable.Navbar2_navRightState:
				// A value of 0 hides both right-hand views, 1 shows only the button, and 2 shows
				// only the text. Any other value leaves them unchanged. This case and the click
				// cases set the same visibilities, so whichever the loop processes later wins.
				int indexState = typedArray.getInt(attr, 0);
				switch (indexState) {
				case 0:
					right_btn.setVisibility(GONE);
					rightText.setVisibility(GONE);
					break;
				case 1:
					right_btn.setVisibility(VISIBLE);
					rightText.setVisibility(GONE);
					break;
				case 2:
					right_btn.setVisibility(GONE);
					rightText.setVisibility(VISIBLE);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * This constructor takes no attributes, so every view keeps the visibility and content of its
	 * layout.
	 */
	public Navbar2(Context context) {
		super(context);
		setUp();
	}

	void setUp() {
		ctx = getContext();
		// The layout is inflated without a root and added as a child of this frame, so it gets the
		// frame's default layout params. The find calls below search this frame's hierarchy.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.navbar2, null));
		title = (TextView) findViewById(R.id.title);
		left_btn = (ImageButton) findViewById(R.id.left);
		right_btn = (ImageButton) findViewById(R.id.rightbtn);
		rightText = (TextView) findViewById(R.id.righttext);
	}

	public Navbar2 setTitle(String txtTitle) {
		title.setText(txtTitle);
		return this;
	}

	/**
	 * Hiding uses GONE, so the hidden button takes no space.
	 */
	public Navbar2 setRightBtnVisibile(boolean visible) {
		if (visible) {
			right_btn.setVisibility(VISIBLE);
		} else {
			right_btn.setVisibility(GONE);
		}
		return this;
	}

}
