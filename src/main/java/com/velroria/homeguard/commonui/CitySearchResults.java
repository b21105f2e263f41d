/*
 * Collects city search results in two parallel lists; addCity appends to both, so index i of names
 * and of codes describes one city.
 */
package com.velroria.homeguard.commonui;

import java.util.ArrayList;
import java.util.List;

public class CitySearchResults {
    
    List<String> names = new ArrayList<>();
    List<String> codes = new ArrayList<>();
    
    public void addCity(String name, String code) {
        names.add(name);
        codes.add(code);
    }
    
    public List<String> getNames() {
        return names;
    }
    
    public List<String> getCodes() {
        return codes;
    }

}
