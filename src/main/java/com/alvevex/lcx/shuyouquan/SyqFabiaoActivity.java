/*
 * Composes and sends a circle post made of up to nine pictures, a text and a book id held in wid.
 * The user picks pictures through MultiImageSelector, and onResume re-encodes each pick to its own
 * fixed JPEG path and shows those copies in the grid. fasong uploads one copy per call to
 * /api/file/upload, stores the returned id and calls itself again on the UI thread. Once every
 * picture has an id, it posts the ids, text and wid to /api/circle/add and closes the screen on
 * success. picArr, uploadUrlArr and uploadArr are matched by index, and wid comes from the
 * launching intent unless a SerchBietieActivity result replaces it.
 */
package com.alvevex.lcx.shuyouquan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Model.NomalModel;
import com.alvevex.lcx.Public.PublicData;
import com.alvevex.lcx.R;
import com.alvevex.lcx.beitieku.SerchBietieActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import net.sf.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SyqFabiaoActivity extends AppCompatActivity
{
    /**
     * Request code for the image picker; the book search uses 100.
     */
    private static final int REQUEST_IMAGE = 2;

    EditText editText;
    ImageView imageView;
    TextView textView;
    TextView sstuu;
    LinearLayout honerLiner;
    GridView gridView;
    SimpleAdapter saImageItems;
    List<Map<String, String>> data_list;

    List<String> picArr = new ArrayList<String>();                           //待上传
    /**
     * Ids are added in upload order, so uploadArr.get(i) belongs to picArr.get(i), and its size is
     * also the index of the next picture to send.
     */
    List<String> uploadArr = new ArrayList<>();                              //图片id
    /**
     * Index i holds the re-encoded copy of picArr.get(i); the nine entries are made once in
     * onCreate.
     */
    List<String> uploadUrlArr = new ArrayList<String>();                     //处理后的地址
    /**
     * Computed once when the class loads, and onCreate creates the folder if it does not exist
     * yet.
     */
    private static String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Lcx/camera/";
    SweetAlertDialog pDialog;
    /**
     * Book id sent with the post; it starts from the launching intent and a SerchBietieActivity
     * result replaces it.
     */
    String wid="";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syq_fabiao);
        File file = new File(dir);
        if(!file.exists())
        {
            file.mkdirs();
        }
        // Nine output paths, one per possible pick. dir is a String, so dir + time + i
        // concatenates, and index 3 ends in "3.jpg", which keeps the nine names apart.
        for(int i=0;i<9;i++)
        {
            uploadUrlArr.add(dir+ PublicData.getTime()+i+".jpg");
        }

        ImageView fan = (ImageView) findViewById(R.id.Circle_fa_fanhui);
        fan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        textView = (TextView)findViewById(R.id.Circle_fa_fasong);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                fasong();
            }
        });

        sstuu = (TextView)findViewById(R.id.sstuu);
        sstuu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(SyqFabiaoActivity.this,SerchBietieActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isfromS",true);
                intent.putExtras(b);
                startActivityForResult(intent,100);
            }
        });

        // The launching intent must carry extras with wid and a non-null title, and an empty title
        // leaves the label as laid out.
        Bundle bunde = getIntent().getExtras();
        wid=bunde.getString("wid");
        if(!bunde.getString("title").isEmpty())
        {
            sstuu.setText("《"+bunde.getString("title")+"》");
        }

        editText = (EditText)findViewById(R.id.Circle_fa_editText);
        gridView = (GridView)findViewById(R.id.Circle_fa_gridview);
        honerLiner = (LinearLayout)findViewById(R.id.Circle_fa_liebiao);

        imageView = (ImageView)findViewById(R.id.Circle_fa_paizhao);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int permission = ActivityCompat.checkSelfPermission(getBaseContext(),"android.permission.WRITE_EXTERNAL_STORAGE");
                // Without write access, camera and storage permissions are requested on M and
                // above, and the click ends. The user must tap again after granting.
                if(permission != PackageManager.PERMISSION_GRANTED)
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        ActivityCompat.requestPermissions(SyqFabiaoActivity.this,new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    return;
                }
                // count(9) caps the pick at nine, matching the nine paths in uploadUrlArr, and
                // picArr goes in as the current selection.
                MultiImageSelector.create(SyqFabiaoActivity.this.getParent()).showCamera(true).count(9).multi().origin((ArrayList<String>) picArr).start(SyqFabiaoActivity.this, REQUEST_IMAGE);
            }
        });

        // One progress dialog is built here, and fasong shows and hides it on every send.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("上传中...");
        pDialog.setCancelable(true);
        pDialog.setCancelText("取消");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE)
        {
            if (resultCode == RESULT_OK)
            {
                List<String> path = data.getStringArrayListExtra("select_result");
                // Replaces the whole selection, and drops the ids uploaded for the last one, so the
                // next send uploads these images from the first. The grid is rebuilt in onResume,
                // which runs after this result is delivered.
                picArr = path;
                uploadArr.clear();
            }
        }
        else if(requestCode==100&&resultCode == RESULT_OK)
        {
            // The book search hands back wid and name, and the name is shown between book-title
            // marks.
            Bundle bundle = data.getExtras();
            wid=bundle.getString("wid");
            sstuu.setText("《"+bundle.getString("name")+"》");
        }
    }

    /**
     * Rebuilds the grid from the picks. Each pick is decoded at full size (inSampleSize 1) and
     * written as JPEG at quality 80 to uploadUrlArr.get(i), and that copy, not the original, is
     * shown and later uploaded. For example, three picks fill paths 0 to 2 and give three grid
     * cells.
     */
    private void showpic(List<String> picArr)
    {
        data_list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < picArr.size(); i++)
        {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 1;
            Bitmap pic = BitmapFactory.decodeFile(picArr.get(i),op);
            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(uploadUrlArr.get(i));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            // If decoding fails or the file cannot be opened, nothing is written, but the path is
            // still added to the grid below.
            if(pic != null && out != null)
            {
                pic.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // The stream is closed whenever it was opened, whether or not anything was written to
            // it.
            if(out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("image", uploadUrlArr.get(i));
            data_list.add(map);
        }
        // SimpleAdapter binds each map's image path to syq_upload_imageView in layout_squaimg.
        saImageItems = new SimpleAdapter(getBaseContext(), data_list, R.layout.layout_squaimg, new String[] { "image" },new int[] { R.id.syq_upload_imageView });
        gridView.setAdapter(saImageItems);
        saImageItems.notifyDataSetChanged();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, including just after the picker's result, so the
        // copies are rewritten from the current picks each time.
        if(picArr.size()>0)
        {
            showpic(picArr);
        }
    }

    /**
     * Sends one step per call: while some picture has no id it uploads the next one, and once all
     * have ids it posts the entry. With three picks, calls one to three upload paths 0, 1 and 2 in
     * turn, and the fourth call posts the three ids.
     */
    private void fasong()
    {
        // With nothing picked, nothing is sent and the dialog is never shown.
        if(picArr.size()==0)
        {
            Toast.makeText(getBaseContext(),"图都没有，还想上传？",Toast.LENGTH_SHORT).show();
            return;
        }
        pDialog.show();
        // Off until this send ends, so a second tap cannot start a second chain of uploads.
        textView.setEnabled(false);
        String url = PublicData.getServerUrl()+"/api/file/upload";
        JSONObject map = new JSONObject();
        // uploadArr.size() is the index of the next file. After a failure the ids already received
        // are kept, so the next tap resumes at the first picture without an id.
        if(uploadArr.size()<picArr.size())
        {
            map.put("uid", PublicData.uid);
            map.put("token_id", PublicData.token_id);
            map.put("type","0");
            map.put("isUser","1");
            map.put("file",uploadUrlArr.get(uploadArr.size()));
            Net.doFile(url, map, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pDialog.hide();
                            textView.setEnabled(true);
                            Toast.makeText(getBaseContext(),"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String result = response.body().string();
                    Log.i("图片IDs", result);
                    final NomalModel d = Net.parse(result, NomalModel.class);
                    if(d==null)
                    {
                        // An answer that does not parse ends the chain as a failed call does: the
                        // dialog is hidden, the button is enabled and the network toast is shown.
                        onFailure(call, new IOException("empty answer"));
                        return;
                    }
                    if(d.getStatus()==1)
                    {
                        // The id is kept and the next step taken on the main thread, where the
                        // dialog and the views are.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                uploadArr.add(d.getDat());
                                // Calling fasong again either uploads the next file or, once the
                                // counts match, posts the entry.
                                fasong();
                            }
                        });
                    }
                    else
                    {
                        // A refusal from the server ends the chain with the server's message, and
                        // the ids already stored stay for the next tap.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pDialog.hide();
                                textView.setEnabled(true);
                                Toast.makeText(getBaseContext(),d.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
        else if(uploadArr.size()==picArr.size())
        {
            url = PublicData.getServerUrl()+"/api/circle/add";
            JSONObject map1 = new JSONObject();
            map1.put("uid",PublicData.uid);
            map1.put("token_id", PublicData.token_id);
            map1.put("type","0");
            map1.put("wid",wid);
            map1.put("text",editText.getText().toString());
            // The ids go in picking order as a JSON list, and the whole object is sent as one
            // string body.
            map1.put("pic_list",uploadArr);
            Net.doPost(url, map1.toString(), new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pDialog.hide();
                            textView.setEnabled(true);
                            Toast.makeText(getBaseContext(),"网络异常",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String result = response.body().string();
                    Log.i("发表上传反馈", result);
                    // The dialog is hidden and the button enabled before the answer is examined,
                    // so every outcome below leaves them reset.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            pDialog.hide();
                            textView.setEnabled(true);
                        }
                    });
                    final NomalModel d = Net.parse(result, NomalModel.class);
                    if(d==null)
                    {
                        onFailure(call, new IOException("empty answer"));
                        return;
                    }
                    if(d.getStatus()==1)
                    {
                        // On success the screen is closed first, and the success toast is shown
                        // afterwards.
                        finish();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getBaseContext(),"上传成功",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getBaseContext(),d.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }
}
