/*
 * Hosts three paged lists (works, manicurists, stores) behind a tab bar, a search box and a
 * right-hand sliding menu of categories. Tab taps and page swipes both update currentIndex, and
 * updateTabView then highlights the tab and copies the current fragment's keyword into the search
 * box. The menu shows either style categories (type 0) or price categories, fetched once through
 * APIManager and cached in styleList or priceList. Picking an entry stores it as currentStyle or
 * currentPrice and, after 500 ms, hands it to the works fragment through updateWorksData.
 */
package com.beltavik.android.activity.appointment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.CategoryAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.FixedViewPager;
import com.beltavik.android.fragment.ManicuristFragment;
import com.beltavik.android.fragment.StoreFragment;
import com.beltavik.android.fragment.WorksFragment;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Category;
import com.beltavik.android.pojo.User;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AppointActivity extends BaseActivity {

    /**
     * Tab indices double as pager positions and as indexes into fragmentsList, so they must follow
     * the order fragments are added in initViewPager.
     */
    private static final int WORKS = 0;
    private static final int MANICURIST = 1;
    private static final int STORE = 2;
    /**
     * Intent extra naming the tab to open; when it is absent, getIntExtra falls back to WORKS.
     */
    public static final String APPOINT_INDEX = "APPOINT_INDEX";

    private FixedViewPager mFixedViewPager;
    private TextView tvWorks, tvManicurist, tvStore;

    protected ImageView ivSearch, ivClear;
    protected EditText etSearch;

    /**
     * Selected page index, written by tab clicks and by onPageSelected, and read by updateTabView
     * and getCurrentFragment.
     */
    private int currentIndex;
    private ArrayList<BaseFragment> fragmentsList;

    private SlidingMenu slidingMenu;
    private ListView lvCagetory;
    private CategoryAdapter adapter;
    /**
     * 0 means the menu holds style categories and any other value means price categories; set by
     * showSlidMenu and read by the item-click and response handlers.
     */
    private int currentType;
    /**
     * Start as defaults from initCategory, then get replaced by the first fetched entry or by the
     * user's pick in the menu.
     */
    private Category currentStyle, currentPrice;
    private RelativeLayout rlLoading;

    /**
     * Category caches filled by requestCategoryList; null until the first fetch of that type
     * succeeds.
     */
    private List<Category> styleList, priceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint);
        setTitle(getString(R.string.main_title));
        if(getIntent()!=null){
	        // Read before initViewPager runs, so the pager and tab highlight open on the requested
	        // page.
	        currentIndex = getIntent().getIntExtra(APPOINT_INDEX, WORKS);
        }
        // Order matters: views must be found first, and initSlidMenu must create lvCagetory before
        // registerListener attaches its item listener.
        findView();
        initSlidMenu();
        registerListener();
        initViewPager();
        // A user update request by unionid is sent only when a user is stored.
        User user = SettingsManager.getUser();
        if(user != null){
            requestUpdateUser(user.unionid);
        }
        // Runs last: it sets the default categories and posts the first works refresh.
        initCategory();
    }

    @Override
    protected void onResume() {
        User user = SettingsManager.getUser();
        if(user != null){
            // The right title text shows the user's area and is re-read on each resume, so a city
            // picked through gotoSelectCity appears on return.
            setRightTxt(user.area);
        }
        super.onResume();
    }

    private void findView() {
        mFixedViewPager = (FixedViewPager) findViewById(R.id.fpAppoint);
        tvWorks = (TextView) findViewById(R.id.tvWorks);
        tvManicurist = (TextView) findViewById(R.id.tvManicurist);
        tvStore = (TextView) findViewById(R.id.tvStore);

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivClear = (ImageView) findViewById(R.id.ivClear);
        etSearch = (EditText) findViewById(R.id.etSearch);
        // With only three pages, a limit of 3 keeps every page around, so the fragments in
        // fragmentsList keep their views while hidden.
        mFixedViewPager.setOffscreenPageLimit(3);
    }

    private void registerListener() {
        setRightTxtOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSelectCity();
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String keyWord = etSearch.getText().toString();
                if (TextUtils.isEmpty(keyWord)) {

                }
                // Searches the visible fragment, whose keyword is already set, because
                // afterTextChanged pushes it on every edit.
                BaseFragment fragment = getCurrentFragment();
                fragment.search();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the clear icon and blanks
                // the fragment's keyword before search runs.
                etSearch.setText("");
                BaseFragment fragment = getCurrentFragment();
                fragment.search();
            }
        });

        // One listener serves all three tabs by mapping the clicked view's id to a page index.
        View.OnClickListener listeren = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tvWorks:
                        currentIndex = WORKS;
                        break;
                    case R.id.tvManicurist:
                        currentIndex = MANICURIST;
                        break;
                    case R.id.tvStore:
                        currentIndex = STORE;
                        break;
                }
                mFixedViewPager.setCurrentItem(currentIndex);
                updateTabView();
            }
        };

        tvWorks.setOnClickListener(listeren);
        tvManicurist.setOnClickListener(listeren);
        tvStore.setOnClickListener(listeren);

        mFixedViewPager.setViewPagerLintener(new FixedViewPager.FixedViewPagerLintener() {

            @Override
            public void onRestoreInstanceState(Parcelable state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes, so search and keyword sync always target
                // the page on screen.
                currentIndex = position;
                updateTabView();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        lvCagetory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Empties the list before the menu closes; showSlidMenu refills it from the cache
                // the next time it opens.
                adapter.setData(null);
                adapter.notifyDataSetChanged();
                if (slidingMenu != null) {
                    slidingMenu.showContent(true);
                }
                // position indexes the list that matches currentType; for example, a tap on row 2
                // of the price menu selects priceList.get(2).
                if (currentType == 0) {
                    currentStyle = styleList.get(position);
                    adapter.setCurrentStyle(currentStyle);
                } else {
                    currentPrice = priceList.get(position);
                    adapter.setCurrentStyle(currentPrice);
                }
                // The refresh is delayed 500 ms through tvWorks' handler and always goes to the
                // works fragment, whatever tab is showing.
                tvWorks.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        updateWorksData();
                    }
                }, 500);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyWord = etSearch.getText().toString();
                // The clear icon is shown only while the box holds text.
                if (keyWord != null && keyWord.length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
                BaseFragment fragment = getCurrentFragment();
                // Stores the keyword on the current fragment at each keystroke; the search itself
                // waits for the search or clear icon.
                fragment.setKeyword(keyWord);
            }
        });
    }

    private void initSlidMenu() {
        // configure the SlidingMenu
        slidingMenu = new SlidingMenu(this);
        // The menu opens from the right and is attached over the content area.
        slidingMenu.setMode(SlidingMenu.RIGHT);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setMenu(R.layout.view_main_sliding);
        // The list and loading view live in the menu layout, so they are looked up through
        // slidingMenu after setMenu has inflated it.
        lvCagetory = (ListView) slidingMenu.findViewById(R.id.lvStyle);
        adapter = new CategoryAdapter(this);
        lvCagetory.setAdapter(adapter);
        rlLoading = (RelativeLayout) slidingMenu.findViewById(R.id.rlLoading);
    }

    private void initViewPager() {

        // Insertion order must match WORKS, MANICURIST and STORE, because getCurrentFragment and
        // updateWorksData index the list by those constants.
        fragmentsList = new ArrayList<>();
        WorksFragment worksFragment = new WorksFragment();
        ManicuristFragment manicuristFragment = new ManicuristFragment();
        StoreFragment storeFragment = new StoreFragment();

        fragmentsList.add(worksFragment);
        fragmentsList.add(manicuristFragment);
        fragmentsList.add(storeFragment);
        AppointPagerAdapter transferListPagerAdapter = new AppointPagerAdapter(getSupportFragmentManager());
        mFixedViewPager.setAdapter(transferListPagerAdapter);
        // Selects the page from the intent before updateTabView highlights the matching tab.
        mFixedViewPager.setCurrentItem(currentIndex);
        updateTabView();

    }

    private void initCategory(){
        // Defaults used before any category list arrives: style id "0" and a price range of 0 to 0
        // with id 0.
        currentStyle = new Category();
        currentStyle.categorieId = "0";
        currentStyle.categoriesName = "全部";

        currentPrice = new Category();
        currentPrice.id = 0;
        currentPrice.minprice = 0;
        currentPrice.maxprice = 0;

        // Posted so it runs after onCreate returns; currentType is still 0 then, so the works
        // fragment receives the default style.
        tvWorks.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateWorksData();
            }
        }, 500);
    }

    private void initSearchView(){
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment != null) {
            String keyword = baseFragment.getKeyWord();
            // Setting the text fires afterTextChanged, which writes the same keyword back to the
            // fragment and sets the clear icon's visibility.
            etSearch.setText(keyword);
        }
    }

    /**
     * Opens the menu and fills it from the cache when that list is non-empty; otherwise it
     * fetches. For example, a first call with type 1 finds priceList null and calls
     * requestCategoryList(1).
     */
    public void showSlidMenu(int type) {
        currentType = type;
        if (slidingMenu != null) {
            slidingMenu.showMenu();
        }

        if (type == 0) {
            if (styleList != null && styleList.size() > 0) {
                adapter.setData(styleList);
                adapter.setCurrentStyle(currentStyle);
                return;
            }
        } else {
            if (priceList != null && priceList.size() > 0) {
                adapter.setData(priceList);
                adapter.setCurrentStyle(currentPrice);
                return;
            }
        }
        requestCategoryList(currentType);
    }

    private void updateTabView() {
        tvWorks.setSelected(false);
        tvManicurist.setSelected(false);
        tvStore.setSelected(false);
        if (currentIndex == WORKS) {
            tvWorks.setSelected(true);
        } else if (currentIndex == MANICURIST) {
            tvManicurist.setSelected(true);
        } else if (currentIndex == STORE) {
            tvStore.setSelected(true);
        }
        initSearchView();
    }

    private void updateWorksData() {
        if (fragmentsList != null && fragmentsList.size() > 0) {
            // Always refreshes the fragment at index WORKS, casting it to WorksFragment, and
            // passes whichever selection matches currentType.
            WorksFragment fragment = (WorksFragment) fragmentsList.get(WORKS);
            if (currentType == 0) {
                fragment.changeStyle(currentStyle, currentType);
            } else {
                fragment.changeStyle(currentPrice, currentType);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from fragmentsList instead of creating new ones per position.
     */
    class AppointPagerAdapter extends FragmentPagerAdapter {

        public AppointPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentsList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentsList != null ? fragmentsList.size() : 0;
        }
    }

    private BaseFragment getCurrentFragment() {
        // Relies on currentIndex lying between 0 and 2 so that it maps to one of the three
        // fragments.
        return fragmentsList.get(currentIndex);
    }

    private void requestCategoryList(final int type) {
        // The loading view stays visible until either the error or the response callback hides it.
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
        }
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        // The type is sent as a string, for example "1" for prices.
        parameters.put("CategoriesType", type + "");
        APIManager apiManager = APIManager.getInstance(this);
        apiManager.listCategory(parameters, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // weakThis comes from BaseActivity; when it no longer yields the activity, the
                // callback does nothing.
                AppointActivity weakActivity = (AppointActivity) weakThis.get();
                if (weakActivity != null) {
                    if (rlLoading != null) {
                        rlLoading.setVisibility(View.GONE);
                    }
                    weakActivity.showException(error);
                }
            }
        }, new Response.Listener<RequestListResult<Category>>() {

            @Override
            public void onResponse(RequestListResult<Category> response) {
                AppointActivity weakActivity = (AppointActivity) weakThis.get();
                if (weakActivity != null) {
                    if (rlLoading != null) {
                        rlLoading.setVisibility(View.GONE);
                    }
                    // A response flagged by hasError ends here, after the loading view is hidden,
                    // leaving the cache untouched.
                    if (weakActivity.hasError(response, true)) {
                        return;
                    }
                    // Stored under the type requested; the menu shows it only if showSlidMenu has
                    // not switched to the other type before this returns.
                    if (type == 0) {
                        // A fresh list replaces the cache, and the selection resets to its first
                        // entry.
                        styleList = response.content;
                        if (styleList != null && styleList.size() > 0) {
                            currentStyle = styleList.get(0);
                        }
                        if (currentType == type) {
                            adapter.setData(styleList);
                            adapter.setCurrentStyle(currentStyle);
                        }
                    } else {
                        priceList = response.content;
                        if (priceList != null && priceList.size() > 0) {
                            currentPrice = priceList.get(0);
                        }
                        if (currentType == type) {
                            adapter.setData(priceList);
                            adapter.setCurrentStyle(currentPrice);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void updateUserInfo() {
        User user = SettingsManager.getUser();
        if(user != null){
            setRightTxt(user.area);
        }
        super.updateUserInfo();
    }
}
