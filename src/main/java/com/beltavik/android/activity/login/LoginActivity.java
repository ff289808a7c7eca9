/*
 * Signs the user in, either with account name and password or through WeChat authorization, then
 * routes them onward. Password login validates the trimmed fields, MD5-hashes the password and
 * calls requestUserLogin. The WeChat button only sends an authorization request. The chain resumes
 * in onResume once SettingsManager holds a code: requestLogin, requestWXUser, requestCheckUser
 * and, when no account is found, requestCeateUser, each started from the previous one's success
 * callback. Every successful path saves the returned User through SettingsManager and then calls
 * toMainActivity, which reads that saved user back to choose the next screen.
 */
package com.beltavik.android.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.MainActivity;
import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Style;
import com.beltavik.android.pojo.User;
import com.beltavik.android.pojo.WXToken;
import com.beltavik.android.pojo.WXUser;
import com.beltavik.android.util.MD5;
import com.beltavik.android.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Hashtable;

public class LoginActivity extends BaseActivity {
	private EditText etUserName;
	private EditText etPassWord;
	private Button btnLogin;
	private ImageView ivWeChat;
	/**
	 * WeChat profile fetched by requestWXUser; requestCheckUser and requestCeateUser add its
	 * nickname as wechatName when it is set, and it stays null on the password path.
	 */
	private WXUser wxUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		setTitle("CCO彩蔻美甲");

		User user = SettingsManager.getUser();

		// A saved user with a weiuserid skips the form entirely; findView and registerListener are
		// not run then, so the view fields stay null.
		if (user != null && user.weiuserid != null) {
			toMainActivity();
		} else {

		    findView();
		    registerListener();
		}
	}

	private void findView() {
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassWord = (EditText) findViewById(R.id.etPassWord);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		ivWeChat = (ImageView) findViewById(R.id.ivWeChat);
	}

	private void registerListener() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = etUserName.getText().toString().trim();
				String password = etPassWord.getText().toString().trim();

				if (TextUtils.isEmpty(userName)) {
					ToastUtil.show(LoginActivity.this, "请输入你的账号");
					return;
				}

				if (TextUtils.isEmpty(password)) {
					ToastUtil.show(LoginActivity.this, "请输入密码");
					return;
				}

				// The server receives MD5.encode's output, not the typed password; both fields
				// were trimmed first, so leading or trailing spaces in a password are dropped
				// before hashing.
				String md5PW = MD5.encode(password);
				requestUserLogin(userName, md5PW);
			}
		});

		ivWeChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getMyApplication().weixinAPI.isWXAppInstalled()) {
					final SendAuth.Req req = new SendAuth.Req();
					// snsapi_userinfo asks for profile access, which the later getWXUser call
					// relies on to fetch the nickname and unionid.
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo_test";
					getMyApplication().weixinAPI.sendReq(req);
				} else {
					ToastUtil.show(LoginActivity.this, "您还没安装微信");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		User user = SettingsManager.getUser();
		String wxCode = SettingsManager.getWXCode();

		// The WeChat chain runs only when nobody is saved and a non-empty authorization code is
		// waiting, so a resume after a password login, or with no pending code, does nothing.
		if (user == null && !wxCode.equals("")) {
			requestLogin();
		}
	}

	/**
	 * 用微信授权码换取 access token; the app secret is not sent, the server adds its own
	 */
	private void requestLogin() {
		// Each request in the chain shows its own progress dialog and hides it in both callbacks
		// before the next request shows a new one.
		showProgressDialog("请求数据中,请稍后...");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("appid", "YOUR_WECHAT_APP_ID");
		parameters.put("code", SettingsManager.getWXCode());
		parameters.put("grant_type", "authorization_code");

		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getAccessToken(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgressDialog();
						showException(error);
					}
				}, new Response.Listener<RequestResult<WXToken>>() {
					@Override
					public void onResponse(RequestResult<WXToken> response) {
						hideProgressDialog();

						if (!hasError(response, true)) {
							WXToken token = response.content;
							// A missing token ends the chain quietly: the dialog is already hidden
							// and the code was cleared, so the user must tap the WeChat button
							// again.
							if (token != null) {
								requestWXUser(token.accessToken, token.openid);
							}
						}
					}
				});
		// The code is cleared as soon as the request is queued, not when the reply arrives, so a
		// later onResume cannot send the same code again even if this exchange fails.
		SettingsManager.setWXCode("");

	}

	/**
	 * Fetches the WeChat profile for the token and openid from requestLogin, keeps it in wxUser
	 * and checks the account by its unionid.
	 */
	private void requestWXUser(String token, String opendId) {
		showProgressDialog("请求数据中,请稍后...");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("access_token", token);
		parameters.put("openid", opendId);
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getWXUser(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				showException(error);
			}
		}, new Response.Listener<RequestResult<WXUser>>() {
			@Override
			public void onResponse(RequestResult<WXUser> response) {
				hideProgressDialog();

				if (!hasError(response, true)) {
					wxUser = response.content;
					if (wxUser != null) {
						// WeChat sign-in identifies the account by unionid alone, so the user name
						// and password go out as empty strings.
						requestCheckUser(wxUser.unionid, "", "");
					}
				}
			}
		});
	}

	/**
	 * Looks up the account for the given credentials; an error reply or an empty user is treated
	 * as no account yet, and the same arguments are passed on to requestCeateUser.
	 */
	private void requestCheckUser(final String unionid, final String userName,
			final String password) {

		showProgressDialog("请求数据中,请稍后...");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Unionid", unionid);
		parameters.put("UserName", userName);
		parameters.put("PassWord", password);

		if (wxUser != null) {
			parameters.put("wechatName", wxUser.nickname);
		}

		parameters.put("page", "1");

		APIManager apiManager = APIManager.getInstance(this);
		apiManager.checkUser(parameters, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				// Callbacks reach the activity through weakThis and stop when it yields null, so a
				// reply that arrives after the screen is gone neither shows errors nor saves the
				// user.
				LoginActivity activity = (LoginActivity) weakThis.get();
				if (activity != null) {
					activity.showException(error);
				}
			}
		}, new Response.Listener<RequestResult<User>>() {
			@Override
			public void onResponse(RequestResult<User> response) {
				hideProgressDialog();

				LoginActivity activity = (LoginActivity) weakThis.get();

				if (activity != null) {

					// An error reply is not final here: it leads to creating the account instead
					// of ending the chain.
					if (activity.hasError(response, false)) {
						requestCeateUser(unionid, userName, password);
					} else {
						User user = response.content;
						if (user != null) {
							// The user must be saved before toMainActivity, which reads it back
							// from SettingsManager rather than taking it as an argument.
							SettingsManager.saveUser(user);
							toMainActivity();
						} else {
							requestCeateUser(unionid, userName, password);
						}
					}
				}
			}
		});
	}

	/**
	 * Signs in with the account name and hashed password from the form; unlike the WeChat path, an
	 * error or empty reply ends here with no attempt to create an account.
	 */
	private void requestUserLogin(final String userName,
			final String password) {

		showProgressDialog("请求数据中,请稍后...");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("UserName", userName);
		parameters.put("PassWord", password);

		APIManager apiManager = APIManager.getInstance(this);
		apiManager.userLogin(parameters, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				LoginActivity activity = (LoginActivity) weakThis.get();
				if (activity != null) {
					activity.showException(error);
				}
			}
		}, new Response.Listener<RequestResult<User>>() {
			@Override
			public void onResponse(RequestResult<User> response) {
				hideProgressDialog();

				LoginActivity activity = (LoginActivity) weakThis.get();

				if (activity != null) {

					if (!activity.hasError(response, true)) {
						User user = response.content;
						if (user != null) {
							SettingsManager.saveUser(user);
							toMainActivity();
						}
					}
				}
			}
		});
	}

	/**
	 * Registers a new account with the same fields requestCheckUser sent, adding the WeChat
	 * nickname when wxUser is set; a successful reply is saved and navigated exactly like a login.
	 */
	private void requestCeateUser(String unionid, String userName,
			String password) {

		showProgressDialog("请求数据中,请稍后...");
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("Unionid", unionid);
		parameters.put("UserName", userName);
		parameters.put("PassWord", password);

		if (wxUser != null) {
			parameters.put("wechatName", wxUser.nickname);
		}
		parameters.put("page", "1");

		APIManager apiManager = APIManager.getInstance(this);
		apiManager.createUser(parameters, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();

				LoginActivity activity = (LoginActivity) weakThis.get();
				if (activity != null) {
					activity.showException(error);
				}
			}
		}, new Response.Listener<RequestResult<User>>() {
			@Override
			public void onResponse(RequestResult<User> response) {
				hideProgressDialog();

				LoginActivity activity = (LoginActivity) weakThis.get();

				if (activity != null) {
					if (!activity.hasError(response, false)) {
						User user = response.content;
						if (user != null) {
							SettingsManager.saveUser(user);
							toMainActivity();
						}
					}
				}
			}
		});
	}

	/**
	 * Sends a user with no area or no addressId to SelectCityActivity and anyone else to
	 * MainActivity; callers must have saved a non-null user first, because it is dereferenced
	 * without a check.
	 */
	private void toMainActivity() {
		User user = SettingsManager.getUser();
		
		if(TextUtils.isEmpty(user.area) || TextUtils.isEmpty(user.addressId)){
			Intent intent = new Intent();
			intent.setClass(this, SelectCityActivity.class);
			startActivity(intent);
			// finish on both branches removes the login screen, so Back does not return to it.
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
	
	private void testApi(){
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("page", "1");
		
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.listStyle(parameters,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				},
				new Response.Listener<RequestListResult<Style>>() {
					@Override
					public void onResponse(RequestListResult<Style> response) {

					}
				});
	}
}
