/*
 * Builds a colour picker in code and stacks it in one vertical layout: a swatch 100 pixels high,
 * then red, green and blue bars from 0 to 255, then an OK button. Moving any bar repaints the
 * swatch opaquely from the three bars. OK passes the colour to the listener, with the isFontColor
 * flag the dialog was built with, and then closes the dialog.
 */
package lim.goguma.edge.clock.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import lim.goguma.edge.R;

/**
 * 색상 선택 다이얼로그 (빨강, 초록, 파랑 Seek바와 미리보기)
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(boolean isFontColor, int color);
    }

    private final SeekBar[] rgbBars = new SeekBar[3];

    public ColorPickerDialog(Context context, final OnColorChangedListener listener, final boolean isFontColor, int initialColor) {
        super(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final View preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));

        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(Color.BLACK | getRgb());
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        for (int i = 0; i < rgbBars.length; i++) {
            rgbBars[i] = new SeekBar(context);
            rgbBars[i].setMax(0xff);
            // 처음 색에서 시작한다 (빨강 16비트, 초록 8비트, 파랑 0비트 이동)
            rgbBars[i].setProgress((initialColor >> (16 - i * 8)) & 0xff);
            // The listener is attached after setProgress, so the starting values fire nothing. A
            // call at that point would make getRgb read bars that are not yet created.
            rgbBars[i].setOnSeekBarChangeListener(barListener);
            layout.addView(rgbBars[i]);
        }
        // This is needed because the loop fired no listener; without it the swatch has no colour
        // until a bar moves.
        preview.setBackgroundColor(Color.BLACK | getRgb());

        Button btnOk = new Button(context);
        btnOk.setText(R.string.confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 폰트색은 불투명, 배경색은 알파 0 (투명도 Seek바가 알파를 더한다)
                listener.colorChanged(isFontColor, isFontColor ? Color.BLACK | getRgb() : getRgb());
                dismiss();
            }
        });
        layout.addView(btnOk);

        setContentView(layout);
    }

    private int getRgb() {
        // Color.rgb sets alpha to 0xff, and the mask strips it. Bars 0x12, 0x34 and 0x56 give
        // 0x123456, and Color.BLACK | that gives 0xff123456.
        return Color.rgb(rgbBars[0].getProgress(), rgbBars[1].getProgress(), rgbBars[2].getProgress()) & 0xffffff;
    }
}
