/*
 * Shows a short toast centred over a dimmed, untitled fullscreen window, then closes itself after
 * 2.5 seconds. The toast text joins a name from resolvePackageName with a title and a message
 * chosen by locale. All of these come from HiddenString.decode.
 */
package com.callebex.security.DexProtect;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.security.HiddenString;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.Locale;

public class WarningActivity extends Activity {
    
	/**
	 * Set to this in onCreate so that resolvePackageName and the closing thread can reach the
	 * activity.
	 */
	private Activity hostActivity = null;

	/**
	 * Resolves the name shown in the warning through reflection,
	 * falling back to the package name.
	 * 
	 * @return the resolved name
	 */
	private String resolvePackageName() {
		String packageName;

		try {

			Class<?> cls = Class.forName(HiddenString.decode(""));
			Method md = cls.getMethod(HiddenString.decode(""), (Class<?>[]) null);
			// Classes and no-argument methods are looked up by name through reflection and invoked
			// on the activity; the two results feed the branch below.
			Object packageManager = md.invoke(hostActivity, (Object[]) null);

			Class<?> cls2 = Class.forName(HiddenString.decode(""));
			Method md2 = cls2.getMethod(HiddenString.decode(""), (Class<?>[]) null);
			Object packageManager2 = md2.invoke(hostActivity, (Object[]) null);

			// A non-null first result becomes the argument to a method called on the second
			// result, and that call's String return is used. Otherwise getPackageName is used, and
			// any exception falls back to a decoded default.
			if (packageManager != null) {
				Class<?> cls3 = Class.forName(HiddenString.decode(""));
				Method md3 = cls3.getMethod(HiddenString.decode(""), Class
						.forName(HiddenString.decode("")));
				packageName = (String) md3.invoke(packageManager2, packageManager);
			} else {
				packageName = hostActivity.getPackageName();
			}

		} catch (Exception e) {
			e.printStackTrace();
			packageName = HiddenString.decode("");
		}

		return packageName;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutParams lpParams = new LayoutParams();
		lpParams.flags = LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_DIM_BEHIND;
		lpParams.dimAmount=0.7f;
		getWindow().setAttributes(lpParams);

		String message = HiddenString.decode("");
		// The first language test uses startsWith, while the second needs an exact match through
		// compareTo. If neither matches, the default message stays.
		if (Locale.getDefault().getLanguage().startsWith(HiddenString.decode(""))) {
			message = HiddenString.decode("");
		} else if (Locale.getDefault().getLanguage().compareTo(HiddenString.decode("")) == 0) {
			message = HiddenString.decode("");
		}

		String title = HiddenString.decode("");
		if (Locale.getDefault().getLanguage().startsWith(HiddenString.decode(""))) {
			title = HiddenString.decode("");
		}
		// The parts are joined as name, then title, then message, with no separator added.
		message = resolvePackageName() + title + message;
		Toast m = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		m.setGravity(Gravity.CENTER, 0, 0);

		m.show();

		// close the warning after a short delay
		new Thread() {
			@Override
			public void run() {
				try {
					// Sleeping off the main thread keeps the UI responsive while the toast shows.
					// An interrupt only shortens the wait; finish is still called.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				hostActivity.finish();
			};
		}.start();
	}
}
