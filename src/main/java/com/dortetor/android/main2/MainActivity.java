/*
 * Hosts the app's page fragments in one container and runs its start-up sequence. onPostCreate
 * calls doCheckNetWork, which shows an "init" progress dialog, arms an 11 second timer that posts
 * TIME_OUT and starts AuthTask. A successful AuthTask starts LoadingAsync, which fetches the
 * message and type lists and posts AUTH_POST_INIT. mHandler then dismisses the dialog and shows
 * MsgDialog or posts 99, which sets the static STATE to STATE_COMPLETE. Pages call checkState
 * before acting, which can store a listener to run once start-up completes. Navigation goes
 * through switchView and backForward, which share the mComponents page stack and the flag fields.
 */
package com.dortetor.android.main2;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.custom.player.LiveActivity;
import com.elvalin.custom.player.MovieActivity;
import com.elvalin.custom.player.PlayUriParser;
import com.dortetor.android.image.ImageLoader;
import com.dortetor.android.model.BaseActivity;
import com.dortetor.android.model.Components;
import com.dortetor.android.model.GVAdvList;
import com.dortetor.android.model.GVAuth;
import com.dortetor.android.model.GVList;
import com.dortetor.android.model.GVTypeList;
import com.dortetor.android.model.GVideo;
import com.dortetor.android.model.GVideoList;
import com.dortetor.android.pages.DialogPage;
import com.dortetor.android.pages.GuidePage;
import com.dortetor.android.utils.Utils;
import com.dortetor.android.views.PageView;
import com.dortetor.network.AppException;
import com.dortetor.network.ConnectionChangeReceiver;
import com.dortetor.network.Functions;
import com.dortetor.network.Utility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class MainActivity extends BaseActivity {
	/**
	 * Start-up states held in STATE; mHandler, doCheckNetWork and checkState move it between them.
	 */
	public static final int  STATE_NETWORK_ERROR=0;
	public static final int STATE_DO_AUTH=1;
	public static final int STATE_COMPLETE=2;
	public static final int STATE_AUTH_FAIL=3;
	/**
	 * Static, so it outlives one instance; onPostCreate resets it to STATE_DO_AUTH.
	 */
	public static int STATE=STATE_DO_AUTH;
    /**
     * Set once instance state is saved and cleared in onResume, onPostCreate and onNewIntent;
     * dialog work is skipped while it is set, because showing a DialogFragment commits a fragment
     * transaction, which the framework rejects after state is saved.
     */
    public static boolean isExit=false; 
    
	protected static final String TAG = "MainActivity";
	protected static final int AUTH_POST_INIT = 1;
	protected static final int APP_POST_WORK = 2;

    public static final int VIDEO_PLAY_REQUEST=1;
    public static final int VIDEO_PLAY_RESULT=2;
    public static ImageLoader mImageLoader=null;  
    
    private LoadingAsync mLoadingAsync;
    private AuthTask mAuthTask;
    /**
     * A message code (3), not a duration: the timer posts it after 11000 ms and LoadingAsync after
     * 15000 ms.
     */
    final private int TIME_OUT=3;
    
    private boolean canExit=true;
    private boolean isInitFinish=false;
    private boolean isAuthing=false;
    private Components mComponents=null; 
    private GVList mGvlist; 
    /**
     * True when no added page is waiting to attach; switchView clears it after a commit and
     * onAttachFragment sets it again, so only one add is in flight.
     */
    private boolean flag=true;
	/**
	 * Records a back press made while an add was in flight; onAttachFragment replays it.
	 */
	private boolean flag2=false;
    @SuppressLint("NewApi")
	@Override  
    protected void onRestoreInstanceState(Bundle savedInstanceState) {    
	  Log.e(TAG, "   -------onRestoreInstanceState---------      "+savedInstanceState);
      // A restored instance is not rebuilt from saved state; it closes instead.
      if (savedInstanceState != null) {  
    	  finish();  
      }  
      super.onRestoreInstanceState(savedInstanceState);  
     }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	  Log.e(TAG, "   -------onSaveInstanceState---------      ");
      isExit=true;
      super.onSaveInstanceState(outState);
    }
    
    @SuppressLint("NewApi")
	public void switchView(String from,String to, boolean addToBackStack,Bundle bundle) {  
    	if(flag){
    		if (getFragmentManager().findFragmentByTag(to) == null) {  
    			FragmentTransaction ft = getFragmentManager().beginTransaction();  
    			PageView pageview = mComponents.getAndnewPageView(to, bundle);  
    			if(pageview!=null&&!pageview.isAdded()){
    				ft.add(R.id.flyt_container,pageview, to);
    				if(from!=null){
    					PageView fra=mComponents.getPageView(from);
    					if(fra!=null&&addToBackStack)
    						fra.storeState(ft);  
    				}  
    				if(addToBackStack)  
    					ft.addToBackStack(null);  
    				else if(from!=null&&!addToBackStack)
    				{
    					removePageView(from);
    					mComponents.popStack();
    				}
    				// commit only schedules the transaction, so the page's view may not exist yet
    				// and focus is requested only if it does.
    				ft.commit(); 
    				View view=pageview.getView();
    				if(view!=null){
    					view.requestFocus();
    					view.requestFocusFromTouch();
    				}
    				// Pushed after the commit so the page stack matches what backForward pops.
    				mComponents.pushStack(to);
    				flag=false;
    			}
    		}
    	}
	}
    
    
	@Override  
     public void onAttachFragment(Fragment fragment) {  
		flag=true;
         super.onAttachFragment(fragment);  
         if(flag2)
         {
        	 flag2=false;
        	 backForward();
         }
     }  
 

	@Override
	protected void onDestroy() {
		Log.e(TAG, "MainActivity ------------- onDestroy -------- ");
    	PlayUriParser.getHttpUri().stopPlay();
		// Cancelling the timer keeps a pending TIME_OUT from being posted after destroy.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
		Utils.clearCookies(this);
	}
    
	@SuppressLint("NewApi")
	public void removePageView(String name){
		Fragment fra=getFragmentManager().findFragmentByTag(name);
		if(fra!=null)
			((PageView)fra).removeState(getFragmentManager().beginTransaction());
	}



	
	private boolean isShowing=true;
	private Timer timer;
    /**
     * Created in a field initializer, so it is bound to the main thread's looper; background tasks
     * and the timer post here so dialog and fragment work runs on the main thread.
     */
    public Handler mHandler=new Handler(){ 				
    	@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			GVAdvList.GVAdv adv = null;
			switch (msg.what) {
				case APP_POST_WORK:
					break;
				case AUTH_POST_INIT:
					Log.e(TAG, "   -------AUTH_POST_INIT---------     isExit =  "+ isExit);
					// AUTH_POST_INIT comes from LoadingAsync once the lists are fetched and the
					// network is up.
					if (!isExit) {

						Fragment initFra = getFragmentManager().findFragmentByTag("init");
						if(initFra!=null){
							((DialogFragment) initFra).dismiss();
						}
						// If the guide page is showing, it restores its state now that the init
						// dialog is gone.
						if(getComponents().getCurrPageName().equals("GuidePage"))
						{
							Fragment guideFra = getFragmentManager().findFragmentByTag("GuidePage");
							if(guideFra!=null){
								((GuidePage) guideFra).returnState();
							}
						}

						// Shows MsgDialog only when the first entry of a non-null message list is
						// non-null. Its quit button later runs the pending listener and posts 99.
						// An empty list or a null first entry does so at once. A null list posts 99
						// without running it.
						GVAdvList temp = mGvlist.getMsglist();
						if (temp != null) {
							if(temp.getTypes().size() > 0){
								adv = temp.getTypes().get(0);							
							}
							if (adv != null) {
								MsgDialog newFragment = new MsgDialog();
								newFragment.show(getFragmentManager(),MsgDialog.TAG);

							} else {
								doPostListener();
							}
						} else {
							mHandler.sendEmptyMessageDelayed(99, 500);
						}
						// Makes later checkState and AuthTask calls skip LoadingAsync, and makes
						// TIME_OUT skip its closing dialog.
						isInitFinish = true;
					}
					break;

					case 99:
					// checkState returns true only from here on.
					STATE=STATE_COMPLETE;
					break;
					
					// Shows the same dialog as authFail: arg1 of 1 picks the area error text, any
					// other value the auth error text; its button closes the activity.
					case 888:
					if (!isExit) {
						int result = msg.arg1;
							DialogPage.showDialog3(MainActivity.this, DialogPage.TYPE_INFO_BTN, getResources().getString(
									result == 1 ? R.string.info_string_area_error : R.string.info_string_auth_error),
									new DialogPage.DialogCallBack() {
										@SuppressLint("NewApi")
										@Override
										public void onButtonClick() {
											finish();
										}

										@Override
										public void onDismiss() {

										}
									}, "auth");
					}
					break;

					// Posted by AuthTask when its request failed with no network;
					// STATE_NETWORK_ERROR makes the next checkState rerun doCheckNetWork.
					case 889:
					if (!isExit) {
						Fragment fra1 = getFragmentManager().findFragmentByTag("init");
						if(fra1!=null){
							((DialogFragment) fra1).dismiss();
						}
						DialogPage.showDialog(MainActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), null);
						STATE=STATE_NETWORK_ERROR;
					}
					
					break;
					
				// Sent by the timer or LoadingAsync's watchdog. If start-up never finished, the
				// no-network dialog closes the activity when dismissed; if it did finish, only the
				// init dialog is dismissed.
				case TIME_OUT:
					Log.e(TAG, "   -------TIME_OUT---------     isExit =  "+ isExit);
					if (!isExit) {

						Fragment fra1 = getFragmentManager().findFragmentByTag("init");
						if(fra1!=null){
							((DialogFragment) fra1).dismiss();
						}
						if (!isInitFinish) {
							DialogPage.showDialog(MainActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected),new DialogPage.DialogCallBack() {
								@Override
								public void onDismiss() {									
									MainActivity.this.finish();
								}
								
								@Override
								public void onButtonClick() {
									
								}
							});
						}
					}
					break;
					
				// Posted 600 ms after the init dialog is dismissed before auth succeeded, so
				// checkState retries from doCheckNetWork.
				case 100:
					STATE=STATE_AUTH_FAIL;
					break;
			}
		}
	};
	
	/**
	 * Holds one listener; each call replaces the last.
	 */
	public void setPostDoListener(GuidePage.postDoListener postDoListener){
		mPostDoListener=postDoListener;
	}
	
	/**
	 * Clears the listener after running it so it runs at most once; 99 is posted either way.
	 */
	protected void doPostListener(){
		if(mPostDoListener!=null){
			mPostDoListener.onpostDo();
			mPostDoListener=null;
		}
		mHandler.sendEmptyMessageDelayed(99, 500);
	}
	
	/**
	 * Runs on LoadingAsync's background thread after AUTH_POST_INIT is sent. It stores dp sizes
	 * converted to pixels in Utils' static fields and creates the three keyed video lists only
	 * when absent, so existing lists are kept, before mGvlist.init().
	 */
	protected void app_post_init(){
		Utils.IMG_WIDTH_PX=Utils.dip2px(this,177);
		Utils.IMG_HEIGHT_PX=Utils.dip2px(this,236);
		Utils.POP_ITEM_WIDTH=Utils.dip2px(this,150);
		Utils.POP_ITEM_HEIGHT=Utils.dip2px(this,36);
		Utils.VIDEO_WIDTH=Utils.dip2px(this,54);
		Utils.VIDEO_HEIGHT=Utils.dip2px(this,52);
        Utils.VIDEO_TEXT_SIZE=Utils.dip2px(this,21);	
        
        if(mGvlist.getGvideosList("search")==null){
        	 GVideoList list=new GVideoList();
        	 mGvlist.setGvideosList("search", list);
               }
        
        if(mGvlist.getGvideosList("searchPOP")==null){
       	    GVideoList list=new GVideoList();
       	    mGvlist.setGvideosList("searchPOP", list);
        }

		if(mGvlist.getGvideosList("video0")==null){
       	    GVideoList list=new GVideoList();
       	    mGvlist.setGvideosList("video0", list);
           }
		
		mGvlist.init();
	}
	
	/**
	 * Pending action from checkState, run by doPostListener once start-up completes.
	 */
	private GuidePage.postDoListener mPostDoListener=null;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e(TAG, "   -------onCreate---------      ");
		 // mComponents must exist before switchView; the static mImageLoader is what MsgDialog, a
		 // static class, uses to load images.
		 mComponents=new Components();
		 mGvlist=GVList.getInstance(getApplication());
		 mImageLoader=new ImageLoader(MainActivity.this); 
		 switchView(null,"GuidePage",false,null);
		 mComponents.dispStack();
		 timer = new Timer();
		}
	
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
    Log.e(TAG, "   -------onPostCreate---------      ");
	// Runs after onCreate and any restore, resetting the start-up flags before a new network
	// check.
	STATE=STATE_DO_AUTH;
    isExit=false;
    isAuthing=false;
	isInitFinish=false;
    doCheckNetWork();
	super.onPostCreate(savedInstanceState);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		isExit=false;
	}

	/**
	 * Returns true only when STATE is STATE_COMPLETE and the network is up. During STATE_DO_AUTH
	 * it returns false and leaves the pending listener as is. With no network it clears it and
	 * shows a dialog. After a network error or auth failure it stores the caller's listener and
	 * reruns doCheckNetWork, so the action runs later through doPostListener.
	 */
	public boolean checkState(GuidePage.postDoListener postDoListener){
		if(STATE==STATE_DO_AUTH)
			return false;
		// Cleared first, so only the retry branch leaves a listener pending.
		setPostDoListener(null);
																			
		if (Utility.checkConnected(MainActivity.this)==-1){
			DialogPage.showDialog(MainActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), null);
			return false;
		}
		
		if (STATE==STATE_COMPLETE){
			return true;
		}
		
		if(STATE==STATE_NETWORK_ERROR||STATE==STATE_AUTH_FAIL){
			setPostDoListener(postDoListener);
			doCheckNetWork();
			return false;
		}
		
		if (!isInitFinish) {
				if (mLoadingAsync != null) {
					mLoadingAsync.cancel(true);
				}
				mLoadingAsync = new LoadingAsync();
				mLoadingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		return false;
	}
	
	@SuppressLint("NewApi")
	private void doCheckNetWork(){
		if (Utility.checkConnected(MainActivity.this) != -1) {
			// Returns before STATE changes, so a later retry starts from the old state.
			if (isExit)
				return;
			STATE=STATE_DO_AUTH;
			DialogPage.showDialog3(MainActivity.this, DialogPage.TYPE_INFO_PROGRESS, getResources().getString(R.string.info_string_auth_ing), new DialogPage.DialogCallBack() {					
					@Override
					public void onDismiss() {
						// isAuthing turns true only when auth succeeds, so dismissing the dialog
						// before that counts as an auth failure.
						if(!isAuthing){
							mHandler.sendEmptyMessageDelayed(100, 600);
						}
					}
					
					@Override
					public void onButtonClick() {
						
					}
				},"init");
			
			// a cancelled Timer cannot be scheduled again
			if(timer!=null)
				timer.cancel();
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					// Runs on the timer's thread; cancelling here keeps a late auth result from
					// continuing start-up in onPostExecute.
					if(mAuthTask!=null)
						mAuthTask.cancel(true);
					Log.e(TAG, "  ------TIMER----TIME_OUT---------    timer  isExit =  "+ isExit);
					// The TIME_OUT case does the dialog work on the main thread.
					mHandler.sendEmptyMessage(TIME_OUT);
				}
			}, 11000);
			
			if(mAuthTask!=null)
				mAuthTask.cancel(true);
			mAuthTask= new AuthTask();
			mAuthTask.execute();
		   }
			
		else {
			STATE=STATE_NETWORK_ERROR;
            if (!isExit){
            	DialogPage.showDialog(MainActivity.this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), null);
            }
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add("menu");
		return true;
	}

	
	@SuppressLint("NewApi")
	@Override
	protected void onNewIntent(Intent intent) {
		// Pops every back stack entry, resets the guide page, rechecks storage, then restarts
		// whichever start-up step failed or is unfinished.
		Log.e(TAG, "-----------------  onNewIntent --- state = "+STATE);
	    isExit=false;    
	    int count=getFragmentManager().getBackStackEntryCount();
	    while(count>0)
	    {
	    	// backForward only defers while an add is pending, so the count still drops by one
	    	// each pass.
	    	backForward();
	    	count--;
	    }
		try{	
       	 	// If the current page is not a GuidePage, the cast throws and the catch skips the
       	 	// reset.
       	 	GuidePage fra= (GuidePage) mComponents.getCurrPageView();
       	 	if(fra!=null)
       	 		fra.reset();
		}catch(Exception e){
			
		}
		checkMemoryPath();
		if(STATE==STATE_NETWORK_ERROR||STATE==STATE_AUTH_FAIL){
			Fragment initFra= getFragmentManager().findFragmentByTag("init");
			if(initFra!=null){
				((DialogFragment) initFra).dismiss();
			}
			Fragment dialogFra= getFragmentManager().findFragmentByTag(DialogPage.TAG);
			if(dialogFra!=null){
				((DialogFragment) dialogFra).dismiss();
			}
			doCheckNetWork();
		}else if(!isInitFinish){
			if (mLoadingAsync != null) {
				mLoadingAsync.cancel(true);
			}
			mLoadingAsync = new LoadingAsync();
			mLoadingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		super.onNewIntent(intent);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back first pops a page; only with nothing left does it cancel both tasks and stop the
		// application before the default handling runs. Other keys go to the current page, whose
		// return value decides if the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e(TAG, "----------------KeyEvent.KEYCODE_BACK-------------");
			if(backForward())
				return true;
			if(mAuthTask!=null)
				mAuthTask.cancel(true);
			if(mLoadingAsync!=null)
				mLoadingAsync.cancel(true);
			((GVApplication) getApplication()).stopImmediatly();
		}else{
			PageView temp=mComponents.getCurrPageView();
			if(temp!=null)
				return temp.onEventReceive(keyCode);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public Components getComponents() {
		return mComponents;
	}
    
	@SuppressLint("NewApi")
	public Boolean backForward() {		
        Boolean mBackFlag=true;
		if(flag){
			String  lastItem=mComponents.popStack();
			if(lastItem!=null){			
				getFragmentManager().popBackStack();
				removePageView(lastItem);
				mComponents.getCurrPageView().returnState();
			}else
				mBackFlag=false;
		}
		else{
			flag2=true;
		}
		return mBackFlag;
	}
	
	
	@SuppressLint("NewApi")
	private void authFail(int result) {
		if (isExit)
			return;
		Fragment fra = getFragmentManager().findFragmentByTag("init");
		if (fra != null) {
			((DialogFragment) fra).dismiss();
		}
		if (!isExit)
			DialogPage.showDialog3(MainActivity.this, DialogPage.TYPE_INFO_BTN, getResources()
					.getString(result == 1 ? R.string.info_string_area_error : R.string.info_string_auth_error),
					new DialogPage.DialogCallBack() {
						@SuppressLint("NewApi")
						@Override
						public void onButtonClick() {
							finish();
						}

						@Override
						public void onDismiss() {

						}
					}, "auth");
	}
	
	public GVTypeList getTypeList(){
		return mGvlist.getTypelist();
	}
	
	public GVAdvList getAdvList(){
		return mGvlist.getAdvlist();
	}
	
	/**
	 * Null-safe, unlike the other list accessors.
	 */
	public GVideoList getVideoList(String key){	
		return mGvlist!=null?mGvlist.getGvideosList(key):null;
	}
	
	public void setVideosList(String name,GVideoList list){	
		mGvlist.setGvideosList(name, list);
	}

	
	public String getLastPageName(){
		return mComponents.getLastPageName();
	}

	public void addFavorites(GVideo favorite) {
		mGvlist.addFavorites(favorite);
	}

	public void removeFavorites(GVideo favorite) {
		mGvlist.removeFavorites(favorite);
	}

	public ArrayList<GVideo> getFavorites() {
		return mGvlist.getFavorites();
	}

	public void saveFavorites() {
		mGvlist.saveFavorites();
	}

	public void addRecents(GVideo recent) {
		mGvlist.addRecent(recent);
	}

	public ArrayList<GVideo> getRecents() {
		return mGvlist!=null?mGvlist.getRecent():null;
	}

	public void saveRecent() {
		mGvlist.saveRecent();
	}
	
	
	/**
	 * Only an AppException shows a dialog; any other exception is ignored here.
	 */
	public void handleException(Exception e) {
		if (e instanceof AppException) {
			String message=((AppException) e).getResult(this);
			DialogPage.showDialog(this,DialogPage.TYPE_INFO_ERROR,message,null);
		}
	}
	
	/**
	 * Live playback uses request code VIDEO_PLAY_RESULT and movies VIDEO_PLAY_REQUEST, so
	 * onActivityResult's -9 check applies only to movies.
	 */
	public void launchPlayPage(boolean isLive,int index,GVideo video) {	
		canExit=false;
		if(isLive){
			Intent intent = new Intent(this, LiveActivity.class);
			startActivityForResult(intent, VIDEO_PLAY_RESULT);
		}
		else{
			if(video==null){
				DialogPage.showDialog(this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.info_string_show_videoplsy_error), null);
				return;
			}
			Intent intent = new Intent(this, MovieActivity.class);
			intent.putExtra("video", video);
			intent.putExtra("index", index);
			startActivityForResult(intent, VIDEO_PLAY_REQUEST);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "   onActivityResult      request="+requestCode+":result="+resultCode);
		// A -9 result from the movie player shows an exit dialog, posts 99 after 10 s and closes
		// the activity; any other result restores canExit and passes the result on to the current
		// page.
		if(requestCode==MainActivity.VIDEO_PLAY_REQUEST&&resultCode==-9){
			if (!isExit)
				DialogPage.showDialog3(MainActivity.this, DialogPage.TYPE_INFO_PROGRESS, getResources().getString(R.string.info_string_auth_ing), null, "exit");
   			   mHandler.sendEmptyMessageDelayed(99, 10000);
   			   finish();
		}else{
   			   canExit=true;
			   PageView fragment=mComponents.getCurrPageView();
			   if(fragment!=null){
				fragment.getView().requestFocus();
				fragment.onActivityResult(requestCode, resultCode, data);									
			}
		}
	}
	
	public void launchVideoInfoPage(String tag,String list,int pos) {
		GVideoList temp=getVideoList(list);
		// Only a null list or a null entry at pos is checked; the page gets the list name and
		// position, not the video.
		if(temp==null||temp.getVideoslist().get(pos)==null){
			DialogPage.showDialog(this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.info_string_show_videoinfo_error), null);
			return ;
		}

		Bundle b = new Bundle();
		b.putString("listname", list);
		b.putInt("listpos", pos);
		switchView(tag,"VideoInfoPage", true, b);
	}
	
	

	@SuppressLint("NewApi")
	@Override
	protected void onReceive(Intent intent) {    
		boolean netCon =intent.getBooleanExtra("isActive", false);
		Log.e(TAG, "   onReceive      " + intent.getAction() + " ----------------  " + netCon);
		if (intent.getAction().equals(ConnectionChangeReceiver.TAG)) {
			if (!netCon && !isExit) {
				Fragment fra2 = getFragmentManager().findFragmentByTag(DialogPage.TAG);
				if (fra2 != null) {
					((DialogFragment) fra2).dismiss();
				}
				PageView fragment = mComponents.getCurrPageView();
				if (fragment != null) {
					fragment.onNetWorkReceive(0);
				}
				if (!isExit)
					DialogPage.showDialog(this, DialogPage.TYPE_INFO_NO_BTN, getResources().getString(R.string.network_not_connected), null);
			}
		}
	}
	
	
	/**
	 * Defaults to "none" and switches to the fixed path only when it reports free space; any
	 * exception leaves "none". It runs on the main thread from onNewIntent and on a background
	 * thread from LoadingAsync.
	 */
	public void checkMemoryPath(){
		Utils.STORAGE_DIRECTORY = "none";
		try {
			String path = "/storage/sdcard1";
			if (Utils.getExternalMemorySize(path) > 0) {
				Utils.STORAGE_DIRECTORY =path;
			}
		} catch (Exception e) {
		}
		Log.e("path", "-----------------Init path ------------------"+Utils.STORAGE_DIRECTORY);
	}

	
	/**
	 * Fetches the message and type lists only when absent, so a rerun reuses them; a failed fetch
	 * is printed and leaves the list null. With a network it starts the player server, checks
	 * storage, cancels its watchdog and, unless cancelled, posts AUTH_POST_INIT before
	 * app_post_init runs on this thread. Without a network it only cancels the watchdog.
	 */
	class LoadingAsync extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Replaces any queued TIME_OUT with a new 15 second watchdog.
			mHandler.removeMessages(TIME_OUT);
			mHandler.sendEmptyMessageDelayed(TIME_OUT, 15000);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if(mGvlist.getMsglist()==null)
					mGvlist.setMsglist(Functions.getAdvList(MainActivity.this,"TM1"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(mGvlist.getTypelist()==null)
					mGvlist.setTypelist(Functions.getTypeList(MainActivity.this,1));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (Utility.checkConnected(MainActivity.this) != -1) {
				PlayUriParser.getHttpUri().initServer(false);
				checkMemoryPath();
				mHandler.removeMessages(TIME_OUT);
				if (!isCancelled()) {
					mHandler.sendEmptyMessage(AUTH_POST_INIT);
					app_post_init();
				}
			} else {
				mHandler.removeMessages(TIME_OUT);
			}
			return null;
		}
	}
	
	/**
	 * onPreExecute reads the stored auth on the main thread; isDevice is true only when a machine
	 * number is already stored. The request runs in the background, and onPostExecute saves a new
	 * machine number, reports a nonzero result through authFail, or on zero starts LoadingAsync
	 * or, if init already finished, runs the pending listener.
	 */
	class AuthTask extends AsyncTask<Void, Void, GVAuth> {
		GVAuth auth;
		boolean isDevice=false;
		@Override
		protected void onPreExecute() {
			auth = (GVAuth) Utils.readObject(MainActivity.this, GVList.KEY_AUTH);
			if (auth == null || Utils.isEmpty(auth.getMachineno())) {
				if (auth == null)
					auth = new GVAuth();
				isDevice=false;
			}else{
				isDevice =true;
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected GVAuth doInBackground(Void... params) {
			GVAuth temp = null;
			try {
				temp = Functions.getAuth(MainActivity.this, isDevice,auth);
			} catch (Exception e) {
				// With no network the failure goes through message 889; otherwise authFail(-1)
				// shows the auth error text.
				if (Utility.checkConnected(MainActivity.this) == -1) {
					mHandler.sendEmptyMessageDelayed(889, 80);
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							authFail(-1);
						}
					});
				}
				e.printStackTrace();
			}
			// Cancelling here stops the 11 second watchdog once the request returns, whether or
			// not it succeeded.
			if (timer != null) {
				timer.cancel();
			}
			return temp;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(GVAuth result) {
			if (result == null || isCancelled()) {
				return;
			}
			if (!isDevice) {
				auth.setMachineno(result.getMachineno());
				Utils.saveObject(MainActivity.this, auth, GVList.KEY_AUTH);
			}
			Log.i("MainActivity", "*******************" + "auth result:" + auth.getAck() + "," + auth.getAppid() + ","+ auth.getMachineno() + ", result = " + result.getResult());
			if (result.getResult() != 0 && !isCancelled()) {
				authFail(result.getResult());
				return;
			}
			
			// Set before the loading step so dismissing the init dialog later does not post 100.
			isAuthing=true;
			auth.setResult(result.getResult());
			Utility.setAuthResult(auth);
			if (!isInitFinish) {
				if (mLoadingAsync != null) {
					mLoadingAsync.cancel(true);
				}
				mLoadingAsync = new LoadingAsync();
				mLoadingAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				doPostListener();
			}
			if (timer != null) {
				timer.cancel();
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	public static class MsgDialog extends DialogFragment implements View.OnClickListener {
		public static final String TAG = "MsgDialog";
		GVAdvList temp;
		TextView tv;
		ImageView iv;
		Button btn, prebtn, nextbtn;
		int index = 0;
		int page = 0;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			temp = GVList.getInstance(getActivity()).getMsglist();
			page = temp.getTypes().size();
			setCancelable(false);
			setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog);
			super.onCreate(savedInstanceState);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.pageview_dialog_btn1,container, false);
			((TextView) view.findViewById(R.id.tv_dialog_title)).setText(temp.getName());
			((TextView) view.findViewById(R.id.tv_dialog_name)).setText(temp.getInscribename());
			((TextView) view.findViewById(R.id.tv_dialog_time)).setText(temp.getInscribedate());
			tv = (TextView) view.findViewById(R.id.tv_dialog_info);
			iv = (ImageView) view.findViewById(R.id.tv_dialog_icon);
			btn = (Button) view.findViewById(R.id.tv_dialog_quit);
			btn.setOnClickListener(this);
			prebtn = (Button) view.findViewById(R.id.tv_dialog_previous);
			prebtn.setOnClickListener(this);
			nextbtn = (Button) view.findViewById(R.id.tv_dialog_next);
			nextbtn.setOnClickListener(this);
			refreshPage(index);
			return view;
		}

		private void refreshPage(int index) {
			// Quit is hidden on every refresh so it reappears only on the last page.
			if (btn.getVisibility() == View.VISIBLE)
				btn.setVisibility(View.GONE);
			if (index == 0)
				prebtn.setVisibility(View.GONE);
			else
				prebtn.setVisibility(View.VISIBLE);

			if (index == page - 1) {
				nextbtn.setVisibility(View.GONE);
				if (btn.getVisibility() == View.GONE) {
					btn.setVisibility(View.VISIBLE);
					btn.requestFocus();
				}
			} else
				nextbtn.setVisibility(View.VISIBLE);

			GVAdvList.GVAdv adv = temp.getTypes().get(index);
			if (adv != null) {
				int type = adv.getType();
				if (type == 1) {
					tv.setVisibility(View.VISIBLE);
					iv.setVisibility(View.INVISIBLE);
					String text = adv.getWord();
					tv.setText(text);
				} else if (type == 2) {
					tv.setVisibility(View.INVISIBLE);
					iv.setVisibility(View.VISIBLE);
					String url = adv.getUrl();
					if (iv != null&&url!=null) 
						if(!Utils.isEmpty(url)){
							mImageLoader.DisplayImage(url, iv);
						}
				}
			}
		}
          
		@Override
		public void onClick(View v) {
			if (v == btn) {
				Fragment fra2 = getFragmentManager().findFragmentByTag("init");
				if(fra2!=null){
					((DialogFragment) fra2).dismiss();
				}
				// Runs a click that waited for start-up, and posts 99, which completes STATE.
				((MainActivity) getActivity()).doPostListener();
				dismiss();
			} else if (v == prebtn) {
				// refreshPage runs on every press, even at the first or last page where the index
				// does not change.
				if (index > 0)
					index--;
					refreshPage(index);
			} else if (v == nextbtn) {
				if (index < page - 1)
					index++;
					refreshPage(index);
			}
		}
	}


}
