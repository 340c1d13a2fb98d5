/*
 * Lets the signed-in user change their avatar and nickname, and opens the password or
 * phone-binding screens, showing values read from ConfigService. An avatar change is a chain of
 * activity results. The photo dialog's click starts a gallery pick (request 0) or a camera capture
 * into header.jpg (request 1). Either result goes to the system crop action, which writes back to
 * the same file (request 2), and that result starts MyAsyncTask to upload the file and show the
 * returned icon. A nickname change goes from UserNameDialog's ok callback to a StringSyncThread
 * POST whose reply is handled in handleMessage. Both flows share progressDialog, which is
 * dismissed when each reply is handled.
 */
package com.solviro.reader.activity.userinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydevex.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumThirdpartType;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.HttpClientHelper;
import com.solviro.reader.util.HttpMethodHelper;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener,
        PhotoDialog.IPhotoDialogListener, UserNameDialog.IUserNameDialogListener {

    /**
     * Package-private so MyAsyncTask can dismiss it; set by both the avatar upload and the rename
     * request, so it holds whichever dialog was shown last.
     */
    ProgressDialog progressDialog;

    /**
     * Request code for BindPhoneActivity; onActivityResult matches it to refresh the account rows.
     */
    public static final int REQUEST_CODE_BIND_PHONE = 5;

    private UserNameDialog userNameDialog;

    private TextView userNameText;

    /**
     * Package-private so MyAsyncTask can load the newly uploaded icon into it.
     */
    ImageView headerImage;

    private PhotoDialog photoDialog;

    /**
     * 待修改用户名
     */
    private String pendingUserName;

    private View emailItem;

    private View passwordItem;

    private TextView fromTypeText;

    private View fromTypeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(true);
        setContentView(R.layout.activity_user_info);
        setToolBarHeight(findViewById(R.id.root), findViewById(R.id.toolbar),
                getString(R.string.user_info_setting));

        headerImage = (ImageView) findViewById(R.id.img_view);
        passwordItem = findViewById(R.id.user_password);
        emailItem = findViewById(R.id.user_email);
        fromTypeText = (TextView) findViewById(R.id.login_from_type);
        fromTypeContainer = findViewById(R.id.from_type_con);
        
        // Visitor logins get the email row, which leads to phone binding; other logins get the
        // password row instead.
        if (isVisitorLogin()) {
            findViewById(R.id.user_email).setOnClickListener(this);
            emailItem.setVisibility(View.VISIBLE);
        } else {
            passwordItem.setVisibility(View.VISIBLE);
            findViewById(R.id.user_password).setOnClickListener(this);
        }
        
        findViewById(R.id.user_img).setOnClickListener(this);
        findViewById(R.id.user_nick).setOnClickListener(this);
        // Must come after the views above are looked up, because refreshUserInfo writes to
        // fromTypeText, fromTypeContainer and headerImage.
        refreshUserInfo();

        userNameDialog = new UserNameDialog();
        userNameDialog.setListener(this);
            
        photoDialog = new PhotoDialog();
        photoDialog.setListener(this);
    }

    /**
     * Rebuilds the header from ConfigService's "userName", "fromType" and "userIcon" values; it is
     * called again after a successful rename so the new name shows.
     */
    private void refreshUserInfo() {
        String name = ConfigService.getStringValue("userName");
        userNameText = (TextView) findViewById(R.id.user_name);
        userNameText.setText(name);
        
        int typeValue = ConfigService.getIntValue("fromType");
        // The stored int is narrowed to a byte before lookup, so only values in the byte range map
        // as written; when getEnum gives null, the whole login-type row is hidden rather than left
        // blank.
        EnumThirdpartType type = EnumThirdpartType.getEnum((byte)typeValue);
        if (type != null) {
            fromTypeText.setText(type.getDesc());
        }
        else {
            fromTypeContainer.setVisibility(View.GONE);
        }

        String iconName = ConfigService.getStringValue("userIcon");
        // The stored icon name is a path relative to the image server, e.g. "u/1.jpg" becomes
        // IMG_SERVER_DOMAIN + "u/1.jpg".
        String url = Constants.IMG_SERVER_DOMAIN + iconName;
        ImageLoader.getInstance().displayImage(url, headerImage, ImageLoaderOptUtils.getHeaderOpt());
    }

    /**
     * Request codes 0, 1 and 2 are the ones started by click and resizeImage; nothing is done
     * unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

            // A gallery pick returns the chosen image's Uri in data, which is passed on to be
            // cropped.
            case 0:
                if (data != null) {
                    resizeImage(data.getData());
                }
                break;
            // The camera wrote straight to header.jpg through EXTRA_OUTPUT, so the file Uri is
            // cropped instead of reading anything from data.
            case 1:
                if (isSdCardMounted()) {
                    resizeImage(getHeaderUri());
                } else {
                    Toast.makeText(UserInfoActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
            // The crop result; the cropped image is already in header.jpg, so only the intent's
            // extras are checked before uploading.
            case 2:
                if (data != null) {
                    uploadHeader(data);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && !isVisitorLogin()) {
                    updateAccountItems(true);
                }

            case REQUEST_CODE_BIND_PHONE:
                if (resultCode == RESULT_OK) {
                    updateAccountItems(true);
                }
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void updateAccountItems(boolean visitor) {
        if (visitor) {
            emailItem.setVisibility(View.GONE);
            passwordItem.setVisibility(View.VISIBLE);
        } else {
            emailItem.setVisibility(View.GONE);
            passwordItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so a read-only or missing card returns false.
     */
    private boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 300x300 and written to header.jpg.
     * Because return-data is false, the image arrives in the file and not as a bitmap extra. The
     * result comes back under request code 2.
     */
    public void resizeImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        Uri headerUri = getHeaderUri();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, headerUri);

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("return-data", false);
        startActivityForResult(intent, 2);
    }

    /**
     * Starts the upload only when the crop result carries extras; the task itself reads
     * header.jpg, not the extras. The progress dialog is indeterminate and cancelable.
     */
    private void uploadHeader(Intent picture) {

        Bundle extras = picture.getExtras();
        if (extras != null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.dialog_title),
                    getString(R.string.vote_waiting), true, true, null);

            new MyAsyncTask(this).execute();
        }
    }

    /**
     * Static nested class that keeps an explicit reference to the activity, which it uses for the
     * file, the dialog and the image view.
     */
    public static class MyAsyncTask extends AsyncTask<Void, Void, String> {

        final UserInfoActivity activity;

        public MyAsyncTask(UserInfoActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Posts header.jpg as the multipart part "iconfile" to /accounts/modifyIcon and returns
         * the response body. It returns null when the request fails with a protocol or I/O error.
         */
        protected String doInBackground(Void... params) {

            // 获取请求客户端
            HttpClient httpClient = HttpClientHelper.getHttpClient();
            // 获取请求对象
            HttpPost httpPost = HttpMethodHelper.getHttpPost("/accounts/modifyIcon");
            MultipartEntity multipartEntity = new MultipartEntity();

            // 上传文件路径
            File file = activity.getHeaderFile();

            FileBody fileBody = new FileBody(file);
            multipartEntity.addPart("iconfile", fileBody);
            httpPost.setEntity(multipartEntity);

            try {
                HttpResponse webServiceResponse = httpClient.execute(httpPost);
                HttpEntity entity = webServiceResponse.getEntity();
                String stringResponse = EntityUtils.toString(entity);
                // Releases the connection once the body has been read into a string.
                entity.consumeContent();
                return stringResponse;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread: it dismisses the dialog first so it closes whether the upload
         * worked or not, then reads "result" from the JSON reply.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            JSONObject json = JsonUtil.getJSONObject(response);
            boolean rs = JsonUtil.getBoolean(json, "result");

            if (rs) {
                String message = JsonUtil.getString(json, "message");
                // The server returns the new icon path in "message". Saving it as "userIcon" lets
                // refreshUserInfo build the same URL later.
                ConfigService.saveValue("userIcon", message);
                
                String url = Constants.IMG_SERVER_DOMAIN + message;
                ImageLoader.getInstance().displayImage(url, activity.headerImage, ImageLoaderOptUtils.getHeaderOpt());
                
                Toast.makeText(activity, "设置头像成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, "设置头像出错", Toast.LENGTH_LONG).show();
            }
        }
    }

    private Uri getHeaderUri() {
        File file = getHeaderFile();

        return Uri.fromFile(file);
    }

    /**
     * A single fixed file under the app's base directory. Camera output, crop input and output,
     * and upload source all use it, so each new photo overwrites the previous one.
     */
    final File getHeaderFile() {
        return new File(ReaderApplication.getInstance().getBaseFile(), "header.jpg");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.user_img) {
            photoDialog.show(getSupportFragmentManager(), "photo");
        } else if (v.getId() == R.id.user_nick) {
            String username = ConfigService.getStringValue("userName");
            userNameDialog.setUsername(username);
            userNameDialog.show(getSupportFragmentManager(), "modify");
        } else if (v.getId() == R.id.user_password) {
            Intent intent = new Intent(UserInfoActivity.this, PasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.user_email) {
            Intent intent = new Intent(UserInfoActivity.this, BindPhoneActivity.class);
            // Started for a result so that a successful binding comes back through
            // onActivityResult under REQUEST_CODE_BIND_PHONE.
            startActivityForResult(intent, REQUEST_CODE_BIND_PHONE);
        }
    }

    /**
     * Handles the rename reply: msg.obj is taken as the JSON string. The success text is the
     * default, and on failure the server's "message" replaces it, or a fixed failure text if that
     * is empty. The new name is saved only when "result" is true.
     */
    @Override
    public boolean handleMessage(Message msg) {

        JSONObject json = JsonUtil.getJSONObject((String) msg.obj);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String message = "昵称修改成功";
        if (JsonUtil.getBoolean(json, "result")) {
            ConfigService.saveValue("userName", pendingUserName);
            refreshUserInfo();
        } else {
            message = JsonUtil.getString(json, "message");
            if (StringUtil.strIsNull(message)) {
                message = "修改昵称失败";
            }
        }
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
        return true;
    }

    /**
     * Called by UserNameDialog with the entered name. Without a network it only shows a toast.
     * Otherwise the name is kept in pendingUserName until the reply confirms it, and it is sent as
     * the "name" parameter of a POST.
     */
    @Override
    public void ok(String username) {

        if (ReaderApplication.getInstance().isNetworkConnected()) {
            this.pendingUserName = username;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("name", username);
            syncThread = new StringSyncThread(handler, "/accounts/modifyName", params);
            syncThread.execute(EnumMethodType.POST);
            // Shown after the thread has been started; the reply handler dismisses it.
            progressDialog = ProgressDialog.show(this, getString(R.string.dialog_title),
                    getString(R.string.vote_waiting), true, true);
        } else {
            Toast.makeText(this, R.string.network_fail, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void cancel() {
        if (userNameDialog != null) {
            userNameDialog.dismiss();
        }
    }

    /**
     * Index 0 opens a content picker for any openable image (request 0), and index 1 opens the
     * camera (request 1). Any other index only closes the dialog.
     */
    @Override
    public void click(int index) {
        if (photoDialog != null) {
            photoDialog.dismiss();
        }

        switch (index) {
        case 0:
            Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pictureIntent.setType("image/*");
            startActivityForResult(pictureIntent, 0);
            break;
        case 1:
            if (isSdCardMounted()) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Points the camera at header.jpg so that onActivityResult can crop that file
                // directly.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getHeaderUri());
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, 1);
            } else {
                Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
}
