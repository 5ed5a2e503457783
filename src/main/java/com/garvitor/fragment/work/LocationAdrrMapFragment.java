/*
 * Lets the user pick an address from a map or a keyword search and hands the chosen result back
 * over EventBus. A single device location fix centers the map. Each time the map stops moving, a
 * paged nearby POI search runs around the new center. Typed text runs a paged city-wide keyword
 * search shown in an overlay list. Both searches report to one shared result listener, which
 * routes each page to the nearby adapter or the keyword adapter according to isSearch. Tapping a
 * result can first match its province, city and region names against a server area list to fill
 * codes, then posts the bean and closes.
 */
package com.garvitor.fragment.work;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.garvitor.R;
import com.garvitor.bean.AreaProvinceListBean;
import com.garvitor.bean.MapSearchListBean;
import com.garvitor.dialog.CityPickerDialog;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.fragment.work.adapter.MapAddressAdapter;
import com.garvitor.listener.WhCallback;
import com.garvitor.message.WHEventWithData;
import com.garvitor.utils.MyDividerItemDecoration;
import com.garvitor.utils.OkHttpUtils;
import com.garvitor.utils.OnlineService;
import com.garvitor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 定位地址（百度地图）
 */
public class LocationAdrrMapFragment extends BaseFragment {

    private static final String EXTRA_CONTENT = "content";
    private ImageView mBackView;
    private TextView mTitleView;
    private TextView city_title,search_cancel;
    private EditText search_edit;
    private ImageView edit_clear;
    private TextureMapView baidu_map;
    private RecyclerView map_list;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private BaiduMap.OnMapStatusChangeListener changeListener;
    private PoiSearch poiSearch;
    private OnGetPoiSearchResultListener searchListener;
    private MapAddressAdapter adapter;
    /**
     * Device position from the location fix, used only to compute each result's distance; null
     * until the first fix arrives.
     */
    private LatLng locationLatLng;
    /**
     * Center point for nearby searches, replaced by each location fix and each finished map move.
     */
    private LatLng currentMapLatLng;
    /**
     * Area tree fetched asynchronously by getCityList; stays null until that request succeeds.
     */
    private ArrayList<AreaProvinceListBean> cityList;
    private AreaProvinceListBean province;
    private AreaProvinceListBean.AreaCityBean city;
    private AreaProvinceListBean.AreaRegionBean region;
    private View search_list_view;
    private RecyclerView search_list;
    private MapAddressAdapter searchAdapter;
    /**
     * Decides which adapter receives POI results. It becomes true on any keyword search and
     * returns to false only through the cancel button.
     */
    private  boolean isSearch = false;
    /**
     * Zero-based page index the next nearby request will ask for.
     */
    private int currentMapPage = 0;
    /**
     * Zero-based page index the next keyword request will ask for.
     */
    private int searchPage = 0;
    /**
     * City that keyword searches are limited to. It is replaced by the located city, the city
     * picker, or the first nearby result's city.
     */
    private String searchCity = "北京";
    private String searchKeywords = "";
    /**
     * Taken from the request extra "code", defaulting to true; when true, a tapped result is
     * accepted only if all three area codes resolve.
     */
    private boolean includeCode = true;

    public static LocationAdrrMapFragment newInstance(String content) {
        Bundle args = new Bundle();
        args.putString(EXTRA_CONTENT, content);
        LocationAdrrMapFragment fragment = new LocationAdrrMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_location_addr_map, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        allowSwipeBack(false);
        includeCode = getRequest().getBooleanExtra("code",true);
        mBackView = (ImageView) view.findViewById(R.id.back);
        mBackView.setOnClickListener(v -> finish());
        mTitleView = (TextView) view.findViewById(R.id.title);
        city_title = view.findViewById(R.id.city_title);
        search_edit = view.findViewById(R.id.search_edit);
        edit_clear = view.findViewById(R.id.edit_clear);
        search_cancel = view.findViewById(R.id.search_cancel);
        baidu_map = view.findViewById(R.id.baidu_map);
        map_list = view.findViewById(R.id.map_list);
        search_list_view = view.findViewById(R.id.search_list_view);
        search_list = view.findViewById(R.id.search_list);
        mTitleView.setText("定位地址");
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
        // The map must be taken from the view before initBaiduMap uses it. The adapters are
        // created last, which works because the watcher and POI listener only touch them later,
        // inside callbacks.
        baiduMap = baidu_map.getMap();

        //点击事件
        setClickListener();
        //初始化地图数据
        initBaiduMap();
        //获取城市列表
        getCityList();
        //适配器
        setAdapter();
    }

    /**
     * 点击事件
     */
    private void setClickListener() {
        city_title.setOnClickListener(v -> {
            // cityList may still be null here if the area request has not returned yet.
            CityPickerDialog cityPickerDialog = new CityPickerDialog(getContext(),cityList);
            cityPickerDialog.show();
            // The picker's choice only changes the title and the keyword search city; it does not
            // move the map or rerun the nearby search.
            cityPickerDialog.setOnClickListener((pro, ct, re)->{
               province = pro;
               city = ct;
               region = re;
               setCityAddress();
            });
        });
        search_edit.setOnClickListener(v -> {
            search_list_view.setVisibility(View.VISIBLE);
            search_cancel.setVisibility(View.VISIBLE);
        });
        search_cancel.setOnClickListener(v -> {
            search_list_view.setVisibility(View.GONE);
            search_cancel.setVisibility(View.GONE);
            isSearch = false;
        });
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restarts keyword paging at page 0, so the next result page replaces
                // the list rather than appending to it.
                searchPage = 0;
                if(search_list_view.getVisibility() == View.GONE) {
                    search_list_view.setVisibility(View.VISIBLE);
                    search_cancel.setVisibility(View.VISIBLE);
                }
                // Empty text clears the keyword list without sending a request.
                if(TextUtils.isEmpty(s.toString())){
                    edit_clear.setVisibility(View.GONE);
                    searchKeywords = "";
                    searchAdapter.setNewData(null);
                }else{
                    edit_clear.setVisibility(View.VISIBLE);
                    searchKeywords = search_edit.getText().toString().trim();
                    searchPoi(searchKeywords);
                }
            }
        });
        edit_clear.setOnClickListener(v -> {
            // Clearing the text fires afterTextChanged, which also resets searchKeywords and
            // empties the keyword list.
            search_edit.setText("");
            edit_clear.setVisibility(View.GONE);
        });
    }

    /**
     * Prefers the picked city's name over the province's name; if neither was picked, the title
     * and search city both become empty.
     */
    private void setCityAddress() {
        String title = "";
        if(city != null){
            title = city.name;
        }else if(province != null){
            title = province.name;
        }
        searchCity = title;
        city_title.setText(title);
    }

    /**
     * 适配器
     */
    private void setAdapter() {
        DividerItemDecoration divider = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        map_list.addItemDecoration(divider);
        // Mode 0 is the nearby list and mode 1 the keyword list; both share the click handling
        // below.
        adapter = new MapAddressAdapter(getContext() , 0 );
        adapter.bindToRecyclerView(map_list);
        // Load-more asks for the next nearby page around the same currentMapLatLng, using the
        // already advanced currentMapPage.
        adapter.setOnLoadMoreListener(() -> {
            searchPoi();
        },map_list);
        adapter.disableLoadMoreIfNotFullPage();

        DividerItemDecoration searchDivider = new MyDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        searchDivider.setDrawable(getContext().getResources().getDrawable(R.drawable.divider_ededed_1));
        search_list.addItemDecoration(searchDivider);
        searchAdapter = new MapAddressAdapter(getContext() , 1 );
        searchAdapter.bindToRecyclerView(search_list);
        searchAdapter.setOnLoadMoreListener(() -> {
            // Load-more repeats the current keyword with the already advanced searchPage.
            searchPoi(searchKeywords);
        },search_list);
        searchAdapter.disableLoadMoreIfNotFullPage();
        adapter.setOnItemClickListener((baseQuickAdapter, view, pos) -> {
            MapSearchListBean bean = (MapSearchListBean) baseQuickAdapter.getItem(pos);
           selectAddressReturn(bean);
        });
        searchAdapter.setOnItemClickListener((baseQuickAdapter, view, pos) -> {
            MapSearchListBean bean = (MapSearchListBean) baseQuickAdapter.getItem(pos);
            selectAddressReturn(bean);
        });
    }

    /**
     * Validates and returns the tapped result. When codes are required, a result missing any of
     * them is rejected with a toast and the screen stays open.
     */
    private void selectAddressReturn(MapSearchListBean bean){
        if(includeCode) {
            if(cityList == null){
                // The area request is asynchronous, so setCode below still sees a null list on
                // this tap and fills no codes; the tap is rejected, and a later tap can succeed
                // once the list has loaded.
                getCityList();
            }
            setCode(bean);
            if (TextUtils.isEmpty(bean.provinceCode)
                    || TextUtils.isEmpty(bean.cityCode)
                    || TextUtils.isEmpty(bean.regionCode)){
                ToastUtils.show(getContext(),"暂不支持配送至该区域");
                return;
            }
        }
        // Removes the city and region prefix from the address. For example, city "A City", region
        // "B District" and address "A CityB DistrictC Road 1" give "C Road 1".
        bean.address = bean.address.replace(bean.city+bean.region , "");
        EventBus.getDefault().post(new WHEventWithData(WHEventWithData.SELECT_ADDRESS_FROM_MAP,bean));
        finish();
    }

    private void initBaiduMap() {
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(getContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位
        option.setOpenGps(true);
        // With one-shot mode the listener gets a single fix per start, so the map is centered on
        // the device only once.
        option.setOnceLocation(true);// 仅定位一次
        option.setCoorType("bd0911");
        // Address details are requested so the fix carries the city name that the listener puts in
        // the title.
        option.setIsNeedAddress(true);// 是否需要地址
        option.setIsNeedLocationDescribe(true);//是否需要地址描述
        locationClient.setLocOption(option);

        MyLocationListener myListener = new MyLocationListener();
        locationClient.registerLocationListener(myListener);
        changeListener = new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            //地图拖动
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            //地图停止拖动
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Each finished move, including the move the location listener itself triggers,
                // makes the new center the nearby origin and restarts its paging at 0.
                LatLng target = mapStatus.target;
                currentMapPage = 0;
                currentMapLatLng = target;
                searchPoi();
            }
        };
        baiduMap.setOnMapStatusChangeListener(changeListener);
        // Started only after the listener is registered, so the single fix is not missed.
        locationClient.start();
        //创建POI检索实例
        poiSearch = PoiSearch.newInstance();
        searchListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null POI list clears whichever list is currently active and skips the paging
                // updates below.
                List<PoiInfo> list = poiResult.getAllPoi();
                if(list == null){
                    if(isSearch){
                        searchAdapter.setNewData(null);
                    } else {
                        adapter.setNewData(null);
                    }
                    return;
                }
                // Page numbers from the result are zero-based, matching the counters sent with
                // each request.
                int total = poiResult.getTotalPageNum();
                int current = poiResult.getCurrentPageNum();
                List<MapSearchListBean> adrdress = new ArrayList<>();
                for (PoiInfo info : list) {
                    MapSearchListBean bean = new MapSearchListBean();
                    bean.name = info.getName();
                    String address = info.getAddress();
                    bean.address = address;
                    bean.province = info.getProvince();
                    bean.city = info.getCity();
                    bean.region = info.getArea();
                    LatLng latLng = info.getLocation();
                    // Distance in meters is only set once a device fix exists; earlier results
                    // keep the bean's default.
                    if(locationLatLng != null) {
                        bean.distance = DistanceUtil.getDistance(latLng, locationLatLng);
                    }
                    adrdress.add(bean);
                }
                // Page 0 replaces the list and later pages append. Only a fresh nearby page 0
                // updates searchCity and the title, taken from the first result's city.
                if(current == 0){
                    if(isSearch){
                        searchAdapter.setNewData(adrdress);
                    }else {
                        adapter.setNewData(adrdress);
                        if(!adrdress.isEmpty()) {
                            searchCity = adrdress.get(0).city;
                            city_title.setText(searchCity);
                        }
                    }
                }else {
                    if(isSearch) {
                        searchAdapter.addData(adrdress);
                    }else {
                        adapter.addData(adrdress);
                    }
                }
                // Load-more stays enabled while later pages exist. With total 3, pages 0 and 1
                // call loadMoreComplete and page 2 calls loadMoreEnd; a total of 0 also ends
                // loading.
                if(total != 0 && current < total - 1){
                    if(isSearch) {
                        searchAdapter.loadMoreComplete();
                    }else {
                        adapter.loadMoreComplete();
                    }
                }else {
                    if(isSearch) {
                        searchAdapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreEnd();
                    }
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        };
        poiSearch.setOnGetPoiSearchResultListener(searchListener);
    }

    /**
     * 按名称（去掉最后一个字）匹配省、市、区编码
     */
    private void setCode(MapSearchListBean bean) {
        // Without the area list no codes are set, which makes selectAddressReturn reject the
        // result.
        if(cityList == null)return;
        for (AreaProvinceListBean province : cityList) {
            String select = bean.province;
            String pro = province.name;
            // Both names drop their last character before comparing, so "ABx" and "ABy" match as
            // "AB". A one-character name becomes an empty string.
            if(!TextUtils.isEmpty(select))
                select = select.substring(0,select.length() - 1);
            if(!TextUtils.isEmpty(pro))
                pro = pro.substring(0,pro.length() - 1);
            if(TextUtils.equals(pro,select)){
                bean.provinceCode = province.code;
                for (AreaProvinceListBean.AreaCityBean ct : province.list) {
                    String ctSel = bean.city;
                    String ctPro = ct.name;
                    if(!TextUtils.isEmpty(ctSel))
                        ctSel = ctSel.substring(0,ctSel.length() - 1);
                    if(!TextUtils.isEmpty(ctPro))
                        ctPro = ctPro.substring(0,ctPro.length() - 1);
                    // The city loop runs only inside a matched province, and the region loop only
                    // inside a matched city, so a deeper code is never filled without its parent.
                    if(TextUtils.equals(ctSel,ctPro)){
                        bean.cityCode = ct.code;
                        for (AreaProvinceListBean.AreaRegionBean re : ct.list) {
                            String reSel = bean.region;
                            String reProPro = re.name;
                            if(!TextUtils.isEmpty(reSel))
                                reSel = reSel.substring(0,reSel.length() - 1);
                            if(!TextUtils.isEmpty(reProPro))
                                reProPro = reProPro.substring(0,reProPro.length() - 1);
                            if(TextUtils.equals(reSel,reProPro)){
                                // Matching does not stop at the first hit, so if several entries
                                // match at any level, the last match's code is kept.
                                bean.regionCode = re.code;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //1.获取当前定位的经纬度
            if (location == null || baidu_map == null) {
                // baidu_map is nulled in onDestroyView, so a fix arriving after the view is gone
                // is ignored here.
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            String city = location.getCity();
            baiduMap.setMyLocationData(locData);
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(latLng);
            baiduMap.setMapStatus(update);
            // Centers on the fix first, then animates the zoom to level 17 around it.
            baiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(17));

            // The fix sets both the distance origin and the search center, then starts nearby page
            // 0. getCity may be empty if no address came back, and that value still becomes the
            // search city.
            currentMapPage = 0;
            locationLatLng = latLng;
            currentMapLatLng = latLng;
            searchCity = city;
            city_title.setText(city);
            searchPoi();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the map view, as the map SDK expects.
        baidu_map.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        baidu_map.onPause();
    }

    /**
     * 获取城市列表
     */
    private void getCityList(){
        String url = OnlineService.getAreaListUrl(0);
        OkHttpUtils.getOkhttpRequest(url, new WhCallback() {
            @Override
            public void onWhFailure(Call call, String string) {

            }

            @Override
            public void onWhSuccess(Call call, String string) {
                // Parses the response into the province, city and region tree used by the picker
                // and setCode; on failure cityList simply stays null.
                cityList = JSON.parseObject(string,new TypeReference<ArrayList<AreaProvinceListBean>>(){});
            }
        });
    }

    /**
     * 搜索附近POI
     */
    private void searchPoi() {
        // Searches a 2000-meter radius around currentMapLatLng for several category keywords
        // joined by "$", asking for page currentMapPage.
        poiSearch.searchNearby(new PoiNearbySearchOption()
                .location(currentMapLatLng)
                .radius(2000)
                .keyword("住宅$公寓$小区$餐厅$地铁$银行$酒店$学校$医院")
                .pageNum(currentMapPage));
        // The counter advances as soon as the request is sent; the result arrives later through
        // searchListener.
        currentMapPage++;
    }
    private void searchPoi(String key) {
        // Routes all following results to the keyword list until the cancel button resets the
        // flag.
        isSearch = true;
            poiSearch.searchInCity(new PoiCitySearchOption()
                    .city(searchCity)
                    .keyword(key)
                    .pageNum(searchPage));
        searchPage++;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location updates stop and the map view is destroyed and nulled before the POI search is
        // released, so any late location callback returns early.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        baidu_map.onDestroy();
        baidu_map = null;
        poiSearch.destroy();
        // Switches the status bar back to light icons, undoing the dark font set in onViewCreated.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }

}
