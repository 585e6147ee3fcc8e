/*
 * Runs a character search: the typed text, at most 30 characters with no line breaks, is sent to
 * the server, and the results fill a four-column sectioned grid, with a hint shown when nothing is
 * found. A search starts from the keyboard's editor action, or when JiZiActivity returns a picked
 * term, which is first put into the edit box. Network callbacks only parse and post messages to
 * mHandler, which updates the grid and dismisses the wait dialog. A tapped result is stored in the
 * shared LcxUtils holder before ShowWordsActivity is started.
 */
package com.alvevex.lcx.zidian;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvevex.lcx.Http.Net;
import com.alvevex.lcx.Http.WZHHttp;
import com.alvevex.lcx.Model.JIZIModel;
import com.alvevex.lcx.R;
import com.alvevex.lcx.adapter.jizi.JiZiAdapter;
import com.alvevex.lcx.utils.LcxUtils;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JiziFragment extends Fragment implements TextView.OnEditorActionListener, TextWatcher, View.OnClickListener {

    private View mView;

    private EditText editText;
    private RecyclerView recyclerView;
    /**
     * txt_wz shows how many of the 30 characters remain; bt_cyz and bt_yl open JiZiActivity with
     * type "1" and "2".
     */
    private TextView txt_wz, bt_cyz, bt_yl;//30往左
    private JiZiAdapter jzAdapter;
    private RelativeLayout jzRelative;

    /**
     * Message codes for mHandler. A reply sends GETDATA and then DISSDIALOG, so results are shown
     * before the dialog closes.
     */
    final int SHOWREE = 0;
    final int GETDATA = 1;
    final int DISSDIALOG = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jizi, container, false);
        initUI();
        initData();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initUI() {
        editText = (EditText) mView.findViewById(R.id.jz_edit);
        recyclerView = (RecyclerView) mView.findViewById(R.id.jz_list);
        txt_wz = (TextView) mView.findViewById(R.id.jz_txt_wz);
        bt_cyz = (TextView) mView.findViewById(R.id.jz_bt_cyz);
        bt_yl = (TextView) mView.findViewById(R.id.jz_bt_yl);
        jzRelative = (RelativeLayout) mView.findViewById(R.id.jz_tishi);
        // The no-results hint starts hidden and changes only when a GETDATA reply is handled.
        jzRelative.setVisibility(View.GONE);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(this);
        bt_cyz.setOnClickListener(this);
        bt_yl.setOnClickListener(this);
    }

    private void initData() {
        jzAdapter = new JiZiAdapter(getActivity());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        final SectionedSpanSizeLookup lookup =
                new SectionedSpanSizeLookup(jzAdapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(jzAdapter);
        jzAdapter.setOnItemClickListener(itemListener);
    }

    /**
     * Only the row, position[0], picks the entry. The entry reaches ShowWordsActivity through
     * LcxUtils rather than the intent, and a null entry starts nothing.
     */
    JiZiAdapter.MyItemClickListener itemListener = new JiZiAdapter.MyItemClickListener() {
        @Override
        public void onItemClick(View view, int[] position) {
            int row = position[0];
            int column = position[1];
            JIZIModel.DatBean data = jzAdapter.getData(row);
            if (data != null) {
                LcxUtils.getData().setJZModelData(data);
                Intent intent = new Intent(getActivity(), ShowWordsActivity.class);
                startActivity(intent);
            }
        }

    };

    /**
     * Hides the keyboard, then sends the edit text as "txt". The wait dialog is built on first use
     * and reused; it cannot be cancelled, so it stays up until a DISSDIALOG message is handled.
     */
    public void getData() {
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        HashMap<String, String> hash = new HashMap<>();
        hash.put("txt", editText.getText().toString());
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(getActivity());
            waitingDialog.setMessage("正在检索...");
            waitingDialog.setIndeterminate(true);
            waitingDialog.setCancelable(false);//不能被取消，只能等待
        }
        waitingDialog.show();
        WZHHttp.getData().collectword(hash, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(DISSDIALOG);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Not JSON (an error page): GETDATA skips a null model, and the dialog still
                // closes.
                JIZIModel model = Net.parse(result, JIZIModel.class);
                mHandler.sendMessage(mHandler.obtainMessage(GETDATA, model));
                mHandler.sendEmptyMessage(DISSDIALOG);
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; all view updates from
     * network replies go through it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SHOWREE:
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case GETDATA:
                    if (msg.obj instanceof JIZIModel) {
                        JIZIModel model = (JIZIModel) msg.obj;
                        // Status 1 shows the results and shows the hint only if the list is empty;
                        // any other status clears the grid and shows the hint.
                        if (model.status == 1) {
                            jzAdapter.setData(model.dat);
                            jzRelative.setVisibility(View.GONE);
                            if (model.dat.size() <= 0) {
                                jzRelative.setVisibility(View.VISIBLE);
                            }
                        } else {
                            jzAdapter.setData(new ArrayList<JIZIModel.DatBean>());
                            jzRelative.setVisibility(View.VISIBLE);
                        }

                    }
                    break;
                case DISSDIALOG:
                    if (waitingDialog != null) {
                        waitingDialog.dismiss();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any editor action on the search box starts a search; returning false leaves the key's
        // default handling in place.
        if (textView == editText) {
            getData();
        }
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Evaluated left to right, so the subtraction runs before string concatenation: 12
        // characters gives "18/30". Pasting past the limit briefly sets a negative count, which is
        // corrected when afterTextChanged trims the text and the watcher runs again.
        txt_wz.setText(30 - s.length() + "/30");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trims the text to 30 characters. setText re-enters this watcher, and the second pass
        // finds the length within the limit, so the recursion stops; pasting 35 characters keeps
        // the first 30.
        if (editText.getText().length() > 30) {
            editText.setText(editText.getText().toString().substring(0, 30));
        }
        //过滤回车
        String str = editText.getText().toString();
        // Removes newlines the same way, re-entering the watcher once with the cleaned text.
        if (str.indexOf("\n") != -1) {
            editText.setText(str.replaceAll("\n", ""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jz_bt_cyz://常用词
                // Opens the term list for type "1" with request code 1; the chosen term comes back
                // through onActivityResult.
                Intent jzIntent = new Intent(getActivity(), JiZiActivity.class);
                jzIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                jzIntent.putExtra("type", "1");
                startActivityForResult(jzIntent, 1);
                break;
            case R.id.jz_bt_yl://楹联
                Intent jzIntent1 = new Intent(getActivity(), JiZiActivity.class);
                jzIntent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                jzIntent1.putExtra("type", "2");
                startActivityForResult(jzIntent1, 1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1, set by JiZiActivity when a term is tapped, fills the box and
        // searches. Leaving that screen with its back button finishes it without a result, so
        // nothing happens.
        if (requestCode == 1) {
            switch (resultCode) {
                case 1:
                    editText.setText(data.getStringExtra("result"));
                    getData();
                    break;
            }
        }
    }

    /**
     * Created lazily in getData and shared by every search.
     */
    private ProgressDialog waitingDialog = null;
}
