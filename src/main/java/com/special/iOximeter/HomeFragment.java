/*
 * Shows live oximeter readings. Packets arrive through onPostData: those whose first element is
 * 128 carry waveform samples, which go into an RQueue; those starting with 129 carry a pair of
 * values, which go to the UI handler. The myThread worker drains the queue through DealData, which
 * turns each sample into four points by two rounds of midpoint interpolation; while a 40-point
 * frame is ready, it draws the frame on the scrolling waveform surface and redraws the meter
 * bitmap. A one-second Timer drives a timeline bar with 15-second labels on a second surface, and
 * the Start, Save and Cancel buttons toggle MenuActivity.Save_flag so the handler stores readings.
 * onStart sets up the context, wake lock, timer and thread; onStop and onDestroy clear
 * i_thread_work to end the thread.
 */
package com.special.iOximeter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment implements OnPostDataDelegate {
	/**
	 * Message.what codes: 0 carries a reading bundle and 1 is the one-second timer tick;
	 * SimpleDraw_2 uses the literal 6 for meter bitmaps.
	 */
	private static final int INDEX_SPO2_PR_VALUE = 0;
	private static final int INDEX_TIMER = 1;
	/**
	 * Static, and set only by showBlecon, which adds its overlay view through this window manager.
	 */
	private static WindowManager mWindowManager = null;
	private static Context mContext1 = null;
	private Context mContext;
	private RQueue mRQueue;
	private View parentView;
	private ResideMenu resideMenu;
	private Button leftButton;
	private Button rightButton;
	private SurfaceView surfaceView;
	private SurfaceView surfaceView2;
	private SurfaceHolder surfaceHolder;
	private SurfaceHolder surfaceHolder2;
	private TextView tv_spo2_high;
	private TextView tv_spo2_low;
	private TextView tv_spo2_value;
	private TextView tv_pr_high;
	private TextView tv_pr_low;
	private TextView tv_pr_value;
	private ImageView Bluetooth_con;
	private ImageButton Sound_btn;
	/**
	 * Seconds elapsed on the current 90-second timeline page; the green bar is drawn i_line steps
	 * long.
	 */
	private int i_line = 1;
	/**
	 * Set to 1 by the first waveform packet; until then the timer ticks redraw the timeline, but
	 * the bar does not grow.
	 */
	private int i_timer_start = 0;

    /**
     * Gate for beeps and saves in the handler. It starts at 60, so the first valid reading only
     * bumps it to 61. Every later reading finds it at 0 or 61, so it beeps, saves and resets it to
     * 0.
     */
    public int i=60;
	
	/**
	 * 1 plays a heartbeat sound for each valid reading and 0 mutes it; the value is persisted
	 * under STR_SPO2_SOUND.
	 */
	int Sound_on = 1;

	private String str_spo2_value = "spo2_value";
	private String str_pr_value = "pr_value";

	User_Share user_Share = new User_Share();
	String str_email = new String();

	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;

	Record record = new Record();
	Time time = new Time();

	/**
	 * Becomes 1 on the first 129 packet and is never reset here; the Start button refuses to begin
	 * recording until then.
	 */
	int valid_data;
	private Button saveBut;
	private Button startBut;
	private Button cancleBut;

	/**
	 * Run flag for the drawing thread: onStart sets it to 1 and onStop or onDestroy set it to 0,
	 * and the thread breaks out of both loops when it sees 0.
	 */
	int i_thread_work = 1;

	private PowerManager pm;
	private PowerManager.WakeLock wakeLock;

	// 波形变量
	int i_start = 0;
	/**
	 * Points per drawn frame; DealData pops a quarter of this, 10 samples, per call.
	 */
	int i_data_length = 40;
	/**
	 * One spare slot, because DealData fills indices 1 to 40 while SimpleDraw reads 0 to 38 and
	 * copies index 39 into 0.
	 */
	int [] i_point = new int [i_data_length + 1];
	/**
	 * 1 when DealData has just filled i_point with a new frame; the drawing loop keeps running
	 * only while it stays 1.
	 */
	int n_start = 0;
	/**
	 * First-stage interpolated samples waiting to become frame points; DealData adds 20 per call
	 * and removes 20 once more than 80 are queued.
	 */
	ArrayList<Integer> aList = new ArrayList<Integer>();
	String[] str_time = {"0'15\"", "0'30\"", "0'45\"", "1'00\"", "1'15\""};
	/**
	 * Count of completed 90-second pages, used to offset the timeline labels.
	 */
	int i_time_step = 0;

    int _LastInsertData;
    int _LastInsertData_2;
	/**
	 * Only slots 0 and 1 are written: the midpoint, then the new value.
	 */
	int _InsertBuffer[] = new int[20];
	int _InsertBuffer_2[] = new int[20];

    // Inserts the midpoint between the previous and the current value
    private void InsertMath(int Value)
    {
        // Example: previous 10 and new 15 give [12, 15], because integer division rounds the
        // midpoint down; the first call averages with 0.
        _InsertBuffer[0] = (_LastInsertData + Value) / 2;
        _InsertBuffer[1] = Value;
        _LastInsertData = Value;
    }

    /**
     * Second-stage twin of InsertMath with its own previous value and buffer, so the two
     * interpolation passes do not mix.
     */
    private void InsertMath_2(int Value)
    {
        _InsertBuffer_2[0] = (_LastInsertData_2 + Value) / 2;
        _InsertBuffer_2[1] = Value;
        _LastInsertData_2 = Value;
    }

	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.home, container, false);
		// Save and Cancel stay hidden until a recording is started.
		saveBut = (Button) parentView.findViewById(R.id.savebutton);
		saveBut.setVisibility(View.INVISIBLE);
		cancleBut = (Button) parentView.findViewById(R.id.canclebutton);
		cancleBut.setVisibility(View.INVISIBLE);
		startBut = (Button) parentView.findViewById(R.id.startbutton);

		tv_spo2_high = (TextView) parentView.findViewById(R.id.text_spo2_high);
		tv_spo2_low = (TextView) parentView.findViewById(R.id.text_spo2_low);
		tv_spo2_value = (TextView) parentView
				.findViewById(R.id.text_spo2_value);

		tv_pr_high = (TextView) parentView.findViewById(R.id.text_pr_high);
		tv_pr_low = (TextView) parentView.findViewById(R.id.text_pr_low);
		tv_pr_value = (TextView) parentView.findViewById(R.id.text_pr_value);

		startBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("onCreateView", "start" + String.valueOf(valid_data));
				if (valid_data == 1) {
					// With Save_flag at 1, the handler stores each valid reading through
					// fun_save_data_to_database.
					MenuActivity.Save_flag = 1;
					MenuActivity.mgr.addRecord(new ArrayList<Record>());
					saveBut.setVisibility(View.VISIBLE);
					cancleBut.setVisibility(View.VISIBLE);
					startBut.setVisibility(View.INVISIBLE);
				} else {
					Toast.makeText(mContext, "there is no data",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		saveBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity.Save_flag = 0;
				// Save moves to a new table number and stores it. Cancel empties the current table
				// and stores its number unchanged.
				MenuActivity.Table_num++;
				mySharedPreferences = mContext.getSharedPreferences(
						user_Share.MY_PREFS, Context.MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				editor.putInt(user_Share.Table_num, MenuActivity.Table_num);
				// commit writes synchronously, so the table number is stored before the buttons
				// switch back.
				editor.commit();

				saveBut.setVisibility(View.INVISIBLE);
				cancleBut.setVisibility(View.INVISIBLE);
				startBut.setVisibility(View.VISIBLE);
			}
		});

		cancleBut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MenuActivity.Save_flag = 0;
				// Drops the rows under the current table number; Table_num is not advanced, so the
				// next recording reuses it.
				DBManager.delete(MenuActivity.Table_num);
				mySharedPreferences = mContext.getSharedPreferences(
						user_Share.MY_PREFS, Context.MODE_PRIVATE);
				editor = mySharedPreferences.edit();
				editor.putInt(user_Share.Table_num, MenuActivity.Table_num);
				editor.commit();

				saveBut.setVisibility(View.INVISIBLE);
				cancleBut.setVisibility(View.INVISIBLE);
				startBut.setVisibility(View.VISIBLE);
			}
		});

		setUpViews();
		return parentView;
	}

	@Override
	public void onStart() {
		Log.d("start", "startstart1");
		// Must come first, because acquireWakeLock, fun_InitDatabase and InitView all read
		// mContext.
		mContext = getActivity();

		acquireWakeLock();
		i_thread_work = 1;

		// Must precede InitData, which reads the mySharedPreferences opened here.
		fun_InitDatabase();
		InitData();
		InitView();

		// Create a new thread to display the waveform.
		Thread myThread = new Thread(new myThread());
		// Every onStart starts a new drawing thread; the one from before onStop exits once it sees
		// i_thread_work at 0.
		myThread.start();

		super.onStart();
	}

	private void InitData() {

		// A fresh queue on each start, so samples left from a previous session are dropped.
		mRQueue = new RQueue(100000);
		// 时间轴标签
		str_time = new String[5];

		// A Timer cannot run again once onStop cancels it, so each start needs a new Timer and
		// task.
		mTimer = new Timer();
		mTimerTask = new TimerTask() {

			public void run() {
				// Runs on the Timer's thread, so it only posts a message and the handler does the
				// drawing.
				Message message = new Message();
				message.what = INDEX_TIMER; // 发送消息 更新时间轴
				handler.sendMessage(message);
			}

		};

		// Fires with no delay, then every 1000 ms; each tick is one step of the timeline bar.
		mTimer.schedule(mTimerTask, 0, 1000);

		str_email = mySharedPreferences.getString(user_Share.USER_INFO_EMAIL,
				"");
		str_email = "default";
		if (str_email.length() < 0) {
			Toast.makeText(mContext, "用户名出错!", Toast.LENGTH_SHORT).show();
		}
	}

	private void InitView() {
		mySharedPreferences = mContext.getSharedPreferences(user_Share.MY_PREFS,
				Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();

		// Each label keeps its layout text unless the key exists; since contains is checked first,
		// the getInt defaults are not reached.
		if (mySharedPreferences.contains(user_Share.STR_SPO2_HIGH)) {
			tv_spo2_high.setText(""
					+ mySharedPreferences.getInt(user_Share.STR_SPO2_HIGH, 100));
		}

		if (mySharedPreferences.contains(user_Share.STR_SPO2_LOW)) {
			tv_spo2_low.setText(""
					+ mySharedPreferences.getInt(user_Share.STR_SPO2_LOW, 85));
		}

		if (mySharedPreferences.contains(user_Share.STR_PR_HIGH)) {
			tv_pr_high.setText(""
					+ mySharedPreferences.getInt(user_Share.STR_PR_HIGH, 100));
		}

		if (mySharedPreferences.contains(user_Share.STR_PR_LOW)) {
			tv_pr_low.setText(""
					+ mySharedPreferences.getInt(user_Share.STR_PR_LOW, 85));
		}

		// 分配surfaceview 显示波形
		surfaceView = (SurfaceView) parentView.findViewById(R.id.surfaceView);
		// Placed above the window with a translucent format so the waveform surface shows over the
		// layout.
		surfaceView.setZOrderOnTop(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		surfaceHolder = surfaceView.getHolder();
		surfaceView.setBackgroundColor(Color.rgb(240, 240, 240));


		// Surface2显示时间轴
		surfaceView2 = (SurfaceView) parentView.findViewById(R.id.surfaceView1);
		// The second surface carries the timeline and uses the same on-top setup.
		surfaceView2.setZOrderOnTop(true);
		surfaceView2.getHolder().setFormat(PixelFormat.TRANSPARENT);
		surfaceHolder2 = surfaceView2.getHolder();
		surfaceView2.setBackgroundColor(Color.rgb(240, 240, 240));


		imageView = (ImageView) parentView.findViewById(R.id.imageView1);
		imageView.setBackground(getResources().getDrawable(
				R.drawable.meter_pi_2));

		Sound_btn = (ImageButton) parentView.findViewById(R.id.sound_btn);

		// Without a stored sound setting, Sound_on stays 1 and the button keeps its layout image.
		if (mySharedPreferences.contains(user_Share.STR_SPO2_SOUND)) {
			Sound_on = mySharedPreferences.getInt(user_Share.STR_SPO2_SOUND, 0);

			if (Sound_on == 0) {
				Sound_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_vol_off));
			} else {
				Sound_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_vol_on));
			}
		}

		Sound_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the state, the icon and the stored preference together, so the next
				// onStart restores the same setting.
				if (Sound_on == 1) {
					Sound_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.icon_vol_off));
					Sound_on = 0;
					editor.putInt(user_Share.STR_SPO2_SOUND, 0);
					editor.apply();
				} else {
					Sound_on = 1;
					Sound_btn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.icon_vol_on));
					editor.putInt(user_Share.STR_SPO2_SOUND, 1);
					editor.apply();
				}

			}
		});
	}

	public void fun_InitDatabase() {
		// Replaces the shared MenuActivity.mgr on every start; later saves and the Start button go
		// through this instance.
		MenuActivity.mgr = new DBManager(mContext);
		mySharedPreferences = mContext.getSharedPreferences(user_Share.MY_PREFS,
				Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
	}

	private void setUpViews() {

		MenuActivity parentActivity = (MenuActivity) getActivity();

		resideMenu = parentActivity.getResideMenu();
		// Registers this fragment in the activity's delegate field, typed by the
		// OnPostDataDelegate interface it implements.
		parentActivity.delegate = this;
		parentActivity.SetTitle(getString(R.string.title_main_menu));
		leftButton = (Button) parentActivity
				.findViewById(R.id.title_bar_left_menu);
		leftButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_bar_menu));
		parentActivity.findViewById(R.id.title_bar_right_menu)
				.setVisibility(View.VISIBLE);
		rightButton = (Button) parentActivity
				.findViewById(R.id.title_bar_right_menu);
		rightButton.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.title_bar_menu_on));
	}

	public void fun_save_data_to_database(int i_spo2_value, int i_pr_value) {
		time.setToNow();

		// Local time in year-month-day hour:minute:second form.
		String str_time = time.format("%Y-%m-%d %H:%M:%S");
		ArrayList<Record> records = new ArrayList<Record>();
		// The same Record field is reset and reused on every call.
		record.setValue("default", i_spo2_value, i_pr_value, str_time);
		records.add(record);
		MenuActivity.mgr.addRecord(records);
	}

	private Timer mTimer;
	private TimerTask mTimerTask;

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Timer messages carry no data, so both reads give 0 there; only the
			// INDEX_SPO2_PR_VALUE case uses them.
			Bundle bundle = msg.getData();
			int i_spo2_value = bundle.getInt(str_spo2_value);
			int i_pr_value = bundle.getInt(str_pr_value);

			switch (msg.what) {
			case INDEX_SPO2_PR_VALUE:
				tv_spo2_value.setText(String.valueOf(i_spo2_value));
				tv_pr_value.setText(String.valueOf(i_pr_value));

				// A zero in either value is shown, but it is neither beeped nor saved.
				if (i_spo2_value > 0 && i_pr_value > 0) {

					if(i!=60) {
						if (1 == Sound_on) {
							Playheartbeat();
						}

						if (MenuActivity.Save_flag == 1) {
							fun_save_data_to_database(i_spo2_value, i_pr_value);
						}
						i=0;
					}else {
						i++;
					}

				}

				break;

			case INDEX_TIMER:
				// The bar advances one step per second and restarts after 90 steps, moving the
				// time labels on by one 90 s page.
				if (i_line > 90) {
					i_line = 0;
					i_time_step++;
				}

				if (i_timer_start > 0) {
					i_line++;
				}
				// Label i marks (i+1)*15 s into the page; for example, page 1 with i = 0 gives 105
				// s, shown as 01'45".
				for (int i = 0; i < 5; i++) {
					str_time[i] = String.format("%02d'%02d\"",
							(i_time_step * 90 + (i + 1) * 15) / 60,
							(i_time_step * 90 + (i + 1) * 15) % 60);
				}

				SimpleDraw3();

				break;

			// Meter image built by SimpleDraw_2 on the drawing thread and applied here.
			case 6:
				Bitmap bitmap6 = msg.getData().getParcelable("bitmap1");
				imageView.setImageBitmap(bitmap6);
				break;

			}

		}

		private void showconnectalrm() {
			new AlertDialog.Builder(mContext)
					.setTitle("这里设置标题")
					.setMessage("这里设置内容")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							}).show();
		}
	};

    /**
     * Builds a new frame from raw samples, but only when the queue holds more than 40. It pops 10
     * samples and turns each into 2 aList entries; once aList exceeds 80 entries, it interpolates
     * 20 of them again into i_point[1..40] and sets n_start to 1. Any shortfall sets n_start to 0,
     * which ends the drawing loop.
     */
    public void DealData(){
    	
    	if(mRQueue.Count() > i_data_length)
    	{
            int i;
            for(i = 0;i < i_data_length / 4;i++){
                int value = mRQueue.PopByte();
                // The last sample popped stays in i_spo2 for SimpleDraw_2's meter.
                i_spo2 = value;
                InsertMath(i_spo2);
                aList.add(_InsertBuffer[0]);
                aList.add(_InsertBuffer[1]);
            }

            if(aList.size() > i_data_length * 2){
                // i steps by 2 (1, 3, ..., 39), so 20 entries fill slots 1 to 40.
                for(i = 1;i < i_data_length;){
                    try
                    {
                        if (aList.get(0) != null) {
                            InsertMath_2(aList.get(0));
                            i_point[i++] = _InsertBuffer_2[0];
                            i_point[i++] = _InsertBuffer_2[1];
                        }
                        // A null entry is removed without advancing i, so the next entry takes its
                        // slots.
                        aList.remove(0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                n_start = 1;
            }else{
                n_start = 0;
            }
    	}else{
    		n_start = 0;
    	}
    }

    /**
     * Builds a frame straight from aList when it holds more than 40 entries, passing 20 of them
     * through the first-stage InsertMath. That call also changes the previous value that
     * DealData's next sample is averaged with.
     */
    public void GetData(){


        if(aList != null){
            if (aList.size() > i_data_length)
            {
                // Same 1, 3, ..., 39 stepping as in DealData.
                for (int i = 1; i < i_data_length; )
                {
                    InsertMath(aList.get(0));
                    i_point[i++] = _InsertBuffer[0];
                    i_point[i++] = _InsertBuffer[1];
                    aList.remove(0);
                }
                n_start = 1;
            }else{
                n_start = 0;
            }
        }
    }
    
    /**
     * Packs both values under the keys the handler reads, so the views change on the handler's
     * thread.
     */
    public void ShowData(int i_spo2_value , int i_pr_value){
		Message message = new Message();
		message.what = INDEX_SPO2_PR_VALUE;
		Bundle bundle = new Bundle();
		bundle.putInt(str_spo2_value, i_spo2_value);
		bundle.putInt(str_pr_value, i_pr_value);
		message.setData(bundle);
		handler.sendMessage(message);
    }

	@Override
	public void onPostData(int[] i_data) {

		// The first element is the packet type. For 128, every later element is a waveform sample;
		// for 129, the values sit at indices 1 and 2. Any other type, 129 included, logs "no data"
		// in this first branch.
		if (i_data[0] == 128) {
			// The first waveform packet starts the timeline bar.
			i_timer_start = 1;
			for(int i = 1;i<i_data.length;i++)mRQueue.Push(i_data[i]);
		} else {
			Log.d("here", "no data");
		}

		if (i_data[0] == 129) {
			valid_data = 1;
			int i_spo2_value = i_data[1];
			int i_pr_value = i_data[2];
			Log.d(String.valueOf(i_spo2_value), String.valueOf(valid_data));
			
			ShowData(i_spo2_value,i_pr_value);
		}
	}

	/**
	 * Inflates the bluetooth_con layout and adds it as a full-screen, centred system-alert window
	 * through the application's WindowManager, keeping that manager and context in static fields.
	 */
	@SuppressLint("InflateParams")
	private void showBlecon(Context mContext2) {

		mContext1 = mContext2.getApplicationContext();
		mWindowManager = (WindowManager) mContext1
				.getSystemService(Context.WINDOW_SERVICE);
		View mView = LayoutInflater.from(mContext2).inflate(
				R.layout.bluetooth_con, null);
		ImageButton button = (ImageButton) mView.findViewById(R.id.Ble_con);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;

		mWindowManager.addView(mView, params);
	}

	/**
	 * Draws the current frame as the next 39 columns of the scrolling waveform, wrapping to x = 0
	 * past the surface width. It then sleeps 100 ms, which paces the drawing thread.
	 */
	public void SimpleDraw() {

		Log.d("time333", str_email);
		
		try {

			if (surfaceHolder != null) {

				if (i_start >= surfaceView.getWidth()) {
					i_start = 0;
				}

				// Locking only a 40-pixel strip leaves the rest of the trace as it was drawn.
				Canvas canvas = surfaceHolder.lockCanvas(new Rect(i_start, 0,
						i_start + i_data_length, 
						surfaceView.getHeight()));// 关键:画图

				if (canvas != null) {

					Paint mPaint = new Paint();
					mPaint.setStrokeWidth(3);
					mPaint.setAntiAlias(true);

					// Set the background color of the canvas.
					mPaint.setColor(Color.rgb(240, 240, 240));

					// Repaints the strip in the background colour, erasing the trace from the
					// previous pass across the width.
					canvas.drawRect(i_start, 0, i_start + i_data_length + 5,
							canvas.getHeight(), mPaint);

					// Set the color of the waveform.
					mPaint.setColor(Color.rgb(150, 180, 10));
					for (int i = 0; i < i_data_length - 1; i++) {
						// Each point is a 1-pixel segment at height/2 minus its value, so larger
						// values plot higher; for example, height 300 and value 20 draw at y =
						// 130.
						canvas.drawLine(i_start, canvas.getHeight()/2 - i_point[i], i_start + 1, canvas.getHeight()/2 - i_point[i], mPaint);
						// Leaves point 39 in slot 0, so the next frame begins where this one
						// ended.
						i_point[0] = i_point[i_data_length-1];
						// i_start advances 39 per frame, so the next 40-pixel strip overlaps this
						// one by 1 pixel.
						i_start++;
					}

					if (surfaceHolder != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays MenuActivity.Soundid once, without looping, at normal rate, or shows a toast when no
	 * SoundPool exists.
	 */
	private void Playheartbeat(){

		if (MenuActivity.soundPool!=null) {
			MenuActivity.soundPool.play(MenuActivity.Soundid, 5, 5, 0, 0, 1);
		}else {
			Toast.makeText(getActivity(),"没有声音",Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Redraws the whole timeline on each tick: a black axis at one third of the height, then a
	 * cleared label band below it. Next come five markers at width/6 intervals with their str_time
	 * labels, and finally the green progress bar over the axis.
	 */
	public void SimpleDraw3() {
		try {

			if (surfaceHolder2 == null) {
				return;
			}

			Canvas canvas = surfaceHolder2.lockCanvas(new Rect(0, 0,
					surfaceView2.getWidth(), surfaceView2.getHeight()));// 关键:画图
			if (canvas != null) {

				Paint mPaint = new Paint();
				mPaint.setColor(Color.BLACK);
				mPaint.setStrokeWidth(5);
				canvas.drawLine(0, canvas.getHeight() * 1 / 3,
						canvas.getWidth(), canvas.getHeight() * 1 / 3, mPaint);

				mPaint.setColor(Color.rgb(240, 240, 240));
				// Painting from the axis downward erases the previous tick's labels before the new
				// ones are drawn.
				canvas.drawRect(0, canvas.getHeight() * 1 / 3,
						canvas.getWidth(), canvas.getHeight() * 2 / 3 + 30,
						mPaint);

				// Decoded on every tick; its size also sets the offsets of the tick lines and
				// labels.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.meter_pi_dot_timeline);

				for (int i = 1; i < 6; i++) {
					mPaint.setColor(Color.rgb(220, 220, 220));
					canvas.drawLine(canvas.getWidth() / 6 * i,
							canvas.getHeight() * 1 / 3 - bitmap.getHeight() / 2
									- 30, canvas.getWidth() / 6 * i,
							canvas.getHeight() * 1 / 3 - bitmap.getHeight() / 2
									+ 30, mPaint);

					canvas.drawBitmap(bitmap, canvas.getWidth() / 6 * i
							- bitmap.getWidth() / 2, canvas.getHeight() * 1 / 3
							- bitmap.getHeight() / 2, mPaint);

					mPaint.setTextSize(32);
					mPaint.setColor(Color.BLACK);
					canvas.drawText(str_time[i - 1], canvas.getWidth() / 6 * i
							- bitmap.getWidth(), canvas.getHeight() * 2 / 3
							- bitmap.getHeight() / 2 + 30, mPaint);
				}

				int i_Line_Long = surfaceView2.getWidth();
				// Integer division: a width of 1000 gives 11-pixel steps, so 90 steps stop at 990,
				// short of the edge.
				int i_Line_step = i_Line_Long / 90;
				mPaint.setColor(Color.GREEN);

				// Bar length is i_line steps of width / 90, so it reaches each 15 s label at
				// width / 6 and spans the whole width at 90.
				canvas.drawLine(0, canvas.getHeight() * 1 / 3, i_line
						* i_Line_step, canvas.getHeight() * 1 / 3, mPaint);

				if (surfaceHolder2 != null) {
					surfaceHolder2.unlockCanvasAndPost(canvas);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int i_spo2;
	/**
	 * Builds a meter overlay the size of imageView. The gauge scale is height/1.21 pixels split
	 * into 60 steps, and the last raw sample, i_spo2, floored at 18, sets how many steps stay
	 * uncovered.
	 */
	public void SimpleDraw_2(){		

		try {
			
			int i_pic_y = (int)(imageView.getHeight() / 1.21);
			
			int i_step = i_pic_y / 60;
			if(i_spo2 < 18){
				i_spo2 = 18;
			}
			
			int i_speed = i_spo2-18;
			
			// Example: height 242 gives i_pic_y 200 and i_step 3. An i_spo2 of 48 gives i_y 90, so
			// rows 0 to 110 are painted over and the meter_pi_2 background shows below them.
			int i_y = i_speed * i_step;
			
			
			// createBitmap throws for a zero width or height, for example before layout; the catch
			// below then skips this frame.
			Bitmap newBitmap = Bitmap.createBitmap(imageView.getWidth(),imageView.getHeight(),
						   Bitmap.Config.ARGB_8888);
				
			if(newBitmap == null){

				}else{
						Canvas canvas;
						canvas = new Canvas(newBitmap);
						
						if(newBitmap == null || canvas == null)return;
						
							Paint paint = new Paint();
							paint.setStrokeWidth(5);
							paint.setColor(Color.rgb(240,240,240));
							
							canvas.drawRect(0, 0, imageView.getWidth(),
								i_pic_y - i_y,paint);

				}

				// The bitmap reaches the handler under "bitmap1", the key case 6 reads.
				Message message = new Message();
				message.what = 6;
				Bundle bundle = new Bundle();
							
				if(newBitmap != null){
					bundle.putParcelable("bitmap1", newBitmap);
					message.setData(bundle);
				}
				
				handler.sendMessage(message);			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes a screen-dim wake lock tagged with the class name; while the field is set, a second
	 * call takes no new lock.
	 */
	private void acquireWakeLock() {
		// 电源锁，保证运行期间屏幕不会休眠
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Releases only a held lock and clears the field so acquireWakeLock can take a new one.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// The wake lock, thread and timer are all stopped here, and onStart restarts all three.
		releaseWakeLock();
		// The drawing thread sees the 0 on its next loop check and exits.
		i_thread_work = 0;
		mTimer.cancel();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Repeats the onStop cleanup; releaseWakeLock skips a lock that is no longer held.
		releaseWakeLock();
		i_thread_work = 0;
		super.onDestroy();
	}
	
	/**
	 * Worker loop shaped like myThread, but it refills frames with GetData and DealData and draws
	 * nothing.
	 */
	class InsertData implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()){
            	
                if(i_thread_work == 1){
                DealData();
                }else{
                	break;
                }
                	
                while (n_start == 1){

                	if(i_thread_work == 1){
                    GetData();
                    DealData();
                	}else{
                		break;
                	}
                }
            }
        }
    }

	/**
	 * Drawing worker started in onStart. It calls DealData with no pause until a frame is ready,
	 * then, while n_start stays 1, loops drawing the waveform and meter and preparing the next
	 * frame.
	 */
	class myThread implements Runnable {
		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {

				if(i_thread_work == 1){
				DealData();
				}else{
					break;
				}
				
				// SimpleDraw's 100 ms sleep sets the pace of this inner loop.
				while (n_start == 1) {
					if(i_thread_work == 1){
					SimpleDraw();
					SimpleDraw_2();
					DealData();
					}else{
						break;
					}
				}
			}
		}
	}
}
