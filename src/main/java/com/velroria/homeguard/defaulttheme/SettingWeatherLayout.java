/*
 * Weather card. After inflation it restores the background color index, city name and temperature
 * unit from prefs. It wires the five color boxes to this class and the two unit icons to separate
 * listeners. onClick leaves only the tapped color box ticked, tints screenLayout with that color,
 * stores the index and has the page group update this card's widget. refreshCityName reads the
 * stored city back into the label.
 */
package com.velroria.homeguard.defaulttheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velroria.homeguard.R;

import java.util.Locale;

public class SettingWeatherLayout extends SettingCardLayout implements View.OnClickListener {
    /**
     * Colors are signed ARGB ints. Entry i is the color for colorChecks[i], so both arrays must
     * stay five long and in the same order.
     */
    public static final int[] bgColors = new int[]{-1076358098, -1073751541, -1085894401, -1081190401, -1087887320};
    ImageView celsiusIcon;
    ImageView fahrenheitIcon;
    private int selectedColor;
    private RelativeLayout selectcitybutton;
    private TextView selectcitytext;
    private CheckBox[] colorChecks = new CheckBox[5];
    private LinearLayout screenLayout;

    public SettingWeatherLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.colorChecks[0] = findViewById(R.id.widget_bg_checkbox_default);
        this.colorChecks[1] = findViewById(R.id.widget_bg_checkbox_blue);
        this.colorChecks[2] = findViewById(R.id.widget_bg_checkbox_yellow);
        this.colorChecks[3] = findViewById(R.id.widget_bg_checkbox_green);
        this.colorChecks[4] = findViewById(R.id.widget_bg_checkbox_gray);
        for (int i = 0; i < this.colorChecks.length; i++) {
            this.colorChecks[i].setOnClickListener(this);
        }
        this.screenLayout = findViewById(R.id.screenlayout);
        // The stored index picks both the box and the color, so a value outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException on the next line.
        this.selectedColor = this.prefs.getInt("com.velroria.homeguard.DEFAULT.BGCOLOR", 0);
        this.colorChecks[this.selectedColor].setChecked(true);
        this.screenLayout.setBackgroundColor(bgColors[this.selectedColor]);
        this.selectcitybutton = findViewById(R.id.selectcitybutton);
        this.selectcitybutton.setOnClickListener(new OpenCitySearchListener(this));
        this.selectcitytext = findViewById(R.id.selectcitytext);
        // With no stored city, the label shows the selectcity_title string.
        String cityName = this.prefs.getString("com.velroria.homeguard.DEFAULT.CITYNAME", this.context.getResources().getString(R.string.selectcity_title));
        this.selectcitytext.setText(cityName);
        this.celsiusIcon = findViewById(R.id.celsiusicon);
        this.fahrenheitIcon = findViewById(R.id.fahrenheiticon);
        // Celsius is the default unless the device language is English
        boolean isCelsius = !"en".equalsIgnoreCase(Locale.getDefault().getLanguage());
        // A stored flag wins, and the locale only supplies the default. For example, an English
        // locale with nothing stored selects the Fahrenheit icon.
        if (this.prefs.getBoolean("com.velroria.homeguard.DEFAULT.CELSIUS", isCelsius)) {
            this.celsiusIcon.setSelected(true);
        } else {
            this.fahrenheitIcon.setSelected(true);
        }
        this.celsiusIcon.setOnClickListener(new CelsiusClickListener2(this));
        this.fahrenheitIcon.setOnClickListener(new CelsiusClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // index stays 0 when v is none of the boxes, so such a click selects the first color.
        int index = 0;
        // Every box is unchecked in the same pass that finds the tapped one, so exactly one ends
        // up checked.
        for (int i = 0; i < this.colorChecks.length; i++) {
            this.colorChecks[i].setChecked(false);
            if (v.equals(this.colorChecks[i])) {
                index = i;
            }
        }
        this.colorChecks[index].setChecked(true);
        this.screenLayout.setBackgroundColor(bgColors[index]);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("com.velroria.homeguard.DEFAULT.BGCOLOR", index);
        editor.commit();
        this.pageGroup.updateWidget(this.cardIndex);
    }

    public void refreshCityName() {
        String cityName = this.prefs.getString("com.velroria.homeguard.DEFAULT.CITYNAME", this.context.getResources().getString(R.string.selectcity_title));
        this.selectcitytext.setText(cityName);
    }
}
