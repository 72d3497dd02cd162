/*
 * Shows a confirmation screen for a quiz passed in the launching intent's extras under "quiz".
 * When Start is pressed, it makes sure the quiz content is on disk and then hands the quiz to
 * CAQuiz. A quiz whose id is 0 is treated as the initial test. Its language-pair JSON is looked
 * for under the app's "Downloadable Lessons" folder and, if absent, is unpacked from a bundled
 * asset zip or downloaded and unpacked on a timer thread. With the "TEST_PROCTORING" preference
 * on, that path first runs a chained camera, read-storage and write-storage permission request,
 * while other quizzes unzip their start lesson in the background when needed.
 */
package com.SyleNex.lessons.quiz;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.helloenglish.b2b.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CAQuizConfirmStart extends CAActivity {

	public Bundle						extras;
	/**
	 * The quiz being confirmed, read from the "quiz" parcelable extra. Its id picks between
	 * initial-test preparation and the lesson-unzip path in startTestoutFor, and it is forwarded
	 * to CAQuiz under the same key.
	 */
	public Testout						testout;
	public TextView					backButton;
	public Button						startButton;
	/**
	 * Shared settings holding the source and target languages that name the testout files, and the
	 * organization id that controls the bottom bar.
	 */
	public Defaults					defaults;
	/**
	 * Filled near the end of onCreate from the "INITIAL_UTM_SOURCE" preference, defaulting to
	 * "NO_UTM". The start button's analytics use it and utmParams, so both are set before any
	 * click can be handled.
	 */
	public String utmSource;
	public HashMap<String,String> utmParams;
	public LinearLayout bottomBarLayout;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_out_start);

		extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("quiz")) {
			this.testout = ((Testout) extras.getParcelable("quiz"));
		} else {
			finish();
		}
		defaults = Defaults.getInstance(getApplicationContext());
		startButton = (Button) findViewById(R.id.startTest);
		backButton = (TextView) findViewById(R.id.backButton);
		bottomBarLayout=findViewById(R.id.bottombarLayout);
		// The bottom bar is hidden for any nonzero organization id and shown only when it is 0.
		if(defaults.organizationId!=0){
			bottomBarLayout.setVisibility(View.GONE);
		}
		else {
			bottomBarLayout.setVisibility(View.VISIBLE);
		}
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// An id of 0 marks the initial test, the only case that may need its files fetched
				// and so the only case that can go through the permission chain.
				if (testout.getId() == 0) {
					// This path and existence check feed only the debug log; startTestoutFor
					// repeats the check itself before deciding whether to unpack.
					String testoutPath = getTestoutJsonPath();
					File file = new File(testoutPath);
					CALogUtility.d("TestoutDueRetention", "Exiii : " + file.exists());

					// Runtime permissions exist only from Android M, so below that, or with the
					// preference off, the test starts straight away.
					if (Preferences.get(getApplicationContext(), "TEST_PROCTORING", false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestCameraPermission();
					} else {
						startTestoutFor();
					}
				}
				else {
					startTestoutFor();
				}
				// These events fire right after the start is triggered, whichever path was taken
				// and even while permission prompts are still pending.
				CAAnalyticsUtility.sendEvent("InitialTestout", "InitalTestOutStartButtonClicked", "InitalTestOutStartButtonClicked", utmSource);
				CAUtility.event(getApplicationContext(), "InitalTestOutStartButtonClicked", utmParams);






			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
				// Plays the reverse of the slide used when launching the quiz.
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			}
		});


		utmSource = Preferences.get(getApplicationContext(),"INITIAL_UTM_SOURCE","NO_UTM");
		utmParams = new HashMap<>();
		utmParams.put("InitialSourceUTM",utmSource);
		CAAnalyticsUtility.sendEvent("InitialTestout", "InitalTestOutStartScreenShown", "InitalTestOutStartScreenShown", utmSource);
		CAUtility.event(getApplicationContext(), "InitalTestOutStartScreenShown", utmParams);

	}

	@Override
	public void onAttachedToWindow() {
		// Reports this screen's name each time its window is attached, before the default
		// handling.
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();


	}



	/**
	 * Request codes that let onRequestPermissionsResult tell the three requests of the chain
	 * apart.
	 */
	public static final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 15551;
	public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 15552;
	public static final int REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS = 15553;
	/**
	 * First link of the chain: camera, then read storage, then write storage, then
	 * startTestoutFor. Each step asks only when its permission is missing and otherwise moves
	 * straight to the next, so with all three granted the test starts with no prompt.
	 */
	public final void requestCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
			} else {
				requestReadStoragePermission();
			}
		}
	}

	/**
	 * Second link; a granted read permission continues to requestWriteStoragePermission, otherwise
	 * the request is made and the chain waits for onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public final void requestReadStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS);
			} else {
				requestWriteStoragePermission();
			}
		}
	}

	/**
	 * Last link; an already granted write permission starts the test immediately.
	 */
	public final void requestWriteStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
			} else {
				startTestoutFor();
			}
		}
	}

	/**
	 * A grant resumes the chain by calling the next link. On a denial that the system still lets
	 * the app ask about again, a rationale dialog appears and the user can press Start to retry.
	 * When it may not ask again, a dialog sends the user to settings instead. Unknown request
	 * codes go to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_CAMERA_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestReadStoragePermission();
				} else {
					// permission denied
					if(shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
						showRationaleDialog(R.string.perm_camera_why_we_need_message);
					}
					else {
						showGoToSettingsDialog(R.string.perm_camera_go_to_settings_message);
					}
				}
				return;
			}
			case REQUEST_CODE_ASK_READ_EXTERNAL_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					requestWriteStoragePermission();
				} else {
					// permission denied
					if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
						showRationaleDialog(R.string.perm_readexternal_why_we_need_message);
					}
					else {
						showGoToSettingsDialog(R.string.perm_readexternal_go_to_settings_message);
					}
				}
				return;
			}
			case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startTestoutFor();
				} else {
					// permission denied
					if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
						showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
					}
					else {
						showGoToSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
					}
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * The dialog cannot be cancelled by tapping outside; its only button dismisses it and leaves
	 * the user on this screen.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void showRationaleDialog(int messageRes){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(messageRes);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create();
		builder.show();
	}
	/**
	 * The button opens this app's details page in system settings. Where no activity handles that
	 * intent, it falls back to the general application list, and in both cases this screen then
	 * finishes.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final void showGoToSettingsDialog(int messageRes){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
		builder.setCancelable(false);
		builder.setMessage(messageRes);
		builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));

					startActivity(intent);
				} catch(ActivityNotFoundException notFoundError) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					startActivity(intent);
				}
				finish();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Reports whether the "InitialTestout" asset folder lists a file with exactly this name; a
	 * listing failure is printed and counts as not bundled.
	 */
	public final boolean isInitialTestoutAsset(String testoutFile) {

		boolean isAssetStatus = false;
		AssetManager assetManager = this.getAssets();
		try {
			final List<String> strings = Arrays.asList(assetManager.list("InitialTestout"));
			for (int i = 0; i < strings.size(); i++) {
				CALogUtility.d("OfflineInitialTest", "111: " + strings.get(i));
			}

			if (strings.contains(testoutFile)) {
				isAssetStatus = true;
				CALogUtility.d("OfflineInitialTest", "1");
			} else {
				CALogUtility.d("OfflineInitialTest", "2");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isAssetStatus;
	}

	/**
	 * Puts the language-pair test content under the files directory and reports success. The name
	 * comes from the lower-cased languages, so fromLanguage "English" and toLanguage "Hindi" give
	 * "english_to_hindi_testout.zip". It runs on startTestoutFor's timer thread, which keeps the
	 * network download off the main thread; failure toasts are posted back to the UI thread.
	 */
	public final boolean ensureTestoutFiles() {
		// Unpack the testout from the bundled assets, otherwise download and unpack it
		boolean status = true;
		String testoutFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.zip";
		CALogUtility.d("OfflineInitialTest", "testoutFile is "+testoutFile);

		String testoutPath = getTestoutZipPath();
		CALogUtility.d("OfflineInitialTest", "testoutPath is "+testoutPath);


		// A bundled zip is unpacked straight from the asset stream. If opening or unzipping it
		// throws IOException, the same download used for unbundled files is tried.
		if (isInitialTestoutAsset(testoutFile)) {
			InputStream tesoutAssets;
			CALogUtility.d("OfflineInitialTest", "Exists");

			try {
				tesoutAssets = this.getAssets().open("InitialTestout/" + testoutFile);

				String targetDestination = getFilesDir() + "/Downloadable Lessons/";
				FileUnzipper fileUnzipper = new FileUnzipper(tesoutAssets, targetDestination, false);
				CALogUtility.d("OfflineInitialTest", "tesoutAssets: " + tesoutAssets + " ; " + targetDestination);

				fileUnzipper.unzip();
			} catch (IOException e) {
				CAUtility.printStackTrace(e);
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				CALogUtility.d("OfflineInitialTest", "CATCH 1");
				String basePath = TaskBulkDownloader.BASE_PATH;


				try {
					// Downloads from the bulk downloader's base URL into the zip path, creating
					// the parent folders first, then unzips that file into the shared lessons
					// folder.
					inputStream = new URL(basePath + testoutFile).openConnection().getInputStream();
					File testoutFileDestination = new File(testoutPath);
					testoutFileDestination.getParentFile().mkdirs();
					if (!testoutFileDestination.exists()) {
						testoutFileDestination.createNewFile();
					}
					outputStream = new FileOutputStream(testoutFileDestination);

					byte[] buffer = new byte[4096];
					int bytesRead = -1;
					// Copies in 4096-byte chunks until read signals the end of the stream.
					while ((bytesRead = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, bytesRead);
					}
					outputStream.flush();
					outputStream.close();
					inputStream.close();

					String targetDestination = getFilesDir() + "/Downloadable Lessons/";
					FileUnzipper fileUnzipper = new FileUnzipper(testoutPath, targetDestination, false);
					CALogUtility.d("OfflineInitialTest", "3: " + targetDestination + " ; " + testoutPath);

					fileUnzipper.unzip();
				} catch (Throwable t) {
					// Any Throwable, network or unzip, ends here, shows the network-failure toast
					// and makes the method return false instead of ending the timer thread.
					CALogUtility.d("OfflineInitialTest", "CATCH 2");
					CAUtility.printStackTrace(t);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String message = getString(R.string.downloadable_lesson_download_failed_network);
							Toast retentionToast = Toast.makeText(CAQuizConfirmStart.this, message, Toast.LENGTH_SHORT);
							CAUtility.setToastStyling(retentionToast, getApplicationContext());

							Typeface typeface = Defaults.getSpecialLanguageTypeface(CAQuizConfirmStart.this);

							if (typeface != null) {

								CAUtility.setFontToAllTextView(CAQuizConfirmStart.this, retentionToast.getView(), typeface);
							}
							retentionToast.show();
						}
					});
					status = false;
				} finally {
					// Closes whichever stream was still open when an exception interrupted the
					// copy; errors while closing are ignored.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e2) {
						}
					}
					if (outputStream != null) {
						try {
							outputStream.close();
						} catch (IOException e2) {
						}
					}
				}
			}
		} else {
			// Not bundled: downloads and unpacks exactly as in the fallback above.
			CALogUtility.d("OfflineInitialTest", "ELSE ");

			InputStream inputStream = null;
			FileOutputStream outputStream = null;

			String basePath = TaskBulkDownloader.BASE_PATH;


			try {
				inputStream = new URL(basePath + testoutFile).openConnection().getInputStream();
				File testoutFileDestination = new File(testoutPath);
				testoutFileDestination.getParentFile().mkdirs();
				if (!testoutFileDestination.exists()) {
					testoutFileDestination.createNewFile();
				}
				outputStream = new FileOutputStream(testoutFileDestination);

				byte[] buffer = new byte[4096];
				int bytesRead = -1;
				while ((bytesRead = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, bytesRead);
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();

				String targetDestination = getFilesDir() + "/Downloadable Lessons/";
				FileUnzipper fileUnzipper = new FileUnzipper(testoutPath, targetDestination, false);
				CALogUtility.d("OfflineInitialTest", "ELSE :  " + targetDestination + " ; " + testoutPath);

				fileUnzipper.unzip();
			} catch (Throwable t) {
				CALogUtility.d("OfflineInitialTest", "CATCH ELSE ");
				CAUtility.printStackTrace(t);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String message = getString(R.string.downloadable_lesson_download_failed_network);
						Toast retentionToast = Toast.makeText(CAQuizConfirmStart.this, message, Toast.LENGTH_SHORT);
						CAUtility.setToastStyling(retentionToast, getApplicationContext());

						Typeface typeface = Defaults.getSpecialLanguageTypeface(CAQuizConfirmStart.this);

						if (typeface != null) {

							CAUtility.setFontToAllTextView(CAQuizConfirmStart.this, retentionToast.getView(), typeface);
						}
						retentionToast.show();
					}
				});
				status = false;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
			}


		}
		CALogUtility.d("OfflineInitialTest", "status is  " + status);

		// True when unpacking or downloading completed without an exception; startTestoutFor
		// closes the screen on false.
		return status;
	}

	/**
	 * The Handler is bound to the calling thread's looper, which for both callers is the main
	 * thread. refreshSlides therefore runs after the current UI work, and the launch then opens
	 * CAQuiz with the quiz and finishes this screen.
	 */
	public final void launchQuiz() {

		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				testout.refreshSlides();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent doTestout = new Intent(getApplicationContext(), CAQuiz.class);
						doTestout.putExtra("quiz", testout);
						startActivity(doTestout);
						finish();
						overridePendingTransition(R.anim.right_in, R.anim.left_out);
					}
				});
			}
		});
	}

	/**
	 * Launches the quiz once its content is ready; reached from a Start tap or from the end of the
	 * permission chain.
	 */
	public final void startTestoutFor() {

		if (testout.getId() == 0) {
			// The progress overlay stays up until this screen finishes.
			findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

			final Timer timer = new Timer();

			// The task runs one second later on the Timer's own thread, so the file check,
			// unpacking and buildInitialTestout stay off the main thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// This is the timer's only task, so its thread ends once the task returns.
					timer.cancel();
					try {
						String testoutPath = getTestoutJsonPath();
						File file = new File(testoutPath);
						// JSON already on disk short-circuits ensureTestoutFiles, so unpacking or
						// downloading happens only while a language pair's JSON is missing.
						if (file.exists() || ensureTestoutFiles()) {
							testout.buildInitialTestout();

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The original extras are copied first and "quiz" is put again
									// after them, so the freshly built quiz replaces the one
									// passed in; "IS_STARTING_QUIZ" marks this launch.
									Intent intent = new Intent(getApplicationContext(), CAQuiz.class);
									intent.putExtras(getIntent().getExtras());
									intent.putExtra("IS_STARTING_QUIZ", true);
									intent.putExtra("quiz", testout);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.right_in, R.anim.left_out);
								}
							});
						} else {
							// ensureTestoutFiles has already shown its failure toast, so this only
							// closes the screen.
							finish();
							overridePendingTransition(R.anim.left_in, R.anim.right_out);
						}
					} catch (Throwable t) {
						// Any other failure shows the generic download-failed message and closes
						// the screen from the UI thread.
						if(CAUtility.isDebugModeOn) {
							CAUtility.printStackTrace(t);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String message = getString(R.string.downloadable_lesson_download_failed_other);
								Toast toast = Toast.makeText(CAQuizConfirmStart.this, message, Toast.LENGTH_SHORT);
								Typeface typeface = Defaults.getSpecialLanguageTypeface(CAQuizConfirmStart.this);
								CAUtility.setToastStyling(toast, getApplicationContext());
								if (typeface != null) {
									CAUtility.setFontToAllTextView(CAQuizConfirmStart.this, toast.getView(), typeface);
								}
								toast.show();
								finish();
								overridePendingTransition(R.anim.left_in, R.anim.right_out);
							}
						});
					}

				}
			}, 1 * 1000);
		}
		else if(CAUtility.isPackageZipExists(getApplicationContext(), 1, 25)){
			// Reached only when the package zip check passes; a start lesson that is already
			// unzipped launches at once.
			if(!CAUtility.isAlreadyUnzip(testout.getStartLesson())){
				// Disabling the button during the unzip keeps repeated taps from starting a second
				// unzip.
				startButton.setText("Preparing test...");
				startButton.setEnabled(false);
				runInBackground(new Runnable() {
					@Override
					public void run() {
						// The destroyed checks before and after the slow unzip stop further work
						// and UI updates once the user has left this screen.
						if (CAUtility.isActivityDestroyed(CAQuizConfirmStart.this)){
							return;
						}
						// lessonUnzip returns a start and end index, which are recorded together
						// with isDownload 1 in the shared package status kept by NewMainActivity.
						int lesson[] = CAUtility.lessonUnzip(getApplicationContext(),testout.getStartLesson(),null);
						if (CAUtility.isActivityDestroyed(CAQuizConfirmStart.this)){
							return;
						}
						HashMap<String,Integer> packageContentMap = new HashMap<String, Integer>();
						packageContentMap.put("isDownload", 1);
						packageContentMap.put("startIndex", lesson[0]);
						packageContentMap.put("endIndex", lesson[1]);
						NewMainActivity.addPackageStatus(packageContentMap);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(CAUtility.isActivityDestroyed(CAQuizConfirmStart.this)){
									return;
								}
								launchQuiz();
							}
						});
					}
				});

			}
			else {
				launchQuiz();
			}

		} else {
			launchQuiz();
		}
	}

	/**
	 * Uses the same language-pair name as the zip but with a .json ending; its presence means the
	 * initial test is already unpacked.
	 */
	public final String getTestoutJsonPath() {
		String testoutFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.json";
		String testoutPath = getFilesDir() + "/Downloadable Lessons/" + testoutFile;
		return testoutPath;
	}
	/**
	 * The destination for a downloaded zip, in the same folder the archives are unpacked into.
	 */
	public final String getTestoutZipPath() {
		String testoutFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_testout.zip";
		String testoutPath = getFilesDir() + "/Downloadable Lessons/" + testoutFile;
		CALogUtility.d("TestoutDueretenstion", "testoutPath is " + testoutPath);
		return testoutPath;
	}

	@Override
	public void onBackPressed() {

		// Refreshes the UTM fields from preferences before sending the back event; the default
		// back handling then finishes the screen with the reverse slide.
		utmSource = Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM");
		utmParams = new HashMap<>();
		utmParams.put("InitialSourceUTM", utmSource);
		CAAnalyticsUtility.sendEvent("InitialTestout", "InitalTestOutBackPressed", "InitalTestOutBackPressed", utmSource);
		CAUtility.event(getApplicationContext(), "InitalTestOutBackPressed", utmParams);

		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

}
