/*
 * Shows an about screen with the installed version and offers a self-update from a fixed server.
 * On create, a background Runnable reads the server's version text file and the APK's length, then
 * posts a success or failure message to a main-thread Handler, which updates the version label.
 * The upgrade button compares the server and local codes and, if newer, downloads the APK into a
 * folder on external storage, showing a progress bar. After the download, it checks the
 * install-from-unknown-sources permission on Android O and later, and requires the APK's package
 * name and signatures to match this app before handing it to the system installer. A pair of modal
 * dialogs also lets the user accept the privacy policy or leave the screen.
 */
package com.lannelix.facecn.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannelix.facecn.R;
import com.lannelix.facecn.base.BaseActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AboutActivity extends BaseActivity {
	private Button btnFunctionIntroduction;
	private Button btnVersionUpgrade;
	private Button btnReturn;
	private Context mContext;
	
	private TextView tvVersion;
	private static final int GET_VERSION_CODE_SUCCESS = 1;
	private static final int GET_VERSION_CODE_FAIL = 2;
	/**
	 * Written by the checker thread and read on the main thread; 0 means the version file could
	 * not be read or gave no positive code.
	 */
	private int mServerVersionCode = 0;
	/**
	 * Encoded with getVerCode, the same scheme the server code uses, so the two compare directly.
	 */
	private int mLocalVersionCode = 0;
	/**
	 * Shared by both privacy dialogs; each one replaces it when shown, so button handlers act on
	 * whichever dialog is current.
	 */
	private AlertDialog dlg = null;
	/**
	 * Set while the policy dialog is open so repeated taps do not stack a second copy;
	 * mContinueFlag does the same for the follow-up dialog.
	 */
	private boolean mRunningFlag = false;
	private boolean mContinueFlag = false;
	
	/**
	 * Request to install a package.
	 */
	private final int GET_UNKNOWN_APP_SOURCES = 0; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		
		mContext = this;
		
		// Must run before the checker thread starts, because the handler writes tvVersion and
		// compares against mLocalVersionCode, both set here.
		initView();
		
		// 启动新的线程检查是否有新版本
		new Thread(new GetNewVersionCodeThread()).start();
	}
	
	static final String TAG="Update";
	ProgressDialog pBar;
	Resources res;
	Config config;
	/**
	 * Built during construction on the main thread, so down() can use it to move UI work off the
	 * download thread.
	 */
	Handler handler =new Handler();
	
	// 处理版本检查的结果
	private Handler myHandler = new MyHandler();
	/**
	 * Trimmed raw text of the server version file, shown in the update prompt.
	 */
	String newVerName ="";
	/**
	 * APK length in bytes reported by the server; only a positive value allows an update, and it
	 * is also the base of the download progress.
	 */
	int newSize=0;
	
	/**
	 * The APK and version file names are appended by plain concatenation, so this base path has to
	 * end with a slash.
	 */
	String UPDATE_SERVER = "http://downloads.example/download/FaceCN/";
	String UPDATE_APKNAME = "FaceCN.apk";
	String UPDATE_VERJSON = "ver.txt";
	
	/**
	 * Inflates the policy layout with clickable links in its first text. Accepting stores
	 * PrivacyPolicy=true in mSP and closes the dialog. Declining opens the follow-up dialog, which
	 * can lead back here.
	 */
	private void onPrivacyPolicy() {
		if (mRunningFlag == true)
			return;
		
		mRunningFlag = true;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
    	View layout_privacy = getLayoutInflater().inflate(R.layout.private_summary, null);
    	TextView tvContent1 = (TextView) layout_privacy.findViewById(R.id.tv_private_content_1);
    	tvContent1.setMovementMethod(LinkMovementMethod.getInstance());

    	Button btnOK = (Button) layout_privacy.findViewById(R.id.btnOK);
    	Button btnCancel = (Button) layout_privacy.findViewById(R.id.btnCancel);
    	builder.setView(layout_privacy);
    	builder.create();
    	dlg = builder.show();
    	dlg.getWindow().setGravity(Gravity.CENTER);
    	// Not cancelable, so back or an outside touch cannot close it; only the buttons clear
    	// mRunningFlag.
    	dlg.setCancelable(false);
	    		    		
    	btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = mSP.edit();
				
				editor.putBoolean("PrivacyPolicy", true);
				editor.commit();
					    					
				dlg.dismiss();
				dlg = null;
				mRunningFlag = false;
			}
				    		
    	});

    	btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Cleared before the follow-up opens, so that dialog's OK can call onPrivacyPolicy
				// again without being blocked.
				mRunningFlag = false;
				dlg.dismiss();
				onPrivacyPolicyContinue();
			}
				    		
    	});
	}
    
    /**
     * Second step after declining: OK closes this dialog and reopens the policy dialog, and Cancel
     * closes the whole activity.
     */
    private void onPrivacyPolicyContinue() {
		if (mContinueFlag == true)
			return;
		
		mContinueFlag = true;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
    	View layout = getLayoutInflater().inflate(R.layout.private_summary_continue, null);
    		    	
    	Button btnOK = (Button) layout.findViewById(R.id.btnOK);
    	Button btnCancel = (Button) layout.findViewById(R.id.btnCancel);
    	builder.setView(layout);
    	builder.create();
    	dlg = builder.show();
    	dlg.getWindow().setGravity(Gravity.CENTER);
    	dlg.setCancelable(false);
    	
    	btnOK.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				dlg.dismiss();
				dlg = null;
				mContinueFlag = false;
				
				onPrivacyPolicy();
			}
				    		
    	});

    	btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mContinueFlag = false;
				dlg.dismiss();
				finish();
			}
				    		
    	});
	}
    
	private void initView() {
		// set the press events of each button
		btnFunctionIntroduction = (Button) findViewById(R.id.btn_function_introduction);
		btnFunctionIntroduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivacyPolicy();
			}			
		});
		
		btnVersionUpgrade = (Button) findViewById(R.id.btn_version_upgrade);
		btnVersionUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doVersionUpgrade();
			}			
		});
		
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}			
    	});
		
		tvVersion = (TextView)findViewById(R.id.tv_version_code);
		
		// The name is shown as text, and the numeric code is kept for comparison with the server.
		String versionName = getVerName(this);
		tvVersion.setText(versionName);
		mLocalVersionCode = getVerCode(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	/**
	 * On API 26 and later, installing the APK needs this app's unknown-sources permission. Without
	 * it, the dialog opens that settings page with GET_UNKNOWN_APP_SOURCES, and onActivityResult
	 * calls back here. On older versions the install goes ahead directly.
	 */
	private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if(b) {
                update();
            }else {
                //请求安装未知应用来源的权限
            	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        		builder.setTitle("");
        		builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
        		builder.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener(){

        			public void onClick(DialogInterface dialog, int which) {        				
        				Uri packageUri = Uri.parse("package:" + getPackageName());
        				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        				
        				startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
        			}
        			
        		});
        		
        		builder.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener(){
        			
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    				
    			});
        		builder.show();
            }
        } else {
            update();
        }
		
	}
	
   	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
   		super.onActivityResult(requestCode, resultCode, data);
		// The result alone is not trusted; calling checkIsAndroidO again reads
		// canRequestPackageInstalls afresh and prompts again if it is still denied.
		if (requestCode == GET_UNKNOWN_APP_SOURCES && resultCode == RESULT_OK) {
			checkIsAndroidO();
			
			return;
		}
	}

   	/**
   	 * Runs off the main thread because both network calls block, and it reports only through
   	 * myHandler messages. The APK length is fetched only after a positive server code, and any
   	 * exception is reported as a failure.
   	 */
   	private class GetNewVersionCodeThread implements Runnable {
   		@Override
   		public void run() {
   			try {
   				showProgress(R.string.msg_data_reading);   				
   				mServerVersionCode = getServerVerCode(UPDATE_SERVER, UPDATE_VERJSON);
   				
    			if (mServerVersionCode > 0) {
    				newSize = getServerFileLength(UPDATE_SERVER + UPDATE_APKNAME);
    				
    				myHandler.sendEmptyMessage(GET_VERSION_CODE_SUCCESS);
    			} else {
    				myHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
    			}
			} catch(Exception e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(GET_VERSION_CODE_FAIL);
			}
   		}
   	}
   	
   	/**
   	 * Runs on the main thread. On success it changes the label only when an update is really
   	 * available. Both outcomes hide the progress shown when the check started.
   	 */
   	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {			
    			switch(msg.what) {
    			case GET_VERSION_CODE_SUCCESS:
    				if (mServerVersionCode > mLocalVersionCode && newSize > 0) {
    					tvVersion.setText(R.string.msg_have_new_version);
    				}
    				hideProgress();
    				break;
    				
    			case GET_VERSION_CODE_FAIL:
    				showToast(R.string.msg_can_not_access_server);
    				hideProgress();
    				break;		    				
    			}    			
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
	}
   	
	/**
	 * Sets res and config, which doNewVersionUpdate, downFile and update read later, so this must
	 * run first. If pressed before the background check ends, the codes are still 0 and nothing
	 * happens.
	 */
	private void doVersionUpgrade() {
		res = getResources();
		config = new Config(UPDATE_SERVER, UPDATE_APKNAME, UPDATE_VERJSON);
				
		//是否有新版本
		if (mServerVersionCode > mLocalVersionCode && newSize > 0) {
			//Do update
			doNewVersionUpdate();
		} else {
			// A server code of 0 means the check failed; no toast is shown then.
			if (mServerVersionCode > 0) 
				showToast(R.string.msg_is_latest_version);
		}
	}
	
    /**
     * Failures are logged and give 0. A length the server leaves undeclared stays negative after
     * the int cast, so it also blocks an update.
     */
    private int getServerFileLength(String url) {
    	long len = 0;
    	
    	try {
    		len = this.getContentLength(url);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return (int)len;
    }
   
     /** Get the latest version number of the server */
    private int getServerVerCode(String url, String verjson) {          
        // Encodes "a.b.c" as a*10000 + b*100 + c, giving each of the first three parts two decimal
        // digits.
        double verCode = 0;
    	try {   
    		String s = getContent(url + verjson); 
    		// getContent ends every line with "\n", so line breaks are stripped before splitting
    		// on dots.
    		String[] temp = s.replaceAll("\r|\n", "").split("\\.");
    		newVerName = s.trim();
    		double len = 3; // 前三段各占两位

    		for (int i=0; i<temp.length; i++) {
    			int m = Integer.parseInt(temp[i]);

    			// For example, "1.2.3" gives 10000 + 200 + 3 = 10203. A fourth part adds only a
    			// fraction, which the int cast drops. A part that fails to parse stops the loop
    			// and keeps the sum so far, so "1.2.x" gives 10200.
    			verCode = verCode + m * Math.pow(100, len-i-1);
    		}
    	}catch (Exception e) {
    		e.printStackTrace();    
    	}
    	return (int)verCode;
   	}
    
    /**
     * Dialog with the installed version name and the latest-version message; OK closes the
     * activity. It reads res, so doVersionUpgrade must have run first.
     */
    private void notNewVersionShow() {
    	//Get the local version
		int verCode = this.getVerCode(this);
		String verName = this.getVerName(this);
		
		//Version information
    	StringBuffer sb = new StringBuffer();
    	sb.append(res.getString(R.string.msg_system_upgrade_current_version));
    	sb.append(verName);
    	sb.append(res.getString(R.string.msg_system_upgrade_latest_version));
    	
     	new AlertDialog.Builder(mContext)
       		.setTitle(R.string.msg_system_upgrade_title)
       		.setMessage(sb.toString())
       		// set the 'OK' button
       		.setPositiveButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
       			public void onClick(DialogInterface dialog, int whichButton) {
       				finish();
       			}
       		})
       		.create().show();
     }
    
    /**
     * The prompt is the current name, prompt 1, newVerName and prompt 2. Update builds a
     * horizontal progress dialog and starts the download; Cancel only closes the prompt.
     */
    private void doNewVersionUpdate() {
    	// Get the local version information
		int verCode = this.getVerCode(this);
		String verName = this.getVerName(this);
    	
    	StringBuffer sb = new StringBuffer();
    	sb.append(res.getString(R.string.msg_system_upgrade_current_version));
    	sb.append(verName);
    	sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_1));
    	sb.append(newVerName);
    	sb.append(res.getString(R.string.msg_system_upgrade_new_version_prompt_2));
    	
     	new AlertDialog.Builder(mContext)
    		.setTitle(R.string.msg_system_upgrade_title)
    		.setMessage(sb.toString())
    		// set the 'update' button
    		.setPositiveButton(R.string.msg_system_upgrade_button_ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
	    			pBar = new ProgressDialog(mContext);
					pBar.setTitle(R.string.msg_system_upgrade_progress_title);
					pBar.setMessage(res.getString(R.string.msg_system_upgrade_progress_waiting));
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// pBar must be assigned before this call, because downFile shows it at once.
					downFile(config.UPDATE_SERVER + config.UPDATE_APKNAME);
				}
			})
		    // set the 'cancel' button
		    .setNegativeButton(R.string.msg_system_upgrade_button_cancel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
   				}
    		 })
    		 .create().show();
    }
    
	   
	//下载函数
	private void downFile(final String url) {
		// Shown on the main thread before the worker starts.
		pBar.show();
		new Thread(){
			public void run() {
				HttpClient client = new DefaultHttpClient();
				
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					
					if (is != null) {
						// The folder is created if absent, and each download overwrites the same
						// file, which update() later reads by the same path.
						File file = new File(Environment.getExternalStorageDirectory(), "LanneLix");

						if (!file.exists()) {
							file.mkdirs();
						}
						
						File ApkFile = new File(Environment.getExternalStorageDirectory(), "LanneLix/"+config.UPDATE_APKNAME);
						fileOutputStream = new FileOutputStream(ApkFile);
						
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						
						while ((ch=is.read(buf))!=-1) {
							fileOutputStream.write(buf,0,ch);
							count += ch;
							
							// Bytes per progress step are newSize/102 in integer math. For
							// example, newSize 1,020,000 gives 10,000 per step, so after 510,000
							// bytes the value is 51.
							int value = count/(newSize/102);
							System.out.println(value);
							pBar.setProgress(value);
						}
					}
					
					fileOutputStream.flush();
					
					if (fileOutputStream!=null) {
						fileOutputStream.close();
					}
					
					// Runs only after the file is flushed and closed, so the installer sees the
					// complete APK.
					down();
				} catch (ClientProtocolException e1) {
					// Every failure cancels the progress dialog and shows the same server-access
					// toast; no install is attempted.
					e1.printStackTrace();
					pBar.cancel();
					showToast(R.string.msg_can_not_access_server);
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
					showToast(R.string.msg_can_not_access_server);
				} catch (Exception e) {
					e.printStackTrace();
					pBar.cancel();
					showToast(R.string.msg_can_not_access_server);
				}
				
			}
		}.start();
	}

	//下载完成之后的执行操作
	private void down() {

		// Posted to the main-thread handler so the dialog is closed and the permission check runs
		// on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				checkIsAndroidO();
			}
		});

	}

	/**
	 * Uses the same path downFile wrote to. The system installer is launched through ACTION_VIEW
	 * with the APK MIME type only when the signature check passes.
	 */
	private void update() {

    	File apkFile = new File(Environment.getExternalStorageDirectory().toString()+"/LanneLix/"+ config.UPDATE_APKNAME);
    	if (!hasSameSignature(apkFile)) {
    		Log.e(TAG, "Downloaded package does not match the installed application signature");
    		return;
    	}
    	
    	Intent intent= new Intent(Intent.ACTION_VIEW);
    	intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
    	
    	startActivity(intent);
    }
	
	/**
	 * The archive is parsed with its signatures; a file that cannot be parsed, or one with another
	 * package name, is rejected. The signature arrays must be equal element by element and in
	 * order, and an empty archive set is refused. If this app's own package info cannot be found,
	 * the result is false.
	 */
	private boolean hasSameSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return installed != null && archiveInfo.signatures != null
					&& archiveInfo.signatures.length > 0
					&& Arrays.equals(installed, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return false;
		}
	}
    
   /**
    * Replaces the server and file names used by the download and install steps.
    */
   private void setConfig(Config config) {
    	 this.config=config;
    }
    
    /**
     * Applies the same two-digit-per-part encoding as getServerVerCode to the installed
     * versionName, so "2.0.1" gives 20001. If this package cannot be found, the error is logged
     * and the result is 0.
     */
    public static int getVerCode(Context context) {
        double verCode = 0;
        
        try {
         	PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);           
           
        	String[] temp = packInfo.versionName.split("\\.");
        	double len = 3; // 前三段各占两位
        	
        	for (int i=0; i<temp.length; i++) {
        		double m = Integer.parseInt(temp[i]);
        		
        		verCode = verCode + m * (Math.pow(100, len-i-1));
        	}
        } catch(PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        
        return (int)verCode;
   }
    
     /**
      * Returns an empty string when this package's info cannot be found.
      */
     private static String getVerName(Context context) {
         String verName = "";
        
         try {
         	verName = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName;
         } catch(PackageManager.NameNotFoundException e) {
         	Log.e(TAG,e.getMessage());
         }
        
        return verName;
     }
     
     /**
      * GET with a 2 s connect timeout and a 3 s read timeout. The body is read as UTF-8, and each
      * line is appended with "\n". A response with no entity gives an empty string.
      */
     private String getContent(String url) throws Exception {          
    	 String line = "";
         StringBuilder builder = new StringBuilder(line);         
         HttpClient client = new DefaultHttpClient();
         HttpParams hp = client.getParams();
         
         HttpConnectionParams.setConnectionTimeout(hp, 2000);
    	 HttpConnectionParams.setSoTimeout(hp, 3000);       
         
         HttpGet get = new HttpGet(url);
         HttpResponse response = client.execute(get);
         HttpEntity entity = response.getEntity();
         
         if (entity != null) {                  
        	 BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"),8192);
               
        	 while ((line = reader.readLine()) != null) {
        		 builder.append(line + "\n");
        	 }
       
        	 reader.close();
         }
         
         return builder.toString();
     }     
     
     /**
      * Uses 3 s and 5 s timeouts and returns only the declared entity length, without reading the
      * body. That length is negative when the server declares none, and the method returns 0 when
      * there is no entity.
      */
     private long getContentLength(String url) throws Exception {          
         HttpClient client = new DefaultHttpClient();
         HttpParams hp = client.getParams();
         
         HttpConnectionParams.setConnectionTimeout(hp, 3000);
    	 HttpConnectionParams.setSoTimeout(hp, 5000);       
         
         HttpGet get = new HttpGet(url);
         HttpResponse response = client.execute(get);
         HttpEntity entity = response.getEntity();
         
         if (entity != null) {                  
      		return entity.getContentLength();
         }
       
       	 return 0;
     }
   
    /**
     * Groups the server base path, APK name and version file name; a new one is built from the
     * activity's fields on each upgrade press.
     */
    private class Config {
 	  
 	  public Config(String server, String apk, String versionjson) {
 		  this.UPDATE_APKNAME = apk;
 		  this.UPDATE_SERVER = server;
 		  this.UPDATE_VERJSON = versionjson;
 	  }

 	  public String UPDATE_APKNAME;
 	  public String UPDATE_SERVER;
 	  public String UPDATE_VERJSON;
 	  
 	  public String getUPDATE_SERVER() {
		  return UPDATE_SERVER;
	  }
 	  
 	  public void setUPDATE_SERVER(String uPDATE_SERVER) {
		  UPDATE_SERVER = uPDATE_SERVER;
	  }

	  public String getUPDATE_APKNAME() {
		  return UPDATE_APKNAME;
	  }

	  public void setUPDATE_APKNAME(String uPDATE_APKNAME) {
		  UPDATE_APKNAME = uPDATE_APKNAME;
	  }

	  public String getUPDATE_VERJSON() {
		  return UPDATE_VERJSON;
	  }

	  public void setUPDATE_VERJSON(String uPDATE_VERJSON) {
		  UPDATE_VERJSON = uPDATE_VERJSON;
	  }

	}
    
    /**
     * Back finishes the activity and still passes the key on. Focus and camera keys are consumed
     * so they do nothing here. Menu opens the options menu and also passes the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	   
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finish();
    	} else if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		this.openOptionsMenu();
    	}
    	
    	return super.onKeyDown(keyCode, event);
   	}
}
