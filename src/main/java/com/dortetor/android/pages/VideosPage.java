/*
 * Shows a paged grid of videos, one category per radio button built from the activity's type list,
 * with favorite, recent and search buttons above it. Each category's items live in a shared list
 * held by the activity under the key "video" plus the category index plus one; the key "video0" is
 * used when there are no categories. Selecting a category or paging past the loaded data starts a
 * LoadDataTask, which appends the fetched page to that shared list and then refreshes the grid.
 * D-pad key listeners move focus between the buttons and the grid, and lastIndex records the last
 * control used so focus can be put back when the page returns.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVTypeList;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GVGridViewPlus;
import com.dortetor.android.views.GvVideos;
import com.dortetor.android.views.PageView;
import com.dortetor.network.Functions;
import com.dortetor.network.Utility;

@SuppressLint("NewApi")
public class VideosPage extends PageView {
	public static final String TAG="VideosPage";
	/**
	 * Grid view holding both the single item view and the grid; all data and focus changes go
	 * through it.
	 */
	private GvVideos mVideos;
	/**
	 * Page index being loaded or shown for the current category; LoadDataTask compares against it
	 * to drop results that are no longer wanted.
	 */
	private int mIndex;
	/**
	 * Server code of each category, filled by initButtons and passed to the fetch.
	 */
	private String[] pageCode;
	/**
	 * Grid page last shown in each category, saved when the user switches away.
	 */
	private int[] pageIndex;
	/**
	 * Index of the selected category, which is also the id of its radio button.
	 */
	private int currPage;
	/**
	 * At most one running fetch per category; a new fetch for a category cancels the previous one.
	 */
	private LoadDataTask[] mLoadDataTask;
	private RadioGroup llyt_video_btn_bar;
	private int size=0;
	private int lastIndex=2; //-1搜索，0收藏，1最近，2视频列表(默认)，3起为网格项位置+3
	private int lastGridViewIndex;
	/**
	 * Category button that gets focus when moving down from search, and up from the grid.
	 */
	private int lastButtonBarIndex;
	private Button Btn_favorite,Btn_recent,Btn_search;
	public VideosPage() {
		super();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	protected void initialView() {  
		mVideos=(GvVideos)mContent.findViewById(R.id.gvplus_content);
		llyt_video_btn_bar=(RadioGroup)mContent.findViewById(R.id.llyt_video_btn_container);
		Btn_favorite=(Button)mContent.findViewById(R.id.btn_video_favorite);
		Btn_recent=(Button)mContent.findViewById(R.id.btn_video_recent);
		Btn_search=(Button)mContent.findViewById(R.id.btn_video_search);
		
	 
		// Arrays are sized once from the type list, so a recreated view keeps saved pages and
		// tasks.
		if(pageIndex==null&&mainactivity.getTypeList()!=null){
			size=mainactivity.getTypeList().getSize();
			pageIndex=new int[size];
			pageCode=new String[size];
			mLoadDataTask=new LoadDataTask[size];
		}
		
		if(mainactivity.getTypeList()!=null&&size>0){
			initButtons(llyt_video_btn_bar,mainactivity.getTypeList()); 
		 	mVideos.setAdapter(mainactivity.getVideoList("video"+1)); 
		 	llyt_video_btn_bar.check(0);
		}else{ 
			mVideos.setAdapter(mainactivity.getVideoList("video"+0)); 
		}  
		mVideos.initProgress();
		mVideos.setPageChangeLisner(new GVGridViewPlus.GVPageChangeLisner() {			
			@Override
			public boolean onPageChange() {			
				mVideos.resetLastIndex();
				// cp is how many pages of this category are already loaded; mIndex becomes the
				// page wanted next (a page of -1 means none shown yet, so page 0). Example: page 1
				// shown and cp 2 gives mIndex 2, and 2 < 3 triggers a fetch; with cp 3 the page is
				// already loaded and just shown.
				int cp=mainactivity.getVideoList("video"+(currPage+1)).getCurrentpage();
				mIndex=mVideos.getPage();
				mIndex=mIndex==-1?0:(mIndex+1);		 
	 			if(cp<(mIndex+1)){
					if(Utility.checkConnected(mainactivity)==-1){ 
						DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, mainactivity.getResources().getString(R.string.network_not_connected), null);
						// Returning false tells the grid that the page change did not happen.
						return false;
					}else{ 
						if(mLoadDataTask[currPage]!=null)
							mLoadDataTask[currPage].cancel(true);
						mLoadDataTask[currPage]=new LoadDataTask(currPage,mIndex); 
						mLoadDataTask[currPage].execute(mIndex);  	
	 				} 
				}else{
					mVideos.changeNextPage();
				}					  
				return true;
			}
		});
		
		llyt_video_btn_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId can be used as a child index because addButton gives each button its
				// position as id.
				if(((RadioButton)llyt_video_btn_bar.getChildAt(checkedId)).isChecked()){
					mVideos.resetLastIndex();
					if(Utility.checkConnected(mainactivity)!=-1){
						//取消前与线程
						if(mLoadDataTask[currPage]!=null)
							mLoadDataTask[currPage].cancel(true);
						//记录当前页面页数
						pageIndex[currPage]=mVideos.getPage(); 
						currPage=checkedId;
						//替换数据与设置当前页数
						mVideos.setAdapter(mainactivity.getVideoList("video"+(currPage+1)));
						// A category never shown has page -1; it is raised to 0 so that its first
						// page is fetched or shown.
						if(pageIndex[currPage]==-1)
							pageIndex[currPage]++;
						mIndex=pageIndex[currPage];
						int cp=mainactivity.getVideoList("video"+(currPage+1)).getCurrentpage(); 
		 	 			if(cp<(mIndex+1)){
		 	 				mLoadDataTask[currPage]=new LoadDataTask(currPage,mIndex);
		 	 				mLoadDataTask[currPage].execute(mIndex);	 	 				
		 	 			}else{	  	
		 	 				mVideos.jumpToPage(mIndex);
				 	 		if(mVideos.isRefreshing()){
					 	 		mVideos.changeProgress(false);
					 	 	}
		 	 			} 	 			
					}else{ 
						// On dismiss the old category is re-checked, which calls this listener
						// again with checkedId equal to currPage; this test then stops a second
						// dialog from appearing.
						if(currPage!=checkedId)
						DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), new DialogPage.DialogCallBack() {
							
							@Override
							public void onDismiss() {
								llyt_video_btn_bar.check(currPage);								
								llyt_video_btn_bar.getChildAt(currPage).requestFocus();							
							}
							
							@Override
							public void onButtonClick() {
								
							}
						});
					} 
				} 
			}
		}); 
	}
	
	@Override
	protected int getResource() { 
		return R.layout.pageview_videos;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Btn_favorite.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putBoolean("launchMode", true);
				mainactivity.switchView("VideosPage", "FavoritePage", true, bundle); 
				// lastIndex records which control opened another page, so requestFocused can give
				// focus back to it on return.
				lastIndex=0;
			}
		}); 
 
		Btn_recent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putBoolean("launchMode", false);
				mainactivity.switchView("VideosPage", "FavoritePage", true, bundle);  
				lastIndex=1;
			}
		});
		
		Btn_recent.setOnKeyListener(new View.OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_DOWN is consumed, and key-up events fall through.
				if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						try {
							// Right from recent moves to the first category button; the empty
							// catch covers a bar with no buttons.
							llyt_video_btn_bar.getChildAt(0).requestFocus();
						} catch (Exception e) {
						}
						return true;
					} 
				}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						setForcusDown();
						return true;
					}					
				} 
				return false;
			}
		});

		
		Btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { 
				if(Utility.checkConnected(mainactivity)!=-1) {
					mainactivity.switchView("VideosPage", "SearchPage", true, null);  
					lastIndex=-1;
				} else {
					DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, mainactivity.getResources().getString(R.string.network_not_connected), new DialogPage.DialogCallBack() {
						
						@Override
						public void onDismiss() {
							
						}
						
						@Override
						public void onButtonClick() {
							
						}
					});
				}
				
			}
		}); 
		mVideos.getItemView().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(!mVideos.isRefreshing()){
					mainactivity.launchVideoInfoPage("VideosPage","video"+(currPage+1), mVideos.refreshPostionItem());
				}
				lastIndex=2; 
			}
		});
		
		Btn_favorite.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						setForcusDown();
						return true;
					}					
				} 
				return false;
			}
			
 		});
		
		Btn_search.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						try {
							// If no button exists at lastButtonBarIndex, the exception is
							// swallowed and the key is not consumed.
							llyt_video_btn_bar.getChildAt(lastButtonBarIndex).requestFocus();
							return true;
						} catch (Exception e) {
						}
					}					
				}else if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
					// Left on search is consumed, so focus stays put.
					if(event.getAction()==KeyEvent.ACTION_DOWN)
						return true;						
				} 
				return false;
			}
			
 		});		
		
		mVideos.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
 				if(!mVideos.isRefreshing()){
					mainactivity.launchVideoInfoPage("VideosPage", "video"+(currPage+1), mVideos.refreshPostion(pos));
				}
				// Grid positions are stored with an offset of 3, leaving 0 to 2 for favorite,
				// recent and the item view; position 2 becomes 5, and requestFocused turns it back
				// into selection 2.
				lastIndex=pos+3;
			}
		});
		currPage=0;	
		lastButtonBarIndex=0;
		if(size>0&&mainactivity.getTypeList()!=null){
			GVideoList list=mainactivity.getVideoList("video"+1);
			// A first category that already has items is shown at once, with no fetch; checking
			// its button is delayed by 40 ms.
			if(list.getVideoslist().size()>0){
				mVideos.resetPage(); 
				mVideos.setAdapter(list);
				new Handler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						llyt_video_btn_bar.check(0);
					}
				}, 40);
			 	
			}else{
				Log.e(TAG, "--------LoadDataTask--------"+currPage);
		 		mLoadDataTask[currPage]=new LoadDataTask(currPage,mIndex);
			 	// The first load runs on the thread-pool executor rather than through execute().
			 	mLoadDataTask[currPage].executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIndex);
			 	
				llyt_video_btn_bar.getChildAt(currPage).requestFocus();
				llyt_video_btn_bar.getChildAt(currPage).requestFocusFromTouch();
			}
			
			// Up from the grid or item view goes back to the category button last left.
			mVideos. getGridView().setNextFocusUpId(llyt_video_btn_bar.getChildAt(lastButtonBarIndex).getId());
			mVideos. getItemView().setNextFocusUpId(llyt_video_btn_bar.getChildAt(lastButtonBarIndex).getId());
		}else{
			Btn_search.requestFocus();
		}	
	}
	
	@Override  
	public void onResume() {
		// Focus returns to the item view if it is showing, otherwise to the current category
		// button.
		if(mVideos.getItemView().getVisibility()==View.VISIBLE){
			mVideos.setViewFocus();
		}else{ 
			try { 
				llyt_video_btn_bar.getChildAt(currPage).requestFocus(); 
			} catch (Exception e) {
			}  
		}
		super.onResume();
	}
	
	@Override
	public void returnState() {
	 	if(mainactivity.getTypeList()!=null&&size>0){
	 		// The current page is read before the adapter is replaced, and jumped back to
	 		// afterwards if it is past the first page.
	 		int temp=mVideos.getPage();
		 	mVideos.setAdapter(mainactivity.getVideoList("video"+(currPage+1)));
 		 	int cp=mainactivity.getVideoList("video"+(currPage+1)).getCurrentpage(); 
 	 		// Same rule as paging: fetch only when the loaded page count does not cover mIndex.
 	 		if(cp<(mIndex+1)){
 	 			mLoadDataTask[currPage]=new LoadDataTask(currPage,mIndex);
 	 			mLoadDataTask[currPage].execute(mIndex);
 	 		}else{
 	 			if(mVideos.isRefreshing()){
 	 				mVideos.changeProgress(false);
 	 			}
 	 		}  
 	 		if(temp>0){
 	 			mVideos.jumpToPage(temp);
 	 		}
 	 	}			
		requestFocused();
		super.returnState();
	}  


	  private void initButtons(RadioGroup rg,GVTypeList button_list) { 	
		  // No more than 8 category buttons are made, however many types exist.
		  int num=button_list.getSize()>8?8:button_list.getSize();
	 	 
		  for(int i=0;i<num;i++){
			  final int id=i;
			   RadioButton temp=addButton(button_list.getTypes().get(i), i);
			   temp.setOnKeyListener(new View.OnKeyListener() {		
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_DPAD_LEFT){
							if(event.getAction()==KeyEvent.ACTION_DOWN){
								// Left leaves the bar only from the first button; on the others
								// the key falls through.
								if(id==0){ 
									Btn_recent.requestFocus();
									return true;
								}
							}				
						}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP){
							if(event.getAction()==KeyEvent.ACTION_DOWN){
								Btn_search.requestFocus();
								lastButtonBarIndex=id;
								return true;
							}					
						}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
							if(event.getAction()==KeyEvent.ACTION_DOWN){ 
								lastButtonBarIndex=id;
								mVideos.getGridView().setNextFocusUpId(llyt_video_btn_bar.getChildAt(lastButtonBarIndex).getId());
								mVideos.getItemView().setNextFocusUpId(llyt_video_btn_bar.getChildAt(lastButtonBarIndex).getId());
								setForcusDown();
								return true;
							}					
						} 
						return false;
					}
		   });
			   rg.addView(temp,i);
			   pageCode[i]=button_list.getTypes().get(i).getCode();
			   GVideoList list=new GVideoList();
			   // A blank list is registered for each category not yet present, so later
			   // getVideoList lookups for these keys find a list.
			   if(mainactivity.getVideoList("video"+(i+1))==null)
				   mainactivity.setVideosList("video"+(i+1), list);
		   }
	  }

	  /**
	   * Last index 0 on a non-empty page focuses the item view; a higher index i selects grid
	   * position i-1 if the page holds more than i entries, so i 3 with 5 entries selects 2.
	   * Otherwise focus does not move.
	   */
	  private void setForcusDown(){
		  int i=mVideos.getLastIndex();
		  int c=mVideos.gertCurrPageCount();
		  if(i==0&&c>0){
			  mVideos.setViewFocus();  
		  }else if(i>0&&c>i){  
			  mVideos.getGridView().requestFocus();		
			  mVideos.getGridView().setSelection(i-1);
		  }
	  }
		public RadioButton addButton(GVTypeList.GVType gvType,int i){  
			RadioButton mBtn = (RadioButton)LayoutInflater.from(mainactivity).inflate(R.layout.viewitem_buttom, null,false);
			// Sizes and margins are raw pixel values.
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(105,RadioGroup.LayoutParams.WRAP_CONTENT);
	 
			lp.setMargins(4, 1, 10, 2);
			mBtn.setLayoutParams(lp);
			mBtn.setNextFocusDownId(mVideos.getItemView().getId()); 
			mBtn.setWidth(120);
			// The id is the category index, and checkedId and currPage depend on this.
			mBtn.setId(i);
			mBtn.setPadding(2, 5, 2, 5);
			mBtn.setText(gvType.getName());
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.VIDEO_TEXT_SIZE); 
			return mBtn;
		}  		
	 
	public void requestFocused() { 
		// Only grid positions 0 to 7 (lastIndex 3 to 10) are restored; search (-1) and higher
		// positions leave focus unchanged.
		switch(lastIndex){ 
		case 0:Btn_favorite.requestFocus(); break;
		case 1:Btn_recent.requestFocus(); break;
		case 2:mVideos.setViewFocus();break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			mVideos.getGridView().requestFocus();		
			mVideos.getGridView().setSelection(lastIndex-3);	
			break;
		default:
			break;
		} 
	}   
	

	/**
	 * Fetches one page (index) of one category (page) off the UI thread and merges it into that
	 * category's shared list.
	 */
	class LoadDataTask extends AsyncTask<Integer, Integer, GVideoList>{
		int page;
		int index;
		public LoadDataTask(int page,int index){
			this.page=page;
			this.index=index;
		} 
		@Override
		@SuppressLint("NewApi")
		protected GVideoList doInBackground(Integer... params) {
			Log.i(TAG, "+++++++++GVideoList++++doInBackground+++");
			GVideoList temp=null;
			try {
				// Any failure in the fetch leaves temp null, which onPostExecute treats as no
				// data, with only the progress cleared.
				try {
					temp=Functions.getVideosList(VideosPage.this.getActivity(), pageCode[page], index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
			}
			return temp; 
		} 
		@Override
		protected void onPostExecute(GVideoList result) { 
			Log.i(TAG, "+++++++++GVideoList++++onPostExecute+++ end"+result);	 
			if(isCancelled()&&!(page==currPage&&index==mIndex)){//判断是否被取消 
				
			}else{
				mVideos.changeProgress(false);
				if(result!=null&&mainactivity!=null){
					GVideoList list=mainactivity.getVideoList("video"+(page+1));
					// Items are appended only when the result is a newer page than the one loaded,
					// so a repeated page is not added twice. Example: loaded page 2, result page
					// 3, so items and counts are added and total is replaced.
					if(list.getCurrentpage()<result.getCurrentpage()){
						list.getVideoslist().addAll(result.getVideoslist());
						list.setCurrentpage(result.getCurrentpage());
						int number=list.getNum();
						list.setNum(number+result.getNum());
						list.setTotal(result.getTotal());	 
						// The shared list is updated even when the user has moved on; the grid is
						// only touched if this task still matches the shown category and page.
						if(isCancelled()||!(page==currPage&&index==mIndex))//判断是否被取消
							return;
						if(index==0){//第一页数据
							// For page 0 the adapter is set only if items came back, so an empty
							// first page keeps the current adapter.
							if(list.getVideoslist().size()>0)
								mVideos.setAdapter(list); 
						}else{
							mVideos.changeNextPage(); 
						} 
					}else{
						mVideos.changeNextPage(); 
					} 
				}
				super.onPostExecute(result);	
			}
		}
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "+++++++++GVideoList++++onPreExecute+++");
	 		// The progress indicator shown here is hidden in onPostExecute.
	 		mVideos.changeProgress(true);
			super.onPreExecute();
		} 		 
	}

	@Override
	public void storeState(FragmentTransaction ft) { 
	 	// Leaving the page cancels every pending fetch.
	 	cancelTask();
		super.storeState(ft);
	}

	@Override
	public void removeState(FragmentTransaction ft) { 
	 	cancelTask();
		super.removeState(ft);
	}

	private void cancelTask() {
	 	// The task array exists only when categories were found, so the loop is skipped otherwise.
	 	if(mainactivity.getTypeList()!=null&&size>0){	
	 		for(LoadDataTask temp:mLoadDataTask){
	 			if(temp!=null){
	 				temp.cancel(true);
	 				
	 			}
	 		}
	 	}
	}  
}
