/*
 * Runs a single chat conversation screen. It finds the conversation id (gid), asking the server by
 * uid2 when none is passed in, shows its messages in a bottom-anchored list, and loads older pages
 * on pull-to-refresh. Text, map locations, gallery or camera photos and hold-to-talk voice clips
 * all end in SendMsg; photos and voice go through uploadfile first, and the file id it gets back
 * becomes the message's fid. After a successful send the newest page is reloaded. Messages pushed
 * while the screen is open arrive as a local broadcast and are appended when their gid matches,
 * and the static mychat reference decides whether that push also marks the conversation read.
 */
package com.alvevex.lcx.IM;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.GroupModel;
import com.alvevex.lcx.Model.MsgListModel;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.FileHelper;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.MsgListAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.utils.FileUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * State is shared between UI callbacks and OkHttp callbacks. gid can be rewritten from a network
 * thread in getData, and myDatas is replaced in getMsgList, so UI work reaches the views only
 * through runOnUiThread.
 */
public class ChatActivity extends AppCompatActivity {
    FrameLayout ShowMicLinear;
    LinearLayout AddLinear;
    RecyclerView recyclerView;
    /**
     * Request codes let onActivityResult tell which launched screen replied: gallery pick, camera
     * capture or map location.
     */
    private static int REQUEST_CODE_PICK_IMAGE = 200;
    private static int CAMERA_REQUEST_CODE = 300;
    private static int MAP_REQUEST_CODE = 400;
    /**
     * Evaluated once when the class loads, so the directory is fixed to whatever external storage
     * root existed at that moment.
     */
    public static String SAVED_IMAGE_DIR_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/Lcx/camera/";

    ImageView addButton;
    ImageView voiceToggleButton;
    ImageView pickImageButton;
    ImageView cameraButton;
    ImageView mapButton;

    TextView fasongtxt;
    TextView mTvNotice;
    ImageView micshowpic;

    EditText messageInput;
    TextView luzhitext;

    /**
     * Camera output file, created just before the capture intent starts. onActivityResult reads
     * its path when CAMERA_REQUEST_CODE returns, so it has to survive between those two calls.
     */
    File mTmpFile;
    LinearLayoutManager linearLayoutManager;

    MsgListAdapter recycleAdapter;
    private String uid2;
    private String gid;
    /**
     * Last measured gap between the screen bottom and the visible window bottom. The -1 start can
     * never match a real measurement, so the first layout pass always scrolls the list to the
     * newest message.
     */
    int keyboardHeight = -1;
    /**
     * Backing list for the adapter. getMsgList replaces it wholesale with the server's page, and
     * getMoreData reads its last element as the paging anchor.
     */
    private List<MsgListModel.DatBean> myDatas = new ArrayList<>();
    /**
     * Set while a recording finger has slid far enough up. ACTION_UP checks it to decide between
     * uploading and discarding the clip.
     */
    Boolean isCanceled = false;
    float downY = 0;
    /**
     * Points at the chat that is currently resumed and is cleared on pause. addlistitem compares
     * it with this, so only a visible chat sends a read mark for a pushed message.
     */
    static ChatActivity mychat = null;

    private View activityRootView;
    private SwipeRefreshLayout swipeRefreshLayout;

    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map SDK is initialised before setContentView, because the layout or a later map
        // screen may rely on it being ready.
        super.onCreate(savedInstanceState);

        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_chat);
        activityRootView = findViewById(R.id.chat_root);
        ShowMicLinear = (FrameLayout) findViewById(R.id.luyinshow);
        TextView navname = (TextView) findViewById(R.id.chat_someone);
        ImageView chafan = (ImageView) findViewById(R.id.chat_fa_fanhui);

        chafan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.finish();
            }
        });
        fasongtxt = (TextView) findViewById(R.id.chat_fasong);
        fasongtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMsg("0", messageInput.getText().toString(), "");
            }
        });

        // These defaults are overwritten right away by the extras. gid and uid2 may still end up
        // null when the extra is absent, and getData assumes gid is a string.
        uid2 = "";
        gid = "";
        Bundle bunde = getIntent().getExtras();
        uid2 = bunde.getString("uid2");
        gid = bunde.getString("gid");
        navname.setText(bunde.getString("nickname"));
        // Order matters here. The read mark goes out first, setViews must finish wiring the
        // adapter and views, and only then can getData's callbacks push data into them.
        removehong();
        setViews();
        getData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes that a chat is in front and which one. onPause undoes both, so they are only
        // set while this activity is resumed.
        PublicData.isInCHat = true;
        mychat = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        PublicData.isInCHat = false;
        mychat = null;
    }

    /**
     * Tells the server the conversation was read, using the current gid. It runs at creation, at
     * destruction and for each pushed message while the chat is resumed. The outcome is only
     * logged: network failure is ignored, and status 1 is the only case that is logged.
     */
    private void removehong() {
        String url = PublicData.getServerUrl() + "/api/group/read_msg";
        Map<String, String> map = new HashMap<>();
        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("gid", gid);
        Net.doPost(url, map, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Gson gson = new Gson();
                NomalModel g = gson.fromJson(result, NomalModel.class);
                if (g.getStatus() == 1) {
                    Log.i("已读", result);
                }

            }
        });
    }

    private void setViews() {


        // A tap on the message area closes the extras panel and hides the soft keyboard. This lets
        // the user return to reading.
        recyclerView = (RecyclerView) findViewById(R.id.chat_recy);
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddLinear.setVisibility(View.GONE);
                InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
            }

        });
        recycleAdapter = new MsgListAdapter(this, myDatas);
        linearLayoutManager = new LinearLayoutManager(this);
        // With both stack-from-end and reverse layout, adapter position 0 sits at the bottom of
        // the screen. That is why each scrollToPosition(0) in this class brings the newest message
        // into view.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recyclerView.setAdapter(recycleAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.Chat_refreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.dodgerblue,
                R.color.blueviolet,
                R.color.darkolivegreen,
                R.color.cadetblue);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMoreData();

            }
        });
        recyclerView.scrollToPosition(0);
        messageInput = (EditText) findViewById(R.id.chat_editText);
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        // Runs on every layout pass of the input's view tree, so it also picks up the keyboard
        // opening or closing. Example: root height 1920 and visible bottom 1100 give 820. That
        // differs from the stored value, so the list jumps to the newest message and 820 is
        // remembered. Repeated passes with the same gap do nothing.
        messageInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                int screenHeight =
                        getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                Log.d("Keyboard Size", "Size: " + heightDifference);
                if (heightDifference != keyboardHeight) {
                    recyclerView.scrollToPosition(0);
                    keyboardHeight = heightDifference;
                }

            }
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (messageInput.getText().length() > 0) {
                    fasongtxt.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    fasongtxt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        AddLinear = (LinearLayout) findViewById(R.id.chat_additems);

        addButton = (ImageView) findViewById(R.id.chat_add);
        // Toggles the extras panel (gallery, camera, map). The keyboard is hidden first so the two
        // do not overlap.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidekeyborad();

                if (AddLinear.getVisibility() == View.VISIBLE) {
                    AddLinear.setVisibility(View.GONE);
                } else {
                    AddLinear.setVisibility(View.VISIBLE);
                }

            }
        });


        pickImageButton = (ImageView) findViewById(R.id.chat_xingce);
        pickImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without the permission this click only asks for it and returns, and the gallery
                // opens only on a click made after it is granted. Below Android M nothing is asked
                // and nothing opens.
                int permission = ActivityCompat.checkSelfPermission(getBaseContext(), "android.permission.READ_EXTERNAL_STORAGE");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        ActivityCompat.requestPermissions(ChatActivity.this, permissions, 1);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    ChatActivity.this.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                }
            }
        });
        cameraButton = (ImageView) findViewById(R.id.chat_zhaoxiang);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permission = ActivityCompat.checkSelfPermission(getBaseContext(), "android.permission.CAMERA");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };

                        ActivityCompat.requestPermissions(ChatActivity.this, permissions, 1);
                    }

                } else {

                    // Capture needs mounted external storage. Otherwise a toast asks for an SD
                    // card and nothing is launched.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        mTmpFile = null;
                        try {
                            // A failure here is only printed, which leaves mTmpFile null for the
                            // FileProvider call below.
                            mTmpFile = FileUtils.createTmpFile(ChatActivity.this);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        String authorities = "com.alvevex.lcx";

                        // The camera app writes into the file through a FileProvider content Uri
                        // under this authority. The authority has to match a provider declared for
                        // the app, or getUriForFile throws.
                        imageUri = FileProvider.getUriForFile(getBaseContext(), authorities, mTmpFile);


                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        ChatActivity.this.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        mapButton = (ImageView) findViewById(R.id.chat_ditu);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int permission = ActivityCompat.checkSelfPermission(getBaseContext(), "android.permission.ACCESS_FINE_LOCATION");
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {
                                Manifest.permission.ACCESS_FINE_LOCATION
                        };
                        ActivityCompat.requestPermissions(ChatActivity.this, permissions, 1);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, BadudituActivity.class);
                    // The map screen is expected to return a "mapjson" extra. onActivityResult
                    // sends it as a type 3 message.
                    ChatActivity.this.startActivityForResult(intent, MAP_REQUEST_CODE);
                }

            }
        });
        luzhitext = (TextView) findViewById(R.id.chat_luzhi);
        luzhitext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                FileHelper fh = new FileHelper(getBaseContext());
                // This runs on every touch event, not only on ACTION_DOWN, so the file handle the
                // recorder writes to and the one uploaded on ACTION_UP both come from here.
                recordFile = fh.createSDFile("chatt.amr");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //保存按下的位置
                        downY = event.getY();
                        isCanceled = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int checkWriteStoragePermission =
                                    ContextCompat.checkSelfPermission(getBaseContext(),
                                            "android.permission.RECORD_AUDIO");
                            if (checkWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                // Returning false on ACTION_DOWN means this listener gets none of
                                // the gesture's later MOVE or UP events. Nothing records, and the
                                // user has to press again once the permission is granted.
                                ActivityCompat.requestPermissions(ChatActivity.this,
                                        new String[]
                                                {
                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        , Manifest.permission.RECORD_AUDIO
                                                }, 291);
                                return false;
                            } else {
                                startRecording();
                            }
                        } else {
                            startRecording();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //移动时取得距离按下点Y轴的距离
                        float moveY = event.getY();
                        // The thresholds form a dead band. Example: pressed at y=500, sliding to
                        // 380 (120 up) arms cancel, and moving back to 490 (10 up) disarms it.
                        // Positions between 20 and 100 up keep whichever state was last set.
                        if (downY - moveY > 100) {
                            isCanceled = true;
                            mTvNotice.setText("松开手指 取消发送");
                            mTvNotice.setBackgroundColor(Color.parseColor("#900000"));
                        }
                        if (downY - moveY < 20) {
                            isCanceled = false;
                            mTvNotice.setText("手指上滑 取消发送");
                            mTvNotice.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //此处根据坐标来进行操作
                        ShowMicLinear.setVisibility(View.INVISIBLE);
                        stopRecording();

                        if (!isCanceled)
                            uploadfile("2", recordFile.getPath());
                        break;
                    default:
                        break;
                }
                //让其他注册事件能够获得ACTION_UP事件结束的通知
                return true;
            }
        });
        voiceToggleButton = (ImageView) findViewById(R.id.chat_yuyinorjianpan);
        voiceToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between typing and hold-to-talk. Typing mode shows the keyboard, and
                // voice mode hides it and shows the record label in the same place.
                AddLinear.setVisibility(View.GONE);
                if (messageInput.getVisibility() == View.VISIBLE) {
                    hidekeyborad();
                    voiceToggleButton.setImageResource(R.drawable.k);
                    messageInput.setVisibility(View.INVISIBLE);
                    luzhitext.setVisibility(View.VISIBLE);
                } else {

                    showkeyborad();
                    voiceToggleButton.setImageResource(R.drawable.yyy);
                    messageInput.setVisibility(View.VISIBLE);
                    luzhitext.setVisibility(View.INVISIBLE);
                }

            }
        });
        mTvNotice = (TextView) findViewById(R.id.luyinshowtext);
        micshowpic = (ImageView) findViewById(R.id.luyinshowpic);

        IntentFilter intentFilter = new IntentFilter();

        // A local broadcast rather than a system-wide one: only senders in this process can reach
        // the receiver.
        intentFilter.addAction("action.refresh");

        // Local to the app: "action.refresh" comes only from GeTuiIntentService.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    /**
     * The pushed message's JSON sits in the "reslut" extra. It is parsed here only to compare gid,
     * then parsed again inside addlistitem.
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a pushed message of this conversation (its gid) is added to the list
            if (intent.getAction().equals("action.refresh")
                    && gid.equals(new Gson().fromJson(intent.getExtras().getString("reslut"), MsgListModel.DatBean.class).getGid())) {
                addlistitem(intent.getExtras().getString("reslut"));
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in setViews. A final read mark is sent as
        // the screen goes away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshBroadcastReceiver);
        removehong();
    }

    /**
     * The recorder is reused if one exists. Its setters run in the order MediaRecorder's state
     * machine requires: source before format, then output file, then an encoder that must come
     * after the format. AMR-NB inside a 3GPP container matches the .amr file used for the clip.
     */
    private void startRecording() {
        if (null == mRecorder) {
            mRecorder = new MediaRecorder();
        }
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // 设置输出文件的路径
        mRecorder.setOutputFile(recordFile.getAbsolutePath());
        // 设置音频编码方式
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            Log.e("a", e.toString());
            e.printStackTrace();
            // Not started: stopRecording must not stop it.
            mRecorder.release();
            mRecorder = null;
        }
        showingRecord(mRecorder);
    }

    private void showingRecord(MediaRecorder mRecorder2) {
        ShowMicLinear.setVisibility(View.VISIBLE);
        // Starts the amplitude polling loop, which keeps rescheduling itself while the recorder
        // exists.
        updateMicStatus();
    }

    private final Handler mHandler = new Handler();
    /**
     * Posted on mHandler, which was created on the UI thread, so each poll touches micshowpic
     * safely from the main looper.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * getMaxAmplitude returns the peak since the previous call. 20·log10 turns it into a level
     * that picks one of four mic images. Example: amplitude 3000 gives about 69.5, so ly2 is
     * shown. A value of 1 or less, or a level of exactly 60, 75 or 90, changes nothing. The 100 ms
     * repost continues until stopRecording clears mRecorder.
     */
    private void updateMicStatus() {
        if (mRecorder != null) {
            double ratio = (double) mRecorder.getMaxAmplitude(); //获得当前采样幅度
            double db = 0;
            if (ratio > 1) {
                //注意对数的用法，这里应该是10为底
                db = 20 * Math.log10(ratio); //声压级
                if (db > 0 && db < 60) {
                    micshowpic.setImageDrawable(
                            getResources().getDrawable(R.drawable.ly1));
                } else if (db > 60 && db < 75) {
                    micshowpic.setImageDrawable(
                            getResources().getDrawable(R.drawable.ly2));
                } else if (db > 75 && db < 90) {
                    micshowpic.setImageDrawable(
                            getResources().getDrawable(R.drawable.ly3));
                } else if (db > 90) {
                    micshowpic.setImageDrawable(
                            getResources().getDrawable(R.drawable.ly4));
                }

            }
            mHandler.postDelayed(mUpdateMicStatusTimer, 100);

        }
    }

    /**
     * Safe to call with no active recorder. Stopping and releasing frees the microphone, and the
     * null reference ends the polling loop on its next tick.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

    }

    /*
    * type: 0 文本, 1 图片, 2 语音, 3 位置
    * */
    private void SendMsg(String type, String txt, String fid) {
        // fid carries the uploaded file id for image and voice messages and is empty otherwise.
        // For type 3, txt holds the map JSON.
        String url = PublicData.getServerUrl() + "/api/msg/add";
        Map<String, String> map = new HashMap<>();

        map.put("gid", gid);
        map.put("token_id", PublicData.token_id);
        map.put("uid", PublicData.uid);
        map.put("txt", txt);
        map.put("type", type);
        map.put("fid", fid);

        Net.doPost(url, map, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String result = response.body().string();
                Log.i("发送对话", result);
                Gson gson = new Gson();
                final NomalModel d = gson.fromJson(result, NomalModel.class);
                // On success the input is reset on the UI thread, and then the whole newest page
                // is fetched again, so the sent message appears from the server rather than being
                // inserted locally. A rejection shows the server's message, and a network failure
                // is silent.
                if (d.getStatus() == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messageInput.setText("");
                            addButton.setVisibility(View.VISIBLE);
                            fasongtxt.setVisibility(View.GONE);
                        }
                    });

                    getMsgList(gid);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), d.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });
    }

    Uri imageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result does nothing. A map result is sent directly. Gallery and
        // camera results both lead to a local file path that is compressed and handed to mHandler1
        // for upload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MAP_REQUEST_CODE) {

                SendMsg("3", String.valueOf(data.getExtras().getString("mapjson")), "");

            } else {
                String fidurl = "";
                if (requestCode == REQUEST_CODE_PICK_IMAGE) {

                    // When the gallery returns no intent, the last camera Uri is used instead.
                    if (data != null) {
                        Uri uri = data.getData();

                        fidurl = getAbsolutePath(ChatActivity.this, uri);
                    } else {
                        fidurl = getAbsolutePath(ChatActivity.this, imageUri);
                    }

                } else if (requestCode == CAMERA_REQUEST_CODE) {
                    fidurl = mTmpFile.getAbsolutePath();
                }
                try {
                    // compressImage runs here on the UI thread. Its output path is posted as
                    // message 0, so mHandler1 starts the upload on a later pass of the main
                    // looper.
                    mHandler1.sendMessage(
                            mHandler1.obtainMessage(0, compressImage(fidurl)));


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Always returns a new temp file path. The image is decoded downsampled and written as JPEG at
     * quality 80. If decoding yields null, nothing is written and the returned file stays empty.
     */
    private String compressImage(String filePath) throws IOException {
        File f;
        //创建临时文件
        f = FileUtils.createTmpFile(ChatActivity.this);

        BitmapFactory.Options op = new BitmapFactory.Options();
        //inSampleSize 表示缩略图大小为原始图片大小的几分之一：几就是几分之一
        op.inSampleSize = 3;//这个参数是设置图片的缩放的比例
        //缩放后的图片
        Bitmap pic = BitmapFactory.decodeFile(filePath, op);
        //保存图片
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(f.getAbsoluteFile());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (null != pic) {
            //格式为JPEG
            pic.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        }
        return f.getAbsolutePath();

    }

    /**
     * The upload type differs from the message type. "0" uploads an image that is then sent as
     * message type "1", and "2" uploads a voice clip sent as message type "2". The server's dat
     * value becomes the message fid, and any other type or a failed status sends nothing.
     */
    private void uploadfile(String type, String fidurl) {
        String url = PublicData.getServerUrl() + "/api/file/upload";
        Map<String, String> map = new HashMap<>();

        map.put("uid", PublicData.uid);
        map.put("token_id", PublicData.token_id);
        map.put("type", type);
        // The file entry holds a local path, not content. Net.doFile receives it together with the
        // plain form fields.
        map.put("isUser", "1");


        map.put("file", fidurl);
        Net.doFile(url, map, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("图片IDs", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("图片IDs", result);
                Gson gson = new Gson();
                final NomalModel d = gson.fromJson(result, NomalModel.class);
                if (d.getStatus() == 1) {
                    if ("0".equals(type)) {

                        SendMsg("1", "", d.getDat());
                    } else if ("2".equals(type)) {
                        SendMsg("2", "", d.getDat());
                    }
                }


            }
        });
    }

    /**
     * With a known gid the messages load at once. Otherwise the server is first asked for the
     * group shared with uid2, and its _id becomes gid before loading. That write happens on the
     * network callback thread.
     */
    private void getData() {
        if (gid.length() > 0) {
            getMsgList(gid);
        } else {
            String url = PublicData.getServerUrl() + "/api/group/user";
            Map<String, String> map = new HashMap<>();
            map.put("uid", PublicData.uid);
            map.put("token_id", PublicData.token_id);
            map.put("uid2", uid2);

            Net.doPost(url, map, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.i("对话列表", result);
                    Gson gson = new Gson();
                    GroupModel g = gson.fromJson(result, GroupModel.class);
                    if (g.getStatus() == 1) {
                        gid = g.getDat().get_id();
                        getMsgList(gid);

                    }


                }
            });
        }

    }

    private void getMsgList(String gid) {

        Map<String, String> map1 = new HashMap<>();
        map1.put("gid", gid);
        map1.put("uid", PublicData.uid);
        map1.put("token_id", PublicData.token_id);
        // old=0 asks for the newest page, which replaces the whole list. Paging back uses old=1
        // with a message id in getMoreData.
        map1.put("old", "0");


        String url = PublicData.getServerUrl() + "/api/msg/list";
        Net.doPost(url, map1, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.i("正经对话列表", result);
                Gson gson = new Gson();
                MsgListModel d = gson.fromJson(result, MsgListModel.class);
                if (d.getStatus() == 1) {

                    myDatas = d.getDat();

                    //与客服的空会话中插入一条欢迎消息
                    if (d.getDat().size() <= 0) {
                        if ("598ad043675f6b781112612f".equals(uid2)) {
                            MsgListModel.DatBean datBean = new MsgListModel.DatBean();

                            MsgListModel.DatBean.SenderInfoBean senderInfoBean = new MsgListModel.DatBean.SenderInfoBean();
                            senderInfoBean.setNickname("墨香阁服务中心");
                            senderInfoBean.setUid("598c2944675f6b7811127a8d");
                            senderInfoBean.setPic("598c2944675f6b7811127a8d");
                            datBean.setTxt("欢迎来到“墨香阁书法－碑帖资料库”，我们力争收集、整理最详尽的碑帖资料，几乎每天都有更新；也力争用最新的技术呈现书法艺术。您可以随时提问，我们会尽快回复。");
                            datBean.set_id("598ad043675f6b781112612f");
                            datBean.setSender("598ad043675f6b781112612f");
                            datBean.setSenderInfo(senderInfoBean);
                            datBean.setType(0);
                            myDatas.add(datBean);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycleAdapter.setdatas(myDatas);
                            recyclerView.scrollToPosition(0);
                        }
                    });


                }


            }
        });
    }

    private void getMoreData() {
        // The last item of myDatas is the oldest loaded message in this bottom-anchored list. Its
        // id is sent as mid with old=1 to fetch the page before it. With an empty list no request
        // is made.
        if (myDatas.size() != 0) {
            Map<String, String> map1 = new HashMap<>();
            map1.put("gid", gid);
            map1.put("uid", PublicData.uid);
            map1.put("token_id", PublicData.token_id);
            map1.put("old", "1");
            map1.put("mid", myDatas.get(myDatas.size() - 1).get_id());


            String url = PublicData.getServerUrl() + "/api/msg/list";
            Net.doPost(url, map1, new okhttp3.Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    Log.i("正经对话列表", result);
                    Gson gson = new Gson();
                    final MsgListModel d = gson.fromJson(result, MsgListModel.class);
                    if (d.getStatus() == 1) {


                        // Each outcome that reaches the UI thread turns off the refresh spinner.
                        // An empty page only stops it, and a non-empty page is added to the
                        // adapter first.
                        if (d.getDat().size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recycleAdapter.addAll(d.getDat());
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });

                        }


                    }


                }
            });
        }

    }


    /**
     * Appends one pushed message and scrolls to the newest position. The recyclerView check skips
     * it before setViews has run. A read mark is sent only when this instance is the resumed chat.
     */
    public void addlistitem(String json) {
        Gson gson = new Gson();
        MsgListModel.DatBean dd = gson.fromJson(json, MsgListModel.DatBean.class);
        if (recyclerView != null) {
            recycleAdapter.addLast(dd);
            recyclerView.scrollToPosition(0);
            if (mychat == this) {
                removehong();

            }
        }
    }

    /**
     * Turns a Uri into a file path. A missing scheme or "file" uses the Uri path, and "content"
     * reads the media DATA column of the first row. A null Uri, another scheme, an empty cursor or
     * a missing column all give null.
     */
    public String getAbsolutePath(final Context context, final Uri uri) {
        String data = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) {
                data = uri.getPath();
            } else if ("file".equals(scheme)) {
                data = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            data = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return data;
    }

    /**
     * Uses the input field's window token, so it works even when another view has focus.
     */
    public void hidekeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    /**
     * Focus is requested first, because showSoftInput only acts on a view that can take input
     * focus.
     */
    private void showkeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            messageInput.requestFocus();
            imm.showSoftInput(messageInput, 0);

        }
    }

    private MediaRecorder mRecorder;

    private File recordFile;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread. Message 0 carries a compressed image path and starts its upload as type "0".
     */
    Handler mHandler1 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    uploadfile("0", msg.obj.toString());
                    break;
            }
            return false;
        }
    });

}
