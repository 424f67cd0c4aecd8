/*
 * Runs the game's host activity. It loads the native library, creates the GL view once the screen
 * size and an update check are ready, and links native calls to Android features: the soft
 * keyboard, the clipboard, payment apps, social links, sign-in and support mail. onCreate stores
 * this activity in static fields so that the static methods can reach it, so onCreate must run
 * before any of them. Results go back to native code through the static native methods, queued on
 * mGLView so that they run on the GL thread. A purchase carries its order id and product index in
 * static fields from StartPurchase to the confirmation switch and on to ResPurchase.
 */
package com.lanmerix.wc3.chn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.lanmerix.lib.CallBack;
import com.lanmerix.lib.CheckVersion;
import com.lanmerix.lib.ecApk;
import com.lanmerix.lib.ecBitmap;
import com.lanmerix.lib.ecDevice;
import com.lanmerix.lib.ecLogUtil;
import com.lanmerix.lib.ecNative;
import com.lanmerix.lib.ecScreenInfo;
import com.lanmerix.promotion.ecPromotion;
import com.lanmerix.wxpay.PrepareWxPay;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class WC3Activity extends ActivityBase {
	/**
	 * Maps a bundle id to a purchase type and is filled by RequestPurchaseType. It stays null
	 * until a response parses, and a response that fails to parse resets it to null.
	 */
	private static JSONObject purchaseType;
	static String uMeng_ProductName;
	static float uMeng_moneyAmount;

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static Tencent mTencent;
	public static PrepareWxPay prepareWxPay;
	private static final String SCOPE = "get_user_info";
	protected static ecNative mNative;

	public ecDevice deviceInfo;

	static final String QQ_SERVICE = "123456789";

	public static int Purchase_Index = -1; // 保存商品编号
	public static String SET_ORDER_ID = "";// 订单号

	/**
	 * onCreate sets these five references to this activity. The getters below cast them, so each
	 * getter returns null before onCreate has run.
	 */
	private static Object activityObject;
	private static Object contextObject;
	private static Object wc3ActivityObject;
	private static Object objectActivity;
	private static Object objectContext;
	public static ecApk apkInfo;
	/**
	 * WxPay sets this while the payment app is open, and ResPurchaseDelay clears it for result
	 * codes -1, 0 and 1.
	 */
	public static boolean isPurchase = false;

	public static ecHandler mEcHandler; // 消息handler，请注意不要有消息过大的消息和任务

	public String mPackageName;


	ApplicationInfo appInfo;
	/**
	 * Holds the edit box that keyboard text syncs from. OpenKeyboard may swap it for the mail box,
	 * and CloseKeyboard and the shared watcher act on whichever box it holds at that moment.
	 */
	EditText input;
	TextWatcher inputWatcher; // 输入框的监听，只建一次

	public static Object rtnActivity() {

		return wc3ActivityObject;
	}

	public static Context getContext() {
		return (Context) contextObject;
	}

	public static Activity getActivity() {
		return (Activity) activityObject;
	}

	public static WC3Activity GetGameActivity() {

		return (WC3Activity) objectActivity;
	}

	public static WC3Activity getWC3Activity() {
		return (WC3Activity) activityObject;
	}

	public static Activity GetActivity() {
		return (Activity) objectActivity;
	}

	public static Context GetContext() {
		return (Context) objectContext;
	}

	static {
		// Runs when the class loads, so the library is present before any native method below is
		// called.
		System.loadLibrary("lanmerix");

	}

	public void showMessage(String str){
		Toast.makeText(WC3Activity.this,str,Toast.LENGTH_LONG).show();
	}

	public static native void EditBoxChanged(String text);

	public static native void SetDeviceInfo(String info);

	public static native void PurchaseSuccess(int status, String orderId);

	public static native void DeviceBackKey();

	public static native void MouseScrollWheel(float offset);

	public static native void nativeXsollaPurchaseResult(int purchaseIndex, String euid);

	public static native void nativeDone();

	public static native void nativeGameLoginSuccess(String playerId, String playerName);

	public static native void nativePause();

	public static native void nativeResume();

	/**
	 * Reports a purchase result to native code. The queued event reads SET_ORDER_ID when it runs
	 * on the GL thread, not when this method is called. It also needs mGLView, which GameView
	 * creates.
	 */
	public static void ResPurchase(final int c) {

		if (c == 0) {

			PurchaseCount();

		}

		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {

				// 处理内购的结果 c：状态值，orderId：订单号
				PurchaseSuccess(c, SET_ORDER_ID);

			}
		});

	}

	private static void PurchaseCount() {

	}

	/**
	 * Shows a two-second wait dialog and clears isPurchase for codes -1, 0 and 1; other codes
	 * leave it as it is. After 500 ms it passes the code on to ResPurchase. The no-argument
	 * Handler binds to the calling thread's looper, so the caller must be on a thread that has
	 * one.
	 */
	public static void ResPurchaseDelay(final int c) {
		// 显示等待界面

		WaitDialog();

		if (c == -1 || c == 0 || c == 1) {
			isPurchase = false;
		}

		final Handler handletimer = new Handler();

		handletimer.postDelayed(new Runnable() {
			@Override
			public void run() {

				ResPurchase(c);

			}

		}, 500);

	}

	private static void WaitDialog() {
		// A plain thread sleeps for two seconds and then dismisses the dialog, even if the sleep
		// was interrupted.
		final ProgressDialog proDialog = ProgressDialog.show(GetContext(), "等待", "请稍后....");
		new Thread() { // 建立一个新的线程
			public void run() {
				try {
					sleep(2000); // 让进度条沉睡两秒

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				proDialog.dismiss(); // 取消进度对话框
			}

		}.start(); // 启动线程

	}

	/**
	 * GameView uses these two sizes to lay out the GL view. The screen-info callback in onCreate
	 * records them.
	 */
	public static int getDeviceWidth() {

		return mViewWidth;

	}

	public static int getDeviceHeight() {

		return mViewHeight;

	}

	private BaseUiListener mIUiListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.back);

		input = findViewById(R.id.editText1);

		mNative = new ecNative(this);

		mNative.CheckInit();

		ecBitmap.setContext(this);

		mEcHandler = new ecHandler(this);

		deviceInfo = new ecDevice(this);

		// The static references are set before any callback below can call the static getters.
		contextObject = this;
		activityObject = this;
		wc3ActivityObject = this;
		objectActivity = this;
		objectContext = this;

		// QQSignIn later uses this instance to start a login.
		mTencent = Tencent.createInstance(QQ_APP_ID, this);

		final WC3Activity activity = this;

		ecScreenInfo screenInfo = new ecScreenInfo(this);

		screenInfo.SetDisplayCutoutMode(7);

		// 半透明导航栏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		apkInfo = new ecApk(); // apk解析;
		prepareWxPay = new PrepareWxPay(this);

		mPackageName = getApplication().getPackageName(); // 获取包名

		// Runs before the GL view exists and passes the asset paths to native code.
		setAsset(this);

		PackageManager packageManager = getApplication().getPackageManager();
		// If the app's own package can't be found, startup stops with a RuntimeException. appInfo
		// is needed later for player data folders and the promotion check.
		try {
			appInfo = packageManager.getApplicationInfo(getApplication().getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		// 获取视图尺寸
		screenInfo.GetScreenInfo(findViewById(R.id.mainLayout), new ecScreenInfo.OnScreenInfoReadyListener() {
			// 获取屏幕尺寸信息，请务必在回调里初始化win和opengles相关。
			@Override
			public void OnScreenInfoReady(int w, int h, int a, int b, int c) {
				// w h 视图尺寸
				mViewWidth = w;
				mViewHeight = h;
				// The game starts only after two steps: first the view size arrives, then the
				// server update check finishes. Its startShowGame callback leads to GameView,
				// posted to the UI thread because GameView adds a view to the layout.
				new CheckVersion(activity, new CallBack() {
					@Override
					public void startShowGame() { // 动态更新接口，在这个接口里去使用GLSurfaceView渲染游戏。
						WC3Activity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								GetViewSize();
							}
						});
					}
				}).CheckForUpdatesFromServer();
			}
		});

	}

	public void GetViewSize() {
		// 开始运行游戏直接写这里。
		GameView(mViewWidth, mViewHeight);
	}

	/**
	 * Sets ecRender.isAppRunning, then creates the GL surface at the measured view size, centred
	 * in mainLayout. The edit box becomes visible only after 2000 ms, and that step is posted to
	 * the UI thread from inside the handler.
	 */
	public void GameView(int w, int h) {
		ecRender.isAppRunning = true;

		mGLView = new ecGLSurfaceView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getDeviceWidth(), getDeviceHeight());
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout glLayout = findViewById(R.id.mainLayout);
		glLayout.addView(mGLView, lp);

		// 激活输入框。
		final Handler handletimer = new Handler();

		handletimer.postDelayed(new Runnable() {
			@Override
			public void run() {

				WC3Activity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						input.setVisibility(View.VISIBLE);

					}
				});

			}

		}, 2000);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ecPromotion promotion = new ecPromotion(appInfo, "wc3", "cn", "official", 1);
		promotion.CheckPromotionFromServer();

	}

	/**
	 * Tapping outside can't close the dialog. Confirm opens getUrl in a viewing app and then ends
	 * the whole process with System.exit(0), right after the intent is sent. Cancel only closes
	 * the dialog.
	 */
	public void showUpdateDialog(Context context, final String getUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage("发现新版本，请点击确定下载！");
		builder.setTitle("提示");
		builder.setCancelable(false); // 点击外部无法关闭。

		// 设置pos按钮。
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(); // 创建intent
				intent.setAction("android.intent.action.VIEW"); // 设置action
				Uri content_url = Uri.parse(getUrl); // 解析要打开的url
				intent.setData(content_url); // 把uri交给intent去实例化，这样intent就有了uri
				context.startActivity(intent); // start一下

				System.exit(0);

			}
		});

		// 设置neg按钮。
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				return;
			}
		});

		builder.create().show();
	}

	/* 调出键盘 */
	public void OpenKeyboard(String type, final String txt) {
		// type picks the box: "edit_key" gives the key box and "edit_email" the mail box. Any
		// other value keeps the box used last, which starts as editText1 from onCreate.
		if (type.equals("edit_key")) {
			input = findViewById(R.id.editText1);
		} else if (type.equals("edit_email")) {
			input = findViewById(R.id.editTextMail);
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				input.setVisibility(View.VISIBLE);
				input.requestFocus();

				// Only a box that already holds text is overwritten with txt and has its cursor
				// moved to the end. An empty box stays empty.
				if (input.getText().toString().length() > 0) { // 内容不为空的情况下
					input.setText(txt); // 同步输入框的内容
					input.setSelection(txt.length()); // 设定光标的位置
				}
			}
		});

		// 输入内容不为空，则向游戏同步一次输入内容
		if (input.getText().toString().length() > 0) {

			// If this method is called off the UI thread, this check may run before the runnable
			// above. The game then receives whatever text the box held at that moment.
			mGLView.queueEvent(new Runnable() {
				@Override
				public void run() {

					// 同步输入框内容
					EditBoxChanged(input.getText().toString());

				}
			});

		}

		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(INPUT_METHOD_SERVICE);

		// toggleSoftInput flips the keyboard's state, so a call made while the keyboard is already
		// shown hides it.
		if (imm != null && imm.isActive()) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换键盘
		}

		// One watcher serves both boxes; it is removed before it is added, so a box holds it once.
		if (inputWatcher == null) inputWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			} // 文本改变前触发

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}// 文本改变时触发

			@Override
			public void afterTextChanged(Editable editable) {

				// Reads input when the GL event runs, so it sends the text of whichever box input
				// refers to at that time.
				mGLView.queueEvent(new Runnable() {
					@Override
					public void run() {

						// 同步输入框内容
						EditBoxChanged(input.getText().toString());

					}
				});
			}// 文本改变后触发
		};
		input.removeTextChangedListener(inputWatcher);
		input.addTextChangedListener(inputWatcher);

	}

	/* 关闭键盘 */
	public void CloseKeyboard() {
		// Hides the keyboard using the window token of the current input box. The box itself stays
		// visible.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (imm != null && imm.isActive()) {

			imm.hideSoftInputFromWindow(input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
		}

	}

	/* 复制UUID */
	public void CopyUUID(final String text) {

		// Runs on the UI thread. The toast appears even when no clipboard service is returned and
		// nothing was copied.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ClipboardManager clipboard = (ClipboardManager) getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);

				// 将文本内容放到系统剪贴板里。
				if (clipboard != null) {
					clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
				}

				Toast.makeText(getContext(), "ID已复制,可粘贴到其他地方", Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * These platform codes are passed to StartPurchase and switched on in PurchaseConfirmDialog.
	 */
	static final int ALIPLATFORM = 1;
	static final int WXPLATFORM = 2;
	static final int PAYPALPLATFORM = 3;
	static final int XSOLLAPLATFORM = 4;

	/**
	 * Alipay shows this when the Alipay app isn't installed. Confirm opens the payment site
	 * through ecNative.showWebsite; Cancel does nothing more.
	 */
	protected void AlipayInstallDialog() {

		// 警告dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage("尚未安装支付宝App，请前往支付宝官网下载");
		builder.setTitle("提示");
		builder.setCancelable(false); // 点击外部无法关闭。

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				ecNative.showWebsite("https://www.alipay.com");

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {	// 设置neg按钮
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();

	}

	/*
	 * 开始充值 参数 0: 订单号 1: 商品编号 2: 充值渠道
	 */
	public void StartPurchase(String euid, int productIndex, final int platform) {
		// The index and order id go into statics because the confirmation runs later on the UI
		// thread, and ResPurchase reads SET_ORDER_ID after that.
		Purchase_Index = productIndex;
		SET_ORDER_ID = euid;

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PurchaseConfirmDialog(Purchase_Index, platform);
			}
		});

	}

	/*
	 * 购买确认
	 */
	public void PurchaseConfirmDialog(final int ProductId, final int platform) {

		// The split happens on the caller's thread, before the runnable is posted. For the Xsolla
		// branch SET_ORDER_ID must be "euid|token": "E1|T9" splits into E1 and T9. Index 1 is
		// read, so an id without '|' throws ArrayIndexOutOfBoundsException there.
		final String [] splitEuidandToken = SET_ORDER_ID.split("\\|");

		// 确认消费
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Products are numbered from 1, so ProductId 1 uses WC3_Items[0]. An id above the
				// table length returns without any payment.
				if (ProductId > ecHandler.WC3_Items.length) {
					return;
				}

				// Codes 1, 2 and 4 have branches. Any other code, 3 included, falls to default and
				// does nothing.
				switch (platform) { // 区分渠道,走不同分支
					case ALIPLATFORM: {
						String orderName = ecHandler.WC3_Items[ProductId - 1][1];
						String productCode = ecHandler.WC3_Items[ProductId - 1][0];
						Alipay(ProductId);

						break;
					}
					case WXPLATFORM: {
						WxPay(ProductId, SET_ORDER_ID);
						break;
					}
					case XSOLLAPLATFORM: {
						// Schedules the result for native code 500 ms later, then opens the pay
						// page in a browser using the token part. The result is sent on this
						// timer, not in response to anything from the page.
						ShowWaitDialog();

						final Handler handletimer = new Handler();

						handletimer.postDelayed(new Runnable() {
							@Override
							public void run() {

								mGLView.queueEvent(new Runnable() {
									@Override
									public void run() {
										// The euid and index are this dialog's, so a purchase
										// started within the 500 ms doesn't change them.
										nativeXsollaPurchaseResult(ProductId, splitEuidandToken[0]);
									}
								});

							}

						}, 500);
						String url = "https://secure.xsolla.com/paystation4/?token=" + splitEuidandToken[1];
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						break;
					}
					default:
						break;
				}
			}
		});

	}

	/**
	 * Checks for the payment app by package name. If it is missing, failure (-1) goes to native
	 * code at once, before the install dialog appears.
	 */
	public void Alipay(int ProductIndex) {
		String AlipayApp = "com.eg.android.AlipayGphone";
		if (ecDevice.isAppInstall(GetContext(), AlipayApp)) {

			mEcHandler.AlipayPurchase(ProductIndex);

		} else {
			ResPurchase(-1);
			AlipayInstallDialog();

		}
	}

	/**
	 * Follows the same pattern as Alipay. isPurchase is set before the payment starts, so a later
	 * ResPurchaseDelay with the result can clear it.
	 */
	public void WxPay(int ProductId, String EUID) {

		String WX_APP_ID = "com.tencent.mm";
		if (ecDevice.isAppInstall(GetContext(), WX_APP_ID)) {

			ShowWaitDialog();

			isPurchase = true;

			prepareWxPay.Pay(ProductId, EUID);

		} else {
			ResPurchase(-1);
			WxpayInstallDialog();
		}
	}

	/**
	 * Works like WaitDialog: a thread dismisses the dialog after two seconds. Only the message
	 * differs.
	 */
	private static void ShowWaitDialog() {
		final ProgressDialog proDialog = ProgressDialog.show(GetContext(), "等待", "正在支付....");
		new Thread() { // 建立一个新的线程
			public void run() {
				try {
					sleep(2000); // 让进度条沉睡两秒

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				proDialog.dismiss(); // 取消进度对话框
			}

		}.start(); // 启动线程

	}

	/**
	 * Uses the static context so that static code can call it.
	 */
	protected static void WxpayInstallDialog() {

		// 警告dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(WC3Activity.GetContext());
		builder.setMessage("尚未安装微信App，请前往微信官网下载");
		builder.setTitle("提示");
		builder.setCancelable(false); // 点击外部无法关闭。

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				ecNative.showWebsite("https://weixin.qq.com/");

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {	// 设置neg按钮
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});

		builder.create().show();

	}

	/**
	 * Passes native code the asset manager, a fixed language folder name and Build.SERIAL. The
	 * language doesn't follow the device locale.
	 */
	protected void setAsset(Context context) {
		Resources resources = getResources();
		AssetManager assets = resources.getAssets();

		String lang = "zh_CN.lproj";

		String serial = Build.SERIAL;

		nativeSetPaths(context, assets, lang, serial);
	}

	public static native void nativeSetPaths(Context context, AssetManager assets, String langdir, String serial);

	/**
	 * Opens a chat through a URI scheme. When no app handles the scheme, startActivity throws, and
	 * a toast is posted to the UI thread instead.
	 */
	public static void OpenQQService() {
		try {
			String msgUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQ_SERVICE;
			GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrl)));
		} catch (Exception e) {
			e.printStackTrace();
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GetContext(), "打开QQ时遇到了问题，可能是因为未安装QQ", Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	/**
	 * key is appended as it is after a query that is already URL-encoded, so key must be safe to
	 * place in that URL unchanged.
	 */
	public static void OpenQQGroup(String key) {
		try {

			String msgUrl = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
					+ key;

			GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrl)));
		} catch (Exception e) {
			e.printStackTrace();
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GetContext(), "打开QQ时遇到了问题，可能是因为未安装QQ", Toast.LENGTH_SHORT).show();
				}
			});

		}
	}

	/**
	 * Runs on the UI thread. Unlike CopyUUID, the toast appears only when the clipboard service
	 * exists.
	 */
	public static void CopyQQService() {

		final Activity activity = GetActivity();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

				// 将文本内容放到系统剪贴板里。
				ClipData clipData = ClipData.newPlainText(null, QQ_SERVICE);

				if (cm != null) {

					cm.setPrimaryClip(clipData);

					Toast.makeText(GetContext(), "客服QQ已经复制", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	public static void CopyQQGroup(final String QQGroup) {
		final Activity activity = GetActivity();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

				// 将文本内容放到系统剪贴板里。
				ClipData clipData = ClipData.newPlainText(null, QQGroup);

				if (cm != null) {

					cm.setPrimaryClip(clipData);

					Toast.makeText(GetContext(), "官方QQ群已经复制", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	/**
	 * Tries the app's URI scheme first and falls back to the web page if starting the activity
	 * throws.
	 */
	public static void OpenSinaWeibo() {
		try {
			String msgUrl = "sinaweibo://userinfo?uid=1234567890";
			GetActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrl)));
		} catch (Exception e) {
			e.printStackTrace();
			ecNative.showWebsite("https://weibo.com/GameStudioOfficial");

		}
	}

	/**
	 * Copies the account name, then shows a dialog telling the player to search for it. With no
	 * clipboard service the copy is skipped silently, but the dialog still shows.
	 */
	public static void OpenWeChat() {

		final Activity activity = GetActivity();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

				// 将文本内容放到系统剪贴板里。
				ClipData clipData = ClipData.newPlainText(null, "GameStudioOfficial");

				if (cm != null) {

					cm.setPrimaryClip(clipData);

				}

				// 警告dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(GetContext());
				builder.setTitle("提示");
				builder.setMessage("微信公众号已复制，您可以打开微信搜索关注。");
				builder.setCancelable(false); // 点击外部无法关闭。

				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});

				builder.create().show();
			}
		});

	}

	/**
	 * If no browser can be started, the failure is only logged and the player sees nothing.
	 */
	public static void OpenTieba() {
		Context context = GetContext();
		Intent intent = new Intent(); // 创建intent
		intent.setAction(Intent.ACTION_VIEW); // 设置action
		Uri content_url = Uri.parse("https://tieba.baidu.com/f?kw=世界征服者3"); // 解析要打开的url
		intent.setData(content_url); // 把uri交给intent去实例化，这样intent就有了uri
		try {
			context.startActivity(intent); // start一下
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Login goes ahead when either of the two QQ client packages is installed. The listener is
	 * kept in mIUiListener because onActivityResult passes the login result to it later.
	 */
	public void QQSignIn() {

		if (!ecDevice.isAppInstall(GetContext(), "com.tencent.mobileqq")
				&& !ecDevice.isAppInstall(GetContext(), "com.tencent.tim")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WC3Activity.this, "QQ未安装", Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			mIUiListener = new BaseUiListener();
			mTencent.login(this, SCOPE, mIUiListener);
		}
	}

	public void GoogleSignIn() {

		// The request is built on the UI thread. The callback runs on a single-thread executor
		// that is shut down on the first result or error, so its thread ends after that one task.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				CredentialManager credentialManager = CredentialManager.create(WC3Activity.GetContext());
				GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
						.setFilterByAuthorizedAccounts(false)
						.setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
						.setAutoSelectEnabled(true).setNonce("lanmerix").build();

				GetCredentialRequest getCredentialRequest = new GetCredentialRequest.Builder()
						.addCredentialOption(googleIdOption).build();

				ExecutorService executor = Executors.newSingleThreadExecutor();

				CredentialManagerCallback<GetCredentialResponse, GetCredentialException> credentialManagerCallback = new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
					@Override
					public void onResult(GetCredentialResponse result) {
						executor.shutdown(); // 回调只有一次，线程随后退出

						Credential credential = result.getCredential();

						GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());

						String token = googleIdTokenCredential.getIdToken();// 进一步处理
						// 通过解析token，将base64中的jws解码，获取openId。
						String base64EncodedPayload = token.split("\\.")[1];
						// The ID token is a JWS whose payload is the second dot-separated part, in
						// base64url. Replacing '_' with '/' and '-' with '+' gives the standard
						// alphabet, which is then decoded without padding. For a token "h.p.s",
						// only "p" is decoded.
						base64EncodedPayload = base64EncodedPayload.replace('_', '/').replace('-', '+');
						byte[] jsonBytes = Base64.decode(base64EncodedPayload, Base64.NO_PADDING);
						String playerId = "";
						String playerName = "";
						try {
							JSONObject jsonObject = new JSONObject(new String(jsonBytes, StandardCharsets.UTF_8));
							// The standard "sub" claim becomes playerId. If "name" is missing,
							// getString throws after playerId is already set, so login still
							// succeeds with an empty name.
							playerId = jsonObject.getString("sub");
							playerName = jsonObject.getString("name");
						} catch (JSONException e) {
							// 解析失败时按是否拿到id处理
						} finally{
							// Only an empty playerId counts as failure. That includes a payload
							// that isn't valid JSON, because the catch leaves playerId as "".
							if(playerId ==null || playerId.isEmpty()){//如果拿不到id，登陆失败
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showMessage("Login Error");
									}
								});
							}else {
								// Each player gets a folder under the app's data directory, named
								// by the player id. A failed mkdirs is only logged and login
								// continues.
								String playerDir = appInfo.dataDir + "/" + playerId;
								File file = new File(playerDir);
								// Copies into new locals so the inner runnables can capture them.
								String mPlayerId = playerId;
								String mPlayerName = playerName;
								boolean created = true;
								if (!file.exists()) {
									created = file.mkdirs();
									ecLogUtil.ecLogDebug("ContentValues", "result: " + created);
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showMessage("login success: " + mPlayerId + "/" + mPlayerName);
									}
								});

								// Native code learns of the login on the GL thread, so mGLView
								// must already exist.
								mGLView.queueEvent(new Runnable() {
									@Override
									public void run() {

										// 回调告诉游戏已经登陆成功，id，名字
										// player_id 是玩家唯一id，用于保存游戏数据。
										nativeGameLoginSuccess(mPlayerId, mPlayerName);

									}
								});
							}

						}
					}

					@Override
					public void onError(GetCredentialException e) {
						// Shuts down the executor on this path as well, so its thread ends whether
						// the login succeeds or fails.
						executor.shutdown();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								showMessage("Login Error");

								System.out.println("Error:" + e);
							}
						});
					}

				};

				credentialManager.getCredentialAsync(WC3Activity.GetContext(),
						getCredentialRequest,
						null,
						executor,
						credentialManagerCallback);

			}
		});
	}

	/**
	 * Shows a fixed failure dialog on the UI thread that only its button can close.
	 */
	public void AccountLoginFailed(String name) {
		// 关联帐号
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// 警告dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(WC3Activity.this);
				builder.setMessage("关联失败！");
				builder.setTitle("提示");
				builder.setCancelable(false); // 点击外部无法关闭。

				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

					}
				});

				builder.create().show();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ecLogUtil.ecLogInfo("ecGame:", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// QQ login results go to the Tencent SDK along with the listener stored by QQSignIn. Every
		// other request code goes to the base class.
		if (requestCode == 11101) { // QQ登录请求码
			Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the player id by prefixing "qq_", so "42" becomes "qq_42". It makes the player's data
	 * folder as GoogleSignIn does, then reports the id to native code with a single space as the
	 * name.
	 */
	public void QQLoginFinish(String qqId) {

		final String mPlayerId = "qq_" + qqId;

		String playerDir = appInfo.dataDir + "/" + mPlayerId + "/";
		File file = new File(playerDir);

		boolean result = true;

		if (!file.exists()) {
			result = file.mkdirs();
			ecLogUtil.ecLogDebug("ContentValues", "result: " + result);
		}

		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {

				// 回调告诉游戏已经登陆成功，id，名字
				// player_id 是玩家唯一id，用于保存游戏数据。
				nativeGameLoginSuccess(mPlayerId, " ");

			}
		});
	}

	/**
	 * Prepares a mail draft. The body starts with two blank lines and a header line from app_info.
	 * Then come one line each for Android version, language, model, app name and package id, and
	 * finally "Extra: " followed by extra.
	 */
	public void OpenMail(String extra) {

		String appdata = GetActivity().getString(R.string.app_info);
		String appid = "App ID: " + GetActivity().getApplication().getPackageName();
		String appname = GetActivity().getString(R.string.app_name_mail)
				+ ": " + GetActivity().getString(R.string.app_name);
		String platformVersion = GetActivity().getString(R.string.android_version) + ": "
				+ android.os.Build.VERSION.RELEASE;
		// Gives the display name and then the code, for example "English (en)" after the label.
		String deviceLang = GetActivity().getString(R.string.device_lang)
				+ ": " + Locale.getDefault().getDisplayLanguage()
				+ " (" + Locale.getDefault().getLanguage() + ")";
		String deviceModel = GetActivity().getString(R.string.device_model)
				+ ": " + android.os.Build.MODEL.trim();

		String runtime_info = "Extra: " + extra;

		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:support@studio.example"));
		data.putExtra(Intent.EXTRA_SUBJECT, "");


		String contentInfo = "\n\n";

		contentInfo += "------" + appdata + "------" + "\n";
		contentInfo += platformVersion + "\n";
		contentInfo += deviceLang + "\n";
		contentInfo += deviceModel + "\n";
		contentInfo += appname + "\n";
		contentInfo += appid + "\n";

		contentInfo += runtime_info;

		data.putExtra(Intent.EXTRA_TEXT, contentInfo);
		try {
			// If no mail app accepts ACTION_SENDTO, startActivity throws and a toast is posted
			// instead.
			GetActivity().startActivity(data);
		} catch (Exception e) {
			GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(GetContext(), "Mail App not Found", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
	}


	/**
	 * Returns 0 until a type map has been loaded. Once a map is loaded, a bundleID that is missing
	 * from it or isn't readable as an int throws a RuntimeException instead of returning 0.
	 */
	public static int GetPurchaseType(String bundleID) {
		if (purchaseType != null) {
			try {
				return purchaseType.getInt(bundleID);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}

		} else {
			return 0;
		}
	}

	/**
	 * Makes a blocking GET on the calling thread with a 3000 ms connect timeout; no read timeout
	 * is set. Any failure keeps the previous purchaseType, and only a body that isn't valid JSON
	 * clears it.
	 */
	public void RequestPurchaseType() {
		HttpsURLConnection connection = null;
		InputStream is = null;
		try {

			String urlString = "https://www.studio.example/Games/WC3/purchase_type?version_code=%d";
			// Fills %d with apkInfo's version code; for example, 57 gives version_code=57.
			urlString = String.format(urlString, apkInfo.getVersionCode());

			URL url = new URL(urlString);

			connection = (HttpsURLConnection) url.openConnection();

			connection.setRequestMethod("GET");

			connection.setConnectTimeout(3000);

			connection.connect();

			is = connection.getInputStream();

			String responseStr = CheckVersion.convertStreamToString(is);

			// A null body leaves purchaseType as it was.
			if (responseStr != null) {
				try {
					purchaseType = new JSONObject(responseStr);
				} catch (JSONException e) {
					purchaseType = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnects before closing the stream. Each step is skipped if its object was never
			// created.
			if (connection != null)
				connection.disconnect();

			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

}
