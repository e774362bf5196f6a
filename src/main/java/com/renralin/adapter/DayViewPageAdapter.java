/*
 * Pages through days in a ViewPager that has 1000 positions backed by three recycled page views,
 * and fills a page with one day's calorie or coin breakdown. instantiateItem attaches
 * views.get(position % 3), titles it with the day's date and the unit, and wires the day header to
 * the listener. getDayInfoQx sends the encrypted user id and day to /analyze/calory and decrypts
 * the answer. It checks that the page still shows that day, then writes the budget texts and draws
 * a pie chart of the four meals plus any remaining share. The chart series and renderer fields are
 * replaced on each answer.
 */
package com.renralin.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralvevik.R;
import com.renralin.common.QingbiCommon;
import com.renralin.http.QingbiRestClient;
import com.renralin.utils.AesUtil;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DayViewPageAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Page views reused in rotation; instantiateItem indexes them with position % 3, so the list
     * needs at least three entries.
     */
    private List<View> views;
    /**
     * Each answer of getDayInfoQx replaces these with a new pair for the chart view it builds, so
     * a page kept alive beside it goes on drawing its own day.
     */
    private CategorySeries mSeries = new CategorySeries("");
    private DefaultRenderer mRenderer = new DefaultRenderer();
    /**
     * Called when the day header is tapped; set it through setListener before that, since the
     * click handler calls it directly.
     */
    private CheckMainNewListListener listener;
    /**
     * Pie chart built by the latest getDayInfoQx answer; the repaint at the end of onSuccess
     * targets this reference.
     */
    private GraphicalView mChartView;

    String[] arraybtn = new String[] { "", "体重", "总体脂肪","肌肉量","BMI", "生理年龄", "水份","内脏脂肪", "" };

    String[] arraytitle = new String[] {"今天", "总体脂肪","肌肉量" ,"BMI","生理年龄", "水份", "内脏脂肪" };

    /**
     * Keeps the given list itself, so later changes to that list reach the pager.
     */
    public DayViewPageAdapter(List<View> views,Activity activity) {
        this.views = views;
        this.activity=activity;
    }

    public void setListener(CheckMainNewListListener checkListener) {
        listener = checkListener;
    }

    /**
     * Leaves the page attached; instantiateItem detaches a view itself once the pager already
     * holds three children.
     */
    @Override
    public void destroyItem(View view, int position, Object arg2) {

    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    /**
     * 获得当前界面数
     */
    @Override
    public int getCount() {
        // A fixed count of 1000 positions over three views: positions 0, 3, 6 and so on all show
        // views.get(0), with its content set again each time.
        return 1000;
    }

    /**
     * 初始化arg1位置的界面
     */
    @Override
    public Object instantiateItem(View arg0, int arg1) {
        System.out.println("instantiateItem(arg1)=" + arg1);
        // With three pages attached, the view about to be reused is detached first; position 4,
        // for example, removes and re-adds views.get(1).
        if(((ViewPager) arg0).getChildCount() == 3){
            ((ViewPager) arg0).removeView(views.get(arg1 % 3));
        }
        ((ViewPager) arg0).addView(views.get(arg1  % 3), 0);

        // Looking up through the pager finds the widgets of the page just inserted, since
        // ViewGroup searches its children from index 0, where addView placed it.
        Button btn_left=(Button) arg0.findViewById(R.id.btn_top_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button btn_right=(Button) arg0.findViewById(R.id.btn_top_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        // The display form of the date doubles as the page's key: getDayInfoQx compares
        // titleDay(page, 1) with this text before filling the page.
        String dateStr=QingbiCommon.titleDay(arg1,1);
        TextView title = (TextView) arg0.findViewById(R.id.tv_title);
        title.setText(dateStr);

        TextView tv_unit = (TextView) arg0.findViewById(R.id.tv_unit);
        tv_unit.setText(QingbiCommon.getUnit(activity));

        RelativeLayout rlayout_day=(RelativeLayout) arg0.findViewById(R.id.rlayout_day);
        rlayout_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes an empty string rather than this page's date.
                listener.checkCurFoodDay("");
            }
        });

        // Returns the view itself as the page key, which isViewFromObject matches by identity.
        return views.get(arg1 % 3);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    /**
     * Nothing is saved and restoreState ignores its input, so pages are rebuilt from their
     * position.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {

    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes each notifyDataSetChanged discard every page and call
        // instantiateItem again.
        return POSITION_NONE;
    }

    /**
     * Fetches one day's totals and shows them in rootView, which should be the page view
     * instantiated for page. The page number goes to titleDay with format 0 for the request and
     * format 1 for the title check.
     */
    public void getDayInfoQx(final View rootView,final int page,String datestr) {
        System.out.println("getDayInfoQx(arg1)=" + page);
        String realJsonValue = null;
        try {
            // The request body is a JSON object with user_id and analyze_day.
            realJsonValue = new JSONStringer().object().key("user_id")
                    .value(QingbiRestClient.getMyUserId(rootView.getContext())).key("analyze_day").value(QingbiCommon.titleDay(page,0))
                    .endObject().toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        System.out.println("realJsonValue=" + realJsonValue);

        RequestParams liparam = null;
        try {
            // The AES-encrypted JSON travels as the single query parameter data.
            liparam = new RequestParams("data",
                    AesUtil.encrypt(realJsonValue));
            System.out.println("data=" + liparam.toString());

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The answer arrives asynchronously, possibly after this page view has been recycled for
        // another position, which is why onSuccess checks the title.
        QingbiRestClient.get("/analyze/calory?", liparam,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        String responseString;
                        try {
                            // The body is encrypted text; a decrypt, parse or missing-key failure
                            // jumps to the catch before any widget is touched.
                            responseString = AesUtil.decrypt(response);
                            System.out.println("response=" + response);
                            System.out.println("responseString=" + responseString);
                            JSONObject jsonobj = new JSONObject(responseString);
                            String status = jsonobj.getString("status");
                            // A recycled view that now shows another day keeps that day's figures.
                            if (status.equals("success") && QingbiCommon.titleDay(page,1).equals(((TextView) rootView.findViewById(R.id.tv_title)).getText().toString())) {
                                JSONObject data = jsonobj.getJSONObject("data");

                                int day_coins=0;
                                int sport_coins=0;
                                String intake_coins="";
                                // Calorie type 2 reads the calorie fields and any other type reads
                                // the coin fields; both feed the same layout.
                                if(QingbiCommon.getCalorictype(activity)==2) {
                                    sport_coins = data.getInt("sport_calory");
                                    day_coins = data.getInt("day_calory");
                                    intake_coins = data.getString("intake_calories");
                                }
                                else{
                                    sport_coins = data.getInt("sport_coin");
                                    day_coins = data.getInt("day_coin");
                                    intake_coins = data.getString("intake_coins");
                                }

                                // Budget plus what sport earned; slices are fractions of this
                                // total unless intake exceeds it.
                                int maxcoins = day_coins+sport_coins;
                                // The intake value is expected as four slash-separated integers
                                // for breakfast, lunch, dinner and extra meal, such as
                                // 300/500/400/0; fewer parts throw, and the page stays unchanged.
                                String[] intakecoinsArray=intake_coins.split("\\/");
                                int coins01= Integer.valueOf(intakecoinsArray[0]);
                                int coins02= Integer.valueOf(intakecoinsArray[1]);
                                int coins03= Integer.valueOf(intakecoinsArray[2]);
                                int coins04= Integer.valueOf(intakecoinsArray[3]);

                                int xhcoins= coins01 + coins02 + coins03+ coins04;
                                // The distance between allowance and intake: a budget of 1500,
                                // sport of 200 and intake of 300/500/400/0 give 1700 - 1200 = 500.
                                int sy_cc=Math.abs(  day_coins+ sport_coins - xhcoins);

                                TextView tv_title_ts=(TextView) rootView.findViewById(R.id.tv_title_ts);

                                TextView tv_calory=(TextView) rootView.findViewById(R.id.tv_calory);
                                // At or under the allowance, the gap is shown in orange as what
                                // can still be taken.
                                if((day_coins+ sport_coins)>=xhcoins) {
                                    tv_title_ts.setText("还可消耗");
                                    tv_calory.setText(String.valueOf(sy_cc));
                                    tv_calory.setTextColor(Color.rgb(247,135,1));
                                }
                                else{
                                    // Over the allowance, slices are measured against intake so
                                    // that they add up to 100%, and sy_cc is cleared after display
                                    // so no remainder slice is added; a budget of 1000 with intake
                                    // of 1200 shows 200 in red.
                                    maxcoins=xhcoins;
                                    tv_title_ts.setText("已超出");
                                    tv_calory.setText(String.valueOf(sy_cc));
                                    tv_calory.setTextColor(Color.RED);
                                    sy_cc=0;
                                }

                                TextView tv_title01=(TextView) rootView.findViewById(R.id.tv_title01);
                                TextView tv_title02=(TextView) rootView.findViewById(R.id.tv_title02);
                                TextView tv_title03=(TextView) rootView.findViewById(R.id.tv_title03);
                                // Summary lines for budget, consumed and earned, each followed by
                                // the unit.
                                tv_title01.setText("预算："+day_coins+QingbiCommon.getUnit(activity));
                                tv_title02.setText("消耗："+xhcoins+QingbiCommon.getUnit(activity));
                                tv_title03.setText("赚取："+sport_coins+QingbiCommon.getUnit(activity));

                                // Styling
                                mSeries = new CategorySeries("");
                                mRenderer = new DefaultRenderer();
                                mRenderer.setApplyBackgroundColor(true);
                                // Alpha 0 makes the chart background transparent.
                                mRenderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                mRenderer.setLabelsTextSize(17);
                                mRenderer.setLabelsColor(Color.BLACK);
                                mRenderer.setShowAxes(false);
                                mRenderer.setFitLegend(false);
                                mRenderer.setInScroll(false);
                                mRenderer.setPanEnabled(false);
                                mRenderer.setShowCustomTextGrid(false);
                                mRenderer.setShowLegend(false);
                                mRenderer.setShowGrid(false);
                                mRenderer.setClickEnabled(true);
                                mRenderer.setScale(1.1f);
                                mRenderer.setStartAngle(50);

                                RelativeLayout mRootLayout=(RelativeLayout) rootView.findViewById(R.id.mRootLayout);
                                // Cleared so that a repeated load of this page doesn't stack a
                                // second chart.
                                mRootLayout.removeAllViews();
                                RelativeLayout mRootLayout_nodata=(RelativeLayout) rootView.findViewById(R.id.mRootLayout_nodata);

                                // Building Chart
                                mChartView =  ChartFactory.getPieChartView(activity, mSeries, mRenderer);
                                mRootLayout.findViewById(mChartView.getId());
                                mRootLayout.addView(mChartView);

                                for (SimpleSeriesRenderer renderer : mRenderer
                                        .getSeriesRenderers()) {
                                    mRenderer.removeSeriesRenderer(renderer);
                                }
                                mSeries.clear();

                                // Index 4 is the remainder colour.
                                int[] colors = new int[] { Color.rgb(202, 217, 72) ,Color.rgb(87, 187, 185),Color.rgb(238, 159, 56),Color.rgb(169, 115, 229), Color.GREEN };

                                // num counts the slices added, and allbfb sums their rounded
                                // percentages for the remainder slice.
                                int num=0;
                                int allbfb=0;
                                float bfbfloat;

                                int curCoin=coins01;
                                // Float division: with a total of 1700, breakfast 300 gives 0.176.
                                // When everything is zero, 0f/0 is NaN, which fails the > 0 test,
                                // so no slice is added.
                                bfbfloat=(float) curCoin/maxcoins;
                                // Meals at zero are skipped, and each meal keeps its own colour
                                // index whatever slices came before it.
                                if(bfbfloat>0){
                                    num++;
                                    allbfb=allbfb+ Math.round(bfbfloat * 100);
                                    // The label carries the rounded percentage and the slice value
                                    // the exact fraction, so 0.176 is labelled 18%.
                                    mSeries.add("早餐" + Math.round(bfbfloat * 100) + "%",bfbfloat);
                                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                                    renderer.setColor(colors[0]);
                                    mRenderer.addSeriesRenderer(renderer);
                                }

                                curCoin=coins02;
                                bfbfloat=(float) curCoin/maxcoins;
                                if(bfbfloat>0){
                                    num++;
                                    allbfb=allbfb+ Math.round(bfbfloat * 100);
                                    mSeries.add("午餐" + Math.round(bfbfloat * 100) + "%",bfbfloat);
                                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                                    renderer.setColor(colors[1]);
                                    mRenderer.addSeriesRenderer(renderer);
                                }
                                curCoin=coins03;
                                bfbfloat=(float) curCoin/maxcoins;
                                if(bfbfloat>0){
                                    num++;
                                    allbfb=allbfb+ Math.round(bfbfloat * 100);
                                    mSeries.add("晚餐" + Math.round(bfbfloat * 100) + "%",bfbfloat);
                                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                                    renderer.setColor(colors[2]);
                                    mRenderer.addSeriesRenderer(renderer);
                                }


                                curCoin=coins04;
                                bfbfloat=(float) curCoin/maxcoins;
                                if(bfbfloat>0){
                                    num++;
                                    allbfb=allbfb+ Math.round(bfbfloat * 100);
                                    mSeries.add("加餐" + Math.round(bfbfloat * 100) + "%",bfbfloat);
                                    SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                                    renderer.setColor(colors[3]);
                                    mRenderer.addSeriesRenderer(renderer);
                                }

                                // The no-data panel replaces the chart when no meal has a positive
                                // share.
                                if(num>0){
                                    mRootLayout.setVisibility(View.VISIBLE);
                                    mRootLayout_nodata.setVisibility(View.GONE);

                                    // The remainder is 100 minus the rounded shares and is added
                                    // only under the allowance: the example gives 18 + 29 + 24 =
                                    // 71, leaving a 29% slice.
                                    int newbfb=100-allbfb;
                                    if(newbfb>0 && sy_cc>0) {
                                        bfbfloat =  (float)newbfb/ (float)100;
                                        mSeries.add("剩余" + Math.round(bfbfloat * 100) + "%", bfbfloat);
                                        SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
                                        renderer.setColor(colors[4]);
                                        mRenderer.addSeriesRenderer(renderer);
                                    }

                                }
                                else{
                                    mRootLayout.setVisibility(View.GONE);
                                    mRootLayout_nodata.setVisibility(View.VISIBLE);
                                }

                                if (mChartView != null) {
                                    // Redraws with the slices added after the chart was created.
                                    mChartView.repaint();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

					// A failed request leaves the page with whatever it showed before.
					@Override
					public void onFailure(int arg0, Header[] arg1,
			                  byte[] arg2, Throwable arg3) {

					}
                });

    }


}
