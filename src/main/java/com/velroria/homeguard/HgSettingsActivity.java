/*
 * Theme picker screen. It loads the theme list from TemplateManager and shows each theme's preview
 * image in an HgThemeGallery, with the icon and app name of the applied theme shown above it.
 * Moving through the gallery only stores the position in the apply button's tag and relabels that
 * button. Clicking apply copies the position into selectedIndex and refreshes the preview, and the
 * settings button opens the current theme's own settings activity by package and class name. When
 * themeSupported is false, onCreate hands off to the default SettingActivity instead.
 */
package com.velroria.homeguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velroria.homeguard.defaulttheme.SettingActivity;
import com.velroria.homeguard.libs.DeviceUtils.Logger;

public class HgSettingsActivity
extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Checked first in onCreate; while it is false, none of the theme fields below are set.
     */
    private boolean themeSupported = false;
    private TemplateManager themes;
    private int themeCount;
    /**
     * Index of the applied theme, kept in 0..themeCount-1; gallery positions are compared against
     * it to pick the apply button's label.
     */
    private int selectedIndex;
    private TemplateItem currentTheme;
    private ImageView preview;
    private TextView themeName;

    private Button applyButton;
    private Button settingButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (themeSupported == false) {
            /*
             * 테마 사용 지원 되지 않는경우 기본 테마 세팅액티비티를 호출한다.
             */
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
            // Calling finish and then returning keeps this screen out of the back stack and skips
            // all layout setup.
            finish();
            return;
        }
        
        /* 지원되는 테마 정보를 로딩한다. */
        themes = TemplateManager.getInstance();
        themes.loadItems(this);
        themeCount = themes.getCount();
        
        // An empty list leaves nothing to show or index, so the screen closes after a short toast.
        if (themeCount < 1) {
            Toast.makeText(this, "some error...", Toast.LENGTH_SHORT).show();
            finish();
            return ;
        }
        
        setContentView(2130903054);

        HgThemeGallery previewGallery = findViewById(2131165275);
        previewGallery.setAdapter(new ThemeAdapter());
        previewGallery.setOnItemSelectedListener(this);
        previewGallery.setOnItemClickListener(this);
        
        selectedIndex = themes.getSelected();
        // A stored selection out of range falls back to the first theme, e.g. -1 or 7 with five
        // themes gives 0, so getItem in updatePreview receives a valid index.
        if (selectedIndex < 0 || selectedIndex >= themeCount) {
            selectedIndex = 0;
        }
        
        preview = findViewById(2131165272);
        themeName = findViewById(2131165273);
        
        // Must come after the preview and themeName lookups, because updatePreview writes into
        // both views.
        updatePreview();
        
        applyButton = findViewById(2131165276);
        applyButton.setOnClickListener(this);
        
        settingButton = findViewById(2131165274);
        settingButton.setOnClickListener(this);
    }

    private void updatePreview() {
        currentTheme = themes.getItem(selectedIndex);
        preview.setImageDrawable(currentTheme.getIcon());
        themeName.setText(currentTheme.getAppName());
    }

    private class ThemeAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        
        public ThemeAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return themeCount;
        }

        @Override
        public Object getItem(int position){
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: a recycled row already carries its holder in its tag, so the
            // image view lookup runs only when a row is first inflated.
            ThumnailHolder holder;
            
            if (convertView == null) {
                holder = new ThumnailHolder();
                
                convertView = inflater.inflate(2130903055, parent, false);
                holder.thumnail = convertView.findViewById(2131165277);
                convertView.setTag(holder);
            } else {
                holder = (ThumnailHolder) convertView.getTag();
            }
            
            TemplateItem item = themes.getItem(position);
            Logger.debug("item : " + item);
            holder.thumnail.setImageDrawable(item.getPreview());

            return convertView;
        }
        
        class ThumnailHolder {
            ImageView thumnail;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        Logger.debug("onItemSelected. pos : " + position);
        // The position is stored on the button for onClick to read; nothing is applied until the
        // button is pressed.
        applyButton.setTag(position);
        updateApplyButton(position);
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        
    }
    
    private void updateApplyButton(int position) {
        // Shows the "set" label when the focused position is already applied, and the "apply"
        // label otherwise.
        if (selectedIndex == position) {
            applyButton.setText("설정됨");
        } else {
            applyButton.setText("적용");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(applyButton)) {
            // Reads the position stored by onItemSelected; pressing apply on the theme that is
            // already applied changes nothing.
            int pos = (Integer) v.getTag();
            if (this.selectedIndex != pos) {
                this.selectedIndex = pos;
                updatePreview();
                updateApplyButton(pos);
            }
        } else if (v.equals(settingButton)) {
            // Launches an activity in the theme's own package, named by the theme's settings
            // activity class.
            if (currentTheme != null) {
                Intent intent = new Intent();
                intent.setClassName(currentTheme.getPkgName(),
                        currentTheme.getSettingActivity());
                startActivity(intent);
            }
        }
    }

}
