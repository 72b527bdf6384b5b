/*
 * Builds the app's home screen: a location and weather header, an auto-advancing banner of picture
 * articles, a pager of cards summarising the signed-in user's driving licence and vehicles,
 * shortcut tiles and a short article list. onCreateView inflates and initialises the view once and
 * then reuses it; init wires the views, starts a one-shot location fix and schedules the banner
 * timer, and setListener starts the picture and article downloads. onResume rebuilds the cards
 * from the user record held by NmgJJApplication and refetches the articles. Building a card can
 * start a background query whose result is written back into that shared record and then rebuilds
 * the cards again. A Timer thread advances the banner by posting messages to a Handler on the main
 * thread.
 */
package com.belrero.nmgjj.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrero.adapter.BasePageAdapter;
import com.belrero.nmgjj.AddCarActivity;
import com.belrero.nmgjj.AddDrivingLicenceActivity;
import com.belrero.nmgjj.BanshizhinanActivity;
import com.belrero.nmgjj.BswdListActivity;
import com.belrero.nmgjj.CarListActivity;
import com.belrero.nmgjj.CarWeifaListActivity;
import com.belrero.nmgjj.DecisionPayActivity;
import com.belrero.nmgjj.DocListActivity;
import com.belrero.nmgjj.MainDrivingLicenceActivity;
import com.belrero.nmgjj.MoveCarDetailActivity;
import com.belrero.nmgjj.MyCarActivity;
import com.belrero.nmgjj.OneKeyMoveCarActivity;
import com.belrero.nmgjj.R;
import com.belrero.nmgjj.UserLoginActivity;
import com.belrero.nmgjj.WeatherActivity;
import com.belrero.nmgjj.WebViewActivity;
import com.belrero.nmgjj.adapter.JpListAdapter;
import com.belrero.nmgjj.common.NmgJJApplication;
import com.belrero.nmgjj.model.ArticleListMDL;
import com.belrero.nmgjj.model.CarIlleaglMDL;
import com.belrero.nmgjj.model.CarResultFromQueryClassMDL;
import com.belrero.nmgjj.model.CityMDL;
import com.belrero.nmgjj.model.DrivingLicenceMDL;
import com.belrero.nmgjj.model.MoveCarListMDL;
import com.belrero.nmgjj.model.UserInfoMDL;
import com.belrero.nmgjj.spl.CityDAL;
import com.belrero.nmgjj.util.ImageLoadHelper;
import com.belrero.nmgjj.util.ListDialogUtil;
import com.belrero.nmgjj.util.LocationUtil;
import com.belrero.nmgjj.util.LogUtil;
import com.belrero.nmgjj.util.StringUtils;
import com.belrero.nmgjj.util.UserloginUtil;
import com.belrero.nmgjj.util.WeatherAreaUtil;
import com.belrero.nmgjj.util.ZoomOutPageTransformer;
import com.belrero.nmgjj.webserver.IlleaglBusinessWS;
import com.belrero.nmgjj.webserver.IllegalQueryWS;
import com.belrero.nmgjj.webserver.ManagementBusinessWS;
import com.belrero.nmgjj.webserver.NewsMessageWS;
import com.belrero.nmgjj.webserver.VehicleBusinessWS;
import com.belrero.nmgjj.widget.ListViewForScrollView;
import com.belrero.util.ActivityUtil;
import com.belrero.util.DensityHelper;
import com.belrero.util.DialogHelper;
import com.belrero.util.JsonUtil;
import com.belrero.util.ObjectHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registered as the click listener for the header and the tiles, so a single onClick serves them
 * all and tells them apart by view identity.
 */
public class MainFragment extends Fragment implements View.OnClickListener {


    /**
     * Cached across onCreateView calls, so init runs only once per fragment instance and the
     * loaded lists and views survive when the fragment's view is recreated.
     */
    private View rootView;
    private TextView tvTitle;// 图片标题
    private LinearLayout llWfcl;// 违法处理
    private LinearLayout llJdsjk;// 缴罚款决定书快捷通道
    private LinearLayout llYjnc;// 一键挪车
    /**
     * Tapping this tile only shows an "in development" notice.
     */
    private LinearLayout llLkfx;
    private LinearLayout llBszn;// 办事指南
    private LinearLayout llRdzx;// 热点咨询
    private LinearLayout llBswd;// 办事网点
    /**
     * Holds one dot per banner page, added by createPicViewPager.
     */
    private LinearLayout llFlag;// 图片指向器
    /**
     * Tapping this tile, like llLkfx, only shows the "in development" notice.
     */
    private LinearLayout llCjgyw;
    private LinearLayout llTitle;// 标题
    /**
     * Container of the banner pager; init sets its height to a third of the screen.
     */
    private RelativeLayout rlVp;
    private TextView tvLocation;
    private ViewPager vpPic;
    private ViewPager vpCard;
    private ListViewForScrollView lvDoc;
    private ProgressBar pbDoc;
    private TextView tvDocAll;// 全部文章
    private ImageView ivWeather;

    private Context mContext;

    private JpListAdapter docAdapter;
    private BasePageAdapter picAdapter;
    private BasePageAdapter cardAdapter;

    /**
     * Dot i corresponds to banner page i, so this list has the same size and order as picList.
     */
    private List<ImageView> flagList = new ArrayList<ImageView>();// 指向标
    /**
     * Page 0 is always the static background added in init, and downloaded pictures are appended
     * after it, so page n > 0 shows article picDocList[n - 1].
     */
    private List<ImageView> picList = new ArrayList<ImageView>(); // 图片列表
    private List<ArticleListMDL> docList = new ArrayList<ArticleListMDL>();// 文章List
    /**
     * Filled in the same order as the pictures appended to picList, which is what keeps the
     * offset-by-one mapping used in onPageSelected.
     */
    private List<ArticleListMDL> picDocList = new ArrayList<ArticleListMDL>();// 图片文章列表
    /**
     * Rebuilt from scratch by createCardPage; onClick also reads its size to choose the violation
     * screen.
     */
    private List<View> cardList = new ArrayList<View>();// 卡片List
    /**
     * Shows both the city list and the district list in the location picker.
     */
    private ListDialogUtil dialogUtil;
    private ListDialogUtil qudialog;
    /**
     * citylist and provices are filled in the same order in init, so a position picked in the city
     * dialog indexes citylist directly.
     */
    private List<CityMDL> citylist = new ArrayList<CityMDL>();
    private List<String> provices = new ArrayList<String>();
    /**
     * areas holds the names of the areaList entries in the same order; both are refilled each time
     * a city is picked.
     */
    private List<String> areas = new ArrayList<String>();
    private List<CityMDL> areaList = new ArrayList<CityMDL>();
    private CityDAL cityDAL;

    /**
     * The three task fields keep the last started task so that a running one can be cancelled
     * before a replacement starts.
     */
    private GetArticleList docTask;
    private GetMainPic picTask;
    private FetchDrivingLicenceInfo fetchDrivingTask;
    private String wfjfs;
    private ScrollView svContent;

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Set by the location listener in init and read when the service-outlet tile is tapped.
     */
    private AMapLocation location;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and init happen only on the first call; later calls return the same view with
        // its lists and adapters intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_zhuye_page, container, false);
            mContext = getActivity();
            init();
        }
        // A reused view may still be attached to the container from an earlier creation, and a
        // view that already has a parent cannot be added again (ViewGroup.addView throws), so it
        // is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void init() {
        // The listener stops location updates as soon as the first fix arrives, so location holds
        // a single fix and is never refreshed afterwards.
        LocationUtil.getInstance(getActivity()).startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                LocationUtil.getInstance(getActivity()).stopLocation();
                location = aMapLocation;
            }
        }, true, 2000);
        dialogUtil = new ListDialogUtil();
        qudialog = new ListDialogUtil();
        cityDAL = new CityDAL(getActivity());
        // The city names are loaded from the local database; the district names are loaded on
        // demand when the picker runs.
        citylist = cityDAL.SelectNmgCity();
        for (int i = 0; i < citylist.size(); i++) {
            provices.add(citylist.get(i).getName());
        }
        tvLocation = (TextView) rootView.findViewById(R.id.tv_location);
        ivWeather = (ImageView) rootView.findViewById(R.id.iv_weather);
        svContent = (ScrollView) rootView.findViewById(R.id.sv_content);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        llWfcl = (LinearLayout) rootView.findViewById(R.id.ll_wfcl);
        llJdsjk = (LinearLayout) rootView.findViewById(R.id.ll_jdsjk);
        llYjnc = (LinearLayout) rootView.findViewById(R.id.ll_yjnc);
        llLkfx = (LinearLayout) rootView.findViewById(R.id.ll_lkfx);
        llBszn = (LinearLayout) rootView.findViewById(R.id.ll_bszn);
        llBswd = (LinearLayout) rootView.findViewById(R.id.ll_bsws);
        llRdzx = (LinearLayout) rootView.findViewById(R.id.ll_rdzx);
        llCjgyw = (LinearLayout) rootView.findViewById(R.id.ll_cjgyw);
        llFlag = (LinearLayout) rootView.findViewById(R.id.ll_flag);
        llTitle = (LinearLayout) rootView.findViewById(R.id.ll_title);

        rlVp = (RelativeLayout) rootView.findViewById(R.id.rl_vp);
        vpPic = (ViewPager) rootView.findViewById(R.id.vp_pic);
        vpCard = (ViewPager) rootView.findViewById(R.id.vp_card);
        lvDoc = (ListViewForScrollView) rootView.findViewById(R.id.lv_doc);
        pbDoc = (ProgressBar) rootView.findViewById(R.id.pb_doc);
        tvDocAll = (TextView) rootView.findViewById(R.id.tv_all_doc);


        // The adapter is given docList itself, so GetArticleList refreshes the list by changing
        // that list in place and then notifying the adapter.
        docAdapter = new JpListAdapter(getActivity(), docList);
        lvDoc.setAdapter(docAdapter);
        //设置PagerView
        ImageView ivBg = new ImageView(getActivity());
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
        ivBg.setImageResource(R.drawable.img_main_bg);
        picList.add(ivBg);
        picAdapter = new BasePageAdapter(getActivity(), picList);
        vpPic.setAdapter(picAdapter);
        // Example: on a 1920-pixel-tall screen the banner gets 640 pixels and the card pager gets
        // (int)(640 / 1.5) = 426.
        int height = DensityHelper.getScreenHeight(mContext) / 3;
        rlVp.getLayoutParams().height = height;
        vpCard.getLayoutParams().height = (int) (height / 1.5);
        // Starts out bound to the empty cardList; createCardPage, which runs in onResume, fills
        // the list and sets a new adapter.
        cardAdapter = new BasePageAdapter(getActivity(), cardList);

        vpCard.setPageTransformer(true, new ZoomOutPageTransformer());
        vpCard.setPageMargin(getResources().getDimensionPixelSize(R.dimen.padding_space_default));
        vpCard.setAdapter(cardAdapter);
        // The TimerTask runs on the Timer's own thread, so it only posts a message; the page
        // change itself is done by the handler on the main thread.
        timer.schedule(task, 5000, 5000); // 5s后开始每隔5s执行一次
        setListener();
    }

    /**
     * Runs last in init because the two fetches it starts fill adapters and views that init has
     * already set up.
     */
    private void setListener() {
        tvLocation.setOnClickListener(this);
        ivWeather.setOnClickListener(this);
        tvDocAll.setOnClickListener(this);
        llWfcl.setOnClickListener(this);
        llJdsjk.setOnClickListener(this);
        llYjnc.setOnClickListener(this);
        llLkfx.setOnClickListener(this);
        llBszn.setOnClickListener(this);
        llRdzx.setOnClickListener(this);
        llBswd.setOnClickListener(this);
        llCjgyw.setOnClickListener(this);
        lvDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                // The tapped position indexes docList directly, since the adapter shows that same
                // list; the article URL is taken from the resume field.
                intent.putExtra("docid", docList.get(position).getTid());
                intent.putExtra("title", "精品文章");
                intent.putExtra("url", docList.get(position).getResume());
                getActivity().startActivity(intent);
                ActivityUtil.pendingTransition_start(getActivity());

            }
        });
        vpPic.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page 0 is the placeholder and has no article, so the title is cleared. Example:
                // position 2 shows the subject of picDocList.get(1).
                if (position == 0) {
                    tvTitle.setText("");
                } else {
                    tvTitle.setText(picDocList.get(position - 1).getSubject());
                }
                setFlagCheck(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // These are the only calls to fetchpic, so the banner pictures are downloaded once per
        // cached rootView, while fetchDoc also runs again on every resume.
        fetchpic();
        fetchDoc();

    }

    /**
     * Gives the checked image to the dot at position and the unchecked image to every other dot.
     */
    private void setFlagCheck(int position) {
        for (int i = 0; i < flagList.size(); i++) {
            if (i == position) {
                flagList.get(i).setImageResource(R.drawable.icon_page_checked);
            } else {
                flagList.get(i).setImageResource(R.drawable.icon_page_unchecked);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ivWeather)) {
            ActivityUtil.openActivity(getActivity(), WeatherActivity.class);
        } else if (v.equals(llWfcl)) {// 违法处理
            // The violation tile sends the user to the first missing step: log in, then add a
            // licence, then add a vehicle.
            if (NmgJJApplication.isLogin()) {
                if (hasCard()) {
                    if (hasCar()) {
                        // With a licence and vehicles, createCardPage builds one licence card plus
                        // one card per vehicle, so a size of 2 means exactly one vehicle and its
                        // violation list opens directly; with more vehicles the vehicle list opens
                        // so the user can choose one.
                        if (cardList.size() == 2) {
                            ActivityUtil
                                    .openActivity(getActivity(), CarWeifaListActivity.class);
                        } else {
                            ActivityUtil
                                    .openActivity(getActivity(), CarListActivity.class);
                        }

                    } else {
                        ActivityUtil
                                .openActivity(getActivity(), AddCarActivity.class);
                    }


                } else {
                    ActivityUtil
                            .openActivity(getActivity(), AddDrivingLicenceActivity.class);
                }
            } else {
                ActivityUtil.openActivity(getActivity(), UserLoginActivity.class);
            }
        } else if (v.equals(llJdsjk)) {// 罚款决定书快捷通道
            if (NmgJJApplication.isLogin()) {
                ActivityUtil.openActivity(getActivity(), DecisionPayActivity.class);
            } else {
                ActivityUtil.openActivity(getActivity(), UserLoginActivity.class);
            }
        } else if (v.equals(llLkfx)) {
            new AlertDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("开发中，敬请期待")
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        } else if (v.equals(llYjnc)) {//一键挪车
            if (NmgJJApplication.isLogin()) {
                // The move-car task checks the user's existing requests before deciding which
                // screen to open.
                fetchMoveCarDetail();
            } else {
                ActivityUtil.openActivity(getActivity(), UserLoginActivity.class);
            }
        } else if (v.equals(tvDocAll)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DocListActivity.class);
            // This is the same category id that GetArticleList requests, so this opens the full
            // list behind the short home-screen list.
            intent.putExtra("cid", "441");
            intent.putExtra("title", "精品文章");
            startActivity(intent);
            ActivityUtil.pendingTransition_start(getActivity());
        } else if (v.equals(llBszn)) {// 办事指南
            ActivityUtil.openActivity(getActivity(), BanshizhinanActivity.class);
        } else if (v.equals(llRdzx)) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DocListActivity.class);
            intent.putExtra("cid", "426");
            intent.putExtra("title", "热点咨询");
            intent.putExtra("haspic", false);
            startActivity(intent);
            ActivityUtil.pendingTransition_start(getActivity());
        } else if (v.equals(tvLocation)) {
            // Two-step picker: the city is chosen first, and that city's districts are then
            // offered in a second dialog.
            dialogUtil.showListDialog(getActivity(), "请选择城市", provices,
                    new ListDialogUtil.DialogClick() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id,
                                                Dialog dialog) {
                            dialog.dismiss();
                            areaList.clear();
                            areas.clear();
                            // areaList is replaced by a new query result, and areas is refilled to
                            // match it, so the inner dialog's position indexes both lists.
                            areaList = cityDAL.SelectByPcodeInNmg(citylist
                                    .get(position).getCode());
                            for (int i = 0; i < areaList.size(); i++) {
                                areas.add(areaList.get(i).getName());
                            }
                            dialogUtil.showListDialog(getActivity(), "请选择区",
                                    areas, new ListDialogUtil.DialogClick() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position, long id,
                                                Dialog dialog) {
                                            dialog.dismiss();
                                            tvLocation.setText(areas.get(position));
                                            // Saving the district lets onResume show it again
                                            // through WeatherAreaUtil.getArea.
                                            WeatherAreaUtil.getInstance(getActivity()).putArea(areas.get(position));
                                        }
                                    });
                        }
                    });
        } else if (v.equals(llBswd)) {//办事网点
            Bundle bundle = new Bundle();
            // This uses the single location fix stored by the listener in init(), which is null
            // until the first fix has arrived; without it no lat and lon are passed, and the
            // outlets are listed unsorted.
            if (location != null) {
                bundle.putDouble("lat", location.getLatitude());
                bundle.putDouble("lon", location.getLongitude());
            }
            ActivityUtil.openActivity(getActivity(), BswdListActivity.class, bundle);
        } else if (v.equals(llCjgyw)) {
            new AlertDialog.Builder(getActivity()).setTitle("提示")
                    .setMessage("开发中，敬请期待")
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    private void fetchMoveCarDetail() {
        new FetchMoveCarDetailListTask().execute();
    }


    private void fetchDoc() {
        // cancel(true) keeps the older task's onPostExecute from running, because AsyncTask calls
        // onCancelled instead, so only the newest response fills the list.
        if (docTask != null && docTask.getStatus() == AsyncTask.Status.RUNNING) {
            docTask.cancel(true);
        }
        docTask = new GetArticleList();
        docTask.execute();
    }

    private void fetchpic() {
        // Same cancel-then-restart pattern as fetchDoc.
        if (picTask != null && picTask.getStatus() == AsyncTask.Status.RUNNING) {
            picTask.cancel(true);
        }
        picTask = new GetMainPic();
        picTask.execute();
    }

    /**
     * Appends one page per article after the placeholder and then builds the dots for every page.
     * It appends without clearing, which works because the picture fetch runs only once per view.
     * Example: 3 articles give 4 pages and 4 dots.
     */
    private void createPicViewPager(List<ArticleListMDL> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        llTitle.setVisibility(View.VISIBLE);
        for (final ArticleListMDL mdl : list) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image is loaded asynchronously by Universal Image Loader, so the page can be
            // shown before its bitmap arrives.
            ImageLoader.getInstance().displayImage(mdl.getPic_url(), imageView, ImageLoadHelper.getInstance().getOptions(getActivity()));
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), WebViewActivity.class);
                    intent.putExtra("docid", mdl.getTid());
                    intent.putExtra("title", "精品文章");
                    intent.putExtra("url", mdl.getResume());
                    getActivity().startActivity(intent);
                    ActivityUtil.pendingTransition_start(getActivity());

                }
            });
            picList.add(imageView);
        }
        picAdapter.notifyDataSetChanged();
        // The first dot starts checked to match the placeholder page that is shown first; every
        // dot except the last gets 10 pixels of right padding.
        for (int i = 0; i < picList.size(); i++) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                iv.setImageResource(R.drawable.icon_page_checked);
            } else {
                iv.setImageResource(R.drawable.icon_page_unchecked);
            }
            if (i != picList.size() - 1) {
                iv.setPadding(0, 0, 10, 0);
            }
            llFlag.addView(iv);
            flagList.add(iv);
        }
    }

    /**
     * Not logged in gives a single login card. Logged in with neither a licence nor a vehicle
     * gives two prompt cards. Otherwise the list gets a licence card (or a licence prompt)
     * followed by one card per vehicle (or a vehicle prompt).
     */
    private void createCardPage() {
        cardList.clear();
        if (!NmgJJApplication.isLogin()) {
            cardList.add(getNoLoginView());
        } else {
            if (!hasCar() && !hasCard()) {
                cardList.add(getNoCardView());
                cardList.add(getNoCarView());
            } else {
                // This is the same test as hasCard; the licence counts as bound only when its
                // number is present and non-empty.
                if (NmgJJApplication.getUserInfo()
                        .getDrivingLicenceInfoResult() != null
                        && NmgJJApplication.getUserInfo()
                        .getDrivingLicenceInfoResult().getJszh() != null
                        && !NmgJJApplication.getUserInfo()
                        .getDrivingLicenceInfoResult().getJszh().isEmpty()) {
                    cardList.add(getCardInfoView(NmgJJApplication.getUserInfo()
                            .getDrivingLicenceInfoResult()));
                } else {
                    cardList.add(getNoCardView());
                }
                if (NmgJJApplication.getUserInfo().getCarInfoResultList() == null
                        || NmgJJApplication.getUserInfo()
                        .getCarInfoResultList().size() == 0) {
                    cardList.add(getNoCarView());
                } else if (NmgJJApplication.getUserInfo().getCarInfoResultList() != null) {
                    for (int i = 0; i < NmgJJApplication.getUserInfo()
                            .getCarInfoResultList().size(); i++) {
                        UserInfoMDL.CarInfoResult carinfo = NmgJJApplication
                                .getUserInfo().getCarInfoResultList().get(i);
                        cardList.add(getCarInfoView(carinfo, i));
                    }
                }
            }
        }
        // A fresh adapter is set on every rebuild, so the pager redraws from the new list instead
        // of relying on change notification.
        cardAdapter = new BasePageAdapter(getActivity(), cardList);
        vpCard.setAdapter(cardAdapter);
    }

    /**
     * True when the shared user record has a non-null, non-empty vehicle list.
     */
    private boolean hasCar() {
        return !(NmgJJApplication.getUserInfo().getCarInfoResultList() == null || NmgJJApplication
                .getUserInfo().getCarInfoResultList().size() == 0);
    }

    /**
     * True when the licence result exists and its number jszh is non-null and non-empty; a licence
     * record without a number counts as no licence.
     */
    private boolean hasCard() {
        return !(NmgJJApplication.getUserInfo()
                .getDrivingLicenceInfoResult() == null
                || NmgJJApplication.getUserInfo()
                .getDrivingLicenceInfoResult().getJszh() == null || NmgJJApplication
                .getUserInfo().getDrivingLicenceInfoResult().getJszh()
                .isEmpty());
    }


    /**
     * Card shown when nobody is logged in; tapping it opens the login screen.
     */
    private View getNoLoginView() {
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.img_main_no_login);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.openActivity(getActivity(), UserLoginActivity.class);
            }
        });
        return iv;
    }

    /**
     * Prompt card for binding a vehicle; when nobody is logged in, the tap goes through
     * UserloginUtil.ifLogin with the add-vehicle screen as the target.
     */
    private View getNoCarView() {
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.img_unbind_car);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NmgJJApplication.isLogin()) {
                    ActivityUtil.openActivity(getActivity(), AddCarActivity.class);
                } else {
                    UserloginUtil.ifLogin(getActivity(), AddCarActivity.class);
                }
            }
        });
        return iv;
    }

    /**
     * Prompt card for binding a licence; it follows the same login check as the vehicle prompt.
     */
    private View getNoCardView() {
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.img_unbind_card);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NmgJJApplication.isLogin()) {
                    ActivityUtil.openActivity(getActivity(), AddDrivingLicenceActivity.class);
                } else {
                    UserloginUtil.ifLogin(getActivity(), AddDrivingLicenceActivity.class);
                }
            }
        });
        return iv;
    }

    /**
     * Fills the shared info layout with the plate and three totals, showing "--" for totals not
     * known yet. Example: a total count of "2" shows as "2笔" and a fine of "200" shows as "¥200".
     */
    private View getCarInfoView(UserInfoMDL.CarInfoResult carinfo, int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_info, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title_1);
        TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title_2);
        TextView tvTitle3 = (TextView) view.findViewById(R.id.tv_title_3);
        TextView tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
        TextView tvValue2 = (TextView) view.findViewById(R.id.tv_value_2);
        TextView tvValue3 = (TextView) view.findViewById(R.id.tv_value_3);
        ivIcon.setImageResource(R.drawable.icon_main_car);
        tvNum.setText(carinfo.getLicensePlate());
        tvTitle1.setText("未处理");
        tvTitle2.setText("总记分");
        tvTitle3.setText("总罚款");
        wfjfs = carinfo.getTotal_wfjfs();
        tvValue1.setText(carinfo.getTotal_num() == null ? "--" : carinfo.getTotal_num() + "笔");
        tvValue2.setText(carinfo.getTotal_wfjfs() == null ? "--" : carinfo.getTotal_wfjfs() + "分");
        tvValue3.setText(carinfo.getTotal_fkje() == null ? "--" : "¥" + carinfo.getTotal_fkje());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtil.openActivity(getActivity(), MyCarActivity.class);
            }
        });
        // Queries violations once per vehicle. The index travels as a string so that the task can
        // find this vehicle in the shared list again. Each query gets a new cached thread pool, so
        // the queries run in parallel rather than on AsyncTask's default serial executor.
        if (!carinfo.isFetched()) {
            new FetchCarIlleagl(carinfo.getLicensePlate(), carinfo.getLicensePlateTypeCode(), carinfo.getEngineNum(), "" + position).executeOnExecutor(Executors.newCachedThreadPool());
        }
        return view;
    }

    private View getCardInfoView(
            final UserInfoMDL.DrivingLicenceInfoResult cardinfo) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_main_info, null);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        TextView tvTitle1 = (TextView) view.findViewById(R.id.tv_title_1);
        TextView tvTitle2 = (TextView) view.findViewById(R.id.tv_title_2);
        TextView tvTitle3 = (TextView) view.findViewById(R.id.tv_title_3);
        TextView tvValue1 = (TextView) view.findViewById(R.id.tv_value_1);
        TextView tvValue2 = (TextView) view.findViewById(R.id.tv_value_2);
        TextView tvValue3 = (TextView) view.findViewById(R.id.tv_value_3);
        ivIcon.setImageResource(R.drawable.icon_main_card);
        // The licence number is passed through StringUtils.getPrivateIdcard before it is shown.
        tvNum.setText(StringUtils.getPrivateIdcard(cardinfo.getJszh()));
        tvTitle1.setText("有效期");
        tvTitle2.setText("记分");
        tvTitle3.setText("准驾车型");
        tvValue1.setText(cardinfo.getEffectiveTime() == null ? "--" : cardinfo.getEffectiveTime());
        // Unlike the other fields, the unit is added even when the score is missing, so a missing
        // score shows as "--分".
        tvValue2.setText((cardinfo.getScore() == null ? "--" : cardinfo.getScore()) + "分");
        tvValue3.setText(cardinfo.getDriveType() == null ? "--" : cardinfo.getDriveType());
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainDrivingLicenceActivity.class);
                intent.putExtra("jszh", cardinfo.getJszh());
                intent.putExtra("sjhm", NmgJJApplication.getUserInfo().getPhone());
                getActivity().startActivity(intent);
                ActivityUtil.pendingTransition_start(getActivity());
            }
        });
        // An empty effective time is taken as details not loaded yet, so they are fetched once.
        // That fetch marks the licence fetched and rebuilds the cards, which then skip it.
        if (TextUtils.isEmpty(cardinfo.getEffectiveTime()) && !cardinfo.isFetched()) {
            FetchDrivingLicence();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        tvLocation.setText(WeatherAreaUtil.getInstance(getActivity()).getArea());
        createCardPage();
        fetchDoc();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops the banner ticks, so no further messages reach the handler
        // after destruction.
        super.onDestroy();
        timer.cancel();
    }

    private void FetchDrivingLicence() {
        // Cancels a still-running licence fetch before starting a new one; a cancelled task skips
        // onPostExecute, so only the newest result updates the record.
        if (fetchDrivingTask != null
                && fetchDrivingTask.getStatus() == AsyncTask.Status.RUNNING) {
            fetchDrivingTask.cancel(true);
        }
        fetchDrivingTask = new FetchDrivingLicenceInfo();
        fetchDrivingTask.execute();
    }

    /**
     * The handler advances the banner by one page and wraps after the last page. Example: with 4
     * pages, page 3 goes to 0 and page 1 goes to 2.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int size = picList.size();
                int index = vpPic.getCurrentItem();
                if (index == size - 1) {
                    vpPic.setCurrentItem(0);
                } else {
                    vpPic.setCurrentItem(index + 1);
                }
            }
            super.handleMessage(msg);
        }
    };

    private int i = 0;
    /**
     * Created together with the fragment; init schedules the task on it, and onDestroy cancels it.
     */
    Timer timer = new Timer();
    private int TIME = 1000;

    /**
     * Only posts message 1; the page change happens in the handler on the main thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Fetches the licence details using the user's id, phone and ID card number.
     */
    class FetchDrivingLicenceInfo extends
            AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new ManagementBusinessWS(getActivity())
                    .fetchDrivingLicenceInfo(NmgJJApplication.getUserInfo()
                                    .getId(), NmgJJApplication.getUserInfo().getPhone(),
                            NmgJJApplication.getUserInfo().getIdCard());
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            DialogHelper.closeIOSProgressDialog();
            // On a usable response, the number, effective time, score and drive type are copied
            // into the shared licence record, the record is marked fetched and the cards are
            // rebuilt. If the response cannot be handled or parses to null, the record stays
            // unfetched, so the next card build asks again.
            if (JsonUtil.canDispose(object, getActivity())) {
                DrivingLicenceMDL mdl = JsonUtil.fromJson(object, DrivingLicenceMDL.class);
                if (mdl != null) {
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setJszh(mdl.getNumber());
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setEffectiveTime(mdl.getEffectiveTime());
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setScore(mdl.getScore());
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setDriveType(mdl.getDriveType());
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setFetched(true);
                    createCardPage();
                }
            }
        }
    }

    class FetchCardIlleagl extends AsyncTask<String, String, JSONObject> {

        String jszh;

        public FetchCardIlleagl(String... params) {
            jszh = params[0];
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new IllegalQueryWS(getActivity()).illegalInfoQueryByjszh(NmgJJApplication.getUserInfo().getId(), jszh);
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setFetched(true);
            if (JsonUtil.canDispose(object, getActivity(), false)) {
                CarResultFromQueryClassMDL mdl = JsonUtil.fromJson(object, new TypeToken<CarResultFromQueryClassMDL>() {
                }.getType());
                if (mdl != null) {
                    NmgJJApplication.getUserInfo().getDrivingLicenceInfoResult().setLjjf(mdl.getRecordsWFJFTotal() != null ? mdl.getRecordsWFJFTotal() : "");
                    createCardPage();
                }
            }
        }
    }

    /**
     * Queries one vehicle's violation totals, given its plate, plate type, engine number and its
     * index in the shared vehicle list.
     */
    class FetchCarIlleagl extends AsyncTask<String, String, JSONObject> {

        String hphm, hpzl, fdjh;
        int position;

        public FetchCarIlleagl(String... params) {
            hphm = params[0];
            hpzl = params[1];
            fdjh = params[2];
            // The index arrives as text and is converted back to an int here; it identifies the
            // vehicle in the shared list when the result comes back.
            position = ObjectHelper.Convert2Int(params[3]);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            return new IlleaglBusinessWS(getActivity()).fetchCarIlleagelInfo(NmgJJApplication.getUserInfo().getId(), hphm, hpzl, fdjh, "", "", "", "");
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            // The vehicle is marked fetched before the response is checked, so the rebuild below,
            // or a later one, does not start another query for it. This relies on the shared list
            // keeping the same order while the query runs.
            NmgJJApplication.getUserInfo().getCarInfoResultList().get(position).setFetched(true);
            if (JsonUtil.canDispose(object, getActivity(), false)) {
                CarIlleaglMDL mdl = JsonUtil.fromJson(object, CarIlleaglMDL.class);
                if (mdl != null) {
                    NmgJJApplication.getUserInfo().getCarInfoResultList().get(position).setTotal_num(mdl.getTotal().getTotal_num());
                    NmgJJApplication.getUserInfo().getCarInfoResultList().get(position).setTotal_wfjfs(mdl.getTotal().getTotal_wfjfs());
                    NmgJJApplication.getUserInfo().getCarInfoResultList().get(position).setTotal_fkje(mdl.getTotal().getTotal_fkje());
                }
                // Rebuilding calls getCarInfoView for every vehicle again, but vehicles already
                // marked fetched are skipped, so the rebuild does not start the same queries
                // again.
                createCardPage();
            }
        }
    }

    /**
     * Loads the short article list shown on the home screen, with a progress bar shown in place of
     * the list while the request runs.
     */
    class GetArticleList extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lvDoc.setVisibility(View.GONE);
            pbDoc.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // The three arguments are fixed, and "441" is the same category id that the "all
            // articles" link passes to DocListActivity.
            return new NewsMessageWS(getActivity()).getArticleList("441", "3", "1");
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            lvDoc.setVisibility(View.VISIBLE);
            pbDoc.setVisibility(View.GONE);
            if (JsonUtil.canDispose(object, getActivity())) {
                List<ArticleListMDL> list = JsonUtil.fromJson(object, new TypeToken<List<ArticleListMDL>>() {
                }.getType());
                // The list is cleared only after a response that can be handled, so a failed
                // request leaves the previous articles on screen.
                docList.clear();
                if (list != null && list.size() > 0) {
                    docList.addAll(list);
                }
                docAdapter.notifyDataSetChanged();
                svContent.smoothScrollTo(0, 20);
            }
        }
    }

    /**
     * Downloads the picture articles for the banner; this runs once per view, from setListener.
     */
    class GetMainPic extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return new NewsMessageWS(getActivity()).getArticleList("434");
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            if (JsonUtil.canDispose(object, getActivity(), false)) {
                List<ArticleListMDL> list = JsonUtil.fromJson(object, new TypeToken<List<ArticleListMDL>>() {
                }.getType());
                // picDocList grows with the same list that createPicViewPager turns into pages,
                // which keeps the article at index n - 1 matched to page n. A null list adds
                // nothing, and createPicViewPager then returns without adding pages.
                if (list != null) {
                    picDocList.addAll(list);
                }
                createPicViewPager(list);
            }
        }
    }

    /**
     * Decides what the move-car tile opens, based on the user's existing move-car requests,
     * fetched by phone number.
     */
    class FetchMoveCarDetailListTask extends AsyncTask<Integer, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A progress dialog covers the screen during the request and is closed first thing in
            // onPostExecute.
            DialogHelper.showIOSProgressDialog("", getActivity());
        }

        @Override
        protected JSONObject doInBackground(Integer... params) {
            return new VehicleBusinessWS(getActivity()).fetchMoveCarDetailList(NmgJJApplication.getUserInfo().getPhone());
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            DialogHelper.closeIOSProgressDialog();
            if (JsonUtil.canDispose(object, getActivity())) {

                LogUtil.logI(TAG, object.toString());
                MoveCarListMDL mdl = JsonUtil.fromJson(object, MoveCarListMDL.class);
                if (mdl != null) {
                    List<MoveCarListMDL.MoveCardetail> list = mdl.getResultList();
                    // A null result list opens nothing, while an empty list opens the screen for
                    // starting a new request.
                    if (list != null) {
                        if (list.size() > 0) {
                            try {
                                MoveCarListMDL.MoveCardetail moveCardetail = list.get(0);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                String createTime = moveCardetail.getCreateTime();
                                // The date is the part of createTime before the first space and is
                                // compared with today's date in yyyy-MM-dd form. If createTime has
                                // no space, indexOf returns -1 and substring throws; the catch
                                // only prints the trace, so no screen opens.
                                String date = createTime.substring(0, createTime.indexOf(" "));
                                // Only the first entry is checked. If it was created today with
                                // status "0" or "1", its detail screen opens with its ids;
                                // otherwise the screen for starting a new request opens.
                                if (date.equals(simpleDateFormat.format(new Date(System.currentTimeMillis()))) && ("0".equals(moveCardetail.getStatus()) || "1".equals(moveCardetail.getStatus()))) {  //当天发起
                                    Bundle bundle = new Bundle();
                                    bundle.putString("moveCarId", moveCardetail.getMoveCarId());
                                    bundle.putString("memberId", moveCardetail.getMemberId());
                                    ActivityUtil.openActivity(getActivity(), MoveCarDetailActivity.class, bundle);
                                } else {
                                    ActivityUtil.openActivity(getActivity(), OneKeyMoveCarActivity.class);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            ActivityUtil.openActivity(getActivity(), OneKeyMoveCarActivity.class);
                        }
                    }
                }

            }
        }
    }
}
