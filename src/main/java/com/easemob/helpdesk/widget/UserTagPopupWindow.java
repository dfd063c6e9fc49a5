/*
 * Wraps a PopupWindow as wide as the screen that lays out a visitor's tags as check boxes in a
 * three-column table and reports each toggle to the helpdesk manager. The constructor calls
 * initView, which builds the rows, fills them, makes the outside area dismiss the window, and
 * finally creates mPopupWindow. showAsDropDown, dismiss and isShowing then act on that window.
 * btnTags and userTags share indices, which the listener uses to map a toggled box back to its
 * tag. dismiss clears mPopupWindow, after which isShowing reports false.
 */
package com.easemob.helpdesk.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.entity.UserTag;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.utils.CommonUtils;

import java.util.List;

/**
 * 下拉popupwindow,显示用户标签
 * 
 * 
 */
public class UserTagPopupWindow {
	private Activity mActivity;
	private List<UserTag> userTags;
	private PopupWindow mPopupWindow;
	/**
	 * Holds one box per tag, at the same index as userTags.
	 */
	private CheckBox [] btnTags;

	public UserTagPopupWindow(Activity activity, List<UserTag> mList) {
		super();
		this.mActivity = activity;
		this.userTags = mList;
		initView();

	}

	private void initView() {
		LayoutInflater inflate = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popup = inflate.inflate(R.layout.pull_down_popupwindow, null);
		TableLayout tablelayout = (TableLayout) popup
				.findViewById(R.id.tablelayout);

		int btnNum = userTags.size();
		btnTags = new CheckBox[btnNum];
		int rowCount;
		// The row count is the ceiling of btnNum / 3. Seven tags give 7/3 = 2 with remainder 1, so
		// three rows; six tags give two rows; zero tags give none.
		if (btnNum % 3 == 0) {
			rowCount = btnNum / 3;
		} else {
			rowCount = btnNum / 3 + 1;
		}

		TableRow[] tableRow = new TableRow[rowCount];

		// Each row gets 5 dp margins above and below and is added to the table before any boxes
		// are placed.
		for (int i = 0; i < rowCount; i++) {
			tableRow[i] = new TableRow(mActivity);
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.bottomMargin = CommonUtils.convertDip2Px(mActivity, 5);
			layoutParams.topMargin = CommonUtils.convertDip2Px(mActivity, 5);
			tableRow[i].setLayoutParams(layoutParams);
			tableRow[i].setOrientation(LinearLayout.HORIZONTAL);
			tablelayout.addView(tableRow[i]);

		}

		for (int i = 0; i < btnNum; i++) {
			// Tag i goes in row i / 3, so tags 0–2 fill row 0 and tags 3–5 fill row 1. The last
			// row may hold fewer than three.
			int countCheck = i / 3;
			btnTags[i] = new CheckBox(mActivity);
			// Each box is 27 dp tall, wraps its text in width, and has 10 dp side margins.
			TableRow.LayoutParams tableRowLp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					CommonUtils.convertDip2Px(mActivity, 27));
			tableRowLp.leftMargin = CommonUtils.convertDip2Px(mActivity, 10);
			tableRowLp.rightMargin = CommonUtils.convertDip2Px(mActivity, 10);

			btnTags[i].setLayoutParams(tableRowLp);
			btnTags[i]
					.setBackgroundResource(R.drawable.bg_radiobtn);
			btnTags[i].setButtonDrawable(mActivity.getResources()
					.getDrawable(android.R.color.transparent));
			btnTags[i].setGravity(Gravity.CENTER);
			btnTags[i].setPadding(CommonUtils.convertDip2Px(mActivity, 10), 0,
					CommonUtils.convertDip2Px(mActivity, 10), 0);
			// The float overload of setTextSize takes scaled pixels, so this is 14 sp.
			btnTags[i].setTextSize(14.0f);
			btnTags[i].setChecked(userTags.get(i).checked);
			// The colour starts white when checked and black otherwise, matching what the listener
			// sets on later toggles.
			if (btnTags[i].isChecked()) {
				btnTags[i].setTextColor(Color.WHITE);
			} else {
				btnTags[i].setTextColor(Color.BLACK);
			}
			btnTags[i].setText(userTags.get(i).tagName);
			// The listener is attached after setChecked, so the initial state sends no request.
			btnTags[i].setOnCheckedChangeListener(new CheckBoxCheckListener());
			tableRow[countCheck].addView(btnTags[i]);
		}
		// A tap on the other_layout view dismisses the window directly.
		View otherView = popup.findViewById(R.id.other_layout);
		otherView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();

			}
		});

		int mScreenWidth = mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		// Creating the window comes last, after the click handler that refers to mPopupWindow has
		// been set. The window is the display width in pixels and fills its parent in height.
		mPopupWindow = new PopupWindow(popup, mScreenWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void showAsDropDown(View anchor) {
		mPopupWindow.showAsDropDown(anchor);
	}

	/**
	 * Only a showing window is dismissed and released. On a hidden window, mPopupWindow is left in
	 * place.
	 */
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isCheck) {
			// Finds the toggled box by identity. Checking it turns the text white and calls
			// putUserTagTrue; unchecking turns it black and calls putUserTagFalse. The empty
			// callbacks leave the box as toggled whatever the outcome.
			for (int j = 0; j < userTags.size(); j++) {
				if (btnTags[j] == buttonView) {
					UserTag uTag = userTags.get(j);
					if (isCheck) {
						btnTags[j].setTextColor(Color.WHITE);
						// 添加标签
						HelpDeskManager.getInstance()
								.putUserTagTrue(uTag.visitorUserId,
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
					} else {
						btnTags[j].setTextColor(Color.BLACK);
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
