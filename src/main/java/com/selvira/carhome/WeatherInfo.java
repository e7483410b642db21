/*
 * Fetches a one-day weather report for a coordinate from the worldweatheronline JSON feed and
 * turns the reply into a weatherInfoset. callWeatherApi blocks on the request and returns the body
 * as text, or whatever was read before an error. pasreWearherResult takes that text and fills the
 * object field by field. The two methods share no state, so the caller passes the first one's
 * result to the second.
 */
package com.selvira.carhome;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.TextView;

import com.selvira.carhome.Infoset.weatherInfoset;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

	@SuppressLint("DefaultLocale")
	public String callWeatherApi(final double latitue, final double longitude) {
		StringBuilder builder;
		// A fresh client is made for each call, and its connection manager is shut down in the
		// finally block.
		DefaultHttpClient httpclient = new DefaultHttpClient(
				new BasicHttpParams());
		// %f writes six decimals with a point in any locale, so 12.5 becomes "12.500000" in the query.
		String weatherUrl = String
				.format(Locale.US, "http://free.worldweatheronline.com/feed/weather.ashx?q=%f,%f&format=json&num_of_days=1&key=YOUR_API_KEY",
						latitue, longitude);
		HttpPost httppost = new HttpPost(weatherUrl);
		httppost.setHeader("Content-type", "application/json");

		builder = new StringBuilder();
		try {

			org.apache.http.HttpResponse response = httpclient
					.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(content, "UTF-8"), 8);
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline added back.
				builder.append(line + "\n");
			}

		} catch (ClientProtocolException e) {

			// Failures are only printed, and the method still returns the partial or empty text
			// built so far.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, releasing this client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return builder.toString();
	}

	public weatherInfoset pasreWearherResult(final String resultOfWeatherApi,
			TextView currenttemp, TextView maxAndmintemp) {
		JSONObject jsonOBJ = null;
		JSONArray aJsonArray;
		JSONObject jsonObject;
		JSONArray weatherIconArray;
		JSONObject weatherIconJsonObj;
		// Created before parsing, so a JSONException still returns an object with only the fields
		// set before the failing key.
		weatherInfoset mWeatherInfoset = new weatherInfoset();
		try {
			jsonOBJ = new JSONObject(resultOfWeatherApi);
			aJsonArray = jsonOBJ.getJSONObject("data").getJSONArray(
					"current_condition");

			// Only the first current_condition entry is read; an empty array throws JSONException.
			jsonObject = aJsonArray.getJSONObject(0);
			
			// Appends the Celsius sign U+2103, so "21" becomes "21℃"; temp_F gets the Fahrenheit
			// sign U+2109 instead.
			mWeatherInfoset.setCurrentTempString(jsonObject.getString("temp_C") + "\u2103");
			
			mWeatherInfoset.setCurrenttempF(jsonObject.getString("temp_F") + "\u2109");

			Log.v("yyyyyyyyyyyyyyyyy",jsonObject.getString("temp_F")+"");

			weatherIconArray = jsonObject.getJSONArray("weatherIconUrl");

			weatherIconJsonObj = weatherIconArray.getJSONObject(0);
			// Keeps the "value" field of the first icon entry as the icon string.
			mWeatherInfoset.setIconString(weatherIconJsonObj.getString("value"));

			// Today's highs and lows come from the first "weather" entry, the one day requested
			// through num_of_days=1.
			aJsonArray = jsonOBJ.getJSONObject("data").getJSONArray("weather");
			jsonObject = aJsonArray.getJSONObject(0);

			String maxtemp = jsonObject.getString("tempMaxC");
			String weathercode = jsonObject.getString("weatherCode");
			String mintemp = jsonObject.getString("tempMinC");
			String maxtempf = jsonObject.getString("tempMaxF");
			String mintempf = jsonObject.getString("tempMinF");
			
			mWeatherInfoset.setHightemp(maxtemp + "\u2103");
			mWeatherInfoset.setLowtemp(mintemp + "\u2103");
			mWeatherInfoset.setHightempF(maxtempf + "\u2109");
			mWeatherInfoset.setLowtempF(mintempf + "\u2109");
			
			// For tempMaxC "25" and tempMinC "14", this gives "25℃ 14℃".
			String maxandmin = maxtemp + "\u2103"+" "
					+ mintemp + "\u2103" ;

			mWeatherInfoset.setWeatherCode(weathercode);

			mWeatherInfoset.setMin_maxString(maxandmin);
			Log.v("weather :::: ", mWeatherInfoset.getCurrentTempString()+"\n"+
					 mWeatherInfoset.getIconString()+"\n"+  mWeatherInfoset.getMin_maxString());

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Returned even when parsing failed part way.
		return mWeatherInfoset;
	}
}
