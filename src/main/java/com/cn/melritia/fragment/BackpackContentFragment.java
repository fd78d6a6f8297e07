/*
 * Shows the user's backpack as a paged grid. reloadTools merges into toolList the gifts with a
 * stored count above 0 and, for logged-in users whose uid lacks "pesudo", the backpack tools with
 * a count above 0. refreshPages then cuts that list into pages of pageSize items, gives each page
 * its own SelectableListAdapter and rebuilds the page-indicator dots. Tapping a gift entry (type
 * -100) calls onPageChanged(1). Tapping a chest tool (type 5, 8, 9 or 10) that is in stock fetches
 * the chest config, asks for confirmation, opens the chest on the server, then adjusts the stored
 * count and reloads. selectedTools remembers the tap on each page so swiping back re-reports it
 * through showGiftInfo.
 */
package com.cn.melritia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.display.Logger;
import com.cn.util.ToastUtil;
import com.cn.melritia.MelritiaApplication;
import com.cn.melritia.account.GiftDao;
import com.cn.melritia.account.ToolDao;
import com.cn.melritia.adapter.SelectableListAdapter;
import com.cn.melritia.adapter.ViewListPagerAdapter;
import com.cn.melritia.custom.YFragmentV4;
import com.cn.melritia.dialog.NoChestDialog;
import com.cn.melritia.dialog.OpenChestDialog;
import com.cn.melritia.entity.Gift;
import com.cn.melritia.entity.JsonUtil;
import com.cn.melritia.entity.Result;
import com.cn.melritia.entity.SysConfigVo;
import com.cn.melritia.entity.ToolVo;
import com.cn.melritia.manager.ApiClient;
import com.cn.melritia.manager.callback.ResponseCallback;
import com.cn.melritia.service.TimerUpdateService;
import com.cn.melritia.util.MemberPrefs;
import com.cn.melritia.util.UserInfoPrefs;
import com.cn.nineshowslibrary.adapter.ViewHolder;
import com.cn.nineshowslibrary.custom.view.YNoScrollGridView;
import com.cn.nineshowslibrary.util.CollectionUtil;
import com.cn.nineshowslibrary.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymts.wwzb.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 背包Fragment的Content部分.
 * 展示礼物和道具部分
 *
 */
public class BackpackContentFragment extends YFragmentV4 {
    private ViewPager viewPager;
    /**
     * Weak references to the indicator dots in pointLayout, where index i matches page i; filled
     * by buildDots.
     */
    private List<WeakReference<ImageView>> dotRefs;
    private LinearLayout pointLayout;
    private ViewListPagerAdapter pageAdapter;
    /**
     * Views currently handed to pageAdapter, one per page; refreshPages replaces the whole list at
     * once.
     */
    private List<View> pageViews;
    private String uid;//用户id
    private List<ToolVo> toolList;//背包道具缓存列表
    private int currentPage;//当前从0开始的页数
    private TextView loadFailView;
    /**
     * One adapter per page, in page order, cleared and refilled by refreshPages; it stays null
     * until onCreate, and onGiftUpdate checks for that.
     */
    private List<SelectableListAdapter<ToolVo>> gridAdapters;
    private DisplayImageOptions imageOptions;
    /**
     * Items per page: 23 items make 3 pages holding 10, 10 and 3.
     */
    private int pageSize;

    private String roomId;//房间id
    /**
     * Maps a page index to the item last tapped on that page; refreshPages resets it to hold only
     * the first item, under page 0.
     */
    private SparseArray<ToolVo> selectedTools;
    /**
     * Gift records by gift id, reloaded by reloadTools and read by showGiftInfo, so reloadTools
     * must run before a gift id is looked up.
     */
    private Map<String,Gift> giftMap;
    private int tabPosition;//标签位置

    {
        // Instance initializer: it runs before any constructor body, so these collections exist
        // before onCreate.
        pageViews = new ArrayList<>();
        toolList = new ArrayList<>();
        currentPage = 0;
        dotRefs = new ArrayList<>();
        pageSize = 10;
        selectedTools = new SparseArray<>();
    }

    /**
     * Binds the indicator, the retry text and the pager; it must run before reloadTools, because
     * refreshPages uses pageAdapter, viewPager and pointLayout.
     */
    private void initViews(View view){
        pointLayout = (LinearLayout) view.findViewById(R.id.top_pager_point);

        loadFailView = (TextView) view.findViewById(R.id.live_dialog_load_fail);
        // Tapping the load-failure text starts TimerUpdateService with the knapsack extra set to
        // true; the text starts hidden.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),TimerUpdateService.class);
                intent.putExtra("com.cn.get.gift.info.knapsack",true);
                getActivity().startService(intent);
            }
        });
        loadFailView.setVisibility(View.GONE);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter wraps pageViews; refreshPages later hands it a new list through setViews.
        viewPager.setAdapter(pageAdapter = new ViewListPagerAdapter(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with the pager, because item clicks compute toolList
                // indexes and selectedTools keys from it.
                currentPage = position;
                for (int i = 0; i < dotRefs.size(); i++) {
                    // Lights the dot at position modulo the dot count and dims every other dot.
                    dotRefs.get(position % dotRefs.size()).get().setImageResource(
                            R.drawable.guide_dot_white);
                    // 不是当前选中的page，其小圆点设置为未选中的状态
                    if (position % dotRefs.size() != i) {
                        dotRefs.get(i).get().setImageResource(R.drawable.guide_dot_black);
                    }
                }
                // Re-reports the item remembered for the new page, or null if nothing was tapped
                // there, so the gift details follow the swipe.
                showGiftInfo(selectedTools.get(currentPage));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 处理某个道具总数的变动
     */
    private void consumeItemCount(String toolID, int toolType) {
        // Reads the stored count for this key under the opened tool type. At 0 or below, 10000 is taken from
        // newGold instead, and only if the balance covers it: 25000 becomes 15000, while 9000 is
        // left as is. The count is written back either way, and exceptions are only printed.
        try{
            // The key is whatever toolID is passed; openChest passes the user id here.
            int count = MemberPrefs.getInstance(getContext()).getBackpackTool(toolID, toolType);
            if(count > 0)
                count--;
            else{
                long gold = getNewGold();
                if(gold >= 10000)
                    UserInfoPrefs.getInstance(getContext()).putLong("newGold",gold-10000);
            }
            MemberPrefs.getInstance(getContext()).setBackpackTool(toolID,toolType,count);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 每页10个
     * *
     */
    private View createPageView(int pageIndex) {
        // Builds the grid for one page from the slice of indices [pageIndex*pageSize,
        // min(that+pageSize, size)); for page 2 of 23 items that is indices 20 up to 23.
        View listCotainer = View.inflate(getContext(), R.layout.new_gift_gridview, null);
        YNoScrollGridView gridView = (YNoScrollGridView) listCotainer.findViewById(R.id.gridView);
        int fromIndex = pageIndex * pageSize;
        int toIndex = pageIndex * pageSize + pageSize;
        if (toolList.size() <= toIndex)
            toIndex = toolList.size();
        List<ToolVo> items = null;
        // subList returns a view of toolList. An out-of-range slice throws; the error is printed
        // and the page gets an empty list instead.
        try {
            items = toolList.subList(fromIndex, toIndex);
        } catch (Exception e) {
            e.printStackTrace();
            items = new ArrayList<ToolVo>();
        }

        // Final copy of this page's slice, so the click listener can read it.
        final List<ToolVo> items2 = items;
        final SelectableListAdapter<ToolVo> adapter = new SelectableListAdapter<ToolVo>(
                getContext(), items, R.layout.gv_item_new_gift) {
            // Selected cells get the highlighted border; unselected cells get the normal selector
            // and a gray continue label.
            @Override
            public void bindSelected(ViewHolder holder, ToolVo item) {
                holder.setBackgroundRes(R.id.frameLayout,R.drawable.gv_item_border_selected);
            }

            @Override
            public void bindUnselected(ViewHolder holder, ToolVo item) {
                holder.setBackgroundRes(R.id.frameLayout,R.drawable.gv_list_selector);
                holder.getView(R.id.live_dialog_gv_item_continue).setBackgroundResource(R.drawable.frame_gray2_r2);
                holder.setTextColor(R.id.live_dialog_gv_item_continue,"#B1B5B6");
            }

            @Override
            public void convert(ViewHolder holder, ToolVo item) {
                // The continue label and the marker are always hidden. The icon comes from the app
                // disk cache when it is there; otherwise the image loader fetches it with
                // imageOptions.
                holder.getView(R.id.live_dialog_gv_item_continue).setVisibility(View.GONE);

                if(MelritiaApplication.getInstance().diskCache.get(item.getImage()) != null){
                    holder.setImageBitmap(R.id.live_dialog_gv_item_icon, MelritiaApplication.getInstance().diskCache.get(item.getImage()));
                }else{
                    holder.displayImage(R.id.live_dialog_gv_item_icon, item.getImage(), imageOptions, ImageLoader.getInstance());
                }
                holder.setText(R.id.live_dialog_gv_item_effect, item.getName());
                holder.getView(R.id.live_dialog_gv_item_marker).setVisibility(View.GONE);
                // Gift entries show their name, their stored gift count and a price in yuan, with
                // gold taken as hundredths: 1250 shows 价值:12.5元. Tools show their stored backpack
                // count and hide the name and the price.
                if(item.getType() == -100){
                    holder.getView(R.id.live_dialog_gv_item_name).setVisibility(View.VISIBLE);
                    holder.setText(R.id.live_dialog_gv_item_name,item.getInfo());
                    holder.setText(R.id.live_dialog_gv_item_count,""+ MemberPrefs.getInstance(context).getGiftCount(uid,item.getGiftId()));
                    holder.getView(R.id.live_dialog_gv_item_price).setVisibility(View.VISIBLE);
                    holder.setText(R.id.live_dialog_gv_item_price, "价值:" + ((float) item.getGold() / 100f) + "元");
                }else {
                    holder.getView(R.id.live_dialog_gv_item_name).setVisibility(View.GONE);
                    holder.setText(R.id.live_dialog_gv_item_count,""+ MemberPrefs.getInstance(context).getBackpackTool(uid,item.getType()));
                    holder.getView(R.id.live_dialog_gv_item_price).setVisibility(View.GONE);
                }
            }
        };

        gridView.setAdapter(adapter);
        gridAdapters.add(adapter);
        // Only the first page starts with its first cell highlighted, matching the page-0 entry
        // that refreshPages puts in selectedTools.
        if(pageIndex == 0)
            adapter.setSelectedPosition(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                try {
                    // Remembers this tap under the current page, so swiping back restores it.
                    selectedTools.put(currentPage,items2.get(position));//将某页选中的礼品缓存
                    showGiftInfo(items2.get(position));
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetInvalidated();

                    // Index into the full list: on page 1, position 3 maps to 13, the same item as
                    // items2.get(3).
                    int i = currentPage * pageSize + position;
                    int iType = toolList.get(i).getType();
                    // Gift entries get a count of 0 without a lookup; tools read their stored
                    // backpack count for this uid.
                    int count = iType == -100?0:MemberPrefs.getInstance(getActivity()).getBackpackTool(uid, iType);
                    // Clears the selected state first; only the gift case sets it back to true.
                    onSelectChanged(false);
                    // Chest tools 5, 8, 9 and 10 start the open flow when the count is above 0;
                    // otherwise NoChestDialog shows with that chest's label. Any other type does
                    // nothing more.
                    switch (iType) {
                        case -100:
                            onPageChanged(1);
                            onSelectChanged(true);
                            break;
                        case 5:
                            if (count > 0) {
                                requestUseTool(iType);
                            } else {
                                NoChestDialog dialog = new NoChestDialog(getContext(), R.style.Theme_dialog, "铜");
                                dialog.show();
                            }

                            break;
                        case 8:
                            if (count > 0) {
                                requestUseTool(iType);
                            } else {
                                NoChestDialog dialog = new NoChestDialog(getContext(), R.style.Theme_dialog, "银");
                                dialog.show();
                            }

                            break;
                        case 9:
                            if (count > 0) {
                                requestUseTool(iType);
                            } else {
                                NoChestDialog dialog = new NoChestDialog(getContext(), R.style.Theme_dialog, "金");
                                dialog.show();
                            }

                            break;
                        case 10:
                            if (count > 0) {
                                requestUseTool(iType);
                            } else {
                                NoChestDialog dialog = new NoChestDialog(getContext(), R.style.Theme_dialog, "钻石");
                                dialog.show();
                            }

                            break;
                        default:
                            break;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return listCotainer;
    }

    /**
     * 刷新页面
     */
    private void refreshPages(){
        // Rebuilds every page from toolList, swaps the new pages into the pager and resets the
        // selection to the first item.
        List<View> viewList = new ArrayList<>();
        // This local pageSize shadows the field and counts pages rounding up: 23 items give 2 + 1
        // = 3 pages, and 0 items give 0 pages.
        int pageSize = toolList.size() / this.pageSize;
        if (toolList.size() % this.pageSize > 0)
            pageSize += 1;
        // Cleared before createPageView refills it, so there is still one adapter per current
        // page.
        gridAdapters.clear();

        for (int i = 0; i < pageSize; i++) {
            View view = this.createPageView(i);
            viewList.add(view);
        }

        // The old pages are destroyed by index before the new list replaces them.
        for (int i = 0; i < pageViews.size(); i++) {
            pageAdapter.destroyItem(viewPager, i, "");
        }

        pageViews = viewList;
        pageAdapter.setViews(pageViews);
        selectedTools.clear();
        // With items, the first one is reported as selected, and onSelectChanged(false) follows
        // only when it is a tool. An empty list reports nothing.
        if(toolList.size() > 0){
            selectedTools.put(0,toolList.get(0));
            showGiftInfo(toolList.get(0));
            if(-100 != toolList.get(0).getType())
                onSelectChanged(false);
        }

        // A single page gets no dots and old ones are removed; dots are rebuilt only for two or
        // more pages.
        if (pageSize > 1) {
            this.buildDots(this.dotRefs, pageSize, this.pointLayout);
        } else {
            this.dotRefs.clear();
            this.pointLayout.removeAllViews();
        }
    }

    /*** 获取新的货币 **/
    private long getNewGold(){
        // Reads the newGold balance that consumeItemCount lowers.
        return UserInfoPrefs.getInstance(getContext()).getLong("newGold");
    }

    /** 请求开宝箱配置 */
    private void requestUseTool(final int toolType) {
        // Fetches the chest config before confirming. The confirm dialog shows on network failure,
        // on success and on an error status alike; only a status-0 reply updates the stored
        // chest-is-free flag.
        ApiClient.getInstance(getContext()).requestOpenBoxConfig(new ResponseCallback() {
            @Override
            public void onFailure() {
                try {
                    showConfirmDialog(toolType);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    // values[0] is parsed twice: once for the status and message, once for the
                    // config flag.
                    Result mBaseResult=JsonUtil.parseJSonObject(Result.class,(String) values[0]);
                    if(mBaseResult == null);
                    else{
                        if(mBaseResult.status == 0){
                            SysConfigVo vo = JsonUtil.parseJSonObject(SysConfigVo.class, (String) values[0]);
                            if(vo !=null)
                                MemberPrefs.getInstance(getContext()).setChestIsFree(vo.isFlag());
                        }
                        else
                            showToast(mBaseResult.decr);
                    }
                    showConfirmDialog(toolType);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
        });
    }

    /**
     * 显示开宝箱确认的Dialog
     */
    private void showConfirmDialog(final int boxType) {
        // Only confirming goes on to openChest; cancelling does nothing.
        final OpenChestDialog dialog = new OpenChestDialog(getContext(), R.style.Theme_dialog, new OpenChestDialog.ChestListener() {
            @Override
            public void onConfirm() {
                openChest(boxType);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * 开宝箱
     */
    private void openChest(final int boxType){
        // The user id is read from prefs here rather than from the uid field, and it is also the
        // key passed to consumeItemCount.
        final String userId = UserInfoPrefs.getInstance(getContext()).getString("uid");
        String session = MemberPrefs.getInstance(getContext()).getSessionId();
        String token = MemberPrefs.getInstance(getContext()).getToken();

        ApiClient.getInstance(getContext()).requestUseTool(userId, roomId, session, token, boxType, new ResponseCallback() {
            @Override
            public void onFailure() {
                hideLoading();
            }

            @Override
            public void onSuccess(Object... values) {
                try {
                    Result result = JsonUtil.parseJSonObject(Result.class, (String) values[0]);
                    if (result == null)
                        showToast(R.string.chest_open_fail);
                    else {
                        if (result.status == 0) {
                            showToast(R.string.chest_open_succeed);
                            // If the flag saved by requestUseTool says chests are free, the counts
                            // and the list are left as they are; otherwise the count is adjusted
                            // and the list is rebuilt.
                            boolean isFree = MemberPrefs.getInstance(getContext()).isChestFree();
                            if(!isFree) {
                                consumeItemCount(userId, boxType);
                                reloadTools();
                            }
                        } else
                            ToastUtil.show(getActivity(), result.decr);
                    }

                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                // Runs after success, an error status or any exception alike; onFailure hides it too.
                hideLoading();
            }
        });
    }

    /**
     * 重新加载工具
     */
    public void reloadTools(){
        // Gift entries come first, in GiftDao order, each with a count above 0; backpack tools
        // follow them.
        List<ToolVo> toolVos = new ArrayList<>();

        List<Gift> gifts = new GiftDao(getActivity()).getGifts(true, 0);
        giftMap = new GiftDao(getActivity()).getGiftMap();
        for (int i=0;i<gifts.size();i++) {
            Gift gift = gifts.get(i);
            int giftCount = MemberPrefs.getInstance(getActivity()).getGiftCount(uid, gift.getGiftId());
            if(giftCount >  0) {
                ToolVo vo = new ToolVo();
                vo.setGiftId(gift.getGiftId());
                vo.setImage(gift.getImage());
                // -100 marks a gift entry; createPageView, the click handler, refreshPages and
                // onGiftUpdate all test for it.
                vo.setType(-100);
                vo.setNumber(giftCount);
                vo.setGold(gift.getGoddessValue());
                vo.setInfo(gift.getName());
                // The name becomes the price followed by a unit string; the gift's own name goes
                // to info.
                vo.setName(gift.getPrice()+getContext().getResources().getString(R.string.personal_info_cVolume2));
                // This second setGold overwrites the goddess value, so gold ends as
                // getPrice2RMB(), which the grid divides by 100.
                vo.setGold(gift.getPrice2RMB());
                toolVos.add(vo);
            }
        }

        // Backpack tools are added only for a logged-in user whose uid does not contain "pesudo".
        if (!uid.contains("pesudo") && MemberPrefs.getInstance(getActivity()).getIfUserLogin()) {
            List<ToolVo> backpackToolVos=new ToolDao(getActivity()).getTools();
            for (ToolVo vo :backpackToolVos){
                int giftCount = MemberPrefs.getInstance(getActivity()).getBackpackTool(uid, vo.getType());
                if(giftCount >  0){
                    toolVos.add(vo);
                }
            }
        }
        toolList = toolVos;
        // Reports whether anything will be shown, before the pages are rebuilt.
        onHasItemsChanged(toolList.size()>0);
        refreshPages();
    }

    /**
     * These hooks do nothing here; a subclass in the same package can override them.
     */
    void onPageChanged(int i){}
    void onSelectChanged(boolean selected){}
    void onHasItemsChanged(boolean hasItems){}
    void onGiftSelected(int tabPosition,Gift gift){}
    void hideLoading(){}

    //显示礼品详情
    void showGiftInfo(ToolVo toolVo) {
        // Null, and tools without a gift id, report null; gift entries are looked up in giftMap.
        if(toolVo == null || StringUtils.isEmpty(toolVo.getGiftId())){
            onGiftSelected(tabPosition,null);
        }else{
            onGiftSelected(tabPosition,giftMap.get(toolVo.getGiftId()));
        }
    }

    public void onGiftUpdate(String giftId, int tabPosition) {
        // 进行礼物更新时，可能有增加
        boolean isUpdate = false;
        // Redraws every page's grid so counts refresh on any tab, before the tab-0 reload check.
        if (gridAdapters == null)
            return;
        for (SelectableListAdapter adapter : gridAdapters) {
            adapter.notifyDataSetInvalidated();
        }
        // Only tab 0 rebuilds, and only when giftId is already listed as a gift entry or now has a
        // stored count above 0.
        if (tabPosition != 0)
            return;
        for (int i = 0; i < toolList.size(); i++) {
            int iType = toolList.get(i).getType();
            String giftId1 = toolList.get(i).getGiftId();

            // Looks for a gift entry with this id; if it is found, the list is rebuilt even when
            // the count has dropped to 0, which removes that entry.
            if (iType == -100 && giftId.equals(giftId1) ) {
                isUpdate = true;
                break;
            }

        }
        if (isUpdate || MemberPrefs.getInstance(getActivity()).getGiftCount(uid, giftId) > 0)
            reloadTools();
    }


    /**
     * 指引页面数据变化，产生对应的小圆点
     *
     * @param pageSize
     *            页数
     * @param llayout
     *            容器
     */
    public void buildDots(List<WeakReference<ImageView>> dotRefs, int pageSize,
                          LinearLayout llayout) {
        // Starts from an empty list and an empty container, then adds one dot per page with only
        // the first one lit.
        dotRefs.clear();
        llayout.removeAllViews();
        for (int i = 0; i < pageSize; i++) {
            ImageView imageView = new ImageView(getContext());
            // 10 by 10 pixels, with a 10-pixel right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            layoutParams.weight = 1;
            layoutParams.rightMargin = 10;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);

            if (i == 0) {
                imageView.setImageResource(R.drawable.guide_dot_white);
            } else {
                imageView.setImageResource(R.drawable.guide_dot_black);
            }
            dotRefs.add(i,new WeakReference<>(imageView));
            // The container width is reset on each pass from dip2px of 16 per dot, so 4 dots end
            // with 64 passed in.
            int a = CollectionUtil.dip2px(getContext(), dotRefs.size()*16);
            ViewGroup.LayoutParams param = llayout.getLayoutParams();
            param.width = a;
            llayout.setLayoutParams(param);
            llayout.addView(dotRefs.get(i).get());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creates gridAdapters and reads uid and the arguments before onCreateView runs
        // reloadTools; getArguments must not be null.
        gridAdapters = new ArrayList<>();
        uid = UserInfoPrefs.getInstance(getActivity()).getString("uid");
        // A missing, empty or failed image URI shows the same placeholder.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_chattype_add).showImageForEmptyUri(R.drawable.icon_chattype_add)
                .showImageOnFail(R.drawable.icon_chattype_add).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        roomId = getArguments().getString("roomId");
        tabPosition = getArguments().getInt("tabPosition");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound before reloadTools, because refreshPages uses the pager and the dot
        // container.
        View view = inflater.inflate(R.layout.layout_gift_fragment,container,false);
        initViews(view);
        reloadTools();
        return view;
    }
}
