/*
 * Appends stack traces to files in the app's private files directory through one shared instance.
 * init must run first, since saveExInfo throws a NullPointerException while the context is unset.
 */
package com.fenterel.track.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 把异常的堆栈保存到应用 files 目录下的文件。
 */
public class CrashHandler {

	private static final CrashHandler instance = new CrashHandler();
	private Context context;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public void saveExInfo(Throwable ex, String fileName) throws IOException {
		// MODE_APPEND adds each trace after the earlier ones instead of replacing the file.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_APPEND);
		PrintStream printer = new PrintStream(out);
		ex.printStackTrace(printer);
		printer.close();
	}
}
