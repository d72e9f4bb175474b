/*
 * Bridges a game's SparkActivity to the Beldelin platform SDK, Google Play billing and a help center
 * through static calls. Init must run first: it stores the activity in a shared static field that
 * every other method reads. Inside the SDK's init callback it registers logout and
 * purchase-success listeners, applies a server id from package metadata, then calls OnInit. Each
 * public entry point forwards to the SDK, and the callbacks route results back to the activity's
 * On... methods or to Unity through SparkTools.UnitySendMessage. Password login, guest login,
 * account switching, registration and binding all funnel into OnLoginComplete, so every login path
 * reports success and failure the same way.
 */
package com.beldelin.spark;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import center.helps.sdk.android.DialogListener;
import center.helps.sdk.android.HelpsCenter;

import com.android.billingclient.api.SkuDetails;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinServerListEntity;
import com.beldelin.platform.android.BeldelinShare;
import com.beldelin.platform.android.BeldelinSmsProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.google.GooglePlaySdk;
import com.beldelin.platform.widget.BeldelinDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SparkSDK {

    /**
     * Created lazily by GetLoginListener and then reused, so Login, LoginWithPWD and SwitchAccount
     * all hand the SDK the same callback instance.
     */
    private static Beldelin.LoginListener mLoginListener = null;
    private static Beldelin.RegistListener mRegistListener = null;

    /**
     * Assigned only by Init, and every other method dereferences it, so Init must be called before
     * any of them.
     */
    private static SparkActivity mActivity;

    public static void Init(final SparkActivity activity) {
        mActivity = activity;


        // The listeners and the metadata server id are applied only once SDK init reports
        // completion, and OnInit comes last, so the activity sees init as finished only after they
        // are in place.
        BeldelinProxy.getInstance().init(mActivity, new Beldelin.initCallback() {
            @Override
            public void onComplete(int code, Object msg) {
                BeldelinProxy.getInstance().setLogoutListener(new Beldelin.LogoutListener() {
                    @Override
                    public void onLogout(Object t) {
                        mActivity.OnLogout();
                    }
                });
                BeldelinProxy.getInstance().setPurchaseSuccessListener(new Beldelin.PurchaseListener() {
                    @Override
                    public void onComplete(int code, String result) {
                        // Only result code 0 is parsed. The payload needs a "data" object holding
                        // all four string fields, and if any of them is missing a JSONException is
                        // thrown, so the activity gets no notification.
                        if (code == 0) {
                            try {
                                JSONObject data = BeldelinUtil.parseJson(result);
                                JSONObject content = data.getJSONObject("data");
                                String price = content.getString("pay_amount");
                                String coins = content.getString("pay_coins");
                                String poid = content.getString("poid");
                                String historyId = content.getString("history_id");
                                // A non-empty pay_amount is required, and the arguments are passed
                                // in the order amount, poid, history_id, pay_coins. For example,
                                // pay_amount "6" with pay_coins "60" reaches
                                // OnPurchaseSuccess("6", poid, historyId, "60").
                                if (!SparkTools.IsNullOrEmpty(price))
                                    mActivity.OnPurchaseSuccess(price, poid, historyId, coins);
                                Log.v("SparkSDK", "PurchaseSuccess: " + data + "|" + content + "|" + price + "|" + coins + "|" + poid + "|" + historyId);
                            } catch (JSONException e) {

                            }
                        }
                    }
                });
                // Sets the server id from metadata at init time. InitServer can later set a
                // different one through the same SetServerId call.
                String serverId = SparkTools.GetPackageMetaData("Beldelin.serverId");
                if (!SparkTools.IsNullOrEmpty(serverId))
                    SetServerId(serverId);
                mActivity.OnInit();
            }
        });
    }

    public static void Login() {
        BeldelinProxy.getInstance().doLogin(mActivity, GetLoginListener());
    }

    /**
     * 使用游戏角色账号登陆，而非游客账号
     **/
    public static void LoginWithPWD(String username, String pwd) {
        // Passes an empty string as the fourth argument, and the result goes through the shared
        // login listener.
        Beldelin.login(mActivity, username, pwd, "", GetLoginListener());
    }

    /**
     * 使用游客账号登录
     **/
    public static void LoginWithUUID() {
        // Guest login uses the registration listener, which also ends in OnLoginComplete, so the
        // activity cannot tell it apart from a password login.
        Beldelin.autoRegist(mActivity, GetRegistListener());
    }

    /**
     * 切换账号
     **/
    public static void SwitchAccount() {
        BeldelinProxy.getInstance().reLogin(mActivity, GetLoginListener());
    }

    /**
     * 注册
     *
     * @param pwd 用户密码
     **/
    public static void Register(String username, String pwd) {
        Beldelin.regist(mActivity, username, pwd, GetRegistListener());
    }


    /**
     * 绑定账号
     */
    public static void BindAccount(String username, String pwd) {
        // The bind result is treated as a login result, so a successful bind reports the account
        // through OnLoginSuccess.
        Beldelin.bind(mActivity, username, pwd, new Beldelin.BindListener() {
            @Override
            public void onComplete(int code, String msg, BeldelinEntity data) {
                OnLoginComplete(code, msg, data);
            }
        });
    }


    public static void Logout() {
        // Notifies the activity right after the SDK logout call, without waiting for the logout
        // listener registered in Init.
        Beldelin.logout(mActivity);
        mActivity.OnLogout();
    }

    public static void InitServer(String serverId) {
        // Stores the id in the SDK first, then tells the activity which id is now active.
        SetServerId(serverId);
        mActivity.OnInitServer(serverId);
    }

    /**
     * 内购
     *
     * @param itemCode        计费点
     * @param itemName        项目名称
     * @param price           项目价格
     * @param appRate         兑换比例
     * @param partnersOrderId 游戏订单号
     */
    public static void Purchase(String itemCode, String itemName, final int price, final int appRate,
                                final String partnersOrderId) {
        // Resolves the name sent to the SDK. If a string resource "spark_paycode_<itemCode>"
        // exists and the channel metadata is "buka", the name becomes itemName + "_" + resource,
        // so "Gems" with resource "p01" gives "Gems_p01". On any other channel the resource value
        // alone is used. Without the resource, itemName is used unchanged.
        String payName = BeldelinUtil.getResourcesString(mActivity, "spark_paycode_" + itemCode);
        if (!SparkTools.IsNullOrEmpty(payName)) {
            if (SparkTools.GetPackageMetaData("Beldelin.channel").equals("buka")) {
                itemName = itemName + "_" + payName;
                payName = itemName;
            }
        } else {
            payName = itemName;
        }
        BeldelinUtil.logd("SparkSDK", String.format(Locale.getDefault(), "Purchase (itemName:%s, price:%d, appRate:%d, partnersOrderId:%s)", payName, price, appRate, partnersOrderId));
        BeldelinProxy.getInstance().purchase(mActivity, payName,
                price, appRate,
                partnersOrderId, new Beldelin.PurchaseDialogListener() {
                    @Override
                    public void onComplete(int code, String result) {
                        // This listener carries only a status. Amounts arrive separately through
                        // the purchase-success listener set in Init, and both paths identify the
                        // order by partnersOrderId.
                        if (code != 0)
                            mActivity.OnPurchaseError(code, result, partnersOrderId);
                        else
                            mActivity.OnPurchaseComplete(partnersOrderId);
                    }
                });

    }

    /**
     * @param itemName  项目名称:
     * @param itemCode  计费点
     * @param sellPrice 项目价格
     */
    public static void SMSPay(String itemName, String itemCode, int sellPrice) {
        BeldelinUtil.logd("SparkSDK", String.format(Locale.getDefault(), "SMSPay (itemName:%s, itemCode:%s, price:%d)", itemName, itemCode, sellPrice));
        BeldelinProxy.getInstance().smsPay(mActivity, itemName, itemCode, sellPrice, new Beldelin.PurchaseListener() {
            @Override
            public void onComplete(int code, String result) {
                // Only codes 0, 1 and 2 are mapped, to success, error and cancel. Any other code
                // produces no activity callback.
                if (code == 0)
                    mActivity.OnSMSPaySuccess(result, BeldelinSmsProxy.getChannel());
                else if (code == 1)
                    mActivity.OnSMSPayError(code, result);
                else if (code == 2)
                    mActivity.OnSMSPayCancel();
            }
        });
    }

    /**
	 * google play订阅单品项 
	 * @param itemCode 订阅项目id 
	 * @param partnersOrderId 游戏订单号
	 */
	public static void PrepareSingleChannelPurchase(final String itemCode, final String partnersOrderId){
		// The completion listener is registered before the subscription flow starts. The flow
		// receives only the item code, so the game order id reaches the activity only through this
		// listener's captured partnersOrderId.
		Beldelin.prepareSingleChannelPurchase(mActivity, partnersOrderId, new Beldelin.PurchaseDialogListener() {
            
            @Override
            public void onComplete(int code, String message) {
                if(code == 0){
                	mActivity.OnPurchaseComplete(partnersOrderId);
                }else{
                	 mActivity.OnPurchaseError(code, message, partnersOrderId);
                }
            }
        });
		Beldelin.googlePlaySubsPurchase(mActivity, itemCode);
	}
	
	public static void UpdateSubsPurchases(String itemCode,final String purchaseToken,final String partnersOrderId){
		// Code 0 reports completion and any other code reports an error, both tagged with the
		// caller's order id.
		GooglePlaySdk.getInstance().updateSubsPurchases(mActivity, itemCode, purchaseToken, new Beldelin.PurchaseListener() {
			
			@Override
			public void onComplete(int code, String result) {
				System.out.println("dfp_update_subs:"+code+result);
				if(code==0){
					SparkSDK.mActivity.OnPurchaseComplete(partnersOrderId);
				}else{
					SparkSDK.mActivity.OnPurchaseError(code, result, partnersOrderId);
				}
			}
		});
	}
	
	public static void GetSubsPurchases(HashMap<String, String> extraInfo){
		// Every entry is copied into the Bundle as a string. extraInfo must not be null here,
		// because its key set is iterated directly.
		Bundle bundle = new Bundle();
		for (String key : extraInfo.keySet()) {
			bundle.putString(key, extraInfo.get(key));
		}
		GooglePlaySdk.getInstance().getSubsPurchases(mActivity, bundle);		
	}
	
	/**
	 * 提交角色信息 
	 * @param roleType 提交类型
	 * @param roleId 游戏角色ID
	 * @param roleName 游戏角色名称
	 * @param roleLevel 角色等级
	 * @param roleCTime 角色创建时间
	 */
    public static void SubmitRoleInfo(String roleType, String roleId, String roleName, String roleLevel, long roleCTime, HashMap<String, String> extraInfo) {
        // The fixed keys are written first and extra entries after them. An extra entry with the
        // same key, for example "roleId", therefore overwrites the fixed value.
        Bundle bundle = new Bundle();
        bundle.putString("submitType", roleType);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putLong("roleCTime", roleCTime);
        if(extraInfo != null && !extraInfo.isEmpty()){
        	for (Map.Entry<String, String> entry: extraInfo.entrySet()){
            	bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        BeldelinProxy.getInstance().submitRoleInfo(mActivity, bundle);
    }

    private static void SetServerId(String serverId) {
        BeldelinProxy.getInstance().setBeldelinServerId(serverId);
    }

    public static void Exit(final String exitTitle, final String exitMessage, final String exitOk, final String exitCancel, final boolean useCustomExitUI) {
        // There are two outcomes. onComplete fires when the SDK itself finishes the exit.
        // onNodialog fires when the SDK shows no dialog, and the game then uses either its own
        // Unity UI or the built-in dialog below.
        BeldelinProxy.getInstance().exit(mActivity, new Beldelin.ExitCallback() {

            @Override
            public void onComplete() {
                mActivity.OnExit();
            }

            @Override
            public void onNodialog() {
                if (useCustomExitUI) {
                    SparkTools.UnitySendMessage("OnApplicationExit");
                } else {
                    BeldelinDialog dialog = new BeldelinDialog(mActivity);
                    // An empty argument falls back to the built-in default text. The arguments
                    // must not be null, because isEmpty is called on each of them.
                    dialog.setTitle(exitTitle.isEmpty() ? "退出游戏" : exitTitle);
                    dialog.setMessage(exitMessage.isEmpty() ? "确定退出游戏？" : exitMessage);
                    // The cancel button has no listener, so pressing it never reaches OnExit. Only
                    // the positive button calls OnExit.
                    dialog.setNegativeButton(exitCancel.isEmpty() ? "取消" : exitCancel, null);
                    dialog.setPositiveButton(exitOk.isEmpty() ? "确定" : exitOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            mActivity.OnExit();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    public static void OpenURL(String url) {
        BeldelinProxy.getInstance().showWeb(mActivity, url, new Beldelin.DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
                // The activity is told the web view closed whatever code the SDK returns.
                mActivity.OnCloseWebView();
            }
        });
    }

    public static void GetServerList() {
        Beldelin.getServerList(mActivity, new Beldelin.GetServerListListener() {
            @Override
            public void onComplete(int code, String msg, ArrayList<BeldelinServerListEntity> servers, String serverList) {
                // Only the last callback argument, the raw list string, is forwarded. The status
                // code and the parsed entity list are ignored.
                BeldelinUtil.logd("SparkSDK", String.format("GetServerList (list:%s)", serverList));
                mActivity.OnGetServerList(serverList);
            }
        }, true);
    }

    /**
     * 获取当前防沉剩余时间
     */
    public static int GetIndulgeTime() {
        return Beldelin.getIndulgeTime();
    }

    /**
     * 获取openUUID
     */
    public static String GetOpenUUID() {
        return Beldelin.getOpenUDID(mActivity);
    }

    /**
     * 获取sim卡信息
     */
    public static int GetSimCardType() {
        return BeldelinUtil.getSimType(mActivity);
    }

    /**
     * 设置是否接收推送消息
     */
    public static void SetRemoteMessageEnabled(boolean enabled) {
        BeldelinUtil.logd("SparkSDK", "setIsReceiverMsg：" + enabled);
        com.beldelin.platform.android.google.MessagingService.setIsReceiverMsg(enabled);
    }


    /**
     * 是否有sim卡
     */
    public static int HasSimCard() {
        // Any non-zero SIM type counts as a card being present, and the answer is returned as 1 or
        // 0 rather than as a boolean.
        return BeldelinUtil.getSimType(mActivity) != 0 ? 1 : 0;
    }


    public static boolean HasUserCenter() {
        final String channel = SparkTools.GetPackageMetaData("Beldelin.channel");
        final String useUserCenter = SparkTools.GetPackageMetaData("Beldelin.useUserCenter");
        Log.d("SparkSDK", "HasUserCenter:" + useUserCenter);
        // Returns true if any one condition holds: the channel is "beldelin", the SDK location
        // contains "world", or the metadata toggle equals "true" ignoring case. For example,
        // channel "buka", location "cn" and toggle "TRUE" give true.
        if (channel.equals("beldelin") || Beldelin.getLocation().contains("world") || (!useUserCenter.isEmpty() && useUserCenter.equalsIgnoreCase("true"))) {
            return true;
        }
        return false;
    }


    public static boolean ShowUserCenter() {
        if (HasUserCenter()) {
            BeldelinUtil.logd("SparkSDK", "ShowUserCenter");
            // The SDK call is posted to the UI thread, so this method returns true before the
            // center appears. The return value only says the channel supports it.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Beldelin.showUserCenter(mActivity, new Beldelin.DialogListener() {
                        @Override
                        public void onComplete(int code, String msg) {
                            BeldelinUtil.logd("SparkSDK", String.format("ShowUserCenter (code:%d, msg:%s)", code, msg));
                        }
                    });
                }
            });
            return true;
        } else {
            BeldelinUtil.logd("SparkSDK", String.format("渠道 (%s) 没有客服中心功能，请屏蔽该入口", SparkTools.GetPackageMetaData("Beldelin.channel")));
            return false;
        }
    }


    public static void Share(String imgSavePath, String title, String message) {
        BeldelinShare.getInstance().shareLocalImg(mActivity, imgSavePath, title, message, 60, 100, 200, Color.BLACK, new Beldelin.DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
        		// Sends the same "completed" message to Unity whatever code the share reports.
        		SparkTools.UnitySendMessage("Share", "completed", "1");
            }
        });
    }



	public static void GetInfoWithProductids(String ids){
		// Splits on commas without trimming, so "a, b" queries "a" and " b" with a leading space.
		String[] productIds = ids.split(",");
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<productIds.length;i++)
			list.add(productIds[i]);
		GooglePlaySdk.getInstance().getSkuDetails(mActivity, list, "inapp", new GooglePlaySdk.QuerySkuListener() {
			@Override
			public void onFinished(int responseCode, List<SkuDetails> skuDetailsList) {
				JSONArray array = new JSONArray();
				// The reply to Unity is always sent. When the response code is non-zero it is the
				// empty array "[]". SKUs whose JSON fails to parse are left out and the rest are
				// still sent.
				if (responseCode == 0) {
					for (SkuDetails skuDetails : skuDetailsList) {
						try {
							JSONObject json = new JSONObject(skuDetails.getOriginalJson());
							array.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				SparkTools.UnitySendMessage("Product", "info", array.toString());
			}
		});
	}


    public static void OpenSetting() {
        // 应用权限管理页
        Uri uri = Uri.parse("package:" + mActivity.getPackageManager().getNameForUid(Binder.getCallingUid()));
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
        mActivity.startActivity(intent);
    }

    public static void OpenStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the market: scheme first, then the web store URL. A toast appears only when no app
        // can handle either of them.
        intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName()));
            if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(intent);
            } else {
                Toast.makeText(mActivity, "Your phone does not have browser installed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unlike the rest of the class this is an instance method, so a caller needs a SparkSDK object
     * to use it.
     */
    public final void OpenApp(String packageName, String deepUrl, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The deep link is used only when the package is installed and enabled. A disabled or
            // missing package falls back to url.
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(packageName, 0);
            if (info.enabled)
                intent.setData(Uri.parse(deepUrl));
            else
                intent.setData(Uri.parse(url));
        } catch (PackageManager.NameNotFoundException e) {
            intent.setData(Uri.parse(url));
        }

        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mActivity, "Your phone does not have browser installed", Toast.LENGTH_SHORT).show();
        }
    }

    public static void OpenHelp(String appId, String lang, String roleId, String roleName, String roleLevel) {
        // The app id and language are set on the shared HelpsCenter instance before showHelp, so
        // the help screen opens with these settings.
        HelpsCenter.getInstance().setAppId(appId);
        Bundle bundle = new Bundle();
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);

        HelpsCenter.getInstance().setLang(lang);

        HelpsCenter.getInstance().showHelp(mActivity, bundle, new DialogListener() {
            @Override
            public void onComplete(int code, String msg) {
                // Reports the SDK's code to Unity under "retcode" on every completion, whatever
                // the code is.
                SparkTools.UnitySendMessage("OpenHelpSuccess", "retcode", code);
            }
        });

    }

    public static Beldelin.LoginListener GetLoginListener() {
        // Built on first use, so every login call shares one instance, which stays set for the
        // life of the process.
        if (mLoginListener == null) {
            mLoginListener = new Beldelin.LoginListener() {
                @Override
                public void onComplete(int code, String msg, BeldelinEntity data) {
                    OnLoginComplete(code, msg, data);
                }
            };
        }
        return mLoginListener;
    }

    public static Beldelin.RegistListener GetRegistListener() {
        if (mRegistListener == null) {
            mRegistListener = new Beldelin.RegistListener() {
                @Override
                public void onComplete(int code, String msg, BeldelinEntity data) {
                    OnLoginComplete(code, msg, data);
                }
            };
        }
        return mRegistListener;
    }

    public static void OnLoginComplete(int code, String msg, BeldelinEntity data) {
        // Code 0 means success, and data is read only then. Any other code leaves data unused and
        // passes only the code and message on.
        if (code == 0) {
            Log.v("beldelin.GoogleSdk", data.getKLPERSON() + " =" + data.getUname() + " =" + data.getUserId() + " =" + data.getIsNewUser());

            mActivity.OnLoginSuccess(data.getKLSSO(), data.getKLPERSON(), data.getUname(), data.getUserId(), data.getIsNewUser());
        } else {
            // Boolean.valueOf is true only for "true" ignoring case, so a missing or different
            // value shows no toast. OnLoginError is called in either case.
            if (Boolean.valueOf(SparkTools.GetPackageMetaData("Spark.showLoginErrorToast")))
                BeldelinToastUtil.showMessage(mActivity, msg);

            mActivity.OnLoginError(code, msg);
        }
    }

    public static String GetSystemLocation() {
        // The SDK's location string is upper-cased using the device's default locale before it is
        // returned.
        return Beldelin.getSystemLocation(mActivity).toUpperCase(Locale.getDefault());
    }

    public static void SetSDKLocation(String location) {
        // Takes effect only when the metadata location is "world". It then re-runs Init with
        // SparkTools.mActivity, which registers the listeners again and calls OnInit again. On
        // other builds the call does nothing.
        if (SparkTools.GetPackageMetaData("Beldelin.location").equals("world")) {
            Beldelin.setLocation(location);
            SparkSDK.Init(SparkTools.mActivity);
        }
    }

    public static String GetSDKLocation() {
        return Beldelin.getLocation();
    }

    public static String GetSystemLang() {
        return Beldelin.getSystemLang(mActivity);
    }

    public static void SetSDKLang(String lang) {
        // Sets the language on the SDK only. Unlike SetSDKLocation, it does not re-run Init.
        Beldelin.setLang(lang);
    }

    public static String GetSDKLang() {
        return Beldelin.getLang();
    }
}
