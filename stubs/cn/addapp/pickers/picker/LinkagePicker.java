// Stand-in for the android-pickers library (cn.addapp.pickers), which no package registry
// serves. Written for this app from the way its screens call it.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.addapp.pickers.listeners.OnMoreItemPickListener;

import java.util.Collections;
import java.util.List;

/**
 * A dialog of three linked wheels: the second wheel's items depend on the first's choice and the
 * third's on the first two. Confirming reports the three picked items.
 */
public class LinkagePicker {

    public interface DataProvider {
        boolean isOnlyTwo();

        List<String> provideFirstData();

        List<String> provideSecondData(int firstIndex);

        List<String> provideThirdData(int firstIndex, int secondIndex);
    }

    private final Activity activity;
    private final DataProvider provider;
    private final int[] selected = new int[3];
    private boolean canLoop;
    private OnMoreItemPickListener<String> listener;

    public LinkagePicker(Activity activity, DataProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public void setSelectedIndex(int first, int second, int third) {
        selected[0] = first;
        selected[1] = second;
        selected[2] = third;
    }

    public void setOnMoreItemPickListener(OnMoreItemPickListener<String> listener) {
        this.listener = listener;
    }

    /**
     * In this stub the wheels are plain Android NumberPickers inside an AlertDialog with 取消 and 确定
     * buttons, unlike the library, which draws its own wheel views.
     */
    public void show() {
        final NumberPicker[] wheels = new NumberPicker[3];
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < (provider.isOnlyTwo() ? 2 : 3); i++) {
            wheels[i] = new NumberPicker(activity);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(wheels[0], provider.provideFirstData(), selected[0]);
        fill(wheels[1], provider.provideSecondData(selected[0]), selected[1]);
        fill(wheels[2], third(selected[0], selected[1]), selected[2]);
        NumberPicker.OnValueChangeListener linked = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheels[0]) {
                    fill(wheels[1], provider.provideSecondData(newVal), wheels[1].getValue());
                }
                fill(wheels[2], third(wheels[0].getValue(), wheels[1].getValue()), wheels[2] == null ? 0 : wheels[2].getValue());
            }
        };
        wheels[0].setOnValueChangedListener(linked);
        wheels[1].setOnValueChangedListener(linked);
        new AlertDialog.Builder(activity).setView(row).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] picked = new String[3];
                        for (int i = 0; i < 3; i++) {
                            if (wheels[i] != null) {
                                selected[i] = wheels[i].getValue();
                                picked[i] = wheels[i].getDisplayedValues()[selected[i]];
                            }
                        }
                        if (listener != null) {
                            listener.onItemPicked(picked[0], picked[1], picked[2]);
                        }
                    }
                }).show();
    }

    private List<String> third(int first, int second) {
        return provider.isOnlyTwo() ? Collections.<String>emptyList() : provider.provideThirdData(first, second);
    }

    private void fill(NumberPicker wheel, List<String> items, int index) {
        if (wheel == null) {
            return;
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(items.size() - 1);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setValue(Math.min(index, items.size() - 1));
        wheel.setWrapSelectorWheel(canLoop);
    }
}
