/*
 * Builds a drop-down popup that lists a visitor's tags as full-width, single-line check boxes and
 * sends each toggle to the helpdesk manager. The constructor inflates the layout, sizes the window
 * to half the screen width, and adds one CheckBox per UserTag in list order. btnTags and mUserTags
 * share indices, and the listener relies on that to find the tag behind a toggled box. Because the
 * listener walks mUserTags.size() over btnTags, the list's size must stay as it was at
 * construction. showPopupWindow switches the window between shown and hidden.
 */
package com.easemob.helpdesk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.entity.UserTag;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.utils.CommonUtils;
import com.easemob.helpdesk.widget.popupwindow.BasePopupWindow;

import java.util.List;

/**
 * 弹出层，显示访客的所有标签
 * 
 */
public class PopupListWindow extends BasePopupWindow {
	private Context mContext;
	private List<UserTag> mUserTags;
	/**
	 * Holds one box per tag, at the same index as its tag in mUserTags. It is filled once in the
	 * constructor.
	 */
	private CheckBox [] btnTags;
	private View contentView; 
	private ScrollView scrollView;
	public PopupListWindow(Context context, List<UserTag> list) {
		super();
		mContext = context;
		mUserTags = list;

		contentView = LayoutInflater.from(context).inflate(R.layout.popup_list_window, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable lets a tap outside the window dismiss it.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// 刷新状态
		this.update();
		// A fully transparent ColorDrawable (alpha 0) gives the window a background with no
		// visible fill. PopupWindow relies on having a background to dismiss itself on outside
		// touches.
		ColorDrawable cDraw = new ColorDrawable(Color.argb(0, 0, 0, 0));
		this.setBackgroundDrawable(cDraw);

		// 设置好参数之后再show
		this.setAnimationStyle(R.style.AnimPreview);
		// 获取屏幕宽度
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// The width ends up as half the display width in pixels, which replaces the WRAP_CONTENT
		// set earlier. For example, a 1080 px display gives a 540 px popup.
		int width = windowManager.getDefaultDisplay().getWidth();
		this.setWidth(width / 2);
		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.content_layout);
		scrollView = (ScrollView) contentView.findViewById(R.id.scrollView);
		// An empty list gives a zero-length array and an empty popup.
		int btnNum = mUserTags.size();
		btnTags = new CheckBox[btnNum];

		for (int i = 0; i < btnNum; i++) {
			btnTags[i] = new CheckBox(mContext);
			btnTags[i].setGravity(Gravity.CENTER);
			// A transparent button drawable hides the check mark, so only the bg_radiobtn
			// background shows the checked state.
			btnTags[i].setButtonDrawable(context.getResources()
					.getDrawable(android.R.color.transparent));
			btnTags[i]
					.setBackgroundResource(R.drawable.bg_radiobtn);
			btnTags[i].setText(mUserTags.get(i).tagName);
			btnTags[i].setChecked(mUserTags.get(i).checked);
			btnTags[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			btnTags[i].setSingleLine(true);
			btnTags[i].setEllipsize(TextUtils.TruncateAt.END);
			// The initial text colour mirrors the checked state: white when checked, the 4c4c4c
			// colour list otherwise. The listener keeps the colour in step on later toggles.
			if (btnTags[i].isChecked()) {
				btnTags[i].setTextColor(Color.WHITE);
			} else {
				ColorStateList cls = context.getResources().getColorStateList(R.color.text_color_4c4c4c);
				btnTags[i].setTextColor(cls);
			}

			// The listener is attached after setChecked. Because of that order, restoring the
			// initial state sends no request.
			btnTags[i].setOnCheckedChangeListener(new CheckBoxCheckListener());
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.bottomMargin = CommonUtils.convertDip2Px(mContext, 5);
			params.topMargin = CommonUtils.convertDip2Px(mContext, 5);
			contentLayout.addView(btnTags[i], params);

		}
		// With more than six tags, the scroll view is fixed at 350 dp tall so the list scrolls.
		// With six or fewer, it keeps its layout height.
		if (btnNum > 6) {
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.convertDip2Px(mContext, 350)));
		}

	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Shows the window when hidden and dismisses it when shown. The x offset centres the popup
		// under the anchor: a 540 px popup over a 200 px anchor gives -(270 - 100) = -170.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			showAsDropDown(parent, -(getWidth() / 2 - parent.getWidth() / 2), 0);
		} else {
			this.dismiss();
		}
	}

	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isCheck) {
			// Finds the toggled box by an identity scan over the shared index. A check sends the
			// tag's visitor, tag and tenant ids to putUserTagTrue, and an uncheck sends them to
			// putUserTagFalse, with tenantId converted to a string.
			for (int j = 0; j < mUserTags.size(); j++) {
				if (btnTags[j] == buttonView) {
					UserTag uTag = mUserTags.get(j);
					if (isCheck) {
						btnTags[j].setTextColor(Color.WHITE);
						// 添加标签
						HelpDeskManager.getInstance()
								.putUserTagTrue(uTag.visitorUserId,
										uTag.userTagId,
										String.valueOf(uTag.tenantId),
										new HDDataCallBack<String>() {
											// The callbacks are empty, so the box and its colour
											// keep their toggled state whatever the request's
											// outcome.
											@Override
											public void onSuccess(String value) {

											}

											@Override
											public void onError(int error,
													String errorMsg) {
											}

											@Override
											public void onAuthenticationException() {
											}
										});
					} else {
						ColorStateList cls = mContext.getResources().getColorStateList(R.color.text_color_4c4c4c);
						btnTags[j].setTextColor(cls);
						// 删除标签
						HelpDeskManager.getInstance()
								.putUserTagFalse(uTag.visitorUserId,
										uTag.userTagId,
										String.valueOf(uTag.tenantId),
										new HDDataCallBack<String>() {
											@Override
											public void onSuccess(String value) {

											}

											@Override
											public void onError(int error,
													String errorMsg) {
											}

											@Override
											public void onAuthenticationException() {
											}
										});
					}
				}

			}
		}
	}

}
