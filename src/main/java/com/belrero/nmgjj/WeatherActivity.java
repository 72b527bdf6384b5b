/*
 * Shows the weather for the area stored by WeatherAreaUtil. This covers today's conditions, an air
 * quality message, three forecast days with icons and six lifestyle index texts. init binds every
 * view and starts WeatherInfo. That task fetches the data through WeatherBaiduWS off the UI
 * thread, then fills the views in onPostExecute. setWeather maps a forecast text to an icon, and
 * the left button acts as back.
 */
package com.belrero.nmgjj;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belrero.nmgjj.common.BaseActivity;
import com.belrero.nmgjj.model.WeatherMDL;
import com.belrero.nmgjj.util.WeatherAreaUtil;
import com.belrero.nmgjj.webserver.WeatherBaiduWS;
import com.belrero.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class WeatherActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llTianqi;

	private Button btnLeft;

	private TextView tvArea, tvToday, tvTemp, tvMsg, tvHigtem, tvLowtem,
			tvWeather, tvPm;

	private WeatherInfo weatherInfo;

	private ImageView imgDay1, imgDay2, imgDay3;

	private TextView tvDay1, tvDay1higtem, tvDay1lowtem, tvDay2, tvDay2higtem,
			tvDay2lowtem, tvDay3, tvDay3higtem, tvDay3lowtem;

	private TextView tvTiptchuanyi, tvTiptxiche, tvTiptganmao, tvTiptyundong,
			tvTiptlvxing, tvTiptziwaixian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentLayoutWithoutTitle(R.layout.activity_weather);
		loadFrame();
	}

	@Override
	public void init() {
		super.init();
		llTianqi = (LinearLayout) findViewById(R.id.ll_tianqi);
		imgDay1 = (ImageView) findViewById(R.id.img_day1);
		imgDay2 = (ImageView) findViewById(R.id.img_day2);
		imgDay3 = (ImageView) findViewById(R.id.img_day3);
		btnLeft = (Button) findViewById(R.id.btn_left);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvToday = (TextView) findViewById(R.id.tv_today);
		tvTemp = (TextView) findViewById(R.id.tv_temp);
		tvPm = (TextView) findViewById(R.id.tv_pm);
		tvMsg = (TextView) findViewById(R.id.tv_msg);
		tvHigtem = (TextView) findViewById(R.id.tv_higtem);
		tvLowtem = (TextView) findViewById(R.id.tv_lowtem);
		tvWeather = (TextView) findViewById(R.id.tv_weather);

		tvDay1 = (TextView) findViewById(R.id.tv_day1);
		tvDay2 = (TextView) findViewById(R.id.tv_day2);
		tvDay3 = (TextView) findViewById(R.id.tv_day3);
		tvDay1higtem = (TextView) findViewById(R.id.tv_day1_higtem);
		tvDay2higtem = (TextView) findViewById(R.id.tv_day2_higtem);
		tvDay3higtem = (TextView) findViewById(R.id.tv_day3_higtem);
		tvDay1lowtem = (TextView) findViewById(R.id.tv_day1_lowtem);
		tvDay2lowtem = (TextView) findViewById(R.id.tv_day2_lowtem);
		tvDay3lowtem = (TextView) findViewById(R.id.tv_day3_lowtem);

		tvTiptchuanyi = (TextView) findViewById(R.id.tv_tipt_chuanyi);
		tvTiptxiche = (TextView) findViewById(R.id.tv_tipt_xiche);
		tvTiptganmao = (TextView) findViewById(R.id.tv_tipt_ganmao);
		tvTiptyundong = (TextView) findViewById(R.id.tv_tipt_yundong);
		tvTiptlvxing = (TextView) findViewById(R.id.tv_tipt_lvxing);
		tvTiptziwaixian = (TextView) findViewById(R.id.tv_tipt_ziwaixian);
		weatherInfo = new WeatherInfo();
		// The area is passed as the task parameter, but doInBackground ignores params and reads
		// the area from WeatherAreaUtil again.
		weatherInfo.execute(WeatherAreaUtil.getInstance(this).getArea());
	}

	@Override
	public void setListener() {
		super.setListener();
		btnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btnLeft is handled. It is registered in setListener.
		if (v.equals(btnLeft)) {
			onBackPressed();
		}
	}

	class WeatherInfo extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			WeatherBaiduWS weatherWs = new WeatherBaiduWS(WeatherActivity.this);
			// Runs on a background thread. The returned JSONObject goes unchanged to
			// onPostExecute.
			return weatherWs.fetchCityWeatherDetail(WeatherAreaUtil.getInstance(
					WeatherActivity.this).getArea());
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// When canDispose rejects the result, nothing is updated and the views keep their
			// layout defaults.
			if (JsonUtil.canDispose(result, WeatherActivity.this)) {
				WeatherMDL weatherMDL = JsonUtil.fromJson(result,
						new TypeToken<WeatherMDL>() {
						}.getType());
				tvArea.setText(WeatherAreaUtil.getInstance(WeatherActivity.this)
						.getArea());
				// Date and week are joined with no separator between them.
				tvToday.setText(weatherMDL.getFirstDay().getDate()
						+ weatherMDL.getFirstDay().getWeek());
				tvTemp.setText(weatherMDL.getFirstDay().getNowtem());
				tvWeather.setText(weatherMDL.getFirstDay().getWeather());
				tvHigtem.setText(weatherMDL.getFirstDay().getHigtem());
				tvLowtem.setText(weatherMDL.getFirstDay().getLowtem());
				// getFirstDay() and getPmstatus() must be non-null here, otherwise a
				// NullPointerException is thrown on the UI thread.
				tvMsg.setText(weatherMDL.getPmstatus().getMsg());
				// 未来三天
				tvDay1.setText(weatherMDL.getWeather().get(0).getWeek());
				tvDay2.setText(weatherMDL.getWeather().get(1).getWeek());
				tvDay3.setText(weatherMDL.getWeather().get(2).getWeek());
				tvDay1higtem.setText(weatherMDL.getWeather().get(0).getHigtem());
				tvDay2higtem.setText(weatherMDL.getWeather().get(1).getHigtem());
				tvDay3higtem.setText(weatherMDL.getWeather().get(2).getHigtem());
				tvDay1lowtem.setText(weatherMDL.getWeather().get(0).getLowtem());
				tvDay2lowtem.setText(weatherMDL.getWeather().get(1).getLowtem());
				tvDay3lowtem.setText(weatherMDL.getWeather().get(2).getLowtem());
				setWeather(imgDay1, weatherMDL.getWeather().get(0).getWeather());
				setWeather(imgDay2, weatherMDL.getWeather().get(1).getWeather());
				setWeather(imgDay3, weatherMDL.getWeather().get(2).getWeather());
				// Each index entry is matched to a view by its exact tipt title. Unknown titles,
				// null entries and null titles are skipped, and a null zs shows as an empty
				// string. If a title repeats, the last entry wins.
				List<WeatherMDL.IndexInfo> lists = weatherMDL.getIndex();
				for (WeatherMDL.IndexInfo indexlist : lists) {
					if (indexlist != null && indexlist.getTipt() != null) {
						if (indexlist.getTipt().equals("穿衣指数")) {
							tvTiptchuanyi
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						} else if (indexlist.getTipt().equals("洗车指数")) {
							tvTiptxiche
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						} else if (indexlist.getTipt().equals("感冒指数")) {
							tvTiptganmao
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						} else if (indexlist.getTipt().equals("运动指数")) {
							tvTiptyundong
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						} else if (indexlist.getTipt().equals("紫外线强度指数")) {
							tvTiptziwaixian
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						} else if (indexlist.getTipt().equals("旅行指数")) {
							tvTiptlvxing
									.setText(indexlist.getZs() == null ? ""
											: indexlist.getZs());
						}
					}
				}
				// A missing or empty pm value hides the ll_tianqi layout and leaves tvPm unset.
				// Otherwise pm is shown in tvPm.
				if (weatherMDL.getPm() == null
						|| weatherMDL.getPm().isEmpty()) {
					llTianqi.setVisibility(View.GONE);
					return;
				} else {
					tvPm.setText(weatherMDL.getPm());
				}
			}
		}
	}

	/**
	 * The first matching rule wins. The first three rules need an exact match and the rest match
	 * substrings, so order decides mixed texts. For example, "小雨转大雨" hits "大雨" before "小雨" is
	 * checked, "雷阵雨" is tested before "阵雨", and "阴转晴" fails the exact "阴" test and falls to "晴". A
	 * null weather throws.
	 */
	private void setWeather(ImageView imgView, String weather) {
		if (weather.equals("多云")) {
			imgView.setBackgroundResource(R.drawable.weather_duoyun);
		} else if (weather.equals("阴")) {
			imgView.setBackgroundResource(R.drawable.weather_yin);
		} else if (weather.equals("雨夹雪")) {
			imgView.setBackgroundResource(R.drawable.weather_yujiaxue);
		} else if (weather.contains("大暴雨")) {
			// checked before "暴雨", which it contains
			imgView.setBackgroundResource(R.drawable.weather_dabaoyu);
		} else if (weather.contains("暴雨")) {
			imgView.setBackgroundResource(R.drawable.weather_baoyu);
		} else if (weather.contains("大雾")) {
			imgView.setBackgroundResource(R.drawable.weather_dawu);
		} else if (weather.contains("大雪")) {
			imgView.setBackgroundResource(R.drawable.weather_daxue);
		} else if (weather.contains("大雨")) {
			imgView.setBackgroundResource(R.drawable.weather_dayu);
		} else if (weather.contains("雷阵雨")) {
			imgView.setBackgroundResource(R.drawable.weather_leizhenyu);
		} else if (weather.contains("小雪")) {
			imgView.setBackgroundResource(R.drawable.weather_xiaoxue);
		} else if (weather.contains("小雨")) {
			imgView.setBackgroundResource(R.drawable.weather_xiaoyu);
		} else if (weather.contains("阵雨")) {
			imgView.setBackgroundResource(R.drawable.weather_zhenyu);
		} else if (weather.contains("中雨")) {
			imgView.setBackgroundResource(R.drawable.weather_zhongyu);
		} else if (weather.contains("晴")) {
			imgView.setBackgroundResource(R.drawable.weather_qingtian);
		} else {
			imgView.setBackgroundResource(R.drawable.weather_normal);
		}
	}
}
