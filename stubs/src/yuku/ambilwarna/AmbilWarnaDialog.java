// Stand-in for yuku AmbilWarnaDialog: not the real library. A colour picker built in code (hue,
// saturation and value bars over a preview) for a target (0 = background, 1 = text), with
// OK / reset / cancel.
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Builds a colour picker in code: hue, saturation and value bars over a preview, plus a choice of
 * target. The listener differs from the library: onOk here also gets a mode (0 for background, 1
 * for text), and there is an extra onReset callback. The library's listener has only onOk with the
 * dialog and colour, plus onCancel.
 */
public class AmbilWarnaDialog {
    public interface OnAmbilWarnaListener {
        /** mode: 0 = background colour, 1 = text colour. */
        void onOk(AmbilWarnaDialog dialog, int color, int mode);

        void onReset(AmbilWarnaDialog dialog);

        void onCancel(AmbilWarnaDialog dialog);
    }

    private final AlertDialog dialog;
    private final float[] hsv = new float[3];

    public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
        Color.colorToHSV(color, hsv);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, 0);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        box.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, pad * 3);
        RadioGroup target = new RadioGroup(context);
        target.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton background = new RadioButton(context);
        background.setText("背景");
        final RadioButton text = new RadioButton(context);
        text.setText("文字");
        target.addView(background);
        target.addView(text);
        background.setChecked(true);
        box.addView(target);
        String[] names = {"色相", "饱和度", "亮度"};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            TextView name = new TextView(context);
            name.setText(names[i]);
            box.addView(name);
            SeekBar bar = new SeekBar(context);
            bar.setMax(i == 0 ? 360 : 100);
            bar.setProgress((int) (i == 0 ? hsv[0] : hsv[i] * 100));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    hsv[index] = index == 0 ? progress : progress / 100f;
                    preview.setBackgroundColor(Color.HSVToColor(hsv));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            box.addView(bar);
        }
        dialog = new AlertDialog.Builder(context).setView(box)
                .setPositiveButton("确定", (d, which) -> listener.onOk(this, Color.HSVToColor(hsv), text.isChecked() ? 1 : 0))
                .setNeutralButton("重置", (d, which) -> listener.onReset(this))
                .setNegativeButton("取消", (d, which) -> listener.onCancel(this))
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
    }

    public void show() {
        dialog.show();
    }
}
