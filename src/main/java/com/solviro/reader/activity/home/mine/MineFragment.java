/*
 * Runs the user's "mine" page: it shows the stored name, avatar and VIP status and opens other
 * screens on taps, but only after a login check. Changing the avatar is a chain of calls:
 * click(int) opens the gallery or the camera, onActivityResult passes the image to resizeImage for
 * a square crop, and upLoadHeader then posts the cropped file. All three steps use one file,
 * header.jpg. The name change goes from the dialog's ok() to a modifyName POST. Replies come back
 * through handleMessage, told apart by their what codes. There they update the stored config
 * values and the views. onResume reloads the stored user info and asks the server for the VIP
 * state again.
 */
package com.solviro.reader.activity.home.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.bookLibrary.BookLibraryActivity;
import com.solviro.reader.activity.bookhistory.BookHistoryActivity;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.home.sort.SortActivity;
import com.solviro.reader.activity.setting.ConfigActivity;
import com.solviro.reader.activity.setting.MoneyActivity;
import com.solviro.reader.activity.setting.VIPChargeActivity;
import com.solviro.reader.activity.userinfo.PhotoDialog;
import com.solviro.reader.activity.userinfo.UserNameDialog;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.solviro.reader.widget.cropper.CropImage;
import com.solviro.reader.widget.cropper.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineFragment extends BaseFragment implements View.OnClickListener, UserNameDialog.IUserNameDialogListener, PhotoDialog.IPhotoDialogListener {

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	private static final int TAG_BIND_EMAIL = 3;

	public static final int REQUEST_CODE_BIND_PHONE = 5;
	/**
	 * Also the what value of the name-change reply, so handleMessage can tell it from the header
	 * upload (2041) and VIP info (7) replies.
	 */
	public static final int REQUEST_CODE_CHANG_NAME = 6;

	public static final int WHAT_VIP_INFO = 7;
	public static final int WHAT_UPLOAD_HEADER = 2041;
	// 存储图片的名称
	private static final String IMAGE_FILE_NAME = "header.jpg";

	private ProgressDialog pd;
	private PhotoDialog photoDialog;

	private TextView textView_vip;

	private ImageView headIconView;
	private TextView userNameView;
	private View balanceView;
	private View historyView;
	private View settingsView;
	private View vipIcon;
	private UserNameDialog usernameDialog;

	/**
	 * Keeps the name sent in the last modifyName request; handleMessage saves it to config only
	 * when the reply's result is true.
	 */
	private String modifyUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created once and reused for each head icon tap; the user's choice comes back through
		// click(int).
		photoDialog = new PhotoDialog();
		photoDialog.setListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

		View toolBar = rootView.findViewById(R.id.toolbar);
		setToolBarHeight(rootView, toolBar);
		// The two toolbar buttons are wired only when the layout has a toolbar; the other views
		// below are used without a null check.
		if (toolBar != null) {
			toolBar.findViewById(R.id.btn_toolbar_search).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAdded()) {
						startActivity(new Intent(MineFragment.this.getActivity(), SortActivity.class));
					}
				}
			});
			toolBar.findViewById(R.id.btn_toolbar_library).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isAdded()) {
						startActivity(new Intent(MineFragment.this.getActivity(), BookLibraryActivity.class));
					}
				}
			});
		}
		headIconView = (ImageView) rootView.findViewById(R.id.mine_head_icon);
		headIconView.setOnClickListener(this);
		userNameView = (TextView) rootView.findViewById(R.id.mine_user_name);
		userNameView.setOnClickListener(this);
		balanceView = rootView.findViewById(R.id.mine_money);
		balanceView.setOnClickListener(this);
		historyView = rootView.findViewById(R.id.mine_history);
		historyView.setOnClickListener(this);
		settingsView = rootView.findViewById(R.id.mine_settings);
		settingsView.setOnClickListener(this);
		textView_vip = (TextView) rootView.findViewById(R.id.mine_vip);
        textView_vip.setOnClickListener(this);
		vipIcon = rootView.findViewById(R.id.mine_vip_icon);

		// Fills the views from cached config values first, so the page has content before onResume
		// fetches the VIP state.
		setUserInfo();

		// These are the flag and deadline saved from the last successful /isVip reply; until one
		// arrives, the deadline falls back to the become-VIP text.
		boolean isVip = ConfigService.getBooleanValue("config_is_vip", false);
		String deadLine = ConfigService.getStringValue("config_vip_deadline", getString(R.string.become_vip_des));
		setVipStatus(isVip, deadLine);
		return rootView;
	}

	/**
	 * 设置用户信息
	 */
	private void setUserInfo() {
		// 设置用户名
		String name = ConfigService.getStringValue("userName");
		userNameView.setText(name);
		// 设置用户头像
		String iconUrl = ConfigService.getStringValue("userIcon");
		// The stored value is a path: for example "a/b.jpg@!us" becomes the image domain plus
		// "a/b.jpg". An empty value is passed to the loader unchanged.
		if (StringUtil.strNotNull(iconUrl)) {
			iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
			iconUrl = iconUrl.replace("@!us", "");
		}
		ImageLoader.getInstance().displayImage(iconUrl, headIconView, ImageLoaderOptUtils.getHeaderOpt());
	}

	@Override
	public void onClick(View v) {
		// Every listed view needs a login: without one the user is logged out and sent to login,
		// and no screen or dialog opens.
		if (isAdded()) {
			if (!isLogin()) {
				showToast("请重新登录");
				forceLogOutAndToLogin();
				return;
			}
			switch (v.getId()) {
			case R.id.mine_head_icon:
				photoDialog.show(getActivity().getSupportFragmentManager(), "photo");
				break;
			case R.id.mine_user_name:
				usernameDialog = new UserNameDialog();
				usernameDialog.setListener(this);
				String username = ConfigService.getStringValue("userName");
				usernameDialog.setUsername(username);
				usernameDialog.show(getActivity().getSupportFragmentManager(), "modify");
				break;
			case R.id.mine_money:
				startActivity(new Intent(getActivity(), MoneyActivity.class));
				break;
			case R.id.mine_history:
				startActivity(new Intent(getActivity(), BookHistoryActivity.class));
				break;
			case R.id.mine_vip:
				startActivity(new Intent(getActivity(), VIPChargeActivity.class));
				break;
			case R.id.mine_settings:
				startActivity(new Intent(getActivity(), ConfigActivity.class));
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_BIND_PHONE:
			// A non-OK bind-phone result, or an OK one for a visitor login, has no break, so
			// control falls into the gallery case below and crops data's Uri when data is present.
			if (resultCode == Activity.RESULT_OK && !isVisitorLogin()) {
				break;
			}
		case IMAGE_REQUEST_CODE:
			// 从本地相册选取图片作为头像
			if (data != null) {
				resizeImage(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			// 从相机获取图片
			if (resultCode != Activity.RESULT_CANCELED) {
				if (ReaderApplication.isSdcardExisting()) {
					resizeImage(getImgUri());
				} else {
					showToast("未找到存储卡，无法存储照片！", Toast.LENGTH_LONG);
				}
			}
			break;
		case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
			// 裁剪图片返回
			CropImage.ActivityResult result = CropImage.getActivityResult(data);
			// The cropper has already written its output over header.jpg, so the upload sends that
			// file.
			if (resultCode == Activity.RESULT_OK) {
				upLoadHeader();

			} else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
				Toast.makeText(getActivity(), "图片裁剪失败: " + result.getError(), Toast.LENGTH_LONG).show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 调整图片中心区域，以正方形返回
	 */
	public void resizeImage(Uri uri) {
		// Crops to a 1:1 square at quality 80. The output goes to header.jpg, and start(this)
		// sends the result back to this fragment's onActivityResult under
		// CROP_IMAGE_ACTIVITY_REQUEST_CODE.
		CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false).setAspectRatio(1, 1).setOutputUri(getImgUri())// 设置图片输出文件名
				.setOutputCompressQuality(80)// 图片质量（0-100）
				.start(this);
	}

	/**
	 * 上传头像
	 */
	public void upLoadHeader() {
		// The progress dialog appears only while the fragment is attached, but the upload starts
		// either way; handleMessage dismisses the dialog.
		if (isAdded()) {
			pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.uploading_header_waiting), true, true);
		}
		Map<String, Object> map = new HashMap<>();
		// The file Uri is sent under the "iconfile" key with POST_FILE, so this must run after the
		// crop has written the file.
		map.put("iconfile", getImgUri());
		syncThread = new StringSyncThread(handler, "/accounts/modifyIcon", WHAT_UPLOAD_HEADER, map);
		syncThread.execute(EnumMethodType.POST_FILE);
	}

	/**
	 * 图片保存图像存储url路径
	 */
	private Uri getImgUri() {
		return Uri.fromFile(getImgFile());
	}

	/**
	 * 获取图片存储文件对象
	 */
	private File getImgFile() {
		// One fixed file in the app's base directory is the camera output, the crop output and the
		// upload source, so each new pick overwrites the last.
		return new File(ReaderApplication.getInstance().getBaseFile(), IMAGE_FILE_NAME);
	}

	@Override
	public void ok(String username) {
		// Without a network only a toast is shown. The name dialog stays open in both branches and
		// closes only after a successful reply or cancel().
		if (ReaderApplication.getInstance().isNetworkConnected()) {
			// 提交修改昵称
			modifyUsername = username;
			Map<String, Object> map = new HashMap<>();
			map.put("name", username);
			syncThread = new StringSyncThread(handler, "/accounts/modifyName", REQUEST_CODE_CHANG_NAME, map);
			syncThread.execute(EnumMethodType.POST);

			if (isAdded()) {
				pd = ProgressDialog.show(getActivity(), getString(R.string.dialog_title), getString(R.string.vote_waiting), true, true);
			}
		} else {
			if (isAdded()) {
				Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void cancel() {
		// Clearing the field lets a later successful reply skip dismissing a dialog that is
		// already gone.
		if (usernameDialog != null) {
			usernameDialog.dismiss();
		}
		usernameDialog = null;
	}

	@Override
	public void click(int type) {
		// Type 0 opens the gallery and 1 opens the camera; any other value only closes the dialog.
		if (photoDialog != null) {
			photoDialog.dismiss();
		}
		switch (type) {
		case 0:
			// 从相册中选取图片作为用戶头像
			Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
			imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
			imageIntent.setType("image/*");
			startActivityForResult(imageIntent, IMAGE_REQUEST_CODE);
			break;
		case 1:
			// 从相机中获取图片作为用戶头像
			if (ReaderApplication.isSdcardExisting()) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getImgUri());
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
			} else {
				if (isAdded()) {
					Toast.makeText(getActivity(), "请插入sd卡", Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every reply is read as a JSON string, and any open progress dialog is dismissed
		// whichever request it belongs to.
		String str = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(str);
		String message = JsonUtil.getString(json, "message");
		if (pd != null) {
			pd.dismiss();
		}
		switch (msg.what) {
		case REQUEST_CODE_CHANG_NAME:
			// On failure an empty server message is replaced with a default text. The toast shows
			// in both cases, so on success it shows the server's message.
			if (JsonUtil.getBoolean(json, "result")) {
				ConfigService.saveValue("userName", modifyUsername);
				setUserInfo();
				if (usernameDialog != null) {
					usernameDialog.dismiss();
					usernameDialog = null;
				}
			} else {
				if (StringUtil.strIsNull(message)) {
					message = "修改昵称失败";
				}
			}
			showToast(message);
			break;
		case WHAT_UPLOAD_HEADER:
			// On success the "message" field carries the new icon path. It is saved without "@!us"
			// and shown with the image domain in front, the same form that setUserInfo builds.
			if (JsonUtil.getBoolean(json, "result")) {
				if (StringUtil.strNotNull(message)) {
					message = message.replace("@!us", "");
				}
				ConfigService.saveValue("userIcon", message);
				message = Constants.IMG_SERVER_DOMAIN + message;
				ImageLoader.getInstance().displayImage(message, headIconView, ImageLoaderOptUtils.getHeaderOpt());
				showToast("设置头像成功", Toast.LENGTH_LONG);
			} else {
				showToast("设置头像出错:" + message, Toast.LENGTH_LONG);
			}
			break;
		case WHAT_VIP_INFO:
			// The VIP flag and finish time are saved so that the next onCreateView shows them
			// before the network reply. A false result leaves the page unchanged.
			if (JsonUtil.getBoolean(json, "result")) {
				boolean isVip = JsonUtil.getBoolean(json, "isVip");
				String finishTime = JsonUtil.getString(json, "finishTime");
				ConfigService.saveValue("config_is_vip", isVip);
				ConfigService.saveValue("config_vip_deadline", finishTime);
				setVipStatus(isVip, finishTime);
			}
			break;
		default:
			break;
		}
		// Returns true for every what value, known or not.
		return true;
	}

	private void setVipStatus(boolean isVip, String finishTime) {
		if (isVip) {
			vipIcon.setVisibility(View.VISIBLE);
			// A VIP with an empty finish time keeps whatever text the label already had.
			if (StringUtil.strNotNull(finishTime)) {
				textView_vip.setText(String.format("VIP到期：%s", finishTime));
			}
		} else {
			vipIcon.setVisibility(View.GONE);
			textView_vip.setText(R.string.become_vip_des);
		}
	}

	/**
	 * Unlike setUserInfo, this leaves the views alone when there is no stored name and the user id
	 * is 0. It shows the default head_pic drawable when no icon path is stored.
	 */
	private void refreshUserInfo() {
		int userId = ReaderApplication.getInstance().getMyUserId();
		String name = ConfigService.getStringValue("userName");
		if (StringUtil.strIsNull(name) && userId == 0) {
		} else {
			userNameView.setText(name);
			String iconUrl = ConfigService.getStringValue("userIcon");
			if (StringUtil.strNotNull(iconUrl)) {
				iconUrl = iconUrl.replace("@!us", "");
			}
			if (StringUtil.strNotNull(iconUrl)) {
				iconUrl = Constants.IMG_SERVER_DOMAIN + iconUrl;
				ImageLoader.getInstance().displayImage(iconUrl, headIconView, ImageLoaderOptUtils.getHeaderOpt());
			} else {
				headIconView.setImageResource(R.drawable.head_pic);
			}
		}
	}

	private void syncVIPInfo() {
		syncThread = new StringSyncThread(handler, "/isVip", WHAT_VIP_INFO);
        syncThread.execute(EnumMethodType.GET);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Called on every resume, so each return to this page reloads the stored info and sends a
		// new /isVip request.
		refreshUserInfo();
		syncVIPInfo();
	}

}
