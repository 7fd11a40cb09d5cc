/*
 * Runs a search screen driven by remote-control keys, with two views in one ViewSwitcher: a paged
 * grid of hot words and a results grid. Typing a keyword, or clicking a hot word, goes through
 * doSearch, which starts doSearchTask for page 0. Each page is merged into the activity's shared
 * "search" GVideoList. When a search finds nothing, the page switches to the "searchPOP"
 * recommended list, which doSearchPOPTask fetches once and later reuses. Further result pages are
 * fetched on demand from the grid's page-change callback. Running tasks are cancelled when the
 * page is stored, removed or sees network event 0.
 */
package com.dortetor.android.pages;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dortetor.android.adapter.PopularGridAdapter;
import com.dortetor.android.main2.R;
import com.dortetor.android.model.GVHotWordList;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.utils.AnimationController;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.GVGridViewPlus;
import com.dortetor.android.views.GvSearch;
import com.dortetor.android.views.PageView;
import com.dortetor.network.Functions;
import com.dortetor.network.Utility;

public class SearchPage extends PageView {
	/**
	 * Child indices of vs_switch; changePage uses them and sets isSearchResult only for
	 * SEARCH_RESULT.
	 */
	public final static int POP_RESULT = 0;
	public final static int SEARCH_RESULT = 1;

	/**
	 * Hot words shown per adapter page; used to turn a page and a grid position into an index in
	 * the full hot-word list.
	 */
	public final static int SERACH_HOTWORD_COUNT = 20;
	/**
	 * Cap applied to a freshly fetched recommended list before it is merged into "searchPOP".
	 */
	public final static int SEARCH_POP_LIMIT = 20;

	public final static String TAG = "SearchPage";

	public final int REQUEST_FOCUS = 99;
	public final int CLEAR_SEARCH_CONTENT = 98;

	/** POP 列表行、列数 */
	int row = 4, col = 5;
	int num = 1;

	/**
	 * true：正处理搜索关键字为空时，显示警告信息。
	 * 处理完成之后会回归false
	 */
	private boolean isSearchContentNull = false;
	/**
	 * Kept equal to "vs_switch shows SEARCH_RESULT" by changePage; the key handlers read it to
	 * choose which grid gets focus.
	 */
	private boolean isSearchResult = false;
	/** true：显示搜索结果POP列表，false：显示搜索结果列表 */
	private boolean isSearchPOPResult = false;
	private EditText tv_search_content;
	private Button btn_search;
	/**
	 * Keyword of the latest search started; the page-change callback reuses it to fetch later
	 * pages of the same query.
	 */
	private String lastSearch = "";
	private String currSearch = "";
	private ViewSwitcher vs_switch;
	private ViewSwitcher vs_switch_pop;
	private TextView tv_change_pop_content;
	/** 热词列表，单页显示 */
	private GridView gridview_pop_content;
	private PopularGridAdapter adapter_pop_content;
	private GVHotWordList hotwordlist;

	private GvSearch mGridViewPlus;
	private doSearchTask mDoSearchTask;
	private doSearchPOPTask mDoSearchPOPTask;

	/**
	 * Zero-based page index of the latest result request; 0 tells doSearchTask.onPostExecute to
	 * reset the shared list and set a new adapter instead of flipping pages.
	 */
	private int mIndex;
	/**
	 * Position last clicked in the results grid, reselected by returnState after returning from
	 * the info page.
	 */
	private int lastIndex;
	private AnimationController animationController;

	/**
	 * Handles the delayed focus and text-clearing messages; callers post them about 80 ms ahead
	 * rather than acting at once.
	 */
	public Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_FOCUS:
				mGridViewPlus.setViewFocus();
				break;
			case CLEAR_SEARCH_CONTENT:
				tv_search_content.setText("");
				break;
			}
		}
	};

	/**
	 * The end listener dereferences adapter_pop_content, which is only created in initialView, so
	 * no hot-word fade may finish before that runs.
	 */
	public SearchPage() {
		animationController = new AnimationController();
		// 热词切换动画结束后翻到下一页
		animationController.setAnimChangeListener(new AnimationController.AnimChangeListener() {

			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationEnd() {
				adapter_pop_content.showNext();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getResource() {
		return R.layout.pageview_search;
	}

	/**
	 * Parameters for doSearchTask; doInBackground reads only content and index, so searchType has
	 * no effect there.
	 */
	private class SearchUtil {
		int index;
		String content;
		String searchType;

		public SearchUtil(int i, String s) {
			index = i;
			content = s;
			searchType = "search";
		}

		public SearchUtil(int i, String s, String type) {
			index = i;
			content = s;
			searchType = type;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void initialView() {
		vs_switch = (ViewSwitcher) mContent
				.findViewById(R.id.vs_search_switch);
		vs_switch_pop = (ViewSwitcher) mContent
				.findViewById(R.id.iv_loading_search_switch);
		tv_change_pop_content = (TextView) mContent
				.findViewById(R.id.btn_search_change);
		gridview_pop_content = (GridView) mContent
				.findViewById(R.id.gv_search_popular_content);

		adapter_pop_content = new PopularGridAdapter(getActivity());
		gridview_pop_content.setAdapter(adapter_pop_content);

		tv_search_content = (EditText) mContent.findViewById(R.id.tv_search_edit);
		btn_search = (Button) mContent.findViewById(R.id.btn_search_enter);
		mGridViewPlus = (GvSearch) mContent.findViewById(R.id.gvplus_content);
		mGridViewPlus.initProgress();

		mGridViewPlus
				.setPageChangeLisner(new GVGridViewPlus.GVPageChangeLisner() {
					// Computes the page to show next. Example: getPage() 2 gives mIndex 3; if the
					// list holds cp = 3 loaded pages, 3 < 4, so page index 3 is fetched; from page
					// 1, mIndex is 2 and 3 < 3 fails, so the grid just flips. In recommended mode
					// the whole list is already loaded, so it always flips. Returns false only
					// when offline.
					public boolean onPageChange() {
						boolean b = false;
						if (!isSearchPOPResult) {
							int cp = mainactivity.getVideoList("search").getCurrentpage();
							mIndex = mGridViewPlus.getPage();
							mIndex = mIndex == -1 ? 0 : mIndex + 1;

							if (cp < mIndex + 1) {
								if (Utility.checkConnected(mainactivity) == -1) {
									DialogPage
											.showDialog(
													mainactivity,
													DialogPage.TYPE_INFO_NO_BTN,
													mainactivity
															.getResources()
															.getString(
																	R.string.network_not_connected),
													null);
									return b;
								} else {
									// Cancelling the earlier request makes AsyncTask call its
									// onCancelled instead of onPostExecute, so only the newest
									// page request merges into the list.
									if (mDoSearchTask != null){
										mDoSearchTask.cancel(true);
									}
									mDoSearchTask = new doSearchTask();
									mDoSearchTask.execute(new SearchUtil (mIndex, lastSearch));
								}
							} else {
								mGridViewPlus.changeNextPage();
							}
						} else {
							mGridViewPlus.changeNextPage();
						}
						return true;
					}
				});
	}

	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (isSearchResult) {
			changePage(POP_RESULT);
		}
		adapter_pop_content.showNext(0);

		if (hotwordlist == null) {
			// Uses the thread pool so this load is not queued behind search tasks on AsyncTask's
			// default serial executor.
			new initTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		tv_change_pop_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				animationController.reverseFade1(gridview_pop_content, 250L, 0L);

			}
		});
		gridview_pop_content.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Spreads col columns and row rows evenly over the grid's measured size
						// before each draw. Example: width 1000, item width 180, col 5 gives (1000
						// - 900) / 4 = 25 px horizontal spacing. The division by col - 1 and row -
						// 1 needs both above 1. Returning true lets the draw go ahead.
						int w = gridview_pop_content.getWidth();
						int h = gridview_pop_content.getHeight();

						int Hspacing = (w - Utils.POP_ITEM_WIDTH * col)
								/ (col - 1);
						int Vspacing = (h - Utils.POP_ITEM_HEIGHT * row)
								/ (row - 1);

						gridview_pop_content.setNumColumns(col);
						gridview_pop_content
								.setColumnWidth(Utils.POP_ITEM_WIDTH);
						gridview_pop_content.setHorizontalSpacing(Hspacing);
						gridview_pop_content.setVerticalSpacing(Vspacing);

						return true;
					}
				});
		gridview_pop_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Right moves the selection one item forward but stops at the last item of the
					// page. Example: 45 hot words give 3 pages; on the last page 45 % 20 = 5 items
					// are shown, so the limit is index 4, while earlier pages stop at 19. If
					// selection fails, the first item is selected.
					int temp = SERACH_HOTWORD_COUNT - 1;
					int totalCount = hotwordlist.getHotwords().size();
					int pageCount = totalCount / SERACH_HOTWORD_COUNT;
					if ((totalCount % SERACH_HOTWORD_COUNT) != 0) {
						pageCount += 1;
					}

					if (adapter_pop_content.getmPage() == (pageCount - 1)) {
						if ((totalCount % SERACH_HOTWORD_COUNT) != 0) {
							temp = (totalCount % SERACH_HOTWORD_COUNT) - 1;
						}
					}
					try {
						if (gridview_pop_content.getSelectedItemPosition() < temp) {
							gridview_pop_content
									.setSelection(gridview_pop_content
											.getSelectedItemPosition() + 1);
						}
					} catch (Exception e) {
						gridview_pop_content.setSelection(0);
					}
					ret = true;
				} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Page up and page down both run the fade whose end listener advances the
					// adapter to its next page.
					animationController.reverseFade1(gridview_pop_content,
							250L, 0L);
					ret = true;
				} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					animationController.reverseFade1(gridview_pop_content,
							250L, 0L);
					ret = true;
				}
				return ret;
			}
		});
		tv_change_pop_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Right from the change button moves focus into the hot-word grid at its first
					// item.
					requestFocus(gridview_pop_content);
					ret = true;
				}
				return ret;
			}
		});
		gridview_pop_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						if (Utility.checkConnected(mainactivity) == -1) {
							DialogPage
									.showDialog(
											mainactivity,
											DialogPage.TYPE_INFO_NO_BTN,
											mainactivity.getResources()
													.getString(
															R.string.network_not_connected),
											null);
						} else {
							// Converts the on-page position to an index in the full list. Example:
							// adapter page 2, position 3 gives 2 * 20 + 3 = 43.
							int index = adapter_pop_content.getmPage()
									* SERACH_HOTWORD_COUNT + arg2;
							String temp = hotwordlist.getHotwords().get(index)
									.getName();
							tv_search_content.setText(temp);
							if (!isSearchResult) {
								changePage(SEARCH_RESULT);
							}
							doSearch(temp);
						}
					}
				});
		mGridViewPlus.getGridView().setNextFocusUpId(tv_search_content.getId());

		mGridViewPlus.getGridView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Records the position for returnState and names the shared list that
						// matches the current mode, so the info page reads results or
						// recommendations.
						lastIndex = pos;
						mainactivity
								.launchVideoInfoPage(
										"SearchPage",
										isSearchPOPResult ? "searchPOP"
												: "search",
										mGridViewPlus.refreshPostion(pos));
					}
				});
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ignores clicks while the empty-keyword dialog is up; its onDismiss clears the
				// flag.
				if (!isSearchContentNull) {
					doSearch(tv_search_content.getText().toString());
				}
			}
		});
		btn_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Down moves focus to whichever grid vs_switch is showing, selecting its first
				// item.
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!isSearchResult) {
						requestFocus(gridview_pop_content);
					} else {
						requestFocus(mGridViewPlus.getGridView());
					}
					ret = true;
				}
				return ret;
			}
		});
		tv_search_content.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!isSearchResult) {
						requestFocus(gridview_pop_content);
					} else {
						requestFocus(mGridViewPlus.getGridView());
					}
					ret = true;
				}
				return ret;
			}
		});
		tv_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (tv_search_content == arg0) {
					if (arg1) {
						// On gaining focus, collapses any selection to its end so typing continues
						// after the existing text.
						tv_search_content
								.setSelection(tv_search_content.getSelectionEnd());
					}
				}
			}
		});
		// Clears the search box 80 ms later through mHandler instead of immediately.
		mHandler.sendEmptyMessageDelayed(CLEAR_SEARCH_CONTENT, 80l);
		super.onViewCreated(view, savedInstanceState);
	}

	public void changePage(int index) {
		vs_switch.setDisplayedChild(index);
		isSearchResult = (index == SEARCH_RESULT);
	}

	@Override
	public void returnState() {
		mGridViewPlus.requestFocus();
		mGridViewPlus.requestFocusFromTouch();
		mGridViewPlus.getGridView().setSelection(lastIndex);
		super.returnState();
	}

	@Override
	public void removeState(FragmentTransaction ft) {
		super.removeState(ft);
		cancelTask();
	}

	@Override
	public void storeState(FragmentTransaction ft) {
		super.storeState(ft);
		cancelTask();
	}

	@Override
	public void onResume() {
		super.onResume();
		tv_search_content.requestFocus();
		tv_search_content.requestFocusFromTouch();
	}

	/**
	 * cancel(true) also interrupts the background thread; each task's onCancelled then runs in
	 * place of onPostExecute.
	 */
	private void cancelTask() {
		if (mDoSearchTask != null)
			mDoSearchTask.cancel(true);
		if (mDoSearchPOPTask != null)
			mDoSearchPOPTask.cancel(true);
		
	}

	/**
	 * Both focus calls are made so the grid takes focus whether or not the device is in touch
	 * mode, then the first item is selected.
	 */
	private void requestFocus(GridView v) {
		v.requestFocus();
		v.requestFocusFromTouch();
		v.setSelection(0);
	}

	/**
	 * Fetches the recommended list shown when a search finds nothing.
	 */
	class doSearchPOPTask extends AsyncTask<Integer, Integer, GVideoList> {

		@Override
		@SuppressLint("NewApi")
		protected GVideoList doInBackground(Integer... arg0) {
			GVideoList temp = null;
			try {
				// Any exception from the fetch is printed and swallowed, so onPostExecute receives
				// null.
				try {
					temp = Functions.getSearchRecommondList(getActivity());
				} catch(Exception en) {
					en.printStackTrace();
				};
			}finally {
				return temp;
			}
		}

		@Override
		protected void onPostExecute(GVideoList result) {
			mGridViewPlus.changeProgress(false);
			if (result != null) {
				GVideoList list = mainactivity.getVideoList("searchPOP");
				// Trims from the end down to the cap. Example: 27 items give excess 7, and seven
				// removals of the last element leave 20.
				if (result.getVideoslist().size() > SEARCH_POP_LIMIT) {
					int excess = result.getVideoslist().size() - SEARCH_POP_LIMIT;
					for (int i = 0; i < excess; i++) {
						result.getVideoslist().remove(
								result.getVideoslist().size() - 1);
					}
				}
				// The recommendations are merged into the shared list before the cancel check, so
				// a cancel skips only the adapter update.
				list.getVideoslist().addAll(result.getVideoslist());
				list.setTotal(result.getVideoslist().size());
				if (isCancelled()) return;
				mGridViewPlus.setAdapter(list);
			} else {
				// With no recommendations, the grid only refreshes its current view.
				mGridViewPlus.refreshView();
			}
			mHandler.sendEmptyMessageDelayed(REQUEST_FOCUS, 80);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled(GVideoList result) {
			mGridViewPlus.changeProgress(false);
			if (result != null && mainactivity != null) {
				GVideoList list = mainactivity.getVideoList("searchPOP");
				list.getVideoslist().addAll(result.getVideoslist());
				list.setTotal(result.getVideoslist().size());
			}
			Log.e(TAG, "------------------onCancelled " + result);
			super.onCancelled(result);
		}
	}

	@SuppressLint("NewApi")
	private void doSearch(String temp) {
		if (Utility.checkConnected(mainactivity) == -1) {
			DialogPage.showDialog(mainactivity, DialogPage.TYPE_INFO_NO_BTN, mainactivity.getResources()
					.getString(R.string.network_not_connected),
					new DialogPage.DialogCallBack() {

						@Override
						public void onDismiss() {
						}

						@Override
						public void onButtonClick() {
						}
					});
		} else {
			if (Utils.isEmpty(temp)) {
				// Blocks the search button while the dialog is shown; dismissing it returns to the
				// hot-word view and empties the box.
				isSearchContentNull = true;
				DialogPage.showDialog(
						mainactivity,
						DialogPage.TYPE_INFO_NO_BTN,
						getActivity()
								.getResources()
								.getString(
										R.string.info_string_search_null),
						new DialogPage.DialogCallBack() {

							@Override
							public void onDismiss() {
								isSearchContentNull = false;
								changePage(POP_RESULT);
								tv_search_content.setText("");
							}

							@Override
							public void onButtonClick() {
							}
						});
			} else {
				if (!isSearchResult) {
					changePage(SEARCH_RESULT);
				}
				if (lastSearch == null) {
					GVideoList list = mainactivity.getVideoList("search");
					mGridViewPlus.setAdapter(list);
				}
				mGridViewPlus
						.setSearching(mainactivity.getResources().getString(R.string.search_string_searching));
				mIndex = 0;
				lastIndex = 0;
				// Any older request is cancelled so its result cannot land in the new search's
				// list.
				if (mDoSearchTask != null) mDoSearchTask.cancel(true);
				mDoSearchTask = new doSearchTask();
				mDoSearchTask.execute(new SearchUtil (mIndex, temp));
				lastSearch = temp;
			}
		}
	}

	@Override
	public boolean onNetWorkReceive(int eventcode) {
		if (eventcode == 0) {
			cancelTask();
			mGridViewPlus
					.setSearching(mainactivity.getResources().getString(R.string.network_not_connected));
		}
		return super.onNetWorkReceive(eventcode);
	}

	/**
	 * Fetches one page of search results and either merges it or falls back to recommendations.
	 */
	class doSearchTask extends AsyncTask<SearchUtil, Integer, GVideoList> {

		@Override
		@SuppressLint("NewApi")
		protected GVideoList doInBackground(SearchUtil... params) {
			GVideoList temp = null;
			try {
				try {
					temp = Functions.getSearchList(getActivity(), params[0].content,
							params[0].index);
				} catch(Exception en) {
					en.printStackTrace();
				};
			}finally {
				return temp;
			}
		}

		@Override
		protected void onPostExecute(GVideoList result) {
			// A null result or a zero count switches to recommended mode, so later page changes
			// only flip pages. A cached "searchPOP" list is shown at once; an empty one is fetched
			// first.
			if (!isCancelled() && (result == null || result.getNum() == 0)) {
				isSearchPOPResult = true;
				mGridViewPlus.setResultNull(true);
				GVideoList list = mainactivity.getVideoList("searchPOP");
				if (list.getVideoslist().size() == 0) {
					if (mDoSearchPOPTask != null) mDoSearchPOPTask.cancel(true);
					mDoSearchPOPTask = new doSearchPOPTask();
					mDoSearchPOPTask.execute(0);
				} else {
					mGridViewPlus.setAdapter(list);
					mGridViewPlus.changeProgress(false);
					mHandler.sendEmptyMessageDelayed(REQUEST_FOCUS, 80);
				}
			} else {
				mGridViewPlus.changeProgress(false);
				mGridViewPlus.setResultNull(false);
				isSearchPOPResult = false;
				if (result != null && mainactivity != null) {
					GVideoList list = mainactivity.getVideoList("search");
					// mIndex is read when the task completes, not when it started; a value of 0
					// clears the list from earlier searches before merging.
					if (mIndex == 0) {
						list.reset();
					}
					// Merges only a page newer than those already held. Example: the list is at
					// page 2 and the result is page 3, so the items are appended, the counts
					// added, currentpage becomes 3 and total is taken from the result. A page
					// already held only flips the grid.
					if (list.getCurrentpage() < result.getCurrentpage()) {
						list.getVideoslist().addAll(result.getVideoslist());
						list.setCurrentpage(result.getCurrentpage());
						int number = list.getNum();
						number += result.getNum();
						list.setNum(number);
						list.setTotal(result.getTotal());
						if (isCancelled()) return;
						if (mIndex == 0) {
							mGridViewPlus.setAdapter(list);
							mHandler.sendEmptyMessageDelayed(REQUEST_FOCUS, 80);
						} else {
							mGridViewPlus.changeNextPage();
						}
					} else {
						mGridViewPlus.changeNextPage();
					}
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so the results view and its progress
			// indicator are visible while the request is in flight.
			if (!isSearchResult) {
				changePage(SEARCH_RESULT);
			}
			mGridViewPlus.changeProgress(true);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled(GVideoList result) {
			mGridViewPlus.changeProgress(false);
			// A cancelled task with no result leaves the grid's mode as it was.
			if (result != null) {
				mGridViewPlus.setResultNull(false);
				isSearchPOPResult = false;
			}
			super.onCancelled(result);
		}
	}

	/**
	 * Loads the hot words straight into the hotwordlist field; the task's own result is always
	 * null.
	 */
	class initTask extends AsyncTask<Void, Integer, GVHotWordList> {

		@Override
		protected GVHotWordList doInBackground(Void... params) {
			try {
				try {
					hotwordlist = Functions.getHotWordList(mainactivity);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			} finally {
				return null;
			}
		}

		@Override
		protected void onPostExecute(GVHotWordList result) {
			// A failed load leaves the field null, so an empty list is substituted and the adapter
			// is never given null; vs_switch_pop then moves to its next child.
			if (hotwordlist == null) {
				hotwordlist = new GVHotWordList();
			}
			adapter_pop_content.init(hotwordlist);
			vs_switch_pop.showNext();
			super.onPostExecute(result);
		}
	}
}
