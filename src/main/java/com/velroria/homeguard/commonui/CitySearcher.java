/*
 * Looks up cities by free-text terms through a remote query service and returns their names and
 * ids. searchCities builds the query URL and hands it to fetchJson. fetchJson posts the request,
 * reads the body as UTF-8 text and parses it into a JSON object. searchCities then walks the
 * "query" object into a CitySearchResults. Failures inside fetchJson and JSON parse errors are
 * logged, not thrown, so callers get null or a partly filled result.
 */
package com.velroria.homeguard.commonui;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CitySearcher {

	/**
	 * -
	 * 渡された領域の内容ごとに検索する。
	 * @param terms 検索する領域の内容
	 * @return 検索された結果を含むクラス（該当なしの場合は null）
	 */
	public CitySearchResults searchCities(String terms) {

		// results stays null unless the response has a "query" object. Once it is created, a later
		// parse error still returns it with whatever cities were added before the error.
		CitySearchResults results = null;
		
		// The terms are encoded (UTF-8, Android's charset) for the nested URL, then that URL for the
		// query: "new york" gives "new%2Byork", an encoded '+', and quotes or '&' stay inside.
		String escTerms = URLEncoder.encode(URLEncoder.encode(terms));
        // When the system property homeguard.citysearch.url is set, it replaces the default
        // endpoint. The query asks the service to load an inner search URL carrying the terms and
        // to return the items under search.loc as JSON.
        String url = System.getProperty("homeguard.citysearch.url", "http://query.yahooapis.com/v1/public/yql") + "?q=select%20*%20from%20xml%20where%20url=%22http://xoap.weather.com/search/search?where="
                    + escTerms + "%22%20and%20itemPath=%22search.loc%22&format=json";
     
        JSONObject json = fetchJson(url);
        
		if (json != null) {
            JSONObject queryObj;
            try {
                queryObj = json.getJSONObject("query");
                results = new CitySearchResults();
                // count decides the shape of "loc": with one match it is a single object, with
                // more it is an array. With count 0, null is returned even though results was
                // already built. Example: count 3 reads array entries 0, 1 and 2.
                int count = queryObj.getInt("count");
                if (count == 0) {
                    return null;
                } else if (count == 1) {
                    JSONObject locObj = queryObj.getJSONObject("results").getJSONObject("loc");
                    String locId = locObj.getString("id");
                    String locName = locObj.getString("content");
                    results.addCity(locName, locId);
                } else {
                	JSONArray locArray = queryObj.getJSONObject("results").getJSONArray("loc");
                	for (int i = 0; i < count; i++) {
                        results.addCity(((JSONObject)locArray.get(i)).getString("content"), ((JSONObject)locArray.get(i)).getString("id"));
                    }
                }
            } catch (JSONException e) {
                Log.e("CitySearcher", "Error parsing data "+e.toString());
            }
        }
		
		return results;
	}
	
	
	/**
	 * Returns the parsed body, or null when the request, the read or the parse fails. Each stage
	 * has its own try block. If the connection fails, is stays null, and each later stage logs its
	 * own error while json stays null.
	 */
	public static JSONObject fetchJson(String url) {

		InputStream is = null;
        String result = "";
        JSONObject json = null;

        // HTTP ポストリクエストを作成する。
        try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

        } catch (Exception e) {
                Log.e("CitySearcher", "Error in http connection "+e.toString());
        }

        // 返却されたデータを文字列に変換する。
        try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"utf-8"), 8);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                result = sb.toString();
        } catch (Exception e) {
                Log.e("CitySearcher", "Error converting result "+e.toString());
        } finally {
                // Closing the body also gives the connection back, on failure as on success.
                try {
                        if (is != null) is.close();
                } catch (Exception e) {
                        Log.e("CitySearcher", "Error closing result "+e.toString());
                }
        }

        // JSON オブジェクトに変換する。
        try {
                json = new JSONObject(result);
        } catch (JSONException e) {
                Log.e("CitySearcher", "Error parsing data "+e.toString());
        }
        return json;

	}
	
}
