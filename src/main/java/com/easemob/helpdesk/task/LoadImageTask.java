/*
 * Decodes a chat image message's local file into a thumbnail off the main thread and, once
 * decoded, shows it in an ImageView that opens a full-size viewer when tapped. doInBackground
 * takes five positional arguments and returns a bitmap only when the file exists and the message
 * is not mid-download. When there is no bitmap, onPostExecute uses the message status to choose
 * between starting a download, marking the message successful, or doing nothing. Each status
 * change is followed by a refresh of the owning ChatActivity's or HistoryChatActivity's adapter,
 * run on the UI thread.
 */
package com.easemob.helpdesk.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.easemob.helpdesk.HDDataCallBack;
import com.easemob.helpdesk.activity.chat.ShowBigImage;
import com.easemob.helpdesk.activity.history.HistoryChatActivity;
import com.easemob.helpdesk.entity.ImageMessageBody;
import com.easemob.helpdesk.entity.MessageEntity;
import com.easemob.helpdesk.manager.HelpDeskManager;
import com.easemob.helpdesk.mvp.ChatActivity;
import com.easemob.helpdesk.utils.CommonUtils;
import com.easemob.helpdesk.utils.EMLog;
import com.easemob.helpdesk.utils.ImageCache;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

/**
 * 加载聊天对话图片
 * 
 */
public class LoadImageTask extends AsyncTask<Object, Void, Bitmap> {
    private static final String TAG = LoadImageTask.class.getSimpleName();
	private ImageView iv = null;
	String localPath = null;
	String remotePath = null;
	Activity activity;
	MessageEntity message = null;

	@Override
	protected Bitmap doInBackground(Object... args) {
		// Arguments must arrive in this order: local path, remote path, ImageView, Activity,
		// MessageEntity; a different order or count fails on the casts or with an index error.
		localPath = (String) args[0];
		remotePath = (String)args[1];
		iv = (ImageView) args[2];
		activity = (Activity) args[3];
		message = (MessageEntity) args[4];
		File file = new File(localPath);
		Bitmap bitmap = null;
		// An INPROGRESS message is not decoded, so a file still being written is never read; a
		// missing file also leaves the bitmap null.
		if(file.exists() && message.status != MessageEntity.Status.INPROGRESS){
			bitmap = CommonUtils.decodeScaleImage(localPath, 200, 200);
			
			// Marking FAIL here stops onPostExecute from trying a download, and the refresh is
			// posted to the UI thread because this method runs on a worker thread.
			if (bitmap == null) {
				message.status = MessageEntity.Status.FAIL;
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(activity instanceof ChatActivity){
							((ChatActivity)activity).mAdapter.refresh();
						} else if(activity instanceof HistoryChatActivity){
							((HistoryChatActivity)activity).mAdapter.refresh();
						}
					}
					
				});
				
			}
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap image) {
		if (image != null) {
				// Both sides of the shown image come from convertDip2Px(activity, 120), while the
				// cache below keeps the decoded bitmap rather than this converted one.
				iv.setImageBitmap(CommonUtils.convertBitmap(image,CommonUtils.convertDip2Px(activity,120),CommonUtils.convertDip2Px(activity,120)));
				ImageCache.getInstance().put(localPath, image);
				iv.setClickable(true);
				// The tag records which file this view is bound to.
				iv.setTag(localPath);
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
							Intent intent = new Intent();
							intent.setClass(activity, ShowBigImage.class);
							// NEW_TASK lets the viewer be started with the flag set whatever kind
							// of context the activity is.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("path", localPath);
							intent.putExtra("remotepath", remotePath);
						
						activity.startActivity(intent);
					}
				});
		} else {
			
			// A failed message gets no download retry here and stays FAIL until something else
			// changes its status.
			if(message.status == MessageEntity.Status.FAIL){//图片下载不下载
				
			} else if(message.status == MessageEntity.Status.SUCCESS || message.status == MessageEntity.Status.OTHER){
				// Setting INPROGRESS before the download starts makes later tasks for the same
				// message skip both decoding and downloading.
				message.status = MessageEntity.Status.INPROGRESS;
				
				ImageMessageBody imgBody = (ImageMessageBody) message.body;
				// This path comes from the message body and shadows the field taken from the task
				// arguments.
				final String localPath = imgBody.localPath;
				// A download starts only for a known path whose file is absent; a null path leads
				// to no action at all.
				if (localPath != null && !new File(imgBody.localPath).exists()) {
					HelpDeskManager.getInstance().downloadFile(localPath,
							imgBody.remoteUrl, new HDDataCallBack<String>() {

								@Override
								public void onSuccess(String value) {
									// Callbacks arriving after the activity starts finishing
									// change no state and refresh nothing.
									if(!activity.isFinishing()){
									    EMLog.d(TAG, "picture is download success");
										message.status = MessageEntity.Status.SUCCESS;
										activity.runOnUiThread(new Runnable(){

											@Override
											public void run() {
												if(activity instanceof ChatActivity) {
													((ChatActivity) activity).mAdapter.refresh();
												} else if(activity instanceof HistoryChatActivity) {
													((HistoryChatActivity) activity).mAdapter.refresh();
												}
											}
										});
									}
								}

								@Override
								public void onError(int error, String errorMsg) {
									if(!activity.isFinishing()){
										EMLog.d(TAG, "picture is download fail");
										message.status = MessageEntity.Status.FAIL;
										// Any partly written file is removed so that a broken
										// image is not left at the path.
										File file = new File(localPath);
										if (file.exists())
											file.delete();
									}
								}

								@Override
								public void onProgress(int progress) {
									if(!activity.isFinishing()){
									    EMLog.d(TAG, "" + progress);
										// Only multiples of 20 refresh the list: 40 refreshes, 45
										// does not, and 0 is skipped.
										if(progress > 0 && progress % 20 == 0){//每增长20%刷新ui
											message.progress = progress;
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if (activity instanceof ChatActivity) {
														((ChatActivity) activity).mAdapter
																.refresh();
													} else if (activity instanceof HistoryChatActivity) {
														((HistoryChatActivity) activity).mAdapter
																.refresh();
													}
												}
											});
										}
									}
									
								}
								
								@Override
								public void onAuthenticationException() {
									
								}

							});
				} else if (localPath != null && new File(imgBody.localPath).exists()) {
					// The file is already on disk, so the message is marked SUCCESS and the list
					// refresh rebinds the row.
					message.status = MessageEntity.Status.SUCCESS;
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(activity instanceof ChatActivity) {
								((ChatActivity) activity).mAdapter.refresh();
							} else if(activity instanceof HistoryChatActivity) {
								((HistoryChatActivity) activity).mAdapter.refresh();
							}
						}
					});
					
				}
			} else if(message.status == MessageEntity.Status.INPROGRESS){//图片正在下载中
				
			}
			
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
