package com.velroria.homeguard.commonui;

import java.util.ArrayList;
import java.util.List;

public class CitySearchResults {
    
    /**
     * names and codes are parallel lists, index i being one city; add only through addCity.
     */
    List names = new ArrayList();
    List codes = new ArrayList();
    
    public void addCity(String name, String code) {
        names.add(name);
        codes.add(code);
    }
    
    public List getNames() {
        return names;
    }
    
    public List getCodes() {
        return codes;
    }

}
