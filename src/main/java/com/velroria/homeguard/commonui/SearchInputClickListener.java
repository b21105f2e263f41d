/*
 * Search button handler that picks the kind of search from the text field. Empty input starts a
 * location search, and any other text runs searchCity.
 */
package com.velroria.homeguard.commonui;

import android.view.View;
import android.widget.EditText;

class SearchInputClickListener implements View.OnClickListener {

    final CitySearch search;
    private final EditText input;

    SearchInputClickListener(CitySearch search, EditText input) {
        this.search = search;
        this.input = input;
    }

    @Override
    public void onClick(View view) {
        String terms = input.getText().toString();
        //検索語が入力されているか
        if (terms == null || terms.length() <= 0) {
            search.startLocationSearch();
        } else {
            search.searchCity();
        }
    }

}
