/*
 * Main screen with a left-side ResideMenu whose items swap fragments into R.id.main_fragment; it
 * also owns the BLE link that feeds device data to fragments. onCreate builds the menu, loads the
 * sound pool, database and preferences, shows HomeFragment on a fresh start, and creates a
 * Bluetooth_BLE with this activity as its delegate. onResume and every disconnect run
 * initBlueTooth again. Incoming byte arrays are turned into unsigned ints in onReceive and passed
 * through OnPostData to whatever OnPostDataDelegate has been set. Location permission goes through
 * AndPermission, and a grant rebuilds the BLE object.
 */
package com.special.iOximeter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends FragmentActivity implements View.OnClickListener,OnReceiveDelegate{

    private ImageView image;
    private MediaPlayer player;

    static SoundPool soundPool;
    /**
     * Loaded from preferences in initDatabase; it stays 0 when the key is absent. It is public
     * static so other classes can read it without this instance.
     */
    public static int Table_num = 0;
    static DBManager  mgr;

    /**
     * Static reference to the most recently created instance, used as the Context for toasts.
     */
    private static MenuActivity mContext;
    private ResideMenu resideMenu;
    private ResideMenuItem itemHome;
    private ResideMenuItem itemRecord;
    private ResideMenuItem itemSetting;
    private ResideMenuItem itemLanguage;
    private ResideMenuItem itemMember;
    private ResideMenuItem itemGuide;
    private ResideMenuItem itemExit;


    static int Soundid;
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;
    User_Share user_Share = new User_Share();
    public static int Save_flag = 0;

    /**
     * Receiver of decoded packets; while it is null, OnPostData drops the data.
     */
    public OnPostDataDelegate delegate;

    public Bluetooth_BLE bluetooth_ble;

    /**
     * Tags the overlay-settings screen opened by requestAlertWindowPermission, so its result is
     * told apart in onActivityResult.
     */
    private final static int REQUEST_CODE = 1;
    private static final int REQUEST_CODE_PERMISSION = 201;

    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 100;


    public static int REQUEST_FINE_LOCATION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mContext = this;

        setUpMenu();
        initDatabase();

        
        // A non-null state means the FragmentManager restores the earlier fragment, so
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null)
            changeFragment(new HomeFragment());

         Toast.makeText(mContext, "init bluetooth", Toast.LENGTH_SHORT).show();

            // onResume follows onCreate, so initBlueTooth soon runs again on this same object
            // through its else branch.
            bluetooth_ble = new Bluetooth_BLE(this);
            bluetooth_ble.Init_Bluetooth();
            bluetooth_ble.delegate = this;
    }

    //处理蓝牙连接状态

    @Override
    public void onConnected()
    {
        Toast.makeText(mContext, "Bluetooth connected!", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onDisConnected()
    {
        Toast.makeText(mContext, "Bluetooth disconnected! Try to connect device", Toast.LENGTH_SHORT).show();
        // Initialisation restarts right after a disconnect so the device can be found again.
        initBlueTooth();
    }

    @Override
    public void onStopScan() {

    }

    /**
     * With no BLE object, a new one is created. Otherwise scanning is stopped with
     * scanLeDevice(false) before Init_Bluetooth runs again. Both paths attach this activity as
     * delegate again.
     */
    private void initBlueTooth() {
        Toast.makeText(mContext, "init bluetooth", Toast.LENGTH_SHORT).show();
        if(bluetooth_ble == null)
        {
            bluetooth_ble = new Bluetooth_BLE(this);
            bluetooth_ble.Init_Bluetooth();
            bluetooth_ble.delegate = this;

        }
        else
        {
            bluetooth_ble.scanLeDevice(false);
            bluetooth_ble.Init_Bluetooth();
            bluetooth_ble.delegate = this;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBlueTooth();
    }



    /**
     * Requests the fine location permission.
     * Call a dialog
     * 请求位置权限
     * 弹出对话框
     */
    @Deprecated
    public boolean mayRequestLocation() {
        // On Android M and later this starts an asynchronous AndPermission request and returns
        // false at once; the answer arrives in getLocationYes or getLocationNo through
        // callback(this). On older versions no runtime request is made and it returns true.
        boolean check_flag = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndPermission.with(this)
                    .requestCode(REQUEST_CODE_PERMISSION)
                    .permission(Permission.LOCATION)
                    .callback(this)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int i, Rationale rationale) {
                            // When the system says a rationale should be shown, the library's
                            // rationale dialog is displayed before the request continues.
                            AndPermission.rationaleDialog(MenuActivity.this, rationale).show();
                        }
                    })
                    .start();
        }
        else
        {
            check_flag = true;

        }
        return check_flag;
    }

    public static boolean isLocationOpen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Location counts as open when either the GPS or the network provider is enabled.
        boolean isGpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return isGpsProvider || isNetWorkProvider;
    }

    private void initDatabase()
    {
        // The static pool is released before it is replaced, so creating the activity again does
        // not leave the old pool loaded. The new pool plays up to 10 streams, and Soundid keeps
        // the id of the loaded heartbeat sample.
        if (soundPool != null) soundPool.release();
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        Soundid=soundPool.load(this, R.raw.heartbeat, 1);

        mgr = new DBManager(this);
        mySharedPreferences = getSharedPreferences(user_Share.MY_PREFS,
                Activity.MODE_PRIVATE);
        editor = mySharedPreferences.edit();
        String sql = "select * from person where email=" + "'default'" + "and pwd='default'";

        mgr.query(sql);

        // When the key is missing, 0 is written so later reads find it; the commit below persists
        // either case.
        if(mySharedPreferences.contains(user_Share.Table_num)){
            Table_num = mySharedPreferences.getInt(user_Share.Table_num, 0);
        }else{
            editor.putInt(user_Share.Table_num, 0);
        }

        editor.commit();
    }


    public void OnPostData(int data[])
    {
        // Passes the converted array on unchanged; without a delegate this does nothing.
        if( delegate != null )
            delegate.onPostData(data);
    }


    /**
     * Static registry filled through addActivity; the exit item finishes every non-null entry.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        itemHome     = new ResideMenuItem(this, R.drawable.icon_home,     getString(R.string.app_audio));
        itemRecord  = new ResideMenuItem(this, R.drawable.icon_record,  getString(R.string.app_record));
        itemSetting  = new ResideMenuItem(this, R.drawable.icon_setting,  getString(R.string.app_setting));
        itemMember  = new ResideMenuItem(this, R.drawable.icon_members,  getString(R.string.app_member));
        itemLanguage = new ResideMenuItem(this, R.drawable.icon_language, getString(R.string.app_language));
        itemGuide = new ResideMenuItem(this, R.drawable.icon_user_guide, getString(R.string.app_guide));
        itemExit = new ResideMenuItem(this, R.drawable.icon_exit, getString(R.string.app_exit));

        itemHome.setOnClickListener(this);
        itemRecord.setOnClickListener(this);
        itemSetting.setOnClickListener(this);
        itemMember.setOnClickListener(this);
        itemLanguage.setOnClickListener(this);
        itemGuide.setOnClickListener(this);
        itemExit.setOnClickListener(this);

        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemRecord, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemSetting, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemMember, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemLanguage, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemGuide, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(itemExit, ResideMenu.DIRECTION_LEFT);

        // Right-side swiping is disabled, so only the left menu opens by gesture.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });

        findViewById(R.id.title_bar_right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request is asynchronous, so the Init_Bluetooth call below runs
                // before any answer arrives.
                mayRequestLocation();
                if( bluetooth_ble != null )
                {
                    Toast.makeText(mContext, "init bluetooth", Toast.LENGTH_SHORT).show();
                    bluetooth_ble.Init_Bluetooth();
                }


            }
        });
    }

    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through ResideMenu first so it can detect the swipe that opens or
        // closes the menu; its return value decides whether the touch is consumed.
        return resideMenu.dispatchTouchEvent(ev);
    }


    @Override
    public void onClick(View view) {
        if (view == itemHome) {
            // Each selection builds a new fragment instance. After any branch, mgr.closeDB runs
            // and the menu closes.
            changeFragment(new HomeFragment());
        } else if (view == itemRecord ){
            changeFragment(new RecordFragment());
        } else if (view == itemSetting ){
            changeFragment(new ConfigFragment());
        } else if (view == itemMember ){
           	changeFragment(new MemberFragment());
        } else if (view == itemLanguage ){
           	changeFragment(new LanguageFragment());
        } else if (view == itemGuide) {
            changeFragment(new GuideFragment());
        } else if (view == itemExit) {
            for (Activity activity : activities) {
                if (activity != null) {
                    activity.finish();
                }
            }
            this.onDestroy();
            System.exit(0);
        }
        mgr.closeDB();
        resideMenu.closeMenu();
    }

    private void changeFragment(Fragment targetFragment) {
        // Clears the views that the previous fragment registered with ResideMenu before the
        // replacement. The "fragment" tag lets the current fragment be looked up by tag.
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();

    }


    public ResideMenu getResideMenu() {
        return resideMenu;
    }


    public void SetTitle(String str_title)
    {
        TextView tView = (TextView)findViewById(R.id.title_main_menu);
        tView.setText(str_title);
    }

    @Override
    public void onReceive(byte []data)
    {

        // Java bytes are signed, so masking with 0xff maps each one into 0..255: byte -1 becomes
        // 255, and 0x7f stays 127. The output keeps the input's length.
        int i_value[] = new int[data.length];
        for(int i = 0; i < data.length; i++)
        {
            i_value[i] = data[i] & 0xff;
        }

        OnPostData(i_value);
    }


    /**
     * PERMISSION,yes
     *允许则继续执行
     */
    @PermissionYes(REQUEST_CODE_PERMISSION)
    protected void getLocationYes(List<String> grantedPermissions) {
        // Once the permission is granted, the old BLE object is torn down and a new one
        // initialised. This relies on bluetooth_ble having been set, which onCreate does.
        bluetooth_ble.onDestroy();
        bluetooth_ble = new Bluetooth_BLE(this);
        bluetooth_ble.Init_Bluetooth();
        bluetooth_ble.delegate = this;

    }

    /**
     * PERMISSION,no
     *禁止后执行
     */
    @PermissionNo(REQUEST_CODE_PERMISSION)
    private void getLocationNo(List<String> deniedPermissions) {
        // The settings dialog opens only when the user has denied the permission for good. It
        // reuses REQUEST_CODE_PERMISSION, so the return lands in onActivityResult.
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_PERMISSION).show();
        }
    }

    private void requestAlertWindowPermission() {
        // Opens the system overlay-permission screen for this package; the result comes back under
        // REQUEST_CODE.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode){
            case REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        Log.i("MenuActivity", "onActivityResult granted");
                    }
                }
                break;
            case REQUEST_CODE_PERMISSION:


                // After the settings screen returns, the permission is checked again and the BLE
                // object is rebuilt, the same way getLocationYes does it.
                if (AndPermission.hasPermission(this, Permission.LOCATION)) {
                    Toast.makeText(this, "已获得权限", Toast.LENGTH_LONG).show();
                    bluetooth_ble.onDestroy();
                    bluetooth_ble = new Bluetooth_BLE(this);
                    bluetooth_ble.Init_Bluetooth();
                    bluetooth_ble.delegate = this;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the delegate first detaches this activity before the BLE object is torn down.
        bluetooth_ble.delegate = null;
        bluetooth_ble.onDestroy();
    }


}
