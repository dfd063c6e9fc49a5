/*
 * Lets the logged-in agent view and edit their maximum number of concurrent sessions as two
 * digits, tens and units, each stepped by its own up and down handlers. onCreate builds the views
 * and loads the current count from the login user. It then decides, from a stored option and the
 * user's roles, whether editing is allowed. ok sends the combined value to the server through
 * HelpDeskManager and, on success, writes it back into the login user held by HDApplication.
 */
package com.easemob.helpdesk.activity.agent;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.helpdesk.AppConfig;
import com.easemob.helpdesk.HDApplication;
import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.R;
import com.easemob.helpdesk.activity.BaseActivity;
import com.easemob.helpdesk.db.HDDBManager;
import com.easemob.helpdesk.entity.OptionEntity;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.bean.EMUser;
import com.easemob.helpdesk.utils.DialogUtils;
import com.easemob.helpdesk.utils.EMLog;
import com.easemob.helpdesk.utils.EMToast;

/**
 * 客服最大接待数量
 * 	客服人员自己修改
 * 	管理员后台修改
 */

public class AgentInfoActivity extends BaseActivity {
	
	private static final String TAG = AgentInfoActivity.class.getSimpleName();
	private TextView leftTextView;
	private TextView rightTextView;
	private TextView tvSave;

	/**
	 * Tens digit and units digit of the count; getMaxCount combines them, so 3 and 7 give 37.
	 */
	private int defaultLeft = 0;
	private int defaultRight = 0;
	private Dialog dialog;
	private View btnBack;
	/**
	 * Upper bound that the up handlers will not step past.
	 */
	public static final int MAX_COUNT = 50;
	/**
	 * When false, the four step handlers ignore taps and the save view is hidden.
	 */
	private boolean modifiable = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.setFitWindowMode(this);
		setContentView(R.layout.activity_agent_info);
		initView();
		initListener();
		showCurrentAgentUserData();
		
		//验证是否是管理员  在配置项里取值是否允许非管理员修改最大接待数量
		OptionEntity optionEntity = HDDBManager.getInstance().getOptionEntity("allowAgentChangeMaxSessions");
		// A missing option, or any value other than "false" (case ignored), allows editing; only
		// an explicit "false" restricts editing to users whose roles contain "admin".
		if (null != optionEntity) {
			String value = optionEntity.getOptionValue();
			if (value == null || !value.equalsIgnoreCase("false")) {
				modifiable = true;
			} else {
				EMUser loginUser = HDApplication.getInstance().getLoginUser();
				if (loginUser.roles.contains("admin")) {
					modifiable = true;
				} else {
					tvSave.setVisibility(View.GONE);
					modifiable = false;
				}
			}
		} else {
			modifiable = true;
		}
	}

	public void initView(){
		leftTextView = (TextView) findViewById(R.id.left_text);
		rightTextView = (TextView) findViewById(R.id.right_text);
		btnBack = findViewById(R.id.v_back);
		tvSave = (TextView) findViewById(R.id.tv_save);
		tvSave.setVisibility(View.VISIBLE);
		// Shows 0 and 0 until showCurrentAgentUserData loads the saved count.
		notifyTextView();
	}
	
	private void initListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void showCurrentAgentUserData(){
		EMUser loginUser = HDApplication.getInstance().getLoginUser();
		// With no login user, both digits keep their initial zeros.
		if(loginUser != null){
			int maxCount = loginUser.maxServiceSessionCount;
			parseMaxData(maxCount);
			notifyTextView();
		}
	}

	/**
	 * 修改客服 (增加)
	 * @param view
	 */
	public void leftup(View view){
		if (!modifiable) {
			// 不允许修改
		} else {
			// 允许修改
			if(getMaxCount()+10 <= MAX_COUNT && defaultLeft<9){
				defaultLeft ++;
				notifyTextView();
			}
		}
	}
	
	/**
	 * 修改客服 (减少)
	 * @param view
	 */
	public void leftdown(View view){
		if (!modifiable) {
			// 不允许修改
		} else {
			// 允许修改
			if(defaultLeft>0){
				defaultLeft--;
				notifyTextView();
			}
		}
	}
	
	/**
	 * 修改客服 (增加)
	 * @param view
	 */
	public void rightup(View view){
		if (!modifiable) {
			// 不允许修改
		} else {
			// 允许修改
			if(getMaxCount()+1 <= MAX_COUNT && defaultRight<9){
				defaultRight ++;
				notifyTextView();
			}
		}
	}
	
	/**
	 * 修改客服 (减少)
	 * @param view
	 */
	public void rightdown(View view){
		if (!modifiable) {
			// 不允许修改
		} else {
			// 允许修改
			if(defaultRight>0){
				defaultRight --;
				notifyTextView();
			}
		}
	}
	
	public void notifyTextView(){
		leftTextView.setText(defaultLeft+"");
		rightTextView.setText(defaultRight+"");
		
	}
	/***
	 * 
	 * 解析最大接待数量
	 */
	private void parseMaxData(int data){
		// Splits the count into digits, for example 37 gives 3 and 7; a negative value leaves both
		// digits unchanged.
		if(data>0){
			defaultLeft = data/10;
			defaultRight = data % 10;
		}else if(data == 0){
			defaultRight = 0;
			defaultLeft = 0;
		}
	}
	
	public int getMaxCount(){
		return defaultLeft*10+defaultRight;
	}
	
	public void ok(View view){
		final EMUser loginUser = HDApplication.getInstance().getLoginUser();
		if(loginUser == null){
			return;
		}
		// The loading dialog stays open until a callback closes it through closeDialog.
		dialog = DialogUtils.getLoadingDialog(this, R.string.info_saveing);
		dialog.show();
		// The new count goes into the shared login user only once the server has saved it.
		final int maxCount = getMaxCount();
		// A zero count is still sent; the toast only warns the agent before the request goes out.
		if(maxCount==0){
			EMToast.makeToast(this, getString(R.string.toast_closed_autoin)).show();
		}
		HelpDeskManager.getInstance().putAgentMe(loginUser.userId, maxCount, loginUser.onLineState,
				new HDDataCallBack<String>(){

					@Override
					public void onSuccess(String value) {
						loginUser.maxServiceSessionCount = maxCount;
						HDApplication.getInstance().setLoginUser(loginUser);
						// UI work is skipped once the activity is finishing; otherwise it is
						// posted with runOnUiThread, because the dialog and toast must be touched
						// on the main thread.
						if(!isFinishing()){
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									closeDialog();
									Toast.makeText(AgentInfoActivity.this, 
											R.string.toast_save_success, Toast.LENGTH_SHORT).show();
								}
								
							});
							
						}
					}

					@Override
					public void onError(int error, String errorMsg) {
						EMLog.e(TAG,"error:"+errorMsg);
						if(!isFinishing()){
							runOnUiThread(new Runnable(){

								@Override
								public void run() {
									closeDialog();
									Toast.makeText(AgentInfoActivity.this, 
											R.string.toast_save_fail, Toast.LENGTH_SHORT).show();
								}
								
							});
							
						}
					}

					@Override
					public void onAuthenticationException() {
						
					}
			
		});
		
	} 
	
	private void closeDialog(){
		// Clearing the field makes later calls, such as the one from onDestroy, do nothing.
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeDialog();
	}
}
