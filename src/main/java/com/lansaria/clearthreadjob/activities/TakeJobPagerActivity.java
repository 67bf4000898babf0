/*
 * Shows a job's enabled tasks as swipeable pager pages, one fragment per task chosen by its data
 * type id, and saves the current page's answers before every move. On create it resolves an
 * instance client id from the intent, then from the database, and otherwise makes a new UUID and
 * inserts an instance row; that id goes to every fragment and every launched screen. Swipes,
 * buttons and back all save first, then try to change page. A move that lands on the last page
 * while the pager is idle opens the save screen. A move that lands on the first page opens the job
 * visit screen and finishes. onResume scrolls to a task named by a TASK_ID extra.
 */
package com.lansaria.clearthreadjob.activities;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lansaria.clearthreadjob.R;
import com.lansaria.clearthreadjob.dbhelper.SQLiteHelper;
import com.lansaria.clearthreadjob.fragments.SubTaskFragment;
import com.lansaria.clearthreadjob.fragments.TitleFragment;
import com.lansaria.clearthreadjob.helpers.CustomViewPager;
import com.lansaria.clearthreadjob.helpers.MyApplication;
import com.lansaria.clearthreadjob.helpers.OnSwipeTouchListener;
import com.lansaria.clearthreadjob.helpers.TaskHelper;
import com.lansaria.clearthreadjob.models.JobTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class TakeJobPagerActivity extends AppCompatActivity {

	private static final String TAG = "TakeJobPagerActivity";
	MyApplication myApplication;
	SQLiteHelper sqLiteHelper;
	/**
	 * Set once in onCreate; onSwipeDown measures the time elapsed since then.
	 */
	Date ScrollTime = null;
	/**
	 * The pager view itself; activateTouch attaches the swipe listener to it.
	 */
	View viewReferenceForScrolling = null;

	private CustomViewPager mPager;
	private TakeJobPagerAdapter mPagerAdapter;

	/**
	 * Read by the adapter's getItem, so it must be set before the adapter is created further down
	 * in onCreate.
	 */
	String instanceClientIdToPassToFragments = null;
	String tIdForLoadTaskPage;
	//saving answer to db -start-
	String instanceClientId = null;
	//saving answer to db -end-


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_job_pager);
		myApplication = (MyApplication) getApplication();
		sqLiteHelper = new SQLiteHelper(myApplication);
		ScrollTime = new Date(System.currentTimeMillis());
		viewReferenceForScrolling = findViewById(R.id.pager);
		activateTouch();
		getTemplateId();
		getLocationId();

		//get instance client id from having clicked on job visit in job list -start-
		try{
			// Lookup order: intent extra, then the stored row for this template, location and
			// user, and only if both give null a fresh UUID with a new instance row. An empty
			// string from the database is kept, since only null triggers creation.
			instanceClientId = getInstanceClientId();
			if (instanceClientId == null || instanceClientId.isEmpty()){
				instanceClientId = sqLiteHelper.getInstanceClientId(myApplication.currentTemplateId, myApplication.jobLocationId, myApplication.userId);
			}
			if (!(instanceClientId == (null))) {
				instanceClientIdToPassToFragments = instanceClientId;
			}
			if (instanceClientId == null) {
				instanceClientId = String.valueOf(UUID.randomUUID());
				if (!(instanceClientId == (null))) {
					instanceClientIdToPassToFragments = instanceClientId;
				}
				// Must run after the UUID is assigned, because the inserted row stores
				// instanceClientId.
				setInstanceTable();
			}
			//get instance client id from having clicked on job visit in job list -end-

		}catch (Exception e){e.printStackTrace();}

		mPager = (CustomViewPager) findViewById(R.id.pager);
		// Created only after the instance id is resolved, so every fragment it builds receives
		// that id.
		mPagerAdapter = new TakeJobPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Hides the soft keyboard on every scroll callback, so a keyboard opened on one
				// page does not stay up over the next.
				InputMethodManager inputManager = (InputMethodManager) TakeJobPagerActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mPager.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// showSaveJobPage and showFVPageFromFirstQuestion act only when this last recorded
				// state is SCROLL_STATE_IDLE.
				stateValue = state;
			}
		});


	}//end of OnCreate

	String locationId;

	private void getLocationId() {
		locationId = getIntent().getStringExtra("LOCATION_ID");
	}
	String templateId;
	private void getTemplateId() {
		templateId = getIntent().getStringExtra("TEMP_ID");
	}

	//saving answer to db -start-
	private String getInstanceClientId(){
		// Also writes the field as a side effect, so the caller's assignment repeats it.
		instanceClientId = getIntent().getStringExtra("JOB_CLIENT_ID");
		return instanceClientId;
	}
	//saving answer to db -end-

	private void setInstanceTable() {
		Calendar cal = Calendar.getInstance();
		// Date, a literal T, time with milliseconds, then a numeric zone offset such as +0100.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		String dateStarted = sdf.format(cal.getTime());
		String jobName = "";
		// Parts are joined with single spaces; a null part appears as the text "null".
		jobName = myApplication.jobStoreNumber + " " + myApplication.addressFirstLineSelected + " " + myApplication.addressSecondLineSelected;
		sqLiteHelper.setInstanceTable(jobName, myApplication.jobLocationId, myApplication.jobNameSelected,
				myApplication.userId, myApplication.currentTemplateId, myApplication.projectIdSelected, dateStarted, null,
				null, null, "false", "false", "false", false, instanceClientId, myApplication.jobStoreNumberShortVersion, "0", "false", "false", "false", "false", "true", null);
	}

	private void activateTouch(){
		// Right swipe saves and steps back, left swipe saves and steps forward, down opens
		// navigation, and up does nothing.
		viewReferenceForScrolling.setOnTouchListener(new OnSwipeTouchListener() {
			public void onSwipeTop() {
			}
			public void onSwipeRight() {
				mPager.setCurrentItem(mPager.getCurrentItem());
				currentQuestionPosition = mPager.getCurrentItem();
				//saving answer to db -start-
				saveAnswersFromFragment(currentQuestionPosition);
				//saving answer to db -end-
				showFVPageFromFirstQuestion();
			}
			public void onSwipeLeft() {
				moveToNextQuestion();
			}
			public void onSwipeBottom() {
				onSwipeDown();
			}
		});
	}

	public void onSwipeDown() {
		try {

			mPager.setPagingEnabled(true);
			Date newScrollTime = new Date(System.currentTimeMillis());
			long scrollTimeChecker = (newScrollTime.getTime()- ScrollTime.getTime());
			// Any exception, including an out-of-range task lookup, is shown as a short toast with
			// its message.
			showNavigationPage();
		}catch (Exception e){
			Toast.makeText(TakeJobPagerActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finds this task's index in the enabled list; with ids a, b, c and TASK_ID b the pager
		// goes to page 1. If no id matches, itemNr stays 0 and the pager shows the first page.
		tIdForLoadTaskPage = getIntent().getStringExtra("TASK_ID");
		//remove extra once used -start-
		//scrolls back to the Task when Navigation/Preview page used
		if (tIdForLoadTaskPage != null && tIdForLoadTaskPage.length() > 0) {
			int itemNr = 0;
			//get page number task is on
			for (int i = 0; i < TaskHelper.getEnabledTasks().size(); i++) {
				if (TaskHelper.getEnabledTasks().get(i).id.equals(tIdForLoadTaskPage)){
					itemNr = i;
					break;
				}
			}
			mPager.setCurrentItem(itemNr);
		}
		// Removed after use so a later onResume does not scroll back to the same task again.
		getIntent().removeExtra("TASK_ID");
		//remove extra once used -end-
	}

	/**
	 * Starts at 0, which equals ViewPager.SCROLL_STATE_IDLE.
	 */
	int stateValue = 0;

	//Navigation button tapped -start-
	public void loadNavigation(View v){
		showNavigationPage();
	}
	//Navigation button tapped -end-
	ArrayList<JobTask> localJobTaskEnabledList = new ArrayList<>();private void showNavigationPage() {
		//get current task properties to add to intent
		localJobTaskEnabledList = TaskHelper.getEnabledTasks();
		mPager.setCurrentItem(mPager.getCurrentItem());
		currentQuestionPosition = mPager.getCurrentItem();
		int previousQuesPosition = currentQuestionPosition;
		// Indexes the enabled list with the pager position; on an empty list this throws before
		// anything is saved or launched.
		JobTask currentTask = localJobTaskEnabledList.get(previousQuesPosition);
		//saving answer to db -start-
		saveAnswersFromFragment(currentQuestionPosition);
		//saving answer to db -end-
		ActivityOptions options =
				ActivityOptions.makeCustomAnimation(this, R.anim.slide_in_down, R.anim.do_nothing);
		Intent intent = new Intent(this, JobNavigation.class);
		// The navigation screen gets both the instance id and the current task id.
		intent.putExtra("JOB_CLIENT_ID", instanceClientId);
		intent.putExtra("TASK_ID", currentTask.id);
		startActivity(intent, options.toBundle());
	}
	int currentQuestionPosition = 0;
	int totalTaskListSize  = 0;
	private void moveToNextQuestion() {
		try{
			localJobTaskEnabledList = TaskHelper.getEnabledTasks();
			totalTaskListSize = localJobTaskEnabledList.size();
			mPager.setCurrentItem(mPager.getCurrentItem());
			mPager.setPagingEnabled(true);
			currentQuestionPosition = mPager.getCurrentItem();
			int previousQuesPosition = currentQuestionPosition;
			// The lookup throws if the position is outside the enabled list; the catch below then
			// shows a toast and skips both saving and the page move.
			JobTask currentTask = localJobTaskEnabledList.get(previousQuesPosition);
			//saving answer to db -start-
			saveAnswersFromFragment(currentQuestionPosition);
			showSaveJobPage();
		}catch (Exception e){
			Toast.makeText(TakeJobPagerActivity.this,e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();}
	}
	/**
	 * Asks for the next page, then opens SavePage only if the pager sits on the last index with an
	 * idle state. On the last of 5 pages, index 4, the request for 5 leaves the pager at 4, so the
	 * check can pass.
	 */
	private boolean showSaveJobPage() {
		mPager.setCurrentItem(mPager.getCurrentItem()  + 1, true);
		int position = mPagerAdapter.getCount() - 1;
		int currentPosition = mPager.getCurrentItem();
		launchSavePage = false;
		boolean result = currentPosition == position && stateValue == ViewPager.SCROLL_STATE_IDLE;
		if (result) {
			Intent intent = new Intent(TakeJobPagerActivity.this, SavePage.class);
			intent.putExtra("JOB_CLIENT_ID", instanceClientId);
			startActivity(intent);
		}
		return result;
	}
	boolean launchSavePage = false;
	/**
	 * Mirror of showSaveJobPage for the first page: at index 0 the request for -1 leaves the pager
	 * at 0. In that case it opens the job visit screen, passing the job details held in
	 * MyApplication.
	 */
	private boolean showFVPageFromFirstQuestion() {

		mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
		int position = 0;
		int currentPosition = mPager.getCurrentItem();
		launchSavePage = false;
		boolean result = currentPosition == position && stateValue == ViewPager.SCROLL_STATE_IDLE;
		if (result) {
			ActivityOptions options =
					ActivityOptions.makeCustomAnimation(this, R.anim.left_to_right, R.anim.do_nothing);
			Intent intent = new Intent(TakeJobPagerActivity.this, ShowJobVisit.class);
			// PROJECT_ID is sent only when positive; otherwise the extra is left out.
			if (this.myApplication.projectIdSelected > 0) {
				intent.putExtra("PROJECT_ID", this.myApplication.projectIdSelected);
			}
			intent.putExtra("TEMP_ID", myApplication.currentTemplateId);
			intent.putExtra("JOB_NAME", myApplication.jobNameSelected);
			intent.putExtra("ADDRESS_FIRST_LINE", myApplication.addressFirstLineSelected);
			intent.putExtra("ADDRESS_SECOND_LINE", myApplication.addressSecondLineSelected);
			intent.putExtra("JOB_STORE_NUMBER", myApplication.jobStoreNumber);
			intent.putExtra("JOB_CLIENT_ID", instanceClientId);
			startActivity(intent, options.toBundle());
			// Finishes so this pager is not left behind the job visit screen.
			finish();
		}
		return result;
	}

	public void saveAnswersFromFragment(int currentPageIndex) {
		try{
			// The task comes from TaskHelper's expanded list, while the pages come from the
			// enabled list. A page is saved only when its type is 31 or 32.
			JobTask currentTask = TaskHelper.getTaskFromExpandedList(currentPageIndex);
			if (currentTask.dataTypeId.equals("31")){
				// instantiateItem returns the fragment the adapter already holds for this
				// position, or builds one; the cast follows the data type id.
				TitleFragment currentPage = (TitleFragment) mPagerAdapter.instantiateItem(mPager, currentPageIndex);
				currentPage.saveAnswerValue(myApplication);
			}
			else if (currentTask.dataTypeId.equals("32")){
				SubTaskFragment currentPage = (SubTaskFragment) mPagerAdapter.instantiateItem(mPager, currentPageIndex);
				currentPage.saveAnswerValue(myApplication);
			}
		}
		catch (Exception e){
			// Failures, such as a cast mismatch, are only printed, so navigation continues without
			// saving.
			e.printStackTrace();
		}
	}
	public void jumpToNextPage(View v){
		moveToNextQuestion();
	}

	public void jumpToPreviousPage(View v){
		mPager.setCurrentItem(mPager.getCurrentItem());
		saveAnswersFromFragment(mPager.getCurrentItem());
		showFVPageFromFirstQuestion();

	}
	private void moveToPreviousPage(){
		mPager.setCurrentItem(mPager.getCurrentItem());
		saveAnswersFromFragment(mPager.getCurrentItem());
		showFVPageFromFirstQuestion();
	}
	@Override
	public void onBackPressed(){

		// Back never leaves directly. It saves and steps one page back, and leaves only through
		// showFVPageFromFirstQuestion's first-page check.
		moveToPreviousPage();
	}

	/**
	 * Page count and content both come from TaskHelper.getEnabledTasks, read afresh on every call.
	 */
	public class TakeJobPagerAdapter extends FragmentStatePagerAdapter {
		public TakeJobPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TaskHelper.getEnabledTasks().size();
		}

		@Override
		public Fragment getItem(int position) {
			// Copies the enabled tasks so the count and the chosen task come from one snapshot.
			ArrayList currentListToUse = new ArrayList();
			try{
				for (int i = 0; i < TaskHelper.getEnabledTasks().size(); i++){
					currentListToUse.add(TaskHelper.getEnabledTasks().get(i));
				}
			}
			catch (Exception e){e.printStackTrace();}
			try{
				for (int x = 0; x < currentListToUse.size(); x++){
					// Type 31 becomes a TitleFragment and type 32 a SubTaskFragment; each gets the
					// task, the page count as text and the instance id.
					if (position == x){
						if (((JobTask) currentListToUse.get(x)).dataTypeId.equals("31")){
							return TitleFragment.newInstance( (JobTask) currentListToUse.get(x), String.valueOf(currentListToUse.size()), instanceClientIdToPassToFragments );
						}
						else if (((JobTask) currentListToUse.get(x)).dataTypeId.equals("32")){
							return SubTaskFragment.newInstance( (JobTask) currentListToUse.get(x), String.valueOf(currentListToUse.size()), instanceClientIdToPassToFragments );
						}
					}
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			// Reached for any other data type, which falls back to a TitleFragment; a position
			// outside the copied list throws here.
			return TitleFragment.newInstance((JobTask) currentListToUse.get(position), String.valueOf(currentListToUse.size()), instanceClientIdToPassToFragments);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the adapter drop and rebuild every page on notifyDataSetChanged,
			// so pages follow the current enabled list.
			return POSITION_NONE;
		}
	}

}
