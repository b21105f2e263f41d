/*
 * List item handler for the city search screen. It returns the tapped city's code and name to the
 * caller and closes, using the index-aligned cityCodes and cityNames lists.
 */
package com.velroria.homeguard.commonui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.velroria.homeguard.libs.DeviceUtils;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final CitySearch search;

    ItemClickListener(CitySearch search) {
        this.search = search;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    	// 選択された位置を見つけて、アクティビティを終了する。
    	
        Intent intent = search.getIntent();
    	
        // Nothing happens unless results exist and position lies inside both lists, so such a tap
        // leaves the screen open.
        if (search.hasResults) {
            if (search.cityCodes != null && position < search.cityCodes.size() && search.cityNames != null && position < search.cityNames.size()) {
            	// 選択された領域のコードとその内容を返却する。
                DeviceUtils.Logger.debug("CitySearch - mCityCodes:" + search.cityCodes.get(position) + " mCityNames:" + search.cityNames.get(position));
                
                intent.putExtra("cityCode", search.cityCodes.get(position));
                intent.putExtra("cityName", search.cityNames.get(position));
                
                search.setResult(Activity.RESULT_OK, intent);
                search.finish();
            }
        }
    }

}
