/*
 * A lazily created singleton reads the default display width and holds one JIZIModel.DatBean in
 * memory for any caller to set and read back.
 */
package com.alvevex.lcx.utils;

import android.content.Context;
import android.view.WindowManager;

import com.alvevex.lcx.Model.JIZIModel;
import com.umeng.socialize.utils.ContextUtil;

public class LcxUtils {
    private static LcxUtils utils = null;

    /**
     * Resolved once, when getData() first builds the instance, through the context that
     * ContextUtil returns.
     */
    WindowManager wm = (WindowManager) ContextUtil.getContext().getSystemService(Context.WINDOW_SERVICE);

    private JIZIModel.DatBean jzModleData = null;

    public static LcxUtils getData() {
        if (utils == null) {
            utils = new LcxUtils();
        }

        return utils;
    }

    public int getPhoneWidth() {
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * 保存 JIZIModel 数据
     */
    public void setJZModelData(JIZIModel.DatBean data) {
        jzModleData = data;
    }

    /**
     * 读取保存的 JIZIModel 数据
     */
    public JIZIModel.DatBean getJzModleData() {
        return jzModleData;
    }
}
