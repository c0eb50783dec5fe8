/*
 * Hosts the Unity player and routes string commands from the game to the Sun ad SDK. Loading the
 * class pulls in the native library; attachBaseContext and onCreate then hand the context and this
 * activity to native code. onCreate also starts the SDK, requests the remote config whose Delay
 * list sets the ad delays, and builds the floating-menu items. Commands arrive through onJniCall,
 * are queued on the main-looper handler and dispatched by callJava. Banner shows are posted on
 * that handler with their template type as token, so the matching close can cancel them.
 */
package com.telsara.boot;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sun.common.enums.TEMPLATE_POS;
import com.sun.common.enums.TEMPLATE_TYPE;
import com.sun.common.infos.TempLateInfo;
import com.sun.common.interfaces.ICallBack;
import com.sun.common.interfaces.IResult;
import com.sun.common.interfaces.IVideoResult;
import com.sun.sdk.Sun;
import com.unity3d.player.UnityPlayerActivity;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;
import com.yw.game.floatmenu.customfloat.BaseFloatDialog;

import fkdc.adh.mi.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class FakerActivity extends UnityPlayerActivity implements JniBridge {



    /**
     * Message code that onJniCall sets and handleMessage checks; other codes reaching the handler
     * are passed to super and ignored.
     */
    static final int HANDLER_MSG_CALLJAVA = 1000;
    private static final String SDKTest = "SDKTest";
    /**
     * Assigned the running activity in onCreate; a call to getInstance before that builds an
     * instance with new.
     */
    private static FakerActivity fakerActivity;
    private Activity mActivity;
    /**
     * Inflated at most once by ShowTopFull; a non-null value means the full-size view is already
     * in the content.
     */
    private ViewGroup NativebannerContainer;
    ImageView imageView;
    BaseFloatDialog mBaseFloatDialog;
    HttpData httpData;
    /**
     * Set to 1 by the config to allow ShowTempLateAd to show anything; any other value, including
     * the default 0, makes it do nothing.
     */
    int DelayIsTemplate;
    /**
     * Delays in milliseconds, filled from the config's Delay list in the order DelayA, DelayB,
     * DelayBig, DelayIsTemplate; they stay 0 until that config arrives.
     */
    int DelayA;
    int DelayB;
    int DelayBig;
    public static FakerActivity getInstance() {
        if (fakerActivity == null) {
            fakerActivity = new FakerActivity();
        }
        return fakerActivity;
    }
    public ContactUs contactUs;

    private IChannelControlListener mStoreListener;
    public SharedInfoService shareInfoService;
    ArrayList<FloatItem> itemList = new ArrayList<>();

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Called right after the base context is attached, so the native side gets a usable
        // context before onCreate runs.
        fakeDex(newBase);
        Log.d(SDKTest,"FakerActivity:attachBaseContext");

    }


    static{
        // Runs when the class loads, so the native methods declared below are bound before
        // attachBaseContext or onCreate call them.
        Log.d(SDKTest,"FakerActivity:System.loadLibrary");
        System.loadLibrary("native-lib");
    }
    private native void fakeApp(FakerActivity activity);
    public native void registerCallBack(Object obj);
    private native void fakeDex(Context context);
    public native void rewardCallBack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate so that it comes before any content view is set, as
        // Android requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This activity is passed to native code before fakeApp and before any game command can
        // arrive.
        registerCallBack(this);
        Log.d(SDKTest,"Activity onCreate");
        fakeApp(this);

        Log.d(SDKTest,"FakerActivity onCreate");
        Sun.InitSun(this);

        // The config arrives asynchronously; until its callback runs, every delay is 0 and
        // DelayIsTemplate disables template ads.
        GetConfig();

        mActivity = this;
        fakerActivity = this;
        // menuIcons has one entry, so only MENU_ITEMS[0], the empty title, becomes an item, tagged
        // "1". It is drawn on semi-transparent black (alpha 0x99), and its position 0 opens the
        // contact dialog.
        for (int i = 0; i < menuIcons.length; i++) {
            itemList.add(new FloatItem(MENU_ITEMS[i], 0x99000000, 0x99000000
                    , BitmapFactory.decodeResource(getResources(),
                    menuIcons[i]), String.valueOf(i + 1)));
        }
    }
    /**
     * Runs at most once per instance: the layout named activity_native_banner is inflated by name
     * and added over the whole content with MATCH_PARENT in both directions.
     */
    private void ShowTopFull(){
        if(NativebannerContainer==null){

            String name = "activity_native_banner";
            NativebannerContainer = (ViewGroup) LayoutInflater.from(mActivity).inflate(
                    mActivity.getResources().getIdentifier(name, "layout", mActivity.getPackageName()), null);

            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

            mActivity.addContentView(NativebannerContainer, params);
        }
    }
    public void ShowCustom(){
        // new Handler() binds to the calling thread's looper; callJava runs on the main looper, so
        // the show is posted there. With the sample config it runs after DelayBig = 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Sun.ShowCustom(new IResult(){

                    @Override
                    public void OnShow() {
                        Log.d(SDKTest,"ShowCustom OnShow");
                    }

                    @Override
                    public void OnClose() {
                        Log.d(SDKTest,"ShowCustom OnClose");
                    }

                    @Override
                    public void OnError(String error) {
                        Log.d(SDKTest,"ShowCustom OnError:"+error);
                        // An error from the custom ad falls back to the template ad, which shows
                        // only if DelayIsTemplate is 1.
                        ShowTempLateAd();
                    }
                });
            }
        },DelayBig);
    }

    private void ShowTempLateAd(){
        // Both positions are centered with offset 0, using the large image-over-text template.
        if(DelayIsTemplate ==1){

            TempLateInfo.PosInfo posInfo =
                    new TempLateInfo.PosInfo(TEMPLATE_POS.Center,0);

            TempLateInfo.PosInfo posInfo2
                    = new TempLateInfo.PosInfo(TEMPLATE_POS.Center,0);

            Sun.ShowTempLate(new TempLateInfo(TEMPLATE_TYPE.T_IMG_B_TXT_BIG,posInfo,posInfo2), new IResult(){

                @Override
                public void OnShow() {
                    Log.d(SDKTest,"TempLate OnShow");
                }

                @Override
                public void OnClose() {
                    Log.d(SDKTest,"TempLate OnClose");
                }

                @Override
                public void OnError(String error) {
                    Log.d(SDKTest,"TempLate  OnError:"+error);
                }
            });
        }
    }

    public void ShowReward(){

        // Unlike the banners and the custom ad, the rewarded video starts with no configured
        // delay, on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Sun.ShowVideo(new IVideoResult(){

                    @Override
                    public void OnReward() {
                        Log.d(SDKTest,"ShowVideo OnReward");
                        // Only the reward event is reported to native code; a close or an error is
                        // only logged.
                        rewardCallBack();
                    }

                    @Override
                    public void OnClose() {
                        Log.d(SDKTest,"ShowVideo OnClose");
                    }

                    @Override
                    public void OnError(String error) {
                        Log.d(SDKTest,"ShowVideo OnError:"+error);
                    }
                });
            }
        });
    }
    /**
     * Gson maps the JSON key Delay to the field of the same name. The list needs at least four
     * non-null entries: fewer make get throw, and a null entry fails when unboxed. For example,
     * {'Delay':[1000,2000,1500,1]} gives DelayA 1000, DelayB 2000, DelayBig 1500 and
     * DelayIsTemplate 1.
     */
    private void parseJSONWithGson(String jsonData){

        Gson gson = new Gson();
        this.httpData = gson.fromJson(jsonData, HttpData.class);

         // A null result, as Gson returns for empty input, leaves the earlier delays as they were.
         if (httpData != null) {
             DelayA = httpData.getDelay().get(0);
             DelayB = httpData.getDelay().get(1);
             DelayBig = httpData.getDelay().get(2);
             DelayIsTemplate = httpData.getDelay().get(3);
         }

    }
    /**
     * Written with single quotes, which Gson's lenient parsing accepts; the config callback
     * replaces it.
     */
    String jsonDataNormal="{'Delay':[1000,2000,1500,1]}";
    private void GetConfig(){

        Sun.GetConfig(new ICallBack(){

            @Override
            public void Args(Object... args) {

                // The first argument must be a JSONObject, or the cast throws; it is turned back
                // into text so that Gson can bind it.
                JSONObject jsonObject = (JSONObject)args[0];
                jsonDataNormal = jsonObject.toString();
                parseJSONWithGson(jsonDataNormal);
            }

            @Override
            public void Done(Object... args) {

            }

            @Override
            public void Error(Object... args) {

            }
        });
    }

    private void ShowTempLateBannerAdA() {

        Log.d(SDKTest,"展示Banner A");
        // The show is delayed by DelayA but the close is not. A close sent within DelayA of a show
        // cancels the pending show by its template type.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Banner A uses Center for the first position and Bottom for the second, both with
                // offset 0.
                TempLateInfo.PosInfo posInfo = new TempLateInfo.PosInfo(TEMPLATE_POS.Center,0);
                TempLateInfo.PosInfo posInfo2 = new TempLateInfo.PosInfo(TEMPLATE_POS.Bottom,0);
                Sun.ShowTempLate(new TempLateInfo(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_A,posInfo,posInfo2), new IResult(){

                    @Override
                    public void OnShow() {
                        Log.d(SDKTest,"TempLate OnShow");
                    }

                    @Override
                    public void OnClose() {
                        Log.d(SDKTest,"TempLate OnClose");
                    }

                    @Override
                    public void OnError(String error) {
                        Log.d(SDKTest,"TempLate  OnError:"+error);
                    }
                });
            }
        }, TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_A, SystemClock.uptimeMillis() + DelayA);
    }
    private void CloseTempLateBannerAdA() {

        Log.d(SDKTest,"展示Banner A关闭");
        // Drops a still-pending delayed show first, then asks the SDK to close a banner already on
        // screen.
        handler.removeCallbacksAndMessages(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_A);
        Sun.CloseTempLate(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_A);
    }

    private void ShowTempLateBannerAdB() {
        Log.d(SDKTest,"展示Banner B");
        // The same applies with DelayB: a close arriving before the delay ends cancels this
        // pending show.
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                TempLateInfo.PosInfo posInfo = new TempLateInfo.PosInfo(TEMPLATE_POS.Center,0);
                TempLateInfo.PosInfo posInfo2 = new TempLateInfo.PosInfo(TEMPLATE_POS.Bottom,0);

                Sun.ShowTempLate(new TempLateInfo(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_B,posInfo,posInfo2), new IResult(){

                    @Override
                    public void OnShow() {
                        Log.d(SDKTest,"TempLate OnShow");
                    }

                    @Override
                    public void OnClose() {
                        Log.d(SDKTest,"TempLate OnClose");
                    }

                    @Override
                    public void OnError(String error) {
                        Log.d(SDKTest,"TempLate  OnError:"+error);
                    }
                });
            }
        }, TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_B, SystemClock.uptimeMillis() + DelayB);
    }
    private void CloseTempLateBannerAdB() {

        Log.d(SDKTest,"展示Banner B关闭");
        handler.removeCallbacksAndMessages(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_B);
        Sun.CloseTempLate(TEMPLATE_TYPE.L_IMG_R_TXT_TITLE_B);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The SDK sees every key press first; the result returned is the Unity player's.
        Sun.OnKeyDown(keyCode,event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public void onBackPressed() {
        Log.d(SDKTest,"onBackPressed");
        // super is not called, so Back does not finish the activity by default; only the SDK call
        // handles it.
        Sun.onBackPressed();
    }

    @Override
    public void onResume() {
        Log.d(SDKTest,"onResume");
        // The SDK is told before super.onResume resumes the Unity player.
        Sun.OnResume();
        super.onResume();

        // The menu is built only on the first resume. The same branch posts the red-dot refresh 10
        // s later, which is once per activity, after mFloatMenu is set.
        if (mFloatMenu == null) {

            mFloatMenu = new FloatLogoMenu.Builder().withActivity(mActivity)
                    .logo(BitmapFactory.decodeResource(getResources(), R.drawable.float_view_logo_1))
                    .drawCicleMenuBg(true).backMenuColor(0xFFE4E4E1)//背景颜色，使用argb方式
                    .setBgDrawable(getResources().getDrawable(R.drawable.yw_game_float_menu_bg))//背景图片
                    .setFloatItems(itemList)
                    .defaultLocation(1)// 出现位置
                    .drawRedPointNum(false)
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int position, String title) {
                            if (position == 0) {
                                ShowContactUs();
                            }
                        }

                        @Override
                        public void dismiss() {

                        }

                    });
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshDot();
                }
            }, 10000);
        }

        // The float dialog is created on the first resume only, and later resumes return here.
        if(mBaseFloatDialog!=null){
            return;
        }
        mBaseFloatDialog = new MyFloatDialog(this);
    }



    String MORE = "更多精彩";
    String PRIVACY_POLICY = "隐私政策";

     String MESSAGE= "";
    /**
     * Titles by menu position; index 0 is the empty MESSAGE, which the click handler treats as the
     * contact entry.
     */
    String[] MENU_ITEMS = {
            MESSAGE,
            MORE,
            PRIVACY_POLICY
    };

    FloatLogoMenu mFloatMenu;
    private int[] menuIcons = new int[]{R.drawable.more};
    /**
     * Sets the dot count to "8" on items titled exactly 我的, then pushes the list to the menu. It
     * needs mFloatMenu to be non-null.
     */
    public void refreshDot() {
        // 设置小红点数目，目前是"我的"有小红点
        for (FloatItem item :
                itemList) {
            if (TextUtils.equals(item.getTitle(), "我的")) {
                item.dotNum = String.valueOf(8);
            }
        }
        mFloatMenu.setFloatItemList(itemList);// 刷新
    }

    private void ShowContactUs() {
        // Dialogs must be shown on the UI thread, while the menu callback gives no guarantee of
        // which thread calls it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactUs(true);
            }
        });
    }

    /**
     * The dialog is built at most once and then reused. show makes it non-cancelable, so only its
     * closeSetting view dismisses it, and false only hides it.
     */
    public void ContactUs(boolean show) {
        if (contactUs == null) {
            String name = "activity_contactus"; // 布局文件名称
            View layoutView = mActivity.getLayoutInflater().inflate(
                    mActivity.getResources().getIdentifier(name, "layout", mActivity.getPackageName()),null);
            // The two zeros are the orientation arguments, and mStoreListener is passed as it
            // stands.
            contactUs = new ContactUs(mActivity, 0, 0, layoutView,mStoreListener);


        }
        if (show) {
            contactUs.setCancelable(false);
            contactUs.show();
        } else {
            contactUs.hide();
        }

    }

    @Override
    protected void onDestroy() {
        // The contact dialog may be only hidden; dismissing it here releases its window.
        if (contactUs != null) {
            contactUs.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(SDKTest,"onStop");
        Sun.OnStop();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d(SDKTest,"onRestart");
        super.onRestart();
    }

    @Override
    public void onJniCall(final String value) {
        // Can be called from any thread. The command is wrapped in a message for the main looper,
        // so callJava and every SDK call it makes run there, in the order the commands arrived.
        Message message = new Message();
        message.what = HANDLER_MSG_CALLJAVA;
        message.obj = value;
        handler.sendMessage(message);
    }

    /**
     * Besides command messages, this handler holds the delayed banner shows, keyed by template
     * type. Those runnables run directly and never reach handleMessage.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_MSG_CALLJAVA) {
                String jniMsg = (String) msg.obj;
                callJava(jniMsg);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Each test uses startsWith, so a command may carry a suffix after its prefix. Since no prefix
     * starts another, at most one branch runs per command.
     */
    private void callJava(String jniMsg) {
        // Unity端调用
        Logger.log(jniMsg);

        if (jniMsg.startsWith(Constant.JNI_MSG.MSG_TRIGGER_TAG_CUSTOM_AD)) {
            ShowCustom();
        }
        if (jniMsg.startsWith(Constant.JNI_MSG.SHOW_REWARD_AD)) {
            ShowReward();
        }


        // Close checks come before show checks; since shows are delayed, a close cancels a pending
        // show.
        if (jniMsg.startsWith(Constant.JNI_MSG.CLOSE_BANNERA_AD)) {
            this.CloseTempLateBannerAdA();
        }
        if (jniMsg.startsWith(Constant.JNI_MSG.CLOSE_BANNERB_AD)) {
            this.CloseTempLateBannerAdB();
        }

        if (jniMsg.startsWith(Constant.JNI_MSG.SHOW_BANNERB_AD)) {
            this.ShowTempLateBannerAdB();
        }
        if (jniMsg.startsWith(Constant.JNI_MSG.SHOW_BANNERA_AD)) {
            this.ShowTempLateBannerAdA();
        }
        if (jniMsg.startsWith(Constant.JNI_MSG.SHOW_TEMPLATE_AD)) {
            this.ShowTempLateAd();
        }
        if (jniMsg.startsWith(Constant.JNI_MSG.SHOW_TOP_FULL)) {
            this.ShowTopFull();
        }

    }

}
